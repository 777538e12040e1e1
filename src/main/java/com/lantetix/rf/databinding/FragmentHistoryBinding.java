/*
 * Binds the history layout: a LinearLayoutCompat root holding a RecyclerView and an included top
 * bar. inflate builds the tree and passes it to bind. bind finds the recycler, then the top bar,
 * and hands the top bar to CellTopbarBinding.bind. It either returns the binding or throws with
 * the first missing id's name.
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

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragHistoryRecycler;

  @NonNull
  public final CellTopbarBinding fragHistoryTopbar;

  private FragmentHistoryBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragHistoryRecycler, @NonNull CellTopbarBinding fragHistoryTopbar) {
    this.rootView = rootView;
    this.fragHistoryRecycler = fragHistoryRecycler;
    this.fragHistoryTopbar = fragHistoryTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only lends layout params during inflation. The root is added to it only when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // If the recycler is missing, the top bar is never searched and the message carries the
      // resource name of R.id.frag_history_recycler.
      id = R.id.frag_history_recycler;
      RecyclerView fragHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.frag_history_topbar;
      View fragHistoryTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragHistoryTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragHistoryTopbar = CellTopbarBinding.bind(fragHistoryTopbar);

      // The cast requires a LinearLayoutCompat root; otherwise it throws ClassCastException after
      // both lookups pass.
      return new FragmentHistoryBinding((LinearLayoutCompat) rootView, fragHistoryRecycler,
          binding_fragHistoryTopbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
