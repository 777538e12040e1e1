/*
 * Finds the views of the fragment_survey layout and holds them as typed fields. The inflate
 * overloads create the layout and route the root into bind. bind looks up a top-bar view, a
 * recycler, a progress bar and an info text in that order, and the top bar becomes a nested
 * CellTopbarBinding. Only bind calls the private constructor, and it does so after every lookup
 * has returned a view.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentSurveyBinding implements ViewBinding {
  /**
   * The layout root. bind casts it to LinearLayoutCompat, so a differently typed root throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CellTopbarBinding fragHistoryTopbar;

  @NonNull
  public final RecyclerView fragSurveyRecycler;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvSurveyInfo;

  private FragmentSurveyBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CellTopbarBinding fragHistoryTopbar, @NonNull RecyclerView fragSurveyRecycler,
      @NonNull ProgressBar progressBar, @NonNull TextView tvSurveyInfo) {
    this.rootView = rootView;
    this.fragHistoryTopbar = fragHistoryTopbar;
    this.fragSurveyRecycler = fragSurveyRecycler;
    this.progressBar = progressBar;
    this.tvSurveyInfo = tvSurveyInfo;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so it gets no layout parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does. A true attachToParent needs a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSurveyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      // The top bar is checked first. If it and later views are all absent, the message names
      // frag_history_topbar, and the other views are never looked up.
      id = R.id.frag_history_topbar;
      View fragHistoryTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragHistoryTopbar == null) {
        break missingId;
      }
      // The found view is wrapped before the remaining lookups run, so it is bound even when a
      // later view turns out to be missing and bind throws.
      CellTopbarBinding binding_fragHistoryTopbar = CellTopbarBinding.bind(fragHistoryTopbar);

      id = R.id.frag_survey_recycler;
      RecyclerView fragSurveyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragSurveyRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvSurveyInfo;
      TextView tvSurveyInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyInfo == null) {
        break missingId;
      }

      return new FragmentSurveyBinding((LinearLayoutCompat) rootView, binding_fragHistoryTopbar,
          fragSurveyRecycler, progressBar, tvSurveyInfo);
    }
    // Only a break reaches this line. id is the last lookup attempted, e.g. R.id.progressBar when
    // that view alone is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
