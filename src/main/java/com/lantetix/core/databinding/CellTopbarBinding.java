/*
 * Binds the cell_topbar layout, whose root is a LinearLayoutCompat, to four required views: two
 * image buttons and two text views. Both inflate overloads build the tree and pass its root to
 * bind. bind resolves the four ids beneath the root in a fixed order and either returns a binding
 * with every field set or throws a NullPointerException naming the first missing id.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class CellTopbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Every field is assigned once in the constructor, so a binding's view references never change.
   */
  @NonNull
  public final AppCompatImageButton cellTopbarBtnLeft;

  @NonNull
  public final AppCompatImageButton cellTopbarBtnRight;

  @NonNull
  public final AppCompatTextView cellTopbarTextRight;

  @NonNull
  public final AppCompatTextView cellTopbarTitle;

  private CellTopbarBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageButton cellTopbarBtnLeft,
      @NonNull AppCompatImageButton cellTopbarBtnRight,
      @NonNull AppCompatTextView cellTopbarTextRight, @NonNull AppCompatTextView cellTopbarTitle) {
    this.rootView = rootView;
    this.cellTopbarBtnLeft = cellTopbarBtnLeft;
    this.cellTopbarBtnRight = cellTopbarBtnRight;
    this.cellTopbarTextRight = cellTopbarTextRight;
    this.cellTopbarTitle = cellTopbarTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTopbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTopbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the return value is the layout's own root that bind casts; if it
    // were true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.cell_topbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTopbarBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id to report.
    int id;
    // Checks run left button, right button, right text, title, and the first absent one is
    // reported; with both title and left button missing, the left button is named.
    missingId: {
      id = R.id.cell_topbar_btn_left;
      AppCompatImageButton cellTopbarBtnLeft = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarBtnLeft == null) {
        break missingId;
      }

      id = R.id.cell_topbar_btn_right;
      AppCompatImageButton cellTopbarBtnRight = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarBtnRight == null) {
        break missingId;
      }

      id = R.id.cell_topbar_text_right;
      AppCompatTextView cellTopbarTextRight = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarTextRight == null) {
        break missingId;
      }

      id = R.id.cell_topbar_title;
      AppCompatTextView cellTopbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayoutCompat for this cast; otherwise bind throws
      // ClassCastException after finding all four views.
      return new CellTopbarBinding((LinearLayoutCompat) rootView, cellTopbarBtnLeft,
          cellTopbarBtnRight, cellTopbarTextRight, cellTopbarTitle);
    }
    // getResourceName turns the numeric id into package:type/entry form, for example
    // com.lantetix.core:id/cell_topbar_title when the title is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
