/*
 * Holds typed references to the mirror_images_dialog layout, rooted at a RelativeLayout, with an
 * OK button, two ImageViews, a LinearLayout and two TextViews. Each inflate method passes its
 * inflated root to bind. bind looks up the six children in a fixed order and constructs the
 * immutable holder only when every one is found; otherwise it throws with the first missing ID.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class MirrorImagesDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonOk;

  /**
   * image1 and image2, like text and tvMatch, share a type, so the positional constructor call in
   * bind must pass them in this order or the fields would be swapped without any compile error.
   */
  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView tvMatch;

  private MirrorImagesDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonOk,
      @NonNull ImageView image1, @NonNull ImageView image2, @NonNull LinearLayout ll,
      @NonNull TextView text, @NonNull TextView tvMatch) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
    this.image1 = image1;
    this.image2 = image2;
    this.ll = ll;
    this.text = text;
    this.tvMatch = tvMatch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MirrorImagesDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MirrorImagesDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes the inflater return the dialog's own RelativeLayout; the addView
    // below then requires parent to be non-null.
    View root = inflater.inflate(R.layout.mirror_images_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MirrorImagesDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // With button_ok and image1 present but image2 missing, id is R.id.image2 at the break, and
    // ll, text and tvMatch are not searched.
    missingId: {
      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.image1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.tvMatch;
      TextView tvMatch = ViewBindings.findChildViewById(rootView, id);
      if (tvMatch == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new MirrorImagesDialogBinding((RelativeLayout) rootView, buttonOk, image1, image2, ll,
          text, tvMatch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
