/*
 * Wraps an inflated cell_main_list_row layout so callers reach its five child views through typed
 * final fields instead of repeated ID lookups. Either inflate overload builds the view tree and
 * passes it to bind, which finds every child and calls the private constructor only once all are
 * found. A returned binding therefore never holds a null view reference. The root must be a
 * LinearLayoutCompat, and no field changes after construction.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellMainListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LoadingViewCompat cellMainListActionLoading;

  @NonNull
  public final AppCompatImageView cellMainListAlert;

  @NonNull
  public final AppCompatButton cellMainListButton;

  @NonNull
  public final AppCompatTextView cellMainListName;

  @NonNull
  public final CircleImageView cellMainListProfilePicture;

  private CellMainListRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LoadingViewCompat cellMainListActionLoading,
      @NonNull AppCompatImageView cellMainListAlert, @NonNull AppCompatButton cellMainListButton,
      @NonNull AppCompatTextView cellMainListName,
      @NonNull CircleImageView cellMainListProfilePicture) {
    this.rootView = rootView;
    this.cellMainListActionLoading = cellMainListActionLoading;
    this.cellMainListAlert = cellMainListAlert;
    this.cellMainListButton = cellMainListButton;
    this.cellMainListName = cellMainListName;
    this.cellMainListProfilePicture = cellMainListProfilePicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMainListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, and the row
    // comes back unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMainListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the row root rather than the
    // parent; the parent only supplies layout params, and attaching is left to addView below.
    View root = inflater.inflate(R.layout.cell_main_list_row, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMainListRowBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_main_list_action_loading;
      LoadingViewCompat cellMainListActionLoading = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListActionLoading == null) {
        break missingId;
      }

      id = R.id.cell_main_list_alert;
      AppCompatImageView cellMainListAlert = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListAlert == null) {
        break missingId;
      }

      id = R.id.cell_main_list_button;
      AppCompatButton cellMainListButton = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListButton == null) {
        break missingId;
      }

      id = R.id.cell_main_list_name;
      AppCompatTextView cellMainListName = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListName == null) {
        break missingId;
      }

      id = R.id.cell_main_list_profile_picture;
      CircleImageView cellMainListProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListProfilePicture == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if the
      // root is some other view type.
      return new CellMainListRowBinding((LinearLayoutCompat) rootView, cellMainListActionLoading,
          cellMainListAlert, cellMainListButton, cellMainListName, cellMainListProfilePicture);
    }
    // id still holds the last ID tried: if the loading view is found but the alert image is not,
    // the message carries cell_main_list_alert's resource name and the later IDs are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
