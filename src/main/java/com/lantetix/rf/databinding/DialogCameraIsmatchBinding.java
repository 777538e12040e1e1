/*
 * Binds a dialog layout with a round image view and two text views under a LinearLayoutCompat
 * root. Either inflate overload inflates the layout and hands its root to bind. bind checks the
 * three ids in turn and builds the binding only when all are found; otherwise it throws with the
 * name of the first missing id.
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

public final class DialogCameraIsmatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CircleImageView dialogCameraIsmatchNext;

  @NonNull
  public final AppCompatTextView dialogCameraIsmatchNextMsg;

  @NonNull
  public final AppCompatTextView dialogCameraIsmatchPreviousMsg;

  /**
   * Reached only from bind, after all three lookups have returned non-null views.
   */
  private DialogCameraIsmatchBinding(@NonNull LinearLayoutCompat rootView,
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
  public static DialogCameraIsmatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false, so the root comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraIsmatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns the parent instead of the
    // layout root. bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.dialog_camera_ismatch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraIsmatchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Every failed lookup leaves this labelled block. A successful run returns from inside it, so
    // the code after the block runs only on failure.
    missingId: {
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

      return new DialogCameraIsmatchBinding((LinearLayoutCompat) rootView, dialogCameraIsmatchNext,
          dialogCameraIsmatchNextMsg, dialogCameraIsmatchPreviousMsg);
    }
    // id still holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
