/*
 * Binds toast_custom: an ImageView and a TextView inside a LinearLayout root. bind looks up the
 * two child ids, then reuses the root itself as the linearLayout field, so rootView and
 * linearLayout refer to one object. An absent child aborts with a NullPointerException naming its
 * id.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class ToastCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView customToastImage;

  @NonNull
  public final TextView customToastMessage;

  /**
   * The same object as rootView, assigned in bind by casting the root.
   */
  @NonNull
  public final LinearLayout linearLayout;

  private ToastCustomBinding(@NonNull LinearLayout rootView, @NonNull ImageView customToastImage,
      @NonNull TextView customToastMessage, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.customToastImage = customToastImage;
    this.customToastMessage = customToastMessage;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attachToParent true requires it to be non-null.
    View root = inflater.inflate(R.layout.toast_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastCustomBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its id.
    int id;
    // The image is checked before the message; if the image is absent, the message view is not
    // looked up.
    missingId: {
      id = R.id.custom_toast_image;
      ImageView customToastImage = ViewBindings.findChildViewById(rootView, id);
      if (customToastImage == null) {
        break missingId;
      }

      id = R.id.custom_toast_message;
      TextView customToastMessage = ViewBindings.findChildViewById(rootView, id);
      if (customToastMessage == null) {
        break missingId;
      }

      // Taken by cast rather than findChildViewById, which searches only below the root and would
      // never match the root's own view.
      LinearLayout linearLayout = (LinearLayout) rootView;

      // The same cast is applied twice, so a root that is not a LinearLayout throws
      // ClassCastException before construction.
      return new ToastCustomBinding((LinearLayout) rootView, customToastImage, customToastMessage,
          linearLayout);
    }
    // Reached only after one of the two child lookups breaks out, with id naming that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
