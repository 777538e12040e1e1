/*
 * Binds the non-editable profile layout, exposing a title text, four vehicle cell views and a
 * recycler as typed fields. None of its fields is a nested binding. Each of the six children is
 * looked up directly under the root and kept as a plain view. inflate builds the tree and hands
 * its root to bind. bind checks the ids in a fixed order and returns an instance only when all six
 * are found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentProfileNonEditableBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellTopbarTitle;

  @NonNull
  public final AppCompatTextView cellVehicleListNickname;

  @NonNull
  public final AppCompatImageView cellVehicleListPicture;

  @NonNull
  public final AppCompatTextView cellVehicleListPlate;

  @NonNull
  public final AppCompatTextView cellVehicleListTransponder;

  @NonNull
  public final RecyclerView fragProfileRecycler;

  /**
   * Only bind calls this, and only after each view argument has passed a null check, so readers of
   * these fields need no null checks of their own.
   */
  private FragmentProfileNonEditableBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellTopbarTitle,
      @NonNull AppCompatTextView cellVehicleListNickname,
      @NonNull AppCompatImageView cellVehicleListPicture,
      @NonNull AppCompatTextView cellVehicleListPlate,
      @NonNull AppCompatTextView cellVehicleListTransponder,
      @NonNull RecyclerView fragProfileRecycler) {
    this.rootView = rootView;
    this.cellTopbarTitle = cellTopbarTitle;
    this.cellVehicleListNickname = cellVehicleListNickname;
    this.cellVehicleListPicture = cellVehicleListPicture;
    this.cellVehicleListPlate = cellVehicleListPlate;
    this.cellVehicleListTransponder = cellVehicleListTransponder;
    this.fragProfileRecycler = fragProfileRecycler;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileNonEditableBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's
    // layout_ attributes from the XML are not applied at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileNonEditableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the inflated root; true would make inflate return the parent,
    // which is not the view bind is meant to receive.
    View root = inflater.inflate(R.layout.fragment_profile_non_editable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileNonEditableBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which names it in the error.
    int id;
    missingId: {
      // Lookups run in this fixed order. If both the title and the recycler are absent, the error
      // names only cell_topbar_title.
      id = R.id.cell_topbar_title;
      AppCompatTextView cellTopbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarTitle == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_nickname;
      AppCompatTextView cellVehicleListNickname = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListNickname == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_picture;
      // The lookup is generic, so the assignment casts the result. If this id sits on a view of
      // another class, the result is a ClassCastException rather than the missing-view error.
      AppCompatImageView cellVehicleListPicture = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListPicture == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_plate;
      AppCompatTextView cellVehicleListPlate = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListPlate == null) {
        break missingId;
      }

      id = R.id.cell_vehicle_list_transponder;
      AppCompatTextView cellVehicleListTransponder = ViewBindings.findChildViewById(rootView, id);
      if (cellVehicleListTransponder == null) {
        break missingId;
      }

      id = R.id.frag_profile_recycler;
      RecyclerView fragProfileRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileRecycler == null) {
        break missingId;
      }

      return new FragmentProfileNonEditableBinding((LinearLayoutCompat) rootView, cellTopbarTitle,
          cellVehicleListNickname, cellVehicleListPicture, cellVehicleListPlate,
          cellVehicleListTransponder, fragProfileRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // com.lantetix.rf:id/cell_vehicle_list_plate when the plate text is the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
