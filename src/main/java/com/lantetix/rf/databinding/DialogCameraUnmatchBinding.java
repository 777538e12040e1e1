/*
 * Binds a dialog layout with three round image views and a message text view under a
 * LinearLayoutCompat root. inflate builds the view tree and hands its root to bind. bind resolves
 * the four ids in a fixed order (left, message, middle, right). It returns a binding only when all
 * four resolve, and otherwise throws with the name of the first id that did not.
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

public final class DialogCameraUnmatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CircleImageView dialogCameraUnmatchLeft;

  @NonNull
  public final AppCompatTextView dialogCameraUnmatchMessage;

  @NonNull
  public final CircleImageView dialogCameraUnmatchMiddle;

  @NonNull
  public final CircleImageView dialogCameraUnmatchRight;

  /**
   * Private, so every instance comes from bind with all four view fields set to views found in the
   * layout.
   */
  private DialogCameraUnmatchBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CircleImageView dialogCameraUnmatchLeft,
      @NonNull AppCompatTextView dialogCameraUnmatchMessage,
      @NonNull CircleImageView dialogCameraUnmatchMiddle,
      @NonNull CircleImageView dialogCameraUnmatchRight) {
    this.rootView = rootView;
    this.dialogCameraUnmatchLeft = dialogCameraUnmatchLeft;
    this.dialogCameraUnmatchMessage = dialogCameraUnmatchMessage;
    this.dialogCameraUnmatchMiddle = dialogCameraUnmatchMiddle;
    this.dialogCameraUnmatchRight = dialogCameraUnmatchRight;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCameraUnmatchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must add getRoot() to a dialog or
    // view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraUnmatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root take layout params from that
    // parent. The addView below then attaches it as a separate, explicit step.
    View root = inflater.inflate(R.layout.dialog_camera_unmatch, parent, false);
    // When true, parent must not be null. addView appends the root as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraUnmatchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each lookup writes its id before searching, so after a break id names the failed lookup. For
    // example, if left and right are both missing, id is dialog_camera_unmatch_left, because the
    // search stops at the first failure.
    missingId: {
      id = R.id.dialog_camera_unmatch_left;
      CircleImageView dialogCameraUnmatchLeft = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchLeft == null) {
        break missingId;
      }

      id = R.id.dialog_camera_unmatch_message;
      AppCompatTextView dialogCameraUnmatchMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchMessage == null) {
        break missingId;
      }

      id = R.id.dialog_camera_unmatch_middle;
      CircleImageView dialogCameraUnmatchMiddle = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchMiddle == null) {
        break missingId;
      }

      id = R.id.dialog_camera_unmatch_right;
      CircleImageView dialogCameraUnmatchRight = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraUnmatchRight == null) {
        break missingId;
      }

      // Reached only after four non-null lookups. The cast requires the root to be a
      // LinearLayoutCompat.
      return new DialogCameraUnmatchBinding((LinearLayoutCompat) rootView,
          dialogCameraUnmatchLeft, dialogCameraUnmatchMessage, dialogCameraUnmatchMiddle,
          dialogCameraUnmatchRight);
    }
    // id holds the id of the failed lookup, which getResourceName turns into the readable name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
