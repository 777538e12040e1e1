/*
 * Gives typed, non-null access to the FrameLayout root of the cell_label_parent_row layout and its
 * single text view. The inflate overloads inflate the layout and pass its root to bind, and bind
 * can also wrap a view inflated elsewhere. bind throws if the text view cannot be found under the
 * root.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelParentRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView cellLabelParentRowText;

  private CellLabelParentRowBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView cellLabelParentRowText) {
    this.rootView = rootView;
    this.cellLabelParentRowText = cellLabelParentRowText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelParentRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelParentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only in the addView below, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.cell_label_parent_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelParentRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the missing child view.
    int id;
    missingId: {
      // The only lookup, so a failure always reports this id.
      id = R.id.cell_label_parent_row_text;
      AppCompatTextView cellLabelParentRowText = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelParentRowText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, unlike the LinearLayoutCompat
      // roots of the sibling bindings.
      return new CellLabelParentRowBinding((FrameLayout) rootView, cellLabelParentRowText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
