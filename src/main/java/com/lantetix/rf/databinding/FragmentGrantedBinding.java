/*
 * Binds the granted layout: a RelativeLayout root with a RecyclerView, a ProgressBar and a contact
 * TextView. bind looks up those three children by id and throws naming the first missing one; the
 * root also serves as the rlMain field. inflate feeds bind a freshly inflated tree.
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

public final class FragmentGrantedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView fragHistoryRecycler;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Refers to the same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final TextView tvContact;

  private FragmentGrantedBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentGrantedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, the inflated root is added to parent afterwards, so parent must then
   * be non-null. The binding's root stays the inflated view either way.
   */
  @NonNull
  public static FragmentGrantedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_granted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGrantedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run recycler, progress bar, then contact text. With only the contact missing, id is
      // R.id.tvContact at the break.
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

      // No lookup happens here: rlMain is the root itself, so its id is never checked. The cast
      // throws ClassCastException if the root is not a RelativeLayout, before the contact text is
      // looked up.
      RelativeLayout rlMain = (RelativeLayout) rootView;

      id = R.id.tvContact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      // rlMain and the first argument are the same object.
      return new FragmentGrantedBinding((RelativeLayout) rootView, fragHistoryRecycler, progressBar,
          rlMain, tvContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
