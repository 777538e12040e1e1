/*
 * Binds the feedback selection layout: a LinearLayoutCompat root with a RecyclerView and an
 * included top bar. Either inflate overload builds the view tree and passes it to bind. bind finds
 * the recycler, then the top bar, and hands the top bar to CellTopbarBinding.bind. If a view is
 * missing, it throws naming the first missing id.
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

public final class FragmentFeedbackSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragFeedbackSelectionRecycler;

  /**
   * The included top bar's binding, created in bind from the found view.
   */
  @NonNull
  public final CellTopbarBinding fragFeedbackSelectionTopbar;

  private FragmentFeedbackSelectionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragFeedbackSelectionRecycler,
      @NonNull CellTopbarBinding fragFeedbackSelectionTopbar) {
    this.rootView = rootView;
    this.fragFeedbackSelectionRecycler = fragFeedbackSelectionRecycler;
    this.fragFeedbackSelectionTopbar = fragFeedbackSelectionTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself, so the parent only lends layout params. With
   * attachToParent true, the root is then added to parent, which must not be null.
   */
  @NonNull
  public static FragmentFeedbackSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_feedback_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The recycler is looked up first, so if neither view exists the reported name is that of
      // R.id.frag_feedback_selection_recycler.
      id = R.id.frag_feedback_selection_recycler;
      RecyclerView fragFeedbackSelectionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragFeedbackSelectionRecycler == null) {
        break missingId;
      }

      id = R.id.frag_feedback_selection_topbar;
      View fragFeedbackSelectionTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragFeedbackSelectionTopbar == null) {
        break missingId;
      }
      // Runs only after the top bar view was found, so CellTopbarBinding.bind never receives null
      // from here.
      CellTopbarBinding binding_fragFeedbackSelectionTopbar = CellTopbarBinding.bind(fragFeedbackSelectionTopbar);

      // The cast requires the root to be a LinearLayoutCompat. Any other root type fails here with
      // ClassCastException.
      return new FragmentFeedbackSelectionBinding((LinearLayoutCompat) rootView,
          fragFeedbackSelectionRecycler, binding_fragFeedbackSelectionTopbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
