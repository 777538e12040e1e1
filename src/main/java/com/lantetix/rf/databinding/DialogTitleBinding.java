/*
 * Binds the dialog_title layout: a LinearLayoutCompat root with one AppCompatTextView, both
 * exposed for callers to fill in. Inflation routes through bind, which fails fast if the text view
 * is absent rather than returning a binding with a null field.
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

public final class DialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dialogTitleMsg;

  private DialogTitleBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dialogTitleMsg) {
    this.rootView = rootView;
    this.dialogTitleMsg = dialogTitleMsg;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // The return type is narrowed from the interface's View to LinearLayoutCompat, so callers need
    // no cast.
    return rootView;
  }

  @NonNull
  public static DialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Leaving this labelled block through a break means a lookup failed, and id then holds the ID
    // that was missing.
    missingId: {
      id = R.id.dialog_title_msg;
      AppCompatTextView dialogTitleMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleMsg == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayoutCompat.
      return new DialogTitleBinding((LinearLayoutCompat) rootView, dialogTitleMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
