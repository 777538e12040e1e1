/*
 * Binds the cell_label_car layout, a RelativeLayout tree with three image views, two nested
 * RelativeLayouts and four text views, and also exposes the root itself as rlItem. inflate builds
 * the tree and calls bind, which resolves the nine child views in a fixed order and constructs the
 * binding only when all are present. rlItem and rootView refer to the same object, so getRoot and
 * rlItem can be used interchangeably.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelCarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCar;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final RelativeLayout rlCars;

  @NonNull
  public final RelativeLayout rlItem;

  @NonNull
  public final TextView tvCurrentVehicle;

  @NonNull
  public final TextView tvLicense;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTransponder;

  /**
   * Takes eleven views: the root twice, once as rootView and once as rlItem, plus the nine
   * looked-up children.
   */
  private CellLabelCarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivCar,
      @NonNull ImageView ivCheck, @NonNull ImageView ivEdit,
      @NonNull RelativeLayout rlBackground, @NonNull RelativeLayout rlCars,
      @NonNull RelativeLayout rlItem, @NonNull TextView tvCurrentVehicle,
      @NonNull TextView tvLicense, @NonNull TextView tvTitle, @NonNull TextView tvTransponder) {
    this.rootView = rootView;
    this.ivCar = ivCar;
    this.ivCheck = ivCheck;
    this.ivEdit = ivEdit;
    this.rlBackground = rlBackground;
    this.rlCars = rlCars;
    this.rlItem = rlItem;
    this.tvCurrentVehicle = tvCurrentVehicle;
    this.tvLicense = tvLicense;
    this.tvTitle = tvTitle;
    this.tvTransponder = tvTransponder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelCarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelCarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the root is attached separately, so the returned
    // view is always this layout's RelativeLayout.
    View root = inflater.inflate(R.layout.cell_label_car, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelCarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Views are checked in field order: images, then layouts, then texts. For example, if ivEdit
      // and tvTitle are both absent, the break at ivEdit reports it and tvTitle is never checked.
      id = R.id.ivCar;
      ImageView ivCar = ViewBindings.findChildViewById(rootView, id);
      if (ivCar == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.rlBackground;
      RelativeLayout rlBackground = ViewBindings.findChildViewById(rootView, id);
      if (rlBackground == null) {
        break missingId;
      }

      id = R.id.rlCars;
      RelativeLayout rlCars = ViewBindings.findChildViewById(rootView, id);
      if (rlCars == null) {
        break missingId;
      }

      // rlItem is the root view, and ViewBindings.findChildViewById looks only at the root's
      // descendants, so the root is taken by cast instead of looked up. The cast also requires
      // bind's argument to be a RelativeLayout, failing with ClassCastException before the text
      // views are searched.
      RelativeLayout rlItem = (RelativeLayout) rootView;

      id = R.id.tvCurrentVehicle;
      TextView tvCurrentVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentVehicle == null) {
        break missingId;
      }

      id = R.id.tvLicense;
      TextView tvLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvLicense == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTransponder;
      TextView tvTransponder = ViewBindings.findChildViewById(rootView, id);
      if (tvTransponder == null) {
        break missingId;
      }

      return new CellLabelCarBinding((RelativeLayout) rootView, ivCar, ivCheck, ivEdit,
          rlBackground, rlCars, rlItem, tvCurrentVehicle, tvLicense, tvTitle, tvTransponder);
    }
    // After a break, id holds the failed lookup, for example R.id.tvLicense when tvCurrentVehicle
    // was found but tvLicense was not; getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
