/*
 * Binds the cell_icon_label_text layout, a LinearLayoutCompat root holding an image and two text
 * views, one for a label and one for a description. The inflate overloads build the tree, and bind
 * turns it into this typed holder by finding each child by ID; both paths end in the same checks.
 * The fields are public final and assigned once in the private constructor, so a binding always
 * refers to the tree it was built from.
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

public final class CellIconLabelTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellIconLabelTextDesc;

  @NonNull
  public final AppCompatImageView cellIconLabelTextImg;

  @NonNull
  public final AppCompatTextView cellIconLabelTextLabel;

  private CellIconLabelTextBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellIconLabelTextDesc,
      @NonNull AppCompatImageView cellIconLabelTextImg,
      @NonNull AppCompatTextView cellIconLabelTextLabel) {
    this.rootView = rootView;
    this.cellIconLabelTextDesc = cellIconLabelTextDesc;
    this.cellIconLabelTextImg = cellIconLabelTextImg;
    this.cellIconLabelTextLabel = cellIconLabelTextLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellIconLabelTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent and no attaching; the caller must add
    // getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellIconLabelTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_icon_label_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellIconLabelTextBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups run desc, img, label, so when several views are missing the description is
      // reported first.
      id = R.id.cell_icon_label_text_desc;
      AppCompatTextView cellIconLabelTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (cellIconLabelTextDesc == null) {
        break missingId;
      }

      id = R.id.cell_icon_label_text_img;
      AppCompatImageView cellIconLabelTextImg = ViewBindings.findChildViewById(rootView, id);
      if (cellIconLabelTextImg == null) {
        break missingId;
      }

      id = R.id.cell_icon_label_text_label;
      AppCompatTextView cellIconLabelTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellIconLabelTextLabel == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null views.
      return new CellIconLabelTextBinding((LinearLayoutCompat) rootView, cellIconLabelTextDesc,
          cellIconLabelTextImg, cellIconLabelTextLabel);
    }
    // getResourceName resolves the stored numeric ID against the root's Resources, giving a
    // readable name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
