/*
 * Binds the dialog_user_profile_picture_confirm layout: a LinearLayoutCompat root with a
 * CircleImageView, a text view, a LoadingViewCompat and a check box. Callers get the binding from
 * an inflate overload, or from bind on an existing root, then reach each child through its public
 * final field. bind looks the four children up in declaration order and throws on the first one
 * missing, so a returned binding never holds a null view.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

public final class DialogUserProfilePictureConfirmBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns this same instance on every call.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CircleImageView dialogUserProfilePictureConfirmImg;

  @NonNull
  public final AppCompatTextView dialogUserProfilePictureConfirmMsg;

  @NonNull
  public final LoadingViewCompat dialogUserProfilePictureConfirmProcess;

  @NonNull
  public final AppCompatCheckBox dialogUserProfilePictureConfirmUploadCheck;

  /**
   * Private, so within the class only bind calls it, and bind does so only after every argument
   * was found.
   */
  private DialogUserProfilePictureConfirmBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CircleImageView dialogUserProfilePictureConfirmImg,
      @NonNull AppCompatTextView dialogUserProfilePictureConfirmMsg,
      @NonNull LoadingViewCompat dialogUserProfilePictureConfirmProcess,
      @NonNull AppCompatCheckBox dialogUserProfilePictureConfirmUploadCheck) {
    this.rootView = rootView;
    this.dialogUserProfilePictureConfirmImg = dialogUserProfilePictureConfirmImg;
    this.dialogUserProfilePictureConfirmMsg = dialogUserProfilePictureConfirmMsg;
    this.dialogUserProfilePictureConfirmProcess = dialogUserProfilePictureConfirmProcess;
    this.dialogUserProfilePictureConfirmUploadCheck = dialogUserProfilePictureConfirmUploadCheck;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserProfilePictureConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserProfilePictureConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the method handle attachment itself below, while the
    // parent, if any, still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_user_profile_picture_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserProfilePictureConfirmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets every failed lookup share the single throw after it instead of each
    // building its own message.
    missingId: {
      id = R.id.dialog_user_profile_picture_confirm_img;
      CircleImageView dialogUserProfilePictureConfirmImg = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfilePictureConfirmImg == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_picture_confirm_msg;
      AppCompatTextView dialogUserProfilePictureConfirmMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfilePictureConfirmMsg == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_picture_confirm_process;
      LoadingViewCompat dialogUserProfilePictureConfirmProcess = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfilePictureConfirmProcess == null) {
        break missingId;
      }

      id = R.id.dialog_user_profile_picture_confirm_upload_check;
      AppCompatCheckBox dialogUserProfilePictureConfirmUploadCheck = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserProfilePictureConfirmUploadCheck == null) {
        // Only this exit reaches the throw with id set to the upload check box's ID, which means
        // the first three lookups already succeeded.
        break missingId;
      }

      return new DialogUserProfilePictureConfirmBinding((LinearLayoutCompat) rootView,
          dialogUserProfilePictureConfirmImg, dialogUserProfilePictureConfirmMsg,
          dialogUserProfilePictureConfirmProcess, dialogUserProfilePictureConfirmUploadCheck);
    }
    // The resource name is resolved only on this failure path. The message reads "Missing required
    // view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
