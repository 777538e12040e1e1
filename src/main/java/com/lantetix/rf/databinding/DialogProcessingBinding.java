/*
 * Wraps the dialog_processing layout, whose root is a RelativeLayout holding a title text, a
 * message text and a LoadingViewCompat progress widget. inflate builds the tree and passes it to
 * bind. bind looks up the three children and either returns a binding or throws a
 * NullPointerException naming the first absent ID.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

public final class DialogProcessingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView dialogProcessingMsg;

  @NonNull
  public final LoadingViewCompat dialogProcessingProgress;

  @NonNull
  public final AppCompatTextView dialogTitleMsg;

  /**
   * Private, so only bind creates instances, after all three children were found non-null.
   */
  private DialogProcessingBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView dialogProcessingMsg,
      @NonNull LoadingViewCompat dialogProcessingProgress,
      @NonNull AppCompatTextView dialogTitleMsg) {
    this.rootView = rootView;
    this.dialogProcessingMsg = dialogProcessingMsg;
    this.dialogProcessingProgress = dialogProcessingProgress;
    this.dialogTitleMsg = dialogTitleMsg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching happens separately and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProcessingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // The lookup order is message, progress, title; with several views missing, the earliest in
      // that order is the one named in the exception.
      id = R.id.dialog_processing_msg;
      AppCompatTextView dialogProcessingMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogProcessingMsg == null) {
        break missingId;
      }

      id = R.id.dialog_processing_progress;
      // The progress view is the project's own LoadingViewCompat type, so the layout must declare
      // that exact widget class at this ID for the result to be usable.
      LoadingViewCompat dialogProcessingProgress = ViewBindings.findChildViewById(rootView, id);
      if (dialogProcessingProgress == null) {
        break missingId;
      }

      id = R.id.dialog_title_msg;
      AppCompatTextView dialogTitleMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleMsg == null) {
        break missingId;
      }

      // Unlike the other dialogs, this root is cast to RelativeLayout, so changing the layout's
      // root element means changing this cast and the getRoot return type.
      return new DialogProcessingBinding((RelativeLayout) rootView, dialogProcessingMsg,
          dialogProcessingProgress, dialogTitleMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
