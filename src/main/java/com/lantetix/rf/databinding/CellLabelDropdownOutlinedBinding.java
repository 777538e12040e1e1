/*
 * Gives typed, non-null access to the root, a text label and a TextInputLayout in the
 * cell_label_dropdown_outlined layout. inflate inflates the layout and forwards the root to bind;
 * bind alone can wrap a root inflated elsewhere. bind resolves the label, then the spinner, and
 * builds an instance only when both are found; otherwise it throws, naming the first missing one.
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

import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

public final class CellLabelDropdownOutlinedBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellLabelDropdownLabel;

  @NonNull
  public final TextInputLayout cellLabelDropdownSpinner;

  private CellLabelDropdownOutlinedBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellLabelDropdownLabel,
      @NonNull TextInputLayout cellLabelDropdownSpinner) {
    this.rootView = rootView;
    this.cellLabelDropdownLabel = cellLabelDropdownLabel;
    this.cellLabelDropdownSpinner = cellLabelDropdownSpinner;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelDropdownOutlinedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is detached and carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelDropdownOutlinedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attach is false; the separate addView
    // means attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.cell_label_dropdown_outlined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelDropdownOutlinedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cell_label_dropdown_label;
      // The label is checked first, so if both children are absent, only the label's id reaches
      // the message.
      AppCompatTextView cellLabelDropdownLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelDropdownLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_dropdown_spinner;
      TextInputLayout cellLabelDropdownSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelDropdownSpinner == null) {
        break missingId;
      }

      // This is reached only when both lookups succeeded; the cast requires a LinearLayoutCompat
      // root.
      return new CellLabelDropdownOutlinedBinding((LinearLayoutCompat) rootView,
          cellLabelDropdownLabel, cellLabelDropdownSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
