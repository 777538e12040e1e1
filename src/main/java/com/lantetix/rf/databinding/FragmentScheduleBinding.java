/*
 * Binds the schedule screen, whose root is a LinearLayoutCompat, to typed fields: three recycler
 * views, two buttons, a container, a nested scroll view, and four included cells wrapped in their
 * own binding classes. inflate builds the tree from R.layout.fragment_schedule and always ends in
 * bind, which checks eleven ids in a fixed order. For each included cell, bind first finds the
 * plain view by id and then passes it to that cell binding's bind. The fields therefore expose the
 * cell bindings rather than the raw views. Instances come only from bind, so all fields are set
 * together.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragScheduleArvPredicts;

  /**
   * Holds the binding built from the view at frag_schedule_arv_value, not the view itself; the
   * departure value cell below is wired the same way with the same updatable type.
   */
  @NonNull
  public final CellLabelTextUpdatableOutlinedBinding fragScheduleArvValue;

  @NonNull
  public final AppCompatButton fragScheduleCancelDelete;

  @NonNull
  public final RelativeLayout fragScheduleContainer;

  @NonNull
  public final RecyclerView fragScheduleDepPredicts;

  @NonNull
  public final CellLabelTextUpdatableOutlinedBinding fragScheduleDepValue;

  /**
   * Uses the editable cell binding type, unlike the two updatable value cells.
   */
  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragScheduleName;

  @NonNull
  public final NestedScrollView fragScheduleNested;

  @NonNull
  public final RecyclerView fragScheduleRecycler;

  @NonNull
  public final AppCompatImageButton fragScheduleSwapAddress;

  /**
   * The top bar uses the same CellTopbarBinding type that the schedule list and settings screens
   * bind.
   */
  @NonNull
  public final CellTopbarBinding fragScheduleTopbar;

  /**
   * Private and called only from bind, with every argument already checked non-null and passed in
   * field order.
   */
  private FragmentScheduleBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragScheduleArvPredicts,
      @NonNull CellLabelTextUpdatableOutlinedBinding fragScheduleArvValue,
      @NonNull AppCompatButton fragScheduleCancelDelete,
      @NonNull RelativeLayout fragScheduleContainer,
      @NonNull RecyclerView fragScheduleDepPredicts,
      @NonNull CellLabelTextUpdatableOutlinedBinding fragScheduleDepValue,
      @NonNull CellLabelTextEditableOutlinedBinding fragScheduleName,
      @NonNull NestedScrollView fragScheduleNested, @NonNull RecyclerView fragScheduleRecycler,
      @NonNull AppCompatImageButton fragScheduleSwapAddress,
      @NonNull CellTopbarBinding fragScheduleTopbar) {
    this.rootView = rootView;
    this.fragScheduleArvPredicts = fragScheduleArvPredicts;
    this.fragScheduleArvValue = fragScheduleArvValue;
    this.fragScheduleCancelDelete = fragScheduleCancelDelete;
    this.fragScheduleContainer = fragScheduleContainer;
    this.fragScheduleDepPredicts = fragScheduleDepPredicts;
    this.fragScheduleDepValue = fragScheduleDepValue;
    this.fragScheduleName = fragScheduleName;
    this.fragScheduleNested = fragScheduleNested;
    this.fragScheduleRecycler = fragScheduleRecycler;
    this.fragScheduleSwapAddress = fragScheduleSwapAddress;
    this.fragScheduleTopbar = fragScheduleTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate: no container layout params, and the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind runs on the detached tree; the manual addView below
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScheduleBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.frag_schedule_arv_predicts;
      RecyclerView fragScheduleArvPredicts = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleArvPredicts == null) {
        break missingId;
      }

      id = R.id.frag_schedule_arv_value;
      // Typed as a plain View because it is wrapped by the cell binding on the next step rather
      // than stored directly.
      View fragScheduleArvValue = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleArvValue == null) {
        break missingId;
      }
      // The cell's own bind runs before any later id is checked; if it throws, that exception
      // leaves this method in place of the missing-id message.
      CellLabelTextUpdatableOutlinedBinding binding_fragScheduleArvValue = CellLabelTextUpdatableOutlinedBinding.bind(fragScheduleArvValue);

      id = R.id.frag_schedule_cancel_delete;
      AppCompatButton fragScheduleCancelDelete = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleCancelDelete == null) {
        break missingId;
      }

      id = R.id.frag_schedule_container;
      RelativeLayout fragScheduleContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleContainer == null) {
        break missingId;
      }

      id = R.id.frag_schedule_dep_predicts;
      RecyclerView fragScheduleDepPredicts = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleDepPredicts == null) {
        break missingId;
      }

      id = R.id.frag_schedule_dep_value;
      View fragScheduleDepValue = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleDepValue == null) {
        break missingId;
      }
      // Same wrapping as the arrival cell; the dep_value id is checked only after the cancel
      // button, container and dep_predicts lookups have passed.
      CellLabelTextUpdatableOutlinedBinding binding_fragScheduleDepValue = CellLabelTextUpdatableOutlinedBinding.bind(fragScheduleDepValue);

      id = R.id.frag_schedule_name;
      View fragScheduleName = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleName == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragScheduleName = CellLabelTextEditableOutlinedBinding.bind(fragScheduleName);

      id = R.id.frag_schedule_nested;
      NestedScrollView fragScheduleNested = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleNested == null) {
        break missingId;
      }

      id = R.id.frag_schedule_recycler;
      RecyclerView fragScheduleRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleRecycler == null) {
        break missingId;
      }

      id = R.id.frag_schedule_swap_address;
      AppCompatImageButton fragScheduleSwapAddress = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleSwapAddress == null) {
        break missingId;
      }

      id = R.id.frag_schedule_topbar;
      View fragScheduleTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragScheduleTopbar == null) {
        break missingId;
      }
      // The last lookup. Reaching the constructor below means all eleven ids were found and all
      // four cell bindings were built.
      CellTopbarBinding binding_fragScheduleTopbar = CellTopbarBinding.bind(fragScheduleTopbar);

      // The cast requires the inflated root to be a LinearLayoutCompat. The four cell bindings
      // take the places where their raw views were found.
      return new FragmentScheduleBinding((LinearLayoutCompat) rootView, fragScheduleArvPredicts,
          binding_fragScheduleArvValue, fragScheduleCancelDelete, fragScheduleContainer,
          fragScheduleDepPredicts, binding_fragScheduleDepValue, binding_fragScheduleName,
          fragScheduleNested, fragScheduleRecycler, fragScheduleSwapAddress,
          binding_fragScheduleTopbar);
    }
    // Only the first missing id in check order is reported. For example, a missing
    // frag_schedule_dep_predicts is named even if frag_schedule_topbar is also absent, because the
    // break happens before topbar is tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
