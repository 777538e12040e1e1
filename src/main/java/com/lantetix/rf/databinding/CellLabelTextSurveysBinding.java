/*
 * Binds the cell_label_text_surveys layout, whose root is a RelativeLayout, to typed fields for an
 * AppCompatTextView and a LinearLayout. inflate builds the tree from the layout resource and
 * passes it to bind, which looks up both children by ID and throws if either is absent.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelTextSurveysBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView cellLabelSurveyCompleted;

  @NonNull
  public final LinearLayout ll;

  private CellLabelTextSurveysBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView cellLabelSurveyCompleted, @NonNull LinearLayout ll) {
    this.rootView = rootView;
    this.cellLabelSurveyCompleted = cellLabelSurveyCompleted;
    this.ll = ll;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelTextSurveysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelTextSurveysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater size the root for that parent
    // without adding it. The explicit addView then attaches it, and fails with a
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.cell_label_text_surveys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelTextSurveysBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in a fixed order, so when both are missing the exception names
    // cell_label_survey_completed rather than ll. A root that is not a RelativeLayout fails with
    // ClassCastException at the cast before return.
    missingId: {
      id = R.id.cell_label_survey_completed;
      AppCompatTextView cellLabelSurveyCompleted = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelSurveyCompleted == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = ViewBindings.findChildViewById(rootView, id);
      if (ll == null) {
        break missingId;
      }

      return new CellLabelTextSurveysBinding((RelativeLayout) rootView, cellLabelSurveyCompleted,
          ll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
