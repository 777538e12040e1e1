/*
 * Binds the schedule list layout, a LinearLayoutCompat root holding a recycler view and an
 * included top bar. Both inflate overloads build R.layout.fragment_schedule_list and finish in
 * bind, which checks the recycler id first, then the top-bar id. The top bar is wrapped in its own
 * CellTopbarBinding.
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

public final class FragmentScheduleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragScheduleListRecycler;

  /**
   * A nested binding rather than a view, so the top bar's children are reached through it.
   */
  @NonNull
  public final CellTopbarBinding fragScheduleListTopbar;

  private FragmentScheduleListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragScheduleListRecycler,
      @NonNull CellTopbarBinding fragScheduleListTopbar) {
    this.rootView = rootView;
    this.fragScheduleListRecycler = fragScheduleListRecycler;
    this.fragScheduleListTopbar = fragScheduleListTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleListBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back without a parent and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; it happens after inflation through addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_schedule_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleListBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.frag_schedule_list_recycler;
      RecyclerView fragScheduleListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleListRecycler == null) {
        break missingId;
      }

      id = R.id.frag_schedule_list_topbar;
      // Found as a plain View and handed to CellTopbarBinding.bind, so the stored field is that
      // binding.
      View fragScheduleListTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleListTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragScheduleListTopbar = CellTopbarBinding.bind(fragScheduleListTopbar);

      return new FragmentScheduleListBinding((LinearLayoutCompat) rootView,
          fragScheduleListRecycler, binding_fragScheduleListTopbar);
    }
    // With the recycler missing, id still holds frag_schedule_list_recycler and the top bar is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
