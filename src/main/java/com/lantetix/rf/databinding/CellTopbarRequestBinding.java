/*
 * Binds the cell_topbar_request layout: a LinearLayoutCompat root and three text views, one of
 * them under the id cell_topbar_btn_left. Instances come only from bind, called directly or
 * through inflate. bind checks the three ids in order and throws on the first one it cannot find.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellTopbarRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Declared as AppCompatTextView, so the view under cell_topbar_btn_left in this layout must be a
   * text view; a view of another class fails with ClassCastException in bind.
   */
  @NonNull
  public final AppCompatTextView cellTopbarBtnLeft;

  @NonNull
  public final AppCompatTextView cellTopbarTextRight;

  @NonNull
  public final AppCompatTextView cellTopbarTitle;

  private CellTopbarRequestBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellTopbarBtnLeft,
      @NonNull AppCompatTextView cellTopbarTextRight, @NonNull AppCompatTextView cellTopbarTitle) {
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
    // Returns a detached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTopbarRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater only uses parent for layout params; a true
    // attachToParent with a null parent throws NullPointerException on the next lines.
    View root = inflater.inflate(R.layout.cell_topbar_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTopbarRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // First in the search order, so if several children are missing the message names this one.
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

      // The root must be a LinearLayoutCompat, or the cast throws ClassCastException.
      return new CellTopbarRequestBinding((LinearLayoutCompat) rootView, cellTopbarBtnLeft,
          cellTopbarTextRight, cellTopbarTitle);
    }
    // Converts the int id held at the break into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
