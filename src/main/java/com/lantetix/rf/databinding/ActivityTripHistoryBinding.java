/*
 * Wraps the root view of R.layout.activity_trip_history for view binding and exposes no child
 * views. Both inflate overloads end in bind, which just stores the given view and returns it from
 * getRoot.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lantetix.rf.R;

/**
 * Holds the root of R.layout.activity_trip_history; no child view is bound.
 */
public final class ActivityTripHistoryBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityTripHistoryBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than the parent, so bind receives the right view; the parent, when given, still supplies its
    // layout params.
    View root = inflater.inflate(R.layout.activity_trip_history, parent, false);
    // Passing true for attachToParent requires a non-null parent, because the root is added to it
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripHistoryBinding bind(@NonNull View rootView) {
    return new ActivityTripHistoryBinding(rootView);
  }
}
