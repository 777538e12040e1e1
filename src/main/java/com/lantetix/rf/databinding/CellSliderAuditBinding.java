/*
 * Binds the cell_slider_audit layout to a nested container and a message text view, with a
 * LinearLayoutCompat root. inflate builds the tree and passes the root to bind. bind returns a
 * binding only when both children are found by id, and otherwise throws with the missing id.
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

public final class CellSliderAuditBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A LinearLayoutCompat found by its own id, distinct from rootView even though both share the
   * type.
   */
  @NonNull
  public final LinearLayoutCompat cellSliderAuditContainer;

  @NonNull
  public final AppCompatTextView cellSliderAuditMsg;

  private CellSliderAuditBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat cellSliderAuditContainer,
      @NonNull AppCompatTextView cellSliderAuditMsg) {
    this.rootView = rootView;
    this.cellSliderAuditContainer = cellSliderAuditContainer;
    this.cellSliderAuditMsg = cellSliderAuditMsg;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSliderAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSliderAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching, if requested, is done separately
    // below.
    View root = inflater.inflate(R.layout.cell_slider_audit, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSliderAuditBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.cell_slider_audit_container;
      LinearLayoutCompat cellSliderAuditContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderAuditContainer == null) {
        break missingId;
      }

      // Example: if the container exists but the message view does not, id ends as
      // cell_slider_audit_msg and the exception names it.
      id = R.id.cell_slider_audit_msg;
      AppCompatTextView cellSliderAuditMsg = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderAuditMsg == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new CellSliderAuditBinding((LinearLayoutCompat) rootView, cellSliderAuditContainer,
          cellSliderAuditMsg);
    }
    // Converts the missing id to its resource name before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
