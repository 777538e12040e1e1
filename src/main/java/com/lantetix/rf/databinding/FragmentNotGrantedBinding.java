/*
 * Holds typed references to the fragment_not_granted layout's RecyclerView, ProgressBar and
 * TextView, plus the root itself under a second name. bind looks up each child by id and stops at
 * the first one that is absent. rlMain is taken straight from the root instead of being searched
 * for.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentNotGrantedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView fragHistoryRecycler;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The same object that getRoot returns; both refer to the one RelativeLayout root.
   */
  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final TextView tvContact;

  private FragmentNotGrantedBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView fragHistoryRecycler, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rlMain, @NonNull TextView tvContact) {
    this.rootView = rootView;
    this.fragHistoryRecycler = fragHistoryRecycler;
    this.progressBar = progressBar;
    this.rlMain = rlMain;
    this.tvContact = tvContact;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotGrantedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotGrantedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never told to attach, so the inflater returns the new root rather than parent. Attaching is
    // done next and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_not_granted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotGrantedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_history_recycler;
      RecyclerView fragHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // No lookup and no null check are done here, since rlMain is the root itself and cannot be
      // missing. A root that is not a RelativeLayout throws ClassCastException at this point.
      RelativeLayout rlMain = (RelativeLayout) rootView;

      // Checked after the root cast, so a missing tvContact is reported only when the root's type
      // is right.
      id = R.id.tvContact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      return new FragmentNotGrantedBinding((RelativeLayout) rootView, fragHistoryRecycler,
          progressBar, rlMain, tvContact);
    }
    // Reached only by a break; the id becomes its resource name, for example package:id/tvContact
    // when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
