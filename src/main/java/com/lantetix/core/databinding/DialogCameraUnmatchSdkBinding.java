/*
 * Wraps dialog_camera_unmatch_sdk, a LinearLayoutCompat root with three CircleImageView children
 * and one AppCompatTextView message, as a binding whose fields never change. Both inflate
 * overloads pass the new tree to bind. Bind looks up the ids in field order (left, message,
 * middle, right) and builds the binding only when all four are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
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

public final class DialogCameraUnmatchSdkBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * The left, middle and right images are CircleImageView; bind assigns each lookup result to that
   * type, so a view of another class under one of these ids fails with ClassCastException.
   */
  @NonNull
  public final CircleImageView dialogCameraUnmatchLeft;

  @NonNull
  public final AppCompatTextView dialogCameraUnmatchMessage;

  @NonNull
  public final CircleImageView dialogCameraUnmatchMiddle;

  @NonNull
  public final CircleImageView dialogCameraUnmatchRight;

  private DialogCameraUnmatchSdkBinding(@NonNull LinearLayoutCompat rootView,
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
  public static DialogCameraUnmatchSdkBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root without layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCameraUnmatchSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through the addView below, so a null parent with attachToParent true
    // fails there.
    View root = inflater.inflate(R.layout.dialog_camera_unmatch_sdk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCameraUnmatchSdkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    missingId: {
      // The message is checked between left and middle, so a layout missing middle and right
      // reports dialog_camera_unmatch_middle.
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

      // Requires a LinearLayoutCompat root; any other type fails this cast with
      // ClassCastException.
      return new DialogCameraUnmatchSdkBinding((LinearLayoutCompat) rootView,
          dialogCameraUnmatchLeft, dialogCameraUnmatchMessage, dialogCameraUnmatchMiddle,
          dialogCameraUnmatchRight);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
