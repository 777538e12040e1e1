/*
 * Binds the cell_main_list_nearby_row layout to an action button, a LoadingViewCompat, a name text
 * view and a circular profile image, all found under a LinearLayoutCompat root. inflate creates
 * the tree from the layout resource and passes it to bind. bind resolves each child by ID, stops
 * at the first absent one, and throws a NullPointerException carrying that ID's resource name.
 * When all four are found, the binding stores them in final fields for direct access.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellMainListNearbyRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton cellMainListNearbyAction;

  /**
   * The view at this ID in the layout must be a LoadingViewCompat or a subclass; otherwise bind
   * throws ClassCastException on assignment.
   */
  @NonNull
  public final LoadingViewCompat cellMainListNearbyLoading;

  @NonNull
  public final AppCompatTextView cellMainListNearbyName;

  @NonNull
  public final CircleImageView cellMainListNearbyProfilePicture;

  private CellMainListNearbyRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton cellMainListNearbyAction,
      @NonNull LoadingViewCompat cellMainListNearbyLoading,
      @NonNull AppCompatTextView cellMainListNearbyName,
      @NonNull CircleImageView cellMainListNearbyProfilePicture) {
    this.rootView = rootView;
    this.cellMainListNearbyAction = cellMainListNearbyAction;
    this.cellMainListNearbyLoading = cellMainListNearbyLoading;
    this.cellMainListNearbyName = cellMainListNearbyName;
    this.cellMainListNearbyProfilePicture = cellMainListNearbyProfilePicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMainListNearbyRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMainListNearbyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only contributes layout parameters during inflation. Attachment, if requested, is a
    // separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_main_list_nearby_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMainListNearbyRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block stands in for nested ifs: each failed lookup jumps past the return,
    // leaving id set to the failing ID for the message built after the block.
    missingId: {
      id = R.id.cell_main_list_nearby_action;
      AppCompatButton cellMainListNearbyAction = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListNearbyAction == null) {
        break missingId;
      }

      id = R.id.cell_main_list_nearby_loading;
      LoadingViewCompat cellMainListNearbyLoading = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListNearbyLoading == null) {
        break missingId;
      }

      id = R.id.cell_main_list_nearby_name;
      AppCompatTextView cellMainListNearbyName = ViewBindings.findChildViewById(rootView, id);
      if (cellMainListNearbyName == null) {
        break missingId;
      }

      id = R.id.cell_main_list_nearby_profile_picture;
      CircleImageView cellMainListNearbyProfilePicture = ViewBindings.findChildViewById(rootView,
          id);
      if (cellMainListNearbyProfilePicture == null) {
        break missingId;
      }

      return new CellMainListNearbyRowBinding((LinearLayoutCompat) rootView,
          cellMainListNearbyAction, cellMainListNearbyLoading, cellMainListNearbyName,
          cellMainListNearbyProfilePicture);
    }
    // getResourceName converts the integer ID to its full resource name so the message is
    // readable; it throws Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
