/*
 * Wraps dialog_camera_unmatch_multiple_sdk, a LinearLayoutCompat root holding a nested
 * LinearLayoutCompat container, a description AppCompatTextView and two AppCompatButtons. The
 * inflate overloads end in bind. Bind resolves the four ids in field order and builds the binding
 * only when every one is found; otherwise it throws with the resource name of the first missing
 * id. The binding keeps references only: it sets no listeners and adds nothing to the container.
 */
package com.lantetix.core.databinding;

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

import com.lantetix.core.R;

public final class DialogCameraUnmatchMultipleSdkBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Has the same type as the root but is a separate view, found under the root by id rather than
   * being rootView itself.
   */
  @NonNull
  public final LinearLayoutCompat dialogCameraUnmatchMultipleContainer;

  @NonNull
  public final AppCompatTextView dialogCameraUnmatchMultipleDesc;

  @NonNull
  public final AppCompatButton dialogCameraUnmatchMultipleDismiss;

  @NonNull
  public final AppCompatButton dialogCameraUnmatchMultipleRetry;

  private DialogCameraUnmatchMultipleSdkBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat dialogCameraUnmatchMultipleContainer,
      @NonNull AppCompatTextView dialogCameraUnmatchMultipleDesc,
      @NonNull AppCompatButton dialogCameraUnmatchMultipleDismiss,
      @NonNull AppCompatButton dialogCameraUnmatchMultipleRetry) {
    this.rootView = rootView;
    this.dialogCameraUnmatchMultipleContainer = dialogCameraUnmatchMultipleContainer;
    this.dialogCameraUnmatchMultipleDesc = dialogCameraUnmatchMultipleDesc;
    this.dialogCameraUnmatchMultipleDismiss = dialogCameraUnmatchMultipleDismiss;
    this.dialogCameraUnmatchMultipleRetry = dialogCameraUnmatchMultipleRetry;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraUnmatchMultipleSdkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no parent layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraUnmatchMultipleSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent must be non-null whenever attachToParent is true, since addView is called on it;
    // passing false here leaves attaching to that call.
    View root = inflater.inflate(R.layout.dialog_camera_unmatch_multiple_sdk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraUnmatchMultipleSdkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    missingId: {
      id = R.id.dialog_camera_unmatch_multiple_container;
      LinearLayoutCompat dialogCameraUnmatchMultipleContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchMultipleContainer == null) {
        break missingId;
      }

      id = R.id.dialog_camera_unmatch_multiple_desc;
      AppCompatTextView dialogCameraUnmatchMultipleDesc = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchMultipleDesc == null) {
        break missingId;
      }

      // The two buttons are checked after the description. If only the retry button is missing,
      // the three earlier lookups pass and id ends as dialog_camera_unmatch_multiple_retry in the
      // message.
      id = R.id.dialog_camera_unmatch_multiple_dismiss;
      AppCompatButton dialogCameraUnmatchMultipleDismiss = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchMultipleDismiss == null) {
        break missingId;
      }

      id = R.id.dialog_camera_unmatch_multiple_retry;
      AppCompatButton dialogCameraUnmatchMultipleRetry = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchMultipleRetry == null) {
        break missingId;
      }

      // Casting the root to LinearLayoutCompat throws ClassCastException for any other root type.
      return new DialogCameraUnmatchMultipleSdkBinding((LinearLayoutCompat) rootView,
          dialogCameraUnmatchMultipleContainer, dialogCameraUnmatchMultipleDesc,
          dialogCameraUnmatchMultipleDismiss, dialogCameraUnmatchMultipleRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
