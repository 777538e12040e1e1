/*
 * Gives typed, non-null access to the root, an image, a text view and a divider view in the
 * cell_label_edit_icon layout. The inflate overloads create the layout and delegate to bind, which
 * also accepts an already inflated root. bind looks the children up as icon, text, divider, and it
 * builds an instance only when all three exist; otherwise it throws with the first id it failed to
 * find.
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

public final class CellLabelEditIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView cellCenterStringIcon;

  @NonNull
  public final AppCompatTextView cellCenterStringText;

  @NonNull
  public final View divider;

  private CellLabelEditIconBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView cellCenterStringIcon,
      @NonNull AppCompatTextView cellCenterStringText, @NonNull View divider) {
    this.rootView = rootView;
    this.cellCenterStringIcon = cellCenterStringIcon;
    this.cellCenterStringText = cellCenterStringText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelEditIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root stays unattached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelEditIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call; attaching happens only in the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cell_label_edit_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelEditIconBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // For example, if the icon is present but the text is missing, the next assignment leaves id
      // at the text's id and the divider is never looked up.
      id = R.id.cell_center_string_icon;
      AppCompatImageView cellCenterStringIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellCenterStringIcon == null) {
        break missingId;
      }

      id = R.id.cell_center_string_text;
      AppCompatTextView cellCenterStringText = ViewBindings.findChildViewById(rootView, id);
      if (cellCenterStringText == null) {
        break missingId;
      }

      id = R.id.divider;
      // The divider is typed as a plain View, so any view class with this id satisfies the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // All three children are non-null here; the root must be a LinearLayoutCompat.
      return new CellLabelEditIconBinding((LinearLayoutCompat) rootView, cellCenterStringIcon,
          cellCenterStringText, divider);
    }
    // Only one id is reported per call, even when several children are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
