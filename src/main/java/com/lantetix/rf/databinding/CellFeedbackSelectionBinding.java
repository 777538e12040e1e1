/*
 * Binds the cell_feedback_selection layout: a LinearLayoutCompat root holding a leading icon, a
 * second icon and a text view. Instances come only from inflate or bind, and bind is the one place
 * that checks the children and calls the private constructor, so each binding it returns carries
 * all three views. A missing child produces a NullPointerException whose message carries that
 * child's resource name, pointing to the view the layout file lacks.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellFeedbackSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView cellFeedbackSelectionIcon;

  @NonNull
  public final AppCompatImageView cellFeedbackSelectionIconProceed;

  @NonNull
  public final AppCompatTextView cellFeedbackSelectionText;

  private CellFeedbackSelectionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView cellFeedbackSelectionIcon,
      @NonNull AppCompatImageView cellFeedbackSelectionIconProceed,
      @NonNull AppCompatTextView cellFeedbackSelectionText) {
    this.rootView = rootView;
    this.cellFeedbackSelectionIcon = cellFeedbackSelectionIcon;
    this.cellFeedbackSelectionIconProceed = cellFeedbackSelectionIconProceed;
    this.cellFeedbackSelectionText = cellFeedbackSelectionText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellFeedbackSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellFeedbackSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // R.layout.cell_feedback_selection fixes which layout file this binding belongs to; bind
    // assumes the IDs it searches for exist in that file.
    View root = inflater.inflate(R.layout.cell_feedback_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellFeedbackSelectionBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Falling out of this labeled block by break skips the constructor call and lands on the error
    // path, while the normal path leaves by return.
    missingId: {
      id = R.id.cell_feedback_selection_icon;
      AppCompatImageView cellFeedbackSelectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellFeedbackSelectionIcon == null) {
        break missingId;
      }

      id = R.id.cell_feedback_selection_icon_proceed;
      AppCompatImageView cellFeedbackSelectionIconProceed = ViewBindings.findChildViewById(rootView, id);
      if (cellFeedbackSelectionIconProceed == null) {
        break missingId;
      }

      id = R.id.cell_feedback_selection_text;
      AppCompatTextView cellFeedbackSelectionText = ViewBindings.findChildViewById(rootView, id);
      if (cellFeedbackSelectionText == null) {
        break missingId;
      }

      return new CellFeedbackSelectionBinding((LinearLayoutCompat) rootView,
          cellFeedbackSelectionIcon, cellFeedbackSelectionIconProceed, cellFeedbackSelectionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name; for example, it holds the full
    // name of cell_feedback_selection_text when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
