/*
 * Gives typed access to seven children of the cell_profile_vehicle_pager layout under a
 * FrameLayout root: four text views, a LinearLayoutCompat container, an image button and an image
 * view. Both inflate overloads inflate the layout without letting the inflater attach it, then
 * pass the root to bind. bind looks up the seven ids in a fixed order and calls the private
 * constructor only when all are present, so a built instance has no null field. The first absent
 * id is reported by name in a NullPointerException.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellProfileVehiclePagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView cellProfileVehicleCurrent;

  @NonNull
  public final LinearLayoutCompat cellProfileVehiclePagerContainer;

  /**
   * The view with this id must be an AppCompatImageButton or a subclass, since the lookup result
   * in bind is assigned to this type and a mismatch fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageButton cellProfileVehiclePagerEdit;

  @NonNull
  public final AppCompatImageView cellProfileVehiclePagerIcon;

  @NonNull
  public final AppCompatTextView cellProfileVehiclePagerName;

  @NonNull
  public final AppCompatTextView cellProfileVehiclePagerPlate;

  @NonNull
  public final AppCompatTextView cellProfileVehiclePagerTransponder;

  /**
   * Private; only bind calls it, after every lookup succeeded. Four parameters are
   * AppCompatTextView and positional, so their order must match the call in bind.
   */
  private CellProfileVehiclePagerBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView cellProfileVehicleCurrent,
      @NonNull LinearLayoutCompat cellProfileVehiclePagerContainer,
      @NonNull AppCompatImageButton cellProfileVehiclePagerEdit,
      @NonNull AppCompatImageView cellProfileVehiclePagerIcon,
      @NonNull AppCompatTextView cellProfileVehiclePagerName,
      @NonNull AppCompatTextView cellProfileVehiclePagerPlate,
      @NonNull AppCompatTextView cellProfileVehiclePagerTransponder) {
    this.rootView = rootView;
    this.cellProfileVehicleCurrent = cellProfileVehicleCurrent;
    this.cellProfileVehiclePagerContainer = cellProfileVehiclePagerContainer;
    this.cellProfileVehiclePagerEdit = cellProfileVehiclePagerEdit;
    this.cellProfileVehiclePagerIcon = cellProfileVehiclePagerIcon;
    this.cellProfileVehiclePagerName = cellProfileVehiclePagerName;
    this.cellProfileVehiclePagerPlate = cellProfileVehiclePagerPlate;
    this.cellProfileVehiclePagerTransponder = cellProfileVehiclePagerTransponder;
  }

  /**
   * Returns FrameLayout rather than View, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellProfileVehiclePagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellProfileVehiclePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the returned view is this layout's
    // root, which bind needs; with true the inflater would return parent instead.
    View root = inflater.inflate(R.layout.cell_profile_vehicle_pager, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellProfileVehiclePagerBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be reported by name.
    int id;
    // Any break lands after the block with id naming the failed lookup; the return inside is
    // reached only when all seven views were found.
    missingId: {
      id = R.id.cell_profile_vehicle_current;
      AppCompatTextView cellProfileVehicleCurrent = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehicleCurrent == null) {
        break missingId;
      }

      id = R.id.cell_profile_vehicle_pager_container;
      LinearLayoutCompat cellProfileVehiclePagerContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehiclePagerContainer == null) {
        break missingId;
      }

      id = R.id.cell_profile_vehicle_pager_edit;
      AppCompatImageButton cellProfileVehiclePagerEdit = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehiclePagerEdit == null) {
        break missingId;
      }

      id = R.id.cell_profile_vehicle_pager_icon;
      AppCompatImageView cellProfileVehiclePagerIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehiclePagerIcon == null) {
        break missingId;
      }

      id = R.id.cell_profile_vehicle_pager_name;
      AppCompatTextView cellProfileVehiclePagerName = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehiclePagerName == null) {
        break missingId;
      }

      id = R.id.cell_profile_vehicle_pager_plate;
      AppCompatTextView cellProfileVehiclePagerPlate = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehiclePagerPlate == null) {
        break missingId;
      }

      // Example: if only the transponder id is absent, the six lookups above succeed and this last
      // one returns null. The message then names cell_profile_vehicle_pager_transponder.
      id = R.id.cell_profile_vehicle_pager_transponder;
      AppCompatTextView cellProfileVehiclePagerTransponder = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileVehiclePagerTransponder == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only here; a root of another type fails with
      // ClassCastException after passing every lookup.
      return new CellProfileVehiclePagerBinding((FrameLayout) rootView,
          cellProfileVehicleCurrent, cellProfileVehiclePagerContainer,
          cellProfileVehiclePagerEdit, cellProfileVehiclePagerIcon,
          cellProfileVehiclePagerName, cellProfileVehiclePagerPlate,
          cellProfileVehiclePagerTransponder);
    }
    // Turns the id into its full resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
