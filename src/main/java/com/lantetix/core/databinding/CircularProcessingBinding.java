/*
 * Wraps the circular_processing layout, a LinearLayoutCompat root with one ProgressBar, as a
 * binding whose only child field is that progress bar. The inflate overloads build the tree and
 * pass it to bind, which returns a binding only when the progress bar is found under the root.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class CircularProcessingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ProgressBar dialogProcessingProgress;

  private CircularProcessingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ProgressBar dialogProcessingProgress) {
    this.rootView = rootView;
    this.dialogProcessingProgress = dialogProcessingProgress;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CircularProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CircularProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is called on it directly;
    // false here only stops the inflater itself from attaching.
    View root = inflater.inflate(R.layout.circular_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircularProcessingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view to report it.
    int id;
    missingId: {
      id = R.id.dialog_processing_progress;
      ProgressBar dialogProcessingProgress = ViewBindings.findChildViewById(rootView, id);
      if (dialogProcessingProgress == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat fails this cast with ClassCastException.
      return new CircularProcessingBinding((LinearLayoutCompat) rootView,
          dialogProcessingProgress);
    }
    // The numeric id is turned back into its resource name, so the message shows a readable name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
