/*
 * Gives typed, non-null access to the root, a text label and a RecyclerView in the cell_label_list
 * layout. The inflate overloads inflate the layout and pass its root to bind, and bind also works
 * on a view inflated elsewhere. bind requires both children: it checks the label first, then the
 * recycler, and throws with the id of the first one missing.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellLabelListLabel;

  @NonNull
  public final RecyclerView cellLabelListRecycler;

  private CellLabelListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellLabelListLabel,
      @NonNull RecyclerView cellLabelListRecycler) {
    this.rootView = rootView;
    this.cellLabelListLabel = cellLabelListLabel;
    this.cellLabelListRecycler = cellLabelListRecycler;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root the parent's layout params; real
    // attaching is left to addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_label_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cell_label_list_label;
      AppCompatTextView cellLabelListLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelListLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_list_recycler;
      // This lookup runs only after the label was found, so a missing recycler leaves its own id
      // in id for the message.
      RecyclerView cellLabelListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelListRecycler == null) {
        break missingId;
      }

      // Both children are non-null here; the cast requires a LinearLayoutCompat root.
      return new CellLabelListBinding((LinearLayoutCompat) rootView, cellLabelListLabel,
          cellLabelListRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
