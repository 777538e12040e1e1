/*
 * Wraps the dialog_feedback layout, whose only required child is a RecyclerView. inflate produces
 * the view tree and hands it to bind, which either returns a binding or throws a
 * NullPointerException naming the missing ID.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class DialogFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView dialogFeedbackRecycler;

  private DialogFeedbackBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView dialogFeedbackRecycler) {
    // Only bind calls this private constructor, and only after the recycler was found, so both
    // fields are non-null.
    this.rootView = rootView;
    this.dialogFeedbackRecycler = dialogFeedbackRecycler;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; when attachToParent is true the view is added below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.dialog_feedback_recycler;
      RecyclerView dialogFeedbackRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dialogFeedbackRecycler == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayoutCompat; another root type throws
      // ClassCastException.
      return new DialogFeedbackBinding((LinearLayoutCompat) rootView, dialogFeedbackRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
