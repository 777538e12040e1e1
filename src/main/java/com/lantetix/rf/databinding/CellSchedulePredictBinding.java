/*
 * Holds typed references to the two text views of the cell_schedule_predict layout, an address and
 * a distance, alongside its LinearLayoutCompat root. Instances come from inflate or bind, and bind
 * refuses to build one unless both views are found.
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

public final class CellSchedulePredictBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellSchedulePredictAddress;

  @NonNull
  public final AppCompatTextView cellSchedulePredictDist;

  private CellSchedulePredictBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellSchedulePredictAddress,
      @NonNull AppCompatTextView cellSchedulePredictDist) {
    this.rootView = rootView;
    this.cellSchedulePredictAddress = cellSchedulePredictAddress;
    this.cellSchedulePredictDist = cellSchedulePredictDist;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSchedulePredictBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSchedulePredictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the root detached, so bind gets the layout root rather than parent, and parent,
    // if given, still supplies layout params.
    View root = inflater.inflate(R.layout.cell_schedule_predict, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSchedulePredictBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.cell_schedule_predict_address;
      AppCompatTextView cellSchedulePredictAddress = ViewBindings.findChildViewById(rootView, id);
      if (cellSchedulePredictAddress == null) {
        break missingId;
      }

      // Reached only if the address view was found. If this lookup fails, id holds
      // cell_schedule_predict_dist and the message names it.
      id = R.id.cell_schedule_predict_dist;
      AppCompatTextView cellSchedulePredictDist = ViewBindings.findChildViewById(rootView, id);
      if (cellSchedulePredictDist == null) {
        break missingId;
      }

      // The cast requires a LinearLayoutCompat root and throws ClassCastException for any other
      // view type.
      return new CellSchedulePredictBinding((LinearLayoutCompat) rootView,
          cellSchedulePredictAddress, cellSchedulePredictDist);
    }
    // The numeric id is turned into a readable resource name before the throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
