/*
 * Binds the dialog_trip_end layout, whose LinearLayoutCompat root holds a check box and two text
 * views. bind resolves the three children in a fixed order and stops at the first one it cannot
 * find. The inflate overloads only produce the root view and hand it to bind. All fields are final
 * and set once in the private constructor, so a binding keeps the views of the single root it was
 * built from.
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

public final class DialogTripEndBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatCheckBox dialogTripEndDns;

  @NonNull
  public final AppCompatTextView dialogTripEndMsg;

  @NonNull
  public final AppCompatTextView dialogTripEndTitle;

  private DialogTripEndBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatCheckBox dialogTripEndDns, @NonNull AppCompatTextView dialogTripEndMsg,
      @NonNull AppCompatTextView dialogTripEndTitle) {
    this.rootView = rootView;
    this.dialogTripEndDns = dialogTripEndDns;
    this.dialogTripEndMsg = dialogTripEndMsg;
    this.dialogTripEndTitle = dialogTripEndTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTripEndBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTripEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_trip_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root whether or not it was attached, so attachment does
    // not change which views are found.
    return bind(root);
  }

  @NonNull
  public static DialogTripEndBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in the order dns, msg, title. If the check box is found but the msg view is not,
    // id is left as R.id.dialog_trip_end_msg, the title lookup never runs, and the exception names
    // the msg ID.
    missingId: {
      id = R.id.dialog_trip_end_dns;
      AppCompatCheckBox dialogTripEndDns = ViewBindings.findChildViewById(rootView, id);
      if (dialogTripEndDns == null) {
        break missingId;
      }

      id = R.id.dialog_trip_end_msg;
      AppCompatTextView dialogTripEndMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTripEndMsg == null) {
        break missingId;
      }

      id = R.id.dialog_trip_end_title;
      AppCompatTextView dialogTripEndTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTripEndTitle == null) {
        break missingId;
      }

      return new DialogTripEndBinding((LinearLayoutCompat) rootView, dialogTripEndDns,
          dialogTripEndMsg, dialogTripEndTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
