/*
 * Binds the cell_icon_text_horizontal layout, whose root is a FrameLayout rather than a
 * LinearLayoutCompat, holding an icon and a description text view. inflate builds the tree and
 * calls bind, which looks up the two children. Only when both exist does bind build the binding
 * around the root cast to FrameLayout.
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

public final class CellIconTextHorizontalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView cellIconTextHorizontalDesc;

  @NonNull
  public final AppCompatImageView cellIconTextHorizontalIcon;

  private CellIconTextHorizontalBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView cellIconTextHorizontalDesc,
      @NonNull AppCompatImageView cellIconTextHorizontalIcon) {
    this.rootView = rootView;
    this.cellIconTextHorizontalDesc = cellIconTextHorizontalDesc;
    this.cellIconTextHorizontalIcon = cellIconTextHorizontalIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellIconTextHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellIconTextHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; the view is added below when attachToParent is
    // set, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.cell_icon_text_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellIconTextHorizontalBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_icon_text_horizontal_desc;
      AppCompatTextView cellIconTextHorizontalDesc = ViewBindings.findChildViewById(rootView, id);
      if (cellIconTextHorizontalDesc == null) {
        break missingId;
      }

      // Reached only when the description was found; if both views are missing, the message names
      // the description.
      id = R.id.cell_icon_text_horizontal_icon;
      AppCompatImageView cellIconTextHorizontalIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellIconTextHorizontalIcon == null) {
        break missingId;
      }

      // Calling bind on a tree whose root is not a FrameLayout throws ClassCastException here,
      // after both lookups succeed.
      return new CellIconTextHorizontalBinding((FrameLayout) rootView, cellIconTextHorizontalDesc,
          cellIconTextHorizontalIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
