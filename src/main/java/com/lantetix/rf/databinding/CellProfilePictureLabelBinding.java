/*
 * Gives typed access to the two children of the cell_profile_picture_label layout, a text view and
 * a CircleImageView under a LinearLayoutCompat root. The inflate overloads inflate the layout and
 * pass its root to bind. bind builds an instance only once both ids resolve and otherwise throws a
 * NullPointerException naming the first missing id.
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

public final class CellProfilePictureLabelBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellProfilePictureLabelLabel;

  @NonNull
  public final CircleImageView cellProfilePictureLabelPicture;

  /**
   * Private, so an instance exists only after bind has found both views.
   */
  private CellProfilePictureLabelBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellProfilePictureLabelLabel,
      @NonNull CircleImageView cellProfilePictureLabelPicture) {
    this.rootView = rootView;
    this.cellProfilePictureLabelLabel = cellProfilePictureLabelLabel;
    this.cellProfilePictureLabelPicture = cellProfilePictureLabelPicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellProfilePictureLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellProfilePictureLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is this layout's root, which bind
    // requires. A true attachToParent then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.cell_profile_picture_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellProfilePictureLabelBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be reported by name.
    int id;
    // A break leaves the block with id holding the failed lookup; if the label id is missing, the
    // picture id is never checked.
    missingId: {
      id = R.id.cell_profile_picture_label_label;
      AppCompatTextView cellProfilePictureLabelLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePictureLabelLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_picture_label_picture;
      CircleImageView cellProfilePictureLabelPicture = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePictureLabelPicture == null) {
        break missingId;
      }

      // Casting after the lookups means a root of another type fails here with ClassCastException.
      return new CellProfilePictureLabelBinding((LinearLayoutCompat) rootView,
          cellProfilePictureLabelLabel, cellProfilePictureLabelPicture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
