/*
 * Gives typed access to the two CircleImageView children of the cell_profile_picture_main layout,
 * whose root is a RelativeLayout. Inflating passes the root to bind, which looks up the camera id
 * and then the picture id. It constructs the binding only when both exist and otherwise throws a
 * NullPointerException naming the first id not found.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellProfilePictureMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView cellProfilePictureMainCamera;

  @NonNull
  public final CircleImageView cellProfilePictureMainPicture;

  /**
   * Private; bind is its sole caller, so both fields are always non-null.
   */
  private CellProfilePictureMainBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView cellProfilePictureMainCamera,
      @NonNull CircleImageView cellProfilePictureMainPicture) {
    this.rootView = rootView;
    this.cellProfilePictureMainCamera = cellProfilePictureMainCamera;
    this.cellProfilePictureMainPicture = cellProfilePictureMainPicture;
  }

  /**
   * Returns the root typed as RelativeLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellProfilePictureMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent works only with attachToParent false; true makes addView run on null and throw.
   */
  @NonNull
  public static CellProfilePictureMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_profile_picture_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellProfilePictureMainBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be reported by name.
    int id;
    // Order matters for error reporting: with both ids missing, only the camera id is named.
    missingId: {
      id = R.id.cell_profile_picture_main_camera;
      CircleImageView cellProfilePictureMainCamera = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePictureMainCamera == null) {
        break missingId;
      }

      id = R.id.cell_profile_picture_main_picture;
      CircleImageView cellProfilePictureMainPicture = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePictureMainPicture == null) {
        break missingId;
      }

      return new CellProfilePictureMainBinding((RelativeLayout) rootView,
          cellProfilePictureMainCamera, cellProfilePictureMainPicture);
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
