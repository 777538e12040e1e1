/*
 * Binds the cell_label_trip_info layout to one final field per view: image views, text views,
 * nested RelativeLayouts, a RecyclerView and a divider. inflate turns the layout resource into
 * views and passes the root to bind. bind resolves sixteen children by ID in a fixed order and
 * takes rlItem from the root itself. Callers read or update views through the fields and get the
 * top-level container from getRoot.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelTripInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivCar;

  @NonNull
  public final ImageView ivCarIcon;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivOccupancyIcon;

  @NonNull
  public final RelativeLayout rlBackground;

  @NonNull
  public final RelativeLayout rlDayDate;

  /**
   * Same object as rootView; bind does not look it up separately.
   */
  @NonNull
  public final RelativeLayout rlItem;

  @NonNull
  public final RelativeLayout rlTrips;

  /**
   * Only the RecyclerView instance is bound here; this class sets no adapter or layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView rvRewards;

  @NonNull
  public final TextView tvDayDate;

  @NonNull
  public final TextView tvGranted;

  @NonNull
  public final TextView tvInfoNotGranted;

  @NonNull
  public final TextView tvNumberPlate;

  @NonNull
  public final TextView tvOccupancy;

  @NonNull
  public final TextView tvReportedTime;

  @NonNull
  public final TextView tvTransponder;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View viewDivider;

  /**
   * Private, so instances come only from bind, which has already found every argument. The
   * parameter order must match the call at the end of bind.
   */
  private CellLabelTripInfoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivCar,
      @NonNull ImageView ivCarIcon, @NonNull ImageView ivCheck, @NonNull ImageView ivOccupancyIcon,
      @NonNull RelativeLayout rlBackground, @NonNull RelativeLayout rlDayDate,
      @NonNull RelativeLayout rlItem, @NonNull RelativeLayout rlTrips,
      @NonNull RecyclerView rvRewards, @NonNull TextView tvDayDate, @NonNull TextView tvGranted,
      @NonNull TextView tvInfoNotGranted, @NonNull TextView tvNumberPlate,
      @NonNull TextView tvOccupancy, @NonNull TextView tvReportedTime,
      @NonNull TextView tvTransponder, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.ivCar = ivCar;
    this.ivCarIcon = ivCarIcon;
    this.ivCheck = ivCheck;
    this.ivOccupancyIcon = ivOccupancyIcon;
    this.rlBackground = rlBackground;
    this.rlDayDate = rlDayDate;
    this.rlItem = rlItem;
    this.rlTrips = rlTrips;
    this.rvRewards = rvRewards;
    this.tvDayDate = tvDayDate;
    this.tvGranted = tvGranted;
    this.tvInfoNotGranted = tvInfoNotGranted;
    this.tvNumberPlate = tvNumberPlate;
    this.tvOccupancy = tvOccupancy;
    this.tvReportedTime = tvReportedTime;
    this.tvTransponder = tvTransponder;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelTripInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelTripInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater give the root layout parameters
    // for that parent without adding it. The explicit addView below does the attaching, and a null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.cell_label_trip_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelTripInfoBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its ID in id, so the first child that cannot be found breaks out
    // with id still naming it. The code after the block turns that ID into its resource name for
    // the exception message. Lookups stop at the first failure, so only one missing ID is reported
    // even when several are absent.
    missingId: {
      id = R.id.ivCar;
      ImageView ivCar = ViewBindings.findChildViewById(rootView, id);
      if (ivCar == null) {
        break missingId;
      }

      id = R.id.ivCarIcon;
      ImageView ivCarIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCarIcon == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivOccupancyIcon;
      ImageView ivOccupancyIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOccupancyIcon == null) {
        break missingId;
      }

      id = R.id.rlBackground;
      RelativeLayout rlBackground = ViewBindings.findChildViewById(rootView, id);
      if (rlBackground == null) {
        break missingId;
      }

      id = R.id.rlDayDate;
      RelativeLayout rlDayDate = ViewBindings.findChildViewById(rootView, id);
      if (rlDayDate == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches the root's children rather than the root itself,
      // so the root's own entry is taken by casting rootView. A root that is not a RelativeLayout
      // throws ClassCastException here.
      RelativeLayout rlItem = (RelativeLayout) rootView;

      id = R.id.rlTrips;
      RelativeLayout rlTrips = ViewBindings.findChildViewById(rootView, id);
      if (rlTrips == null) {
        break missingId;
      }

      id = R.id.rvRewards;
      RecyclerView rvRewards = ViewBindings.findChildViewById(rootView, id);
      if (rvRewards == null) {
        break missingId;
      }

      id = R.id.tvDayDate;
      TextView tvDayDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDayDate == null) {
        break missingId;
      }

      id = R.id.tvGranted;
      TextView tvGranted = ViewBindings.findChildViewById(rootView, id);
      if (tvGranted == null) {
        break missingId;
      }

      id = R.id.tvInfoNotGranted;
      TextView tvInfoNotGranted = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoNotGranted == null) {
        break missingId;
      }

      id = R.id.tvNumberPlate;
      TextView tvNumberPlate = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberPlate == null) {
        break missingId;
      }

      id = R.id.tvOccupancy;
      TextView tvOccupancy = ViewBindings.findChildViewById(rootView, id);
      if (tvOccupancy == null) {
        break missingId;
      }

      id = R.id.tvReportedTime;
      TextView tvReportedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReportedTime == null) {
        break missingId;
      }

      id = R.id.tvTransponder;
      TextView tvTransponder = ViewBindings.findChildViewById(rootView, id);
      if (tvTransponder == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The argument order mirrors the constructor parameters. Most arguments are TextView or
      // RelativeLayout, so swapping two of the same type would compile but bind the wrong view.
      return new CellLabelTripInfoBinding((RelativeLayout) rootView, ivCar, ivCarIcon, ivCheck,
          ivOccupancyIcon, rlBackground, rlDayDate, rlItem, rlTrips, rvRewards, tvDayDate,
          tvGranted, tvInfoNotGranted, tvNumberPlate, tvOccupancy, tvReportedTime, tvTransponder,
          viewDivider);
    }
    // Reached only through a break. For example, if tvGranted is absent, id equals R.id.tvGranted
    // and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
