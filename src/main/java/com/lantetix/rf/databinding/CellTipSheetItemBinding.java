/*
 * Binds the cell_tip_sheet_item layout, exposing its LinearLayoutCompat root plus one image view
 * and one text view. Both inflate methods end in bind, which looks up the image view and then the
 * text view and throws if either is absent. A finished binding therefore always holds two non-null
 * children.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellTipSheetItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView cellImageReference;

  @NonNull
  public final AppCompatTextView cellTextReference;

  private CellTipSheetItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView cellImageReference, @NonNull AppCompatTextView cellTextReference) {
    this.rootView = rootView;
    this.cellImageReference = cellImageReference;
    this.cellTextReference = cellTextReference;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTipSheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTipSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from the parent
    // without attaching it; attaching is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_tip_sheet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTipSheetItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so when both children are missing the error names cell_image_reference.
      id = R.id.cell_image_reference;
      AppCompatImageView cellImageReference = ViewBindings.findChildViewById(rootView, id);
      if (cellImageReference == null) {
        break missingId;
      }

      id = R.id.cell_text_reference;
      AppCompatTextView cellTextReference = ViewBindings.findChildViewById(rootView, id);
      if (cellTextReference == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayoutCompat.
      return new CellTipSheetItemBinding((LinearLayoutCompat) rootView, cellImageReference,
          cellTextReference);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
