/*
 * Holds the views of the fragment_trip_history layout: a top bar, a tab strip and a ViewPager2.
 * The inflate overloads create the layout and call bind. bind checks the views in that order,
 * wraps the top bar in a CellTopbarBinding and builds the instance only when all three are found.
 * bind does not connect the tabs to the pager.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lantetix.rf.R;

public final class FragmentTripHistoryBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayoutCompat, so a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * This field holds the nested binding built from the view with id frag_web_topbar, not the view
   * itself.
   */
  @NonNull
  public final CellTopbarBinding fragWebTopbar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentTripHistoryBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CellTopbarBinding fragWebTopbar, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.fragWebTopbar = fragWebTopbar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so no parent supplies its layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_trip_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      id = R.id.frag_web_topbar;
      View fragWebTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragWebTopbar == null) {
        break missingId;
      }
      // The top-bar view is wrapped right after it is found and before the tab and pager lookups.
      CellTopbarBinding binding_fragWebTopbar = CellTopbarBinding.bind(fragWebTopbar);

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The pager is looked up last, so it is named in the message only when the top bar and tab
      // strip were both found.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentTripHistoryBinding((LinearLayoutCompat) rootView, binding_fragWebTopbar,
          tabLayout, viewPager);
    }
    // Only a break reaches this line. id names the first absent view, e.g. R.id.tabLayout when the
    // tab strip is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
