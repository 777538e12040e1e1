/*
 * Binds the cell_vehicle_list layout, giving typed references to its LinearLayoutCompat root,
 * three image views and three text views. Callers either inflate the layout or pass an existing
 * view to bind. Both routes end in bind, which looks up arrow, nickname, picture, plate, preferred
 * and transponder in that order. It builds the binding only when all six are found and throws a
 * NullPointerException naming the first missing id otherwise. Every field is final and set once.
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

public final class CellVehicleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView cellVehicleListArrow;

  @NonNull
  public final AppCompatTextView cellVehicleListNickname;

  @NonNull
  public final AppCompatImageView cellVehicleListPicture;

  @NonNull
  public final AppCompatTextView cellVehicleListPlate;

  @NonNull
  public final AppCompatImageView cellVehicleListPreferred;

  @NonNull
  public final AppCompatTextView cellVehicleListTransponder;

  /**
   * Private, so instances exist only after bind's six checks have passed.
   */
  private CellVehicleListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView cellVehicleListArrow,
      @NonNull AppCompatTextView cellVehicleListNickname,
      @NonNull AppCompatImageView cellVehicleListPicture,
      @NonNull AppCompatTextView cellVehicleListPlate,
      @NonNull AppCompatImageView cellVehicleListPreferred,
      @NonNull AppCompatTextView cellVehicleListTransponder) {
    this.rootView = rootView;
    this.cellVehicleListArrow = cellVehicleListArrow;
    this.cellVehicleListNickname = cellVehicleListNickname;
    this.cellVehicleListPicture = cellVehicleListPicture;
    this.cellVehicleListPlate = cellVehicleListPlate;
    this.cellVehicleListPreferred = cellVehicleListPreferred;
    this.cellVehicleListTransponder = cellVehicleListTransponder;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellVehicleListBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned detached and without parent-derived layout params, and the caller
    // decides where to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellVehicleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so the parent only supplies layout
    // params; the addView below does the attaching and throws NullPointerException if the flag is
    // true and parent is null.
    View root = inflater.inflate(R.layout.cell_vehicle_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup casts its result to the declared widget class, so a view under the right id but of
   * another class throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static CellVehicleListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // First in order: a layout missing both arrow and plate reports cell_vehicle_list_arrow, and
      // the plate is never searched.
      id = R.id.cell_vehicle_list_arrow;
      AppCompatImageView cellVehicleListArrow = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListArrow == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_nickname;
      AppCompatTextView cellVehicleListNickname = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListNickname == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_picture;
      AppCompatImageView cellVehicleListPicture = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListPicture == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_plate;
      AppCompatTextView cellVehicleListPlate = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListPlate == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_preferred;
      AppCompatImageView cellVehicleListPreferred = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListPreferred == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_transponder;
      AppCompatTextView cellVehicleListTransponder = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListTransponder == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayoutCompat; any other root class throws
      // ClassCastException.
      return new CellVehicleListBinding((LinearLayoutCompat) rootView, cellVehicleListArrow,
          cellVehicleListNickname, cellVehicleListPicture, cellVehicleListPlate,
          cellVehicleListPreferred, cellVehicleListTransponder);
    }
    // Reached only by a break, so id is the first id whose lookup returned null, turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
