/*
 * Wraps the content_failed_questions layout, whose ConstraintLayout root has no bound children, so
 * the binding carries only the root view.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lantetix.core.R;

public final class ContentFailedQuestionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentFailedQuestionsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFailedQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFailedQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_failed_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFailedQuestionsBinding bind(@NonNull View rootView) {
    // There is no child lookup here, so this null check is the only validation; a null view fails
    // at once rather than at a later call on the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than ConstraintLayout throws ClassCastException at this cast.
    return new ContentFailedQuestionsBinding((ConstraintLayout) rootView);
  }
}
