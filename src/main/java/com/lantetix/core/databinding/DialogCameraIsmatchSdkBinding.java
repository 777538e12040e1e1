/*
 * Wraps the dialog_camera_ismatch_sdk layout, a LinearLayoutCompat root with one CircleImageView
 * and two AppCompatTextView children, in a binding whose fields never change. Both inflate
 * overloads end in bind. Bind searches under the root for each id in turn and builds the binding
 * only when all three are present. The first one missing is reported by resource name in a
 * NullPointerException.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class DialogCameraIsmatchSdkBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Bind assigns the found view to this type, so a view of another class under that id fails with
   * ClassCastException.
   */
  @NonNull
  public final CircleImageView dialogCameraIsmatchNext;

  @NonNull
  public final AppCompatTextView dialogCameraIsmatchNextMsg;

  @NonNull
  public final AppCompatTextView dialogCameraIsmatchPreviousMsg;

  private DialogCameraIsmatchSdkBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CircleImageView dialogCameraIsmatchNext,
      @NonNull AppCompatTextView dialogCameraIsmatchNextMsg,
      @NonNull AppCompatTextView dialogCameraIsmatchPreviousMsg) {
    this.rootView = rootView;
    this.dialogCameraIsmatchNext = dialogCameraIsmatchNext;
    this.dialogCameraIsmatchNextMsg = dialogCameraIsmatchNextMsg;
    this.dialogCameraIsmatchPreviousMsg = dialogCameraIsmatchPreviousMsg;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraIsmatchSdkBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no layout params from a parent, for callers that add the root
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraIsmatchSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent may be null only when attachToParent is false, since addView is otherwise called on
    // it.
    View root = inflater.inflate(R.layout.dialog_camera_ismatch_sdk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraIsmatchSdkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    missingId: {
      // Lookup order is next, next message, then previous message; with next present and both
      // messages missing, the exception names dialog_camera_ismatch_next_msg.
      id = R.id.dialog_camera_ismatch_next;
      CircleImageView dialogCameraIsmatchNext = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraIsmatchNext == null) {
        break missingId;
      }

      id = R.id.dialog_camera_ismatch_next_msg;
      AppCompatTextView dialogCameraIsmatchNextMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraIsmatchNextMsg == null) {
        break missingId;
      }

      id = R.id.dialog_camera_ismatch_previous_msg;
      AppCompatTextView dialogCameraIsmatchPreviousMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraIsmatchPreviousMsg == null) {
        break missingId;
      }

      return new DialogCameraIsmatchSdkBinding((LinearLayoutCompat) rootView,
          dialogCameraIsmatchNext, dialogCameraIsmatchNextMsg, dialogCameraIsmatchPreviousMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
