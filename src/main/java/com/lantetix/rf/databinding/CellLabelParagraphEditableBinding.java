/*
 * Gives typed, non-null access to the root and three children of the cell_label_paragraph_editable
 * layout: two text views and a TextInputLayout. inflate inflates the layout and forwards the root
 * to bind; bind can also wrap a view inflated elsewhere. bind resolves label, note and text in
 * that order, and it builds an instance only when all three are found; otherwise it throws with
 * the first missing id.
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

public final class CellLabelParagraphEditableBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellLabelParagraphEditableLabel;

  @NonNull
  public final AppCompatTextView cellLabelParagraphEditableNote;

  @NonNull
  public final TextInputLayout cellLabelParagraphEditableText;

  private CellLabelParagraphEditableBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellLabelParagraphEditableLabel,
      @NonNull AppCompatTextView cellLabelParagraphEditableNote,
      @NonNull TextInputLayout cellLabelParagraphEditableText) {
    this.rootView = rootView;
    this.cellLabelParagraphEditableLabel = cellLabelParagraphEditableLabel;
    this.cellLabelParagraphEditableNote = cellLabelParagraphEditableNote;
    this.cellLabelParagraphEditableText = cellLabelParagraphEditableText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelParagraphEditableBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelParagraphEditableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params because attach is false; with attachToParent true,
    // addView below attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_label_paragraph_editable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelParagraphEditableBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The label and the note share the type AppCompatTextView, so only their distinct ids keep
      // them from being swapped.
      id = R.id.cell_label_paragraph_editable_label;
      AppCompatTextView cellLabelParagraphEditableLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelParagraphEditableLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_paragraph_editable_note;
      AppCompatTextView cellLabelParagraphEditableNote = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelParagraphEditableNote == null) {
        break missingId;
      }

      id = R.id.cell_label_paragraph_editable_text;
      // This lookup runs only after the label and note were found, so if the text field alone is
      // missing, id holds its id when the message is built.
      TextInputLayout cellLabelParagraphEditableText = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelParagraphEditableText == null) {
        break missingId;
      }

      // All three children are non-null here, and the root must be a LinearLayoutCompat for the
      // cast.
      return new CellLabelParagraphEditableBinding((LinearLayoutCompat) rootView,
          cellLabelParagraphEditableLabel, cellLabelParagraphEditableNote,
          cellLabelParagraphEditableText);
    }
    // Only the first missing view is reported per call, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
