/*
 * Binds the two views of the central-string cell layout. inflate inflates the layout without
 * attaching it, adds it to the parent only on request, and then calls bind. bind looks up the icon
 * and then the text by id. It builds the binding when both exist and throws a NullPointerException
 * naming the first missing id otherwise.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

/**
 * Holds the views of R.layout.cell_central_string: an icon and a centred text, both required.
 */
public final class CellCentralStringBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView cellCenterStringIcon;

  @NonNull
  public final AppCompatTextView cellCenterStringText;

  /**
   * Private, so instances come only from bind once both children are found.
   */
  private CellCentralStringBinding(@NonNull View rootView,
      @NonNull AppCompatImageView cellCenterStringIcon,
      @NonNull AppCompatTextView cellCenterStringText) {
    this.rootView = rootView;
    this.cellCenterStringIcon = cellCenterStringIcon;
    this.cellCenterStringText = cellCenterStringText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes from the XML are not turned into layout params.
   */
  @NonNull
  public static CellCentralStringBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellCentralStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. With attachToParent true it must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.cell_central_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellCentralStringBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The icon is looked up first, so it is the id reported when both views are missing.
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

      // Reached only when both lookups succeeded.
      return new CellCentralStringBinding(rootView, cellCenterStringIcon, cellCenterStringText);
    }
    // Turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // For a missing text this reads "Missing required view with ID: " followed by the name of
    // cell_center_string_text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
