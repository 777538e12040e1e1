/*
 * Gives typed access to the cell_topbar_toggle layout: the LinearLayoutCompat root, left and right
 * image buttons, two text views and a ToggleButton. inflate builds the view tree and hands it to
 * bind. bind resolves the five children in order and either builds the binding with all of them or
 * throws, naming the first missing id. The fields never change after construction.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellTopbarToggleBinding implements ViewBinding {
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
   * A platform ToggleButton rather than an AppCompat widget, so the view under tbEdit must be that
   * class or a subclass.
   */
  @NonNull
  public final ToggleButton tbEdit;

  /**
   * Private; bind calls it only once all five children are non-null.
   */
  private CellTopbarToggleBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageButton cellTopbarBtnLeft,
      @NonNull AppCompatImageButton cellTopbarBtnRight,
      @NonNull AppCompatTextView cellTopbarTextRight, @NonNull AppCompatTextView cellTopbarTitle,
      @NonNull ToggleButton tbEdit) {
    this.rootView = rootView;
    this.cellTopbarBtnLeft = cellTopbarBtnLeft;
    this.cellTopbarBtnRight = cellTopbarBtnRight;
    this.cellTopbarTextRight = cellTopbarTextRight;
    this.cellTopbarTitle = cellTopbarTitle;
    this.tbEdit = tbEdit;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTopbarToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTopbarToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching is left to the next lines,
    // which need a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.cell_topbar_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTopbarToggleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Order matters for the error: a layout that lacks both this button and tbEdit reports
      // cell_topbar_btn_left.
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

      // Checked last, so a missing tbEdit is reported only when all four cell_topbar children
      // exist.
      id = R.id.tbEdit;
      ToggleButton tbEdit = ViewBindings.findChildViewById(rootView, id);
      if (tbEdit == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or the cast throws ClassCastException.
      return new CellTopbarToggleBinding((LinearLayoutCompat) rootView, cellTopbarBtnLeft,
          cellTopbarBtnRight, cellTopbarTextRight, cellTopbarTitle, tbEdit);
    }
    // Builds the message from the id held at the break, the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
