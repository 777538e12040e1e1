/*
 * Binds widget_top_toolbar, whose only looked-up child is a title AppCompatTextView under a
 * LinearLayoutCompat root. With a single lookup, bind checks it directly instead of using a
 * labeled block; inflate and getRoot match the other bindings.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

/**
 * The private constructor leaves bind as the only way to get an instance, so the title field is
 * never null.
 */
public final class WidgetTopToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView widgetTopToolbarTitle;

  private WidgetTopToolbarBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView widgetTopToolbarTitle) {
    this.rootView = rootView;
    this.widgetTopToolbarTitle = widgetTopToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTopToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTopToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by the addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.widget_top_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTopToolbarBinding bind(@NonNull View rootView) {
    // The only id checked; a miss throws at once with its package:id/name in the message.
    int id = R.id.widget_top_toolbar_title;
    AppCompatTextView widgetTopToolbarTitle = ViewBindings.findChildViewById(rootView, id);
    if (widgetTopToolbarTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayoutCompat, or the cast throws ClassCastException after the title
    // lookup has succeeded.
    return new WidgetTopToolbarBinding((LinearLayoutCompat) rootView, widgetTopToolbarTitle);
  }
}
