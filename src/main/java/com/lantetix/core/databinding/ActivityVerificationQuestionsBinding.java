/*
 * Binds the activity_verification_questions layout, whose root is a RelativeLayout, to its single
 * required view, the submit button. The inflate overloads build the tree and hand its root to
 * bind. bind either returns a complete binding or throws a NullPointerException naming the
 * button's id.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class ActivityVerificationQuestionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnSubmit;

  private ActivityVerificationQuestionsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnSubmit) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerificationQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerificationQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_verification_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerificationQuestionsBinding bind(@NonNull View rootView) {
    // With only one lookup, a plain if replaces the labeled block used for several views; the id
    // is still kept in a variable so the error path can name it.
    int id = R.id.btn_submit;
    AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
    if (btnSubmit == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // rootView must itself be a RelativeLayout or the cast throws ClassCastException.
    return new ActivityVerificationQuestionsBinding((RelativeLayout) rootView, btnSubmit);
  }
}
