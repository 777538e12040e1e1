/*
 * Binds the circular_processing layout, whose LinearLayoutCompat root holds one required child of
 * the app's LoadingViewCompat type. inflate creates the tree and passes it to bind, which builds
 * the binding only when that child is found by id and throws otherwise.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

public final class CircularProcessingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Non-null because bind stops with an exception before construction if the lookup fails.
   */
  @NonNull
  public final LoadingViewCompat dialogProcessingProgress;

  private CircularProcessingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LoadingViewCompat dialogProcessingProgress) {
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
    // The parent, if any, only supplies layout params; attaching happens next and needs a non-null
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.circular_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircularProcessingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The view under this id must be a LoadingViewCompat or a subclass, or the assignment throws
      // ClassCastException.
      id = R.id.dialog_processing_progress;
      LoadingViewCompat dialogProcessingProgress = ViewBindings.findChildViewById(rootView, id);
      if (dialogProcessingProgress == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or the cast throws ClassCastException.
      return new CircularProcessingBinding((LinearLayoutCompat) rootView, dialogProcessingProgress);
    }
    // With one lookup, this is reached only when dialog_processing_progress is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
