/*
 * Holds typed references to the fragment_match_list layout's SwipeRefreshLayout, its RecyclerView
 * and its top bar, the last wrapped in a nested CellTopbarBinding. inflate builds the layout and
 * hands the root to bind. bind looks up the three children in that order and throws on the first
 * one that is absent.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentMatchListBinding implements ViewBinding {

  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final SwipeRefreshLayout fragMatchListContainer;

  @NonNull
  public final RecyclerView fragMatchListRecycler;

  @NonNull
  public final CellTopbarBinding fragMatchListTopbar;

  private FragmentMatchListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SwipeRefreshLayout fragMatchListContainer, @NonNull RecyclerView fragMatchListRecycler,
      @NonNull CellTopbarBinding fragMatchListTopbar) {
    this.rootView = rootView;
    this.fragMatchListContainer = fragMatchListContainer;
    this.fragMatchListRecycler = fragMatchListRecycler;
    this.fragMatchListTopbar = fragMatchListTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMatchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMatchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the inflater returns the new root, not parent. Attaching happens
    // on the next line when asked for, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_match_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if frag_match_list_recycler is absent, the container lookup passes, id is left as
   * R.id.frag_match_list_recycler, and the top bar is never searched for.
   */
  @NonNull
  public static FragmentMatchListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_match_list_container;
      SwipeRefreshLayout fragMatchListContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchListContainer == null) {
        break missingId;
      }

      id = R.id.frag_match_list_recycler;
      RecyclerView fragMatchListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchListRecycler == null) {
        break missingId;
      }

      id = R.id.frag_match_list_topbar;
      // Kept as a plain View and passed to CellTopbarBinding.bind, so the stored field holds a
      // binding rather than the view.
      View fragMatchListTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchListTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragMatchListTopbar = CellTopbarBinding.bind(fragMatchListTopbar);

      // Casting the root to LinearLayoutCompat throws ClassCastException if the layout root has
      // any other type.
      return new FragmentMatchListBinding((LinearLayoutCompat) rootView, fragMatchListContainer,
          fragMatchListRecycler, binding_fragMatchListTopbar);
    }
    // Reached only by a break; the numeric id becomes its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
