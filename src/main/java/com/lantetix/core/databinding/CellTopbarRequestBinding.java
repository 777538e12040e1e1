/*
 * Wraps the cell_topbar_request layout, a LinearLayoutCompat root holding three AppCompatTextView
 * children, in an object with one final field per child. Either inflate overload builds the view
 * tree and hands it to bind. Bind looks up each child by id, so callers get every reference at
 * once or an exception naming the first missing id. Instances hold no other state and never change
 * after construction.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class CellTopbarRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellTopbarBtnLeft;

  @NonNull
  public final AppCompatTextView cellTopbarTextRight;

  @NonNull
  public final AppCompatTextView cellTopbarTitle;

  private CellTopbarRequestBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellTopbarBtnLeft, @NonNull AppCompatTextView cellTopbarTextRight,
      @NonNull AppCompatTextView cellTopbarTitle) {
    this.rootView = rootView;
    this.cellTopbarBtnLeft = cellTopbarBtnLeft;
    this.cellTopbarTextRight = cellTopbarTextRight;
    this.cellTopbarTitle = cellTopbarTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTopbarRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTopbarRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater make layout params for it without attaching.
    // Attaching is left to the addView below, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.cell_topbar_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTopbarRequestBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    // Lookups run in field order, so if both the left button and the title are absent, the
    // exception names cell_topbar_btn_left, the first one checked.
    missingId: {
      id = R.id.cell_topbar_btn_left;
      AppCompatTextView cellTopbarBtnLeft = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarBtnLeft == null) {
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

      return new CellTopbarRequestBinding((LinearLayoutCompat) rootView, cellTopbarBtnLeft,
          cellTopbarTextRight, cellTopbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
