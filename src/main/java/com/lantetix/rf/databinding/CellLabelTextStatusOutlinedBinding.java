/*
 * Wraps the cell_label_text_status_outlined layout so callers get typed references to its
 * LinearLayoutCompat root, a TextInputLayout and an AppCompatTextView instead of looking them up
 * by ID. Both inflate overloads build the view tree and pass it to bind. bind resolves each child
 * by ID once and stores the results in final fields. Code that already holds an inflated view can
 * call bind directly.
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

public final class CellLabelTextStatusOutlinedBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextInputLayout cellLabelTextStatusContent;

  @NonNull
  public final AppCompatTextView cellLabelTextStatusStatus;

  private CellLabelTextStatusOutlinedBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextInputLayout cellLabelTextStatusContent,
      @NonNull AppCompatTextView cellLabelTextStatusStatus) {
    this.rootView = rootView;
    this.cellLabelTextStatusContent = cellLabelTextStatusContent;
    this.cellLabelTextStatusStatus = cellLabelTextStatusStatus;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelTextStatusOutlinedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters declared on the XML root are not resolved
    // against any container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelTextStatusOutlinedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it. Attaching is done
    // separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cell_label_text_status_outlined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelTextStatusOutlinedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. The first missing child breaks out of this
    // block, and the code after it reports that ID by resource name in a NullPointerException. The
    // cast below throws ClassCastException if the root is not a LinearLayoutCompat.
    missingId: {
      id = R.id.cell_label_text_status_content;
      TextInputLayout cellLabelTextStatusContent = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextStatusContent == null) {
        break missingId;
      }

      id = R.id.cell_label_text_status_status;
      AppCompatTextView cellLabelTextStatusStatus = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextStatusStatus == null) {
        break missingId;
      }

      return new CellLabelTextStatusOutlinedBinding((LinearLayoutCompat) rootView,
          cellLabelTextStatusContent, cellLabelTextStatusStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
