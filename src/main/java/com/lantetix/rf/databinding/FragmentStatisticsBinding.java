/*
 * Looks up the views of the fragment_statistics layout once and keeps them as typed fields, so
 * callers do not search the view tree again. Both inflate overloads create the layout and pass the
 * new root to bind. bind finds a swipe-refresh container, a recycler list and a top-bar view, and
 * wraps the top bar in a CellTopbarBinding. The constructor is private, so every instance comes
 * from bind after all three lookups succeeded, which keeps each field non-null.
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

public final class FragmentStatisticsBinding implements ViewBinding {
  /**
   * The layout root. bind casts it to LinearLayoutCompat, so a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final SwipeRefreshLayout fragStatisticsContainer;

  @NonNull
  public final RecyclerView fragStatisticsList;

  @NonNull
  public final CellTopbarBinding fragStatisticsTopbar;

  private FragmentStatisticsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SwipeRefreshLayout fragStatisticsContainer,
      @NonNull RecyclerView fragStatisticsList,
      @NonNull CellTopbarBinding fragStatisticsTopbar) {
    this.rootView = rootView;
    this.fragStatisticsContainer = fragStatisticsContainer;
    this.fragStatisticsList = fragStatisticsList;
    this.fragStatisticsTopbar = fragStatisticsTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflater has no parent from which to build layout parameters for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; attaching happens through addView below. If attachToParent is
    // true while parent is null, that call throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      id = R.id.frag_statistics_container;
      SwipeRefreshLayout fragStatisticsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragStatisticsContainer == null) {
        break missingId;
      }

      id = R.id.frag_statistics_list;
      RecyclerView fragStatisticsList = ViewBindings.findChildViewById(rootView, id);
      if (fragStatisticsList == null) {
        break missingId;
      }

      id = R.id.frag_statistics_topbar;
      View fragStatisticsTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragStatisticsTopbar == null) {
        break missingId;
      }
      // The top bar is found as a plain View and handed to CellTopbarBinding.bind, so the field
      // holds a nested binding rather than the view.
      CellTopbarBinding binding_fragStatisticsTopbar = CellTopbarBinding.bind(fragStatisticsTopbar);

      return new FragmentStatisticsBinding((LinearLayoutCompat) rootView,
          fragStatisticsContainer, fragStatisticsList, binding_fragStatisticsTopbar);
    }
    // This line is reached only through a break. id still holds the lookup that failed: a missing
    // list, for example, leaves R.id.frag_statistics_list, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
