/*
 * Gives typed, final references to five views of the activity_rf_tipsheet layout, whose root is a
 * LinearLayoutCompat. The inflate overloads build the tree and pass its root to bind. bind
 * resolves each id in order and constructs the binding only when all five are found; otherwise it
 * throws a NullPointerException naming the first one missing.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class ActivityRfTipsheetBinding implements ViewBinding {
  /**
   * Exposed only by getRoot, typed as LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView actTipsheetDone;

  @NonNull
  public final RecyclerView actTipsheetRecycler;

  @NonNull
  public final AppCompatTextView actTipsheetTitle;

  @NonNull
  public final FrameLayout actTipsheetTopbar;

  /**
   * Required like the others: if this RelativeLayout is absent, bind throws even when every other
   * view is present.
   */
  @NonNull
  public final RelativeLayout fragMainMapCombined;

  private ActivityRfTipsheetBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView actTipsheetDone,
      @NonNull RecyclerView actTipsheetRecycler, @NonNull AppCompatTextView actTipsheetTitle,
      @NonNull FrameLayout actTipsheetTopbar, @NonNull RelativeLayout fragMainMapCombined) {
    this.rootView = rootView;
    this.actTipsheetDone = actTipsheetDone;
    this.actTipsheetRecycler = actTipsheetRecycler;
    this.actTipsheetTitle = actTipsheetTitle;
    this.actTipsheetTopbar = actTipsheetTopbar;
    this.fragMainMapCombined = fragMainMapCombined;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRfTipsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRfTipsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned root is the layout's own root, not the parent; when
    // attachToParent is true the addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_rf_tipsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRfTipsheetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id to report.
    int id;
    // A failed check skips the return, so the five checks run in order and stop at the first
    // absence; with both done and topbar missing, done is reported.
    missingId: {
      id = R.id.act_tipsheet_done;
      AppCompatTextView actTipsheetDone = ViewBindings.findChildViewById(rootView, id);
      if (actTipsheetDone == null) {
        break missingId;
      }

      id = R.id.act_tipsheet_recycler;
      RecyclerView actTipsheetRecycler = ViewBindings.findChildViewById(rootView, id);
      if (actTipsheetRecycler == null) {
        break missingId;
      }

      id = R.id.act_tipsheet_title;
      AppCompatTextView actTipsheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (actTipsheetTitle == null) {
        break missingId;
      }

      id = R.id.act_tipsheet_topbar;
      FrameLayout actTipsheetTopbar = ViewBindings.findChildViewById(rootView, id);
      if (actTipsheetTopbar == null) {
        break missingId;
      }

      id = R.id.frag_main_map_combined;
      RelativeLayout fragMainMapCombined = ViewBindings.findChildViewById(rootView, id);
      if (fragMainMapCombined == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayoutCompat, even if
      // every child was found.
      return new ActivityRfTipsheetBinding((LinearLayoutCompat) rootView, actTipsheetDone,
          actTipsheetRecycler, actTipsheetTitle, actTipsheetTopbar, fragMainMapCombined);
    }
    // Names the first absent view, for example com.lantetix.core:id/act_tipsheet_done.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
