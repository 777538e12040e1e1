/*
 * Wraps the dialog_camera_not_match layout, a LinearLayoutCompat root with a GridView and an
 * AppCompatTextView, as a binding whose fields never change. The inflate overloads build the tree
 * and pass it to bind. Bind resolves both ids under the root and either returns the binding or
 * throws naming the first id it could not find.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class DialogCameraNotMatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Bind only stores this reference; no adapter or content is set on the grid in this class.
   */
  @NonNull
  public final GridView dialogCameraNotMatchContainer;

  @NonNull
  public final AppCompatTextView dialogCameraNotMatchDesc;

  private DialogCameraNotMatchBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull GridView dialogCameraNotMatchContainer,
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraNotMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.dialog_camera_not_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraNotMatchBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    missingId: {
      // The grid is checked first, so a layout missing both views reports
      // dialog_camera_not_match_container.
      id = R.id.dialog_camera_not_match_container;
      GridView dialogCameraNotMatchContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraNotMatchContainer == null) {
        break missingId;
      }

      id = R.id.dialog_camera_not_match_desc;
      AppCompatTextView dialogCameraNotMatchDesc = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraNotMatchDesc == null) {
        break missingId;
      }

      // The cast requires a LinearLayoutCompat root, else it throws ClassCastException.
      return new DialogCameraNotMatchBinding((LinearLayoutCompat) rootView,
          dialogCameraNotMatchContainer, dialogCameraNotMatchDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
