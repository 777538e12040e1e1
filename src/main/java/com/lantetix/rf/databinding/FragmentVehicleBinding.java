/*
 * Holds typed references to the views of the fragment_vehicle layout so callers need no repeated
 * id lookups. inflate builds the view tree from R.layout.fragment_vehicle and passes its root to
 * bind. bind resolves each id below that root and wraps the four cell views in their own binding
 * classes. Only then does it call the private constructor, which just stores what it is given. All
 * lookups happen once, at bind time, and the first id not found aborts with a
 * NullPointerException, so a finished instance never holds a null field.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

/**
 * The constructor is private, so instances come only from bind or from inflate through bind. The
 * class keeps no state beyond the view references.
 */
public final class FragmentVehicleBinding implements ViewBinding {
  /**
   * Top-level view of the layout, cast to LinearLayoutCompat in bind; kept private and exposed
   * through getRoot.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton fragVehicleDelete;

  @NonNull
  public final ScrollView fragVehicleMain;

  @NonNull
  public final AppCompatButton fragVehicleNext;

  /**
   * Cell fields such as this one hold a nested binding rather than a view; the cell's inner views
   * are reached through it.
   */
  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragVehicleNickname;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragVehiclePlate;

  @NonNull
  public final AppCompatButton fragVehiclePreferred;

  @NonNull
  public final AppCompatButton fragVehicleSave;

  @NonNull
  public final AppCompatButton fragVehicleScanTransponder;

  @NonNull
  public final FragmentContainerView fragVehicleScanner;

  @NonNull
  public final AppCompatButton fragVehicleSkip;

  @NonNull
  public final CellLabelSpinnerBinding fragVehicleState;

  @NonNull
  public final CellTopbarBinding fragVehicleTopbar;

  @NonNull
  public final CellLabelTextUpdatableOutlinedBinding fragVehicleTransponder;

  @NonNull
  public final LinearLayoutCompat llFirstLoad;

  @NonNull
  public final LinearLayoutCompat llcPlate;

  /**
   * Only stores references; bind, the sole caller, has already checked every argument for null.
   */
  private FragmentVehicleBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton fragVehicleDelete, @NonNull ScrollView fragVehicleMain,
      @NonNull AppCompatButton fragVehicleNext,
      @NonNull CellLabelTextEditableOutlinedBinding fragVehicleNickname,
      @NonNull CellLabelTextEditableOutlinedBinding fragVehiclePlate,
      @NonNull AppCompatButton fragVehiclePreferred, @NonNull AppCompatButton fragVehicleSave,
      @NonNull AppCompatButton fragVehicleScanTransponder,
      @NonNull FragmentContainerView fragVehicleScanner, @NonNull AppCompatButton fragVehicleSkip,
      @NonNull CellLabelSpinnerBinding fragVehicleState,
      @NonNull CellTopbarBinding fragVehicleTopbar,
      @NonNull CellLabelTextUpdatableOutlinedBinding fragVehicleTransponder,
      @NonNull LinearLayoutCompat llFirstLoad, @NonNull LinearLayoutCompat llcPlate) {
    this.rootView = rootView;
    this.fragVehicleDelete = fragVehicleDelete;
    this.fragVehicleMain = fragVehicleMain;
    this.fragVehicleNext = fragVehicleNext;
    this.fragVehicleNickname = fragVehicleNickname;
    this.fragVehiclePlate = fragVehiclePlate;
    this.fragVehiclePreferred = fragVehiclePreferred;
    this.fragVehicleSave = fragVehicleSave;
    this.fragVehicleScanTransponder = fragVehicleScanTransponder;
    this.fragVehicleScanner = fragVehicleScanner;
    this.fragVehicleSkip = fragVehicleSkip;
    this.fragVehicleState = fragVehicleState;
    this.fragVehicleTopbar = fragVehicleTopbar;
    this.fragVehicleTransponder = fragVehicleTransponder;
    this.llFirstLoad = llFirstLoad;
    this.llcPlate = llcPlate;
  }

  /**
   * The return type narrows ViewBinding's View to LinearLayoutCompat, matching the cast made in
   * bind.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater does not turn the root's layout_ attributes into layout
    // params, and the tree stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets LayoutInflater build layout params suited to that
    // parent without attaching; the addView below attaches only on request. attachToParent true
    // needs a non-null parent, since parent.addView is called directly.
    View root = inflater.inflate(R.layout.fragment_vehicle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does every lookup, so inflate and a later bind on the same tree give equal results.
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its id.
    int id;
    // Lookups run in field order, and only the first absent id is reported; with both
    // frag_vehicle_delete and frag_vehicle_main absent, the message names frag_vehicle_delete.
    missingId: {
      id = R.id.frag_vehicle_delete;
      // findChildViewById searches the children below rootView, not rootView itself, and returns
      // null on a miss, which the check turns into a break.
      AppCompatButton fragVehicleDelete = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleDelete == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_main;
      ScrollView fragVehicleMain = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleMain == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_next;
      AppCompatButton fragVehicleNext = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleNext == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_nickname;
      // Cells are first fetched as plain View; the nested binding's bind then resolves the cell's
      // own children from that view.
      View fragVehicleNickname = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleNickname == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragVehicleNickname = CellLabelTextEditableOutlinedBinding.bind(fragVehicleNickname);

      id = R.id.frag_vehicle_plate;
      View fragVehiclePlate = ViewBindings.findChildViewById(rootView, id);
      if (fragVehiclePlate == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragVehiclePlate = CellLabelTextEditableOutlinedBinding.bind(fragVehiclePlate);

      id = R.id.frag_vehicle_preferred;
      AppCompatButton fragVehiclePreferred = ViewBindings.findChildViewById(rootView, id);
      if (fragVehiclePreferred == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_save;
      AppCompatButton fragVehicleSave = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleSave == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_scan_transponder;
      AppCompatButton fragVehicleScanTransponder = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleScanTransponder == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_scanner;
      FragmentContainerView fragVehicleScanner = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleScanner == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_skip;
      AppCompatButton fragVehicleSkip = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleSkip == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_state;
      View fragVehicleState = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleState == null) {
        break missingId;
      }
      CellLabelSpinnerBinding binding_fragVehicleState = CellLabelSpinnerBinding.bind(fragVehicleState);

      id = R.id.frag_vehicle_topbar;
      View fragVehicleTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragVehicleTopbar = CellTopbarBinding.bind(fragVehicleTopbar);

      id = R.id.frag_vehicle_transponder;
      View fragVehicleTransponder = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleTransponder == null) {
        break missingId;
      }
      CellLabelTextUpdatableOutlinedBinding binding_fragVehicleTransponder = CellLabelTextUpdatableOutlinedBinding.bind(fragVehicleTransponder);

      id = R.id.llFirstLoad;
      LinearLayoutCompat llFirstLoad = ViewBindings.findChildViewById(rootView, id);
      if (llFirstLoad == null) {
        break missingId;
      }

      id = R.id.llcPlate;
      LinearLayoutCompat llcPlate = ViewBindings.findChildViewById(rootView, id);
      if (llcPlate == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayoutCompat.
      return new FragmentVehicleBinding((LinearLayoutCompat) rootView, fragVehicleDelete,
          fragVehicleMain, fragVehicleNext, binding_fragVehicleNickname, binding_fragVehiclePlate,
          fragVehiclePreferred, fragVehicleSave, fragVehicleScanTransponder, fragVehicleScanner,
          fragVehicleSkip, binding_fragVehicleState, binding_fragVehicleTopbar,
          binding_fragVehicleTransponder, llFirstLoad, llcPlate);
    }
    // Reached only through a break, so id still holds the value set just before the failed lookup;
    // getResourceName turns it into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull result promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
