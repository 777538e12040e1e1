/*
 * Binds the cell_main_list_in_trip_row layout to typed fields for a button, an image view, a
 * circular profile image and a username text view under a LinearLayoutCompat root. Both inflate
 * overloads create the views and pass the root to bind. bind resolves the four children by ID in a
 * fixed order and builds the binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing ID.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellMainListInTripRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton cellTripPartnerBtn;

  @NonNull
  public final AppCompatImageView cellTripPartnerLost;

  /**
   * Declared as CircleImageView, so the view at this ID must be that class or a subclass;
   * otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView cellTripPartnerProfilePicture;

  @NonNull
  public final AppCompatTextView cellTripPartnerUsername;

  /**
   * Private. bind is the only caller and calls it only after every child has been found, which
   * backs the NonNull annotations on these parameters.
   */
  private CellMainListInTripRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton cellTripPartnerBtn,
      @NonNull AppCompatImageView cellTripPartnerLost,
      @NonNull CircleImageView cellTripPartnerProfilePicture,
      @NonNull AppCompatTextView cellTripPartnerUsername) {
    this.rootView = rootView;
    this.cellTripPartnerBtn = cellTripPartnerBtn;
    this.cellTripPartnerLost = cellTripPartnerLost;
    this.cellTripPartnerProfilePicture = cellTripPartnerProfilePicture;
    this.cellTripPartnerUsername = cellTripPartnerUsername;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMainListInTripRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against a
    // container and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMainListInTripRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView below rather than by the inflater, so a
    // null parent with true throws NullPointerException.
    View root = inflater.inflate(R.layout.cell_main_list_in_trip_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMainListInTripRowBinding bind(@NonNull View rootView) {
    int id;
    // Example: if the username view is missing but the other three exist, three lookups succeed
    // and the fourth breaks with id set to R.id.cell_trip_partner_username, whose name appears in
    // the exception.
    missingId: {
      id = R.id.cell_trip_partner_btn;
      AppCompatButton cellTripPartnerBtn = ViewBindings.findChildViewById(rootView, id);
      if (cellTripPartnerBtn == null) {
        break missingId;
      }

      id = R.id.cell_trip_partner_lost;
      AppCompatImageView cellTripPartnerLost = ViewBindings.findChildViewById(rootView, id);
      if (cellTripPartnerLost == null) {
        break missingId;
      }

      id = R.id.cell_trip_partner_profile_picture;
      CircleImageView cellTripPartnerProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (cellTripPartnerProfilePicture == null) {
        break missingId;
      }

      id = R.id.cell_trip_partner_username;
      AppCompatTextView cellTripPartnerUsername = ViewBindings.findChildViewById(rootView, id);
      if (cellTripPartnerUsername == null) {
        break missingId;
      }

      return new CellMainListInTripRowBinding((LinearLayoutCompat) rootView, cellTripPartnerBtn,
          cellTripPartnerLost, cellTripPartnerProfilePicture, cellTripPartnerUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
