/*
 * Binds the fragment_vehicle_list layout: a FrameLayout container, a RecyclerView and a top bar
 * cell, the last wrapped in CellTopbarBinding. inflate creates the tree from
 * R.layout.fragment_vehicle_list and hands it to bind. bind looks up the three ids below the root
 * once, in order, and fails on the first absent one with a NullPointerException naming it.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

/**
 * The private constructor makes bind the only source of instances, so each field is known to be
 * non-null.
 */
public final class FragmentVehicleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FrameLayout fragVehicleListContainer;

  @NonNull
  public final RecyclerView fragVehicleListRecycler;

  /**
   * Holds the top bar's nested binding rather than its view; the bar's inner views are reached
   * through it.
   */
  @NonNull
  public final CellTopbarBinding fragVehicleListTopbar;

  private FragmentVehicleListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout fragVehicleListContainer,
      @NonNull RecyclerView fragVehicleListRecycler,
      @NonNull CellTopbarBinding fragVehicleListTopbar) {
    this.rootView = rootView;
    this.fragVehicleListContainer = fragVehicleListContainer;
    this.fragVehicleListRecycler = fragVehicleListRecycler;
    this.fragVehicleListTopbar = fragVehicleListTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can create layout params fitting it. Attaching
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_vehicle_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its id.
    int id;
    // Checks run container, recycler, top bar; if the container is absent, the recycler is never
    // looked up.
    missingId: {
      id = R.id.frag_vehicle_list_container;
      FrameLayout fragVehicleListContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleListContainer == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_list_recycler;
      RecyclerView fragVehicleListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleListRecycler == null) {
        break missingId;
      }

      id = R.id.frag_vehicle_list_topbar;
      // Fetched as a plain View, then handed to CellTopbarBinding.bind to resolve the bar's own
      // children.
      View fragVehicleListTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragVehicleListTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragVehicleListTopbar = CellTopbarBinding.bind(fragVehicleListTopbar);

      // The cast fails with ClassCastException unless the root is a LinearLayoutCompat.
      return new FragmentVehicleListBinding((LinearLayoutCompat) rootView,
          fragVehicleListContainer, fragVehicleListRecycler, binding_fragVehicleListTopbar);
    }
    // id holds the value set just before the failing lookup, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
