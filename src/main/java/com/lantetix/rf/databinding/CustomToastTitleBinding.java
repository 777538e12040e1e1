/*
 * Binds the custom_toast_title layout. Its LinearLayout root is exposed twice, as the root and as
 * toastLayout, next to one TextView found by id. Both inflate methods lead to bind, the only place
 * an instance is built.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CustomToastTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; no lookup backs it, so it can never be reported missing.
   */
  @NonNull
  public final LinearLayout toastLayout;

  @NonNull
  public final TextView tvTitle;

  private CustomToastTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toastLayout, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.toastLayout = toastLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToastTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomToastTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the parent only shapes layout params; a true attachToParent needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.custom_toast_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomToastTitleBinding bind(@NonNull View rootView) {
    // The root view itself is the toast layout.
    LinearLayout toastLayout = (LinearLayout) rootView;
    // The cast above runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException before tvTitle is searched.
    int id;
    missingId: {
      // The view under this id must be a TextView or a subclass, or the assignment throws
      // ClassCastException.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new CustomToastTitleBinding((LinearLayout) rootView, toastLayout, tvTitle);
    }
    // Reached only when tvTitle is absent, since it is the only child looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
