/*
 * Holds typed handles for the cell_topbar layout: two image buttons, two text views and the
 * LinearLayoutCompat root. The inflate overloads lead into bind, which searches the four children
 * in the order left button, right button, right text, title. It stops at the first absent one with
 * a NullPointerException naming it. A finished binding is immutable and never contains a null
 * child.
 */
package com.lantetix.rf.databinding;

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

import com.lantetix.rf.R;

public final class CellTopbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageButton cellTopbarBtnLeft;

  @NonNull
  public final AppCompatImageButton cellTopbarBtnRight;

  @NonNull
  public final AppCompatTextView cellTopbarTextRight;

  @NonNull
  public final AppCompatTextView cellTopbarTitle;

  /**
   * Private and called only from bind, so its arguments have all passed the null checks.
   */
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
    // Leaves the root detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTopbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params; a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.cell_topbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTopbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Because lookups go in order, a layout that lacks both buttons reports cell_topbar_btn_left
      // and never cell_topbar_btn_right.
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

      // Both buttons must be AppCompatImageButton and the root a LinearLayoutCompat, or the casts
      // throw ClassCastException.
      return new CellTopbarBinding((LinearLayoutCompat) rootView, cellTopbarBtnLeft,
          cellTopbarBtnRight, cellTopbarTextRight, cellTopbarTitle);
    }
    // id still holds the value set just before the failed lookup, which is how the message names
    // the right view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
