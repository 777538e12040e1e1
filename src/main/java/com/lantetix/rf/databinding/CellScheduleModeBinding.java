/*
 * Wraps the cell_schedule_mode layout in an object that holds its container, text view, edge view
 * and spinner as final fields beside the LinearLayoutCompat root. inflate creates the tree and
 * hands its root to bind. bind finds the four children by id and either builds the binding through
 * the private constructor or throws, naming the first missing id.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellScheduleModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat cellScheduleModeContainer;

  @NonNull
  public final AppCompatTextView cellScheduleModeContent;

  /**
   * Typed as plain View, so any view class carrying this id passes the lookup, and no
   * widget-specific methods are exposed.
   */
  @NonNull
  public final View cellScheduleModeEdge;

  /**
   * No adapter or selection listener is attached here; the spinner is stored as found.
   */
  @NonNull
  public final AppCompatSpinner cellScheduleModeSpinner;

  private CellScheduleModeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat cellScheduleModeContainer,
      @NonNull AppCompatTextView cellScheduleModeContent, @NonNull View cellScheduleModeEdge,
      @NonNull AppCompatSpinner cellScheduleModeSpinner) {
    this.rootView = rootView;
    this.cellScheduleModeContainer = cellScheduleModeContainer;
    this.cellScheduleModeContent = cellScheduleModeContent;
    this.cellScheduleModeEdge = cellScheduleModeEdge;
    this.cellScheduleModeSpinner = cellScheduleModeSpinner;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellScheduleModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellScheduleModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so that bind receives the layout root rather than parent.
    // Attaching, when asked for, happens only in the addView call below.
    View root = inflater.inflate(R.layout.cell_schedule_mode, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellScheduleModeBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      // Lookups run in the order container, content, edge, spinner. If both content and spinner
      // were missing, the message would name only content.
      id = R.id.cell_schedule_mode_container;
      LinearLayoutCompat cellScheduleModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleModeContainer == null) {
        break missingId;
      }

      id = R.id.cell_schedule_mode_content;
      AppCompatTextView cellScheduleModeContent = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleModeContent == null) {
        break missingId;
      }

      id = R.id.cell_schedule_mode_edge;
      View cellScheduleModeEdge = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleModeEdge == null) {
        break missingId;
      }

      id = R.id.cell_schedule_mode_spinner;
      AppCompatSpinner cellScheduleModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleModeSpinner == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a LinearLayoutCompat.
      return new CellScheduleModeBinding((LinearLayoutCompat) rootView, cellScheduleModeContainer,
          cellScheduleModeContent, cellScheduleModeEdge, cellScheduleModeSpinner);
    }
    // Converts the id left by the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
