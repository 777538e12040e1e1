/*
 * Binds the cell_layout_rounded_top layout, which exposes no child views, so the binding only
 * holds and returns its LinearLayoutCompat root. inflate builds the view, and bind wraps it after
 * a null check.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.lantetix.rf.R;

public final class CellLayoutRoundedTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private CellLayoutRoundedTopBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLayoutRoundedTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLayoutRoundedTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately via addView, so a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.cell_layout_rounded_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLayoutRoundedTopBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else here dereferences rootView, and casting null succeeds in
    // Java. This check makes a null argument fail immediately instead of yielding a binding with a
    // null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CellLayoutRoundedTopBinding((LinearLayoutCompat) rootView);
  }
}
