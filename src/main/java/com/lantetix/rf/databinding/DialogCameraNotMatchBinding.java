/*
 * Binds a dialog layout whose LinearLayoutCompat root contains a nested LinearLayoutCompat
 * container and a description text view. Callers get an instance from inflate or bind. bind looks
 * up both views below the root and throws a NullPointerException naming the first missing id,
 * rather than returning a partial binding.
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

public final class DialogCameraNotMatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat dialogCameraNotMatchContainer;

  @NonNull
  public final AppCompatTextView dialogCameraNotMatchDesc;

  private DialogCameraNotMatchBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat dialogCameraNotMatchContainer,
      @NonNull AppCompatTextView dialogCameraNotMatchDesc) {
    this.rootView = rootView;
    this.dialogCameraNotMatchContainer = dialogCameraNotMatchContainer;
    this.dialogCameraNotMatchDesc = dialogCameraNotMatchDesc;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraNotMatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller must place getRoot() into a dialog or view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraNotMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root. With true the inflater would
    // return the parent, and bind would search and cast that instead.
    View root = inflater.inflate(R.layout.dialog_camera_not_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraNotMatchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.dialog_camera_not_match_container;
      // The search starts from the root's children, so the container must be a view below the
      // root, even though both are LinearLayoutCompat.
      LinearLayoutCompat dialogCameraNotMatchContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraNotMatchContainer == null) {
        break missingId;
      }

      id = R.id.dialog_camera_not_match_desc;
      AppCompatTextView dialogCameraNotMatchDesc = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraNotMatchDesc == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. The cast requires the inflated root to be a
      // LinearLayoutCompat.
      return new DialogCameraNotMatchBinding((LinearLayoutCompat) rootView,
          dialogCameraNotMatchContainer, dialogCameraNotMatchDesc);
    }
    // For example, a layout lacking the description view gives a name ending in
    // "id/dialog_camera_not_match_desc".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
