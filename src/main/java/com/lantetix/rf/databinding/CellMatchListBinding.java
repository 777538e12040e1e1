/*
 * Gives typed access to the address text, name text and round profile picture in an inflated
 * cell_match_list layout. The inflate overloads create the tree and always hand it to bind, which
 * looks up the three children in a fixed order and builds the binding only when none is missing.
 * The root is expected to be a LinearLayoutCompat, and every field is final once built.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellMatchListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellMatchListAddress;

  @NonNull
  public final AppCompatTextView cellMatchListName;

  @NonNull
  public final CircleImageView cellMatchListProfilePicture;

  private CellMatchListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellMatchListAddress, @NonNull AppCompatTextView cellMatchListName,
      @NonNull CircleImageView cellMatchListProfilePicture) {
    this.rootView = rootView;
    this.cellMatchListAddress = cellMatchListAddress;
    this.cellMatchListName = cellMatchListName;
    this.cellMatchListProfilePicture = cellMatchListProfilePicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMatchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMatchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that bind receives the row itself; the parent, if given, only
    // shapes the layout params, and attaching happens through addView when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_match_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMatchListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_match_list_address;
      AppCompatTextView cellMatchListAddress = ViewBindings.findChildViewById(rootView, id);
      if (cellMatchListAddress == null) {
        break missingId;
      }

      id = R.id.cell_match_list_name;
      AppCompatTextView cellMatchListName = ViewBindings.findChildViewById(rootView, id);
      if (cellMatchListName == null) {
        break missingId;
      }

      id = R.id.cell_match_list_profile_picture;
      CircleImageView cellMatchListProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (cellMatchListProfilePicture == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayoutCompat.
      return new CellMatchListBinding((LinearLayoutCompat) rootView, cellMatchListAddress,
          cellMatchListName, cellMatchListProfilePicture);
    }
    // Only the first missing child is named; with both name and picture absent, id stops at
    // cell_match_list_name and the picture is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
