/*
 * Wraps a layout whose root is itself the only view it exposes, a single AppCompatTextView, so
 * there are no child lookups. inflate builds cell_label_dropdown_item and passes the root to bind,
 * which only checks for null and casts.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.lantetix.rf.R;

public final class CellLabelDropdownItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private CellLabelDropdownItemBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_label_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelDropdownItemBinding bind(@NonNull View rootView) {
    // A cast of null would succeed and store null, so this check fails early with the message
    // rootView instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatTextView fails here with a ClassCastException.
    return new CellLabelDropdownItemBinding((AppCompatTextView) rootView);
  }
}
