/*
 * Gives typed, non-null access to the root and three children of the cell_label_category layout.
 * The inflate overloads inflate the layout and hand its root to bind, and bind can also wrap a
 * view inflated elsewhere. bind finds each child by id and builds an instance only when all three
 * are present; otherwise it throws.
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

public final class CellLabelCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final View cellLabelCategoryBlCenter;

  @NonNull
  public final View cellLabelCategoryBlTop;

  @NonNull
  public final AppCompatTextView cellLabelCategoryLabel;

  private CellLabelCategoryBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull View cellLabelCategoryBlCenter, @NonNull View cellLabelCategoryBlTop,
      @NonNull AppCompatTextView cellLabelCategoryLabel) {
    this.rootView = rootView;
    this.cellLabelCategoryBlCenter = cellLabelCategoryBlCenter;
    this.cellLabelCategoryBlTop = cellLabelCategoryBlTop;
    this.cellLabelCategoryLabel = cellLabelCategoryLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params, and attaching happens below;
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_label_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run center, then top, then label. If center is found but top is not, id stays at
      // the top id and the message names that view, not the later label.
      id = R.id.cell_label_category_bl_center;
      View cellLabelCategoryBlCenter = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelCategoryBlCenter == null) {
        break missingId;
      }

      id = R.id.cell_label_category_bl_top;
      View cellLabelCategoryBlTop = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelCategoryBlTop == null) {
        break missingId;
      }

      id = R.id.cell_label_category_label;
      AppCompatTextView cellLabelCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelCategoryLabel == null) {
        break missingId;
      }

      // This cast succeeds only if the layout's root is a LinearLayoutCompat.
      return new CellLabelCategoryBinding((LinearLayoutCompat) rootView, cellLabelCategoryBlCenter,
          cellLabelCategoryBlTop, cellLabelCategoryLabel);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
