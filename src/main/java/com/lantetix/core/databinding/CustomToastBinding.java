/*
 * Wraps the custom_toast layout: a LinearLayout root with one ImageView and four TextViews. Either
 * inflate overload builds the tree and passes it to bind. Bind finds each child by id in a fixed
 * order and returns a binding with all of them, or throws naming the first missing id. The root is
 * exposed twice, through getRoot and through the toastLayout field.
 */
package com.lantetix.core.databinding;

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

import com.lantetix.core.R;

public final class CustomToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView toastImage;

  /**
   * Holds the same object as rootView; bind assigns the root itself here rather than looking up a
   * child.
   */
  @NonNull
  public final LinearLayout toastLayout;

  @NonNull
  public final TextView tvCarName;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTrips;

  private CustomToastBinding(@NonNull LinearLayout rootView, @NonNull ImageView toastImage,
      @NonNull LinearLayout toastLayout, @NonNull TextView tvCarName,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle, @NonNull TextView tvTrips) {
    this.rootView = rootView;
    this.toastImage = toastImage;
    this.toastLayout = toastLayout;
    this.tvCarName = tvCarName;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvTrips = tvTrips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.custom_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomToastBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    missingId: {
      id = R.id.toastImage;
      ImageView toastImage = ViewBindings.findChildViewById(rootView, id);
      if (toastImage == null) {
        break missingId;
      }

      // There is no lookup for toastLayout: the root view serves as it. This cast needs a
      // LinearLayout root and throws ClassCastException otherwise, before any text view is
      // searched.
      LinearLayout toastLayout = (LinearLayout) rootView;

      // If tvCarName and tvTrips are both absent, id still holds R.id.tvCarName when the break
      // happens, so the message reports that one.
      id = R.id.tvCarName;
      TextView tvCarName = ViewBindings.findChildViewById(rootView, id);
      if (tvCarName == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTrips;
      TextView tvTrips = ViewBindings.findChildViewById(rootView, id);
      if (tvTrips == null) {
        break missingId;
      }

      return new CustomToastBinding((LinearLayout) rootView, toastImage, toastLayout, tvCarName,
          tvSubtitle, tvTitle, tvTrips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
