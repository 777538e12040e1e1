/*
 * Binds the cell_label_text_updatable_outlined layout to a label AppCompatTextView, a value
 * TextInputLayout and the root LinearLayoutCompat. inflate creates the views and defers to bind,
 * which resolves the two children by ID. The root is exposed twice: through getRoot and through
 * the public llc field.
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

public final class CellLabelTextUpdatableOutlinedBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellLabelTextUpdatableLabel;

  @NonNull
  public final TextInputLayout cellLabelTextUpdatableValue;

  @NonNull
  public final LinearLayoutCompat llc;

  private CellLabelTextUpdatableOutlinedBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellLabelTextUpdatableLabel,
      @NonNull TextInputLayout cellLabelTextUpdatableValue,
      @NonNull LinearLayoutCompat llc) {
    this.rootView = rootView;
    this.cellLabelTextUpdatableLabel = cellLabelTextUpdatableLabel;
    this.cellLabelTextUpdatableValue = cellLabelTextUpdatableValue;
    this.llc = llc;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelTextUpdatableOutlinedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelTextUpdatableOutlinedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching is a separate addView call, so a null
    // parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.cell_label_text_updatable_outlined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelTextUpdatableOutlinedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cell_label_text_updatable_label;
      AppCompatTextView cellLabelTextUpdatableLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextUpdatableLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_text_updatable_value;
      TextInputLayout cellLabelTextUpdatableValue = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextUpdatableValue == null) {
        break missingId;
      }

      // llc needs no lookup because it is the root view itself, cast to its known type. A root of
      // any other type throws ClassCastException here, before the constructor runs.
      LinearLayoutCompat llc = (LinearLayoutCompat) rootView;

      return new CellLabelTextUpdatableOutlinedBinding((LinearLayoutCompat) rootView,
          cellLabelTextUpdatableLabel, cellLabelTextUpdatableValue, llc);
    }
    // id still holds the ID whose lookup failed, so the message names exactly the missing child by
    // its full package:type/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
