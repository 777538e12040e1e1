/*
 * Binds the feedback layout: a LinearLayoutCompat root holding a RecyclerView and an included top
 * bar. inflate creates the layout and passes its root to bind. bind checks the two required
 * children in turn and either returns the binding or throws with the name of the missing id.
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

public final class FragmentFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragFeedbackFormRecycler;

  /**
   * Holds the top bar's own binding rather than its view, so its children are reached through this
   * object.
   */
  @NonNull
  public final CellTopbarBinding fragFeedbackFormTopbar;

  private FragmentFeedbackBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragFeedbackFormRecycler,
      @NonNull CellTopbarBinding fragFeedbackFormTopbar) {
    this.rootView = rootView;
    this.fragFeedbackFormRecycler = fragFeedbackFormRecycler;
    this.fragFeedbackFormTopbar = fragFeedbackFormTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Setting attachToParent to true needs a non-null parent. Inflation itself never attaches, so
   * the returned binding's root is the inflated layout, not the parent.
   */
  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayoutCompat because of the cast at the end. The recycler is checked
   * before the top bar, so when both are missing the recycler's id is the one reported.
   */
  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frag_feedback_form_recycler;
      RecyclerView fragFeedbackFormRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragFeedbackFormRecycler == null) {
        break missingId;
      }

      id = R.id.frag_feedback_form_topbar;
      View fragFeedbackFormTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragFeedbackFormTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragFeedbackFormTopbar = CellTopbarBinding.bind(fragFeedbackFormTopbar);

      return new FragmentFeedbackBinding((LinearLayoutCompat) rootView, fragFeedbackFormRecycler,
          binding_fragFeedbackFormTopbar);
    }
    // getResourceName gives the readable name of whichever id was current at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
