/*
 * Binds a side-menu row layout with a FrameLayout root to its icon and label views. inflate
 * creates the tree and passes it to bind, which builds the binding only if both views are found by
 * id.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellSidemenuRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView cellSidemenuIcon;

  @NonNull
  public final AppCompatTextView cellSidemenuLabel;

  private CellSidemenuRowBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView cellSidemenuIcon,
      @NonNull AppCompatTextView cellSidemenuLabel) {
    this.rootView = rootView;
    this.cellSidemenuIcon = cellSidemenuIcon;
    this.cellSidemenuLabel = cellSidemenuLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSidemenuRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSidemenuRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself, so bind receives it and not parent.
    View root = inflater.inflate(R.layout.cell_sidemenu_row, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSidemenuRowBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.cell_sidemenu_icon;
      AppCompatImageView cellSidemenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellSidemenuIcon == null) {
        break missingId;
      }

      // Reached only after the icon was found. A missing label leaves id at cell_sidemenu_label
      // for the message below.
      id = R.id.cell_sidemenu_label;
      AppCompatTextView cellSidemenuLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellSidemenuLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a FrameLayout.
      return new CellSidemenuRowBinding((FrameLayout) rootView, cellSidemenuIcon, cellSidemenuLabel);
    }
    // The id left by the failed lookup becomes a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
