/*
 * Binds the dialog_vehicle_selector layout: a LinearLayoutCompat root with a description text view
 * and a RecyclerView. The binding only locates views; populating the RecyclerView, such as
 * attaching an adapter, is left to whoever holds dialogVehicleSelectorRecycler. bind checks the
 * description first and the recycler second, and throws on the first one absent.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class DialogVehicleSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dialogVehicleSelectorDesc;

  /**
   * Holds the view only; this class sets neither an adapter nor a layout manager on it.
   */
  @NonNull
  public final RecyclerView dialogVehicleSelectorRecycler;

  private DialogVehicleSelectorBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dialogVehicleSelectorDesc,
      @NonNull RecyclerView dialogVehicleSelectorRecycler) {
    this.rootView = rootView;
    this.dialogVehicleSelectorDesc = dialogVehicleSelectorDesc;
    this.dialogVehicleSelectorRecycler = dialogVehicleSelectorRecycler;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the same root that was passed to bind, typed as LinearLayoutCompat.
    return rootView;
  }

  @NonNull
  public static DialogVehicleSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVehicleSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always dialog_vehicle_selector; the parent argument affects only layout params
    // and optional attachment.
    View root = inflater.inflate(R.layout.dialog_vehicle_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVehicleSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on a break, it still names the view that
      // failed.
      id = R.id.dialog_vehicle_selector_desc;
      AppCompatTextView dialogVehicleSelectorDesc = ViewBindings.findChildViewById(rootView, id);
      if (dialogVehicleSelectorDesc == null) {
        break missingId;
      }

      id = R.id.dialog_vehicle_selector_recycler;
      RecyclerView dialogVehicleSelectorRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dialogVehicleSelectorRecycler == null) {
        break missingId;
      }

      return new DialogVehicleSelectorBinding((LinearLayoutCompat) rootView,
          dialogVehicleSelectorDesc, dialogVehicleSelectorRecycler);
    }
    // Reached only via break. getResourceName turns the numeric ID into a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
