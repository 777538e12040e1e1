/*
 * Gives typed, non-null access to the root, a text label and a TextInputLayout in the
 * cell_label_dropdown_filled layout. Both inflate overloads inflate the layout and pass its root
 * to bind, and bind can also wrap a view inflated elsewhere. bind looks up the two children in a
 * fixed order and throws, naming the first one absent, unless both exist.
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

public final class CellLabelDropdownFilledBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellLabelDropdownLabel;

  @NonNull
  public final TextInputLayout cellLabelDropdownSpinner;

  private CellLabelDropdownFilledBinding(@NonNull LinearLayoutCompat rootView,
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
  public static CellLabelDropdownFilledBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelDropdownFilledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so attaching happens only through the addView below;
    // with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.cell_label_dropdown_filled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelDropdownFilledBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cell_label_dropdown_label;
      AppCompatTextView cellLabelDropdownLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelDropdownLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_dropdown_spinner;
      // This runs only after the label was found, so if the spinner is missing, id holds the
      // spinner id when the message is built.
      TextInputLayout cellLabelDropdownSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelDropdownSpinner == null) {
        break missingId;
      }

      // Both children are non-null here, and the root must be a LinearLayoutCompat for the cast.
      return new CellLabelDropdownFilledBinding((LinearLayoutCompat) rootView,
          cellLabelDropdownLabel, cellLabelDropdownSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
