/*
 * Binds the fragment_all layout: a RelativeLayout root with a RecyclerView, a ProgressBar and a
 * TextView. bind looks up these three children by ID, while rlMain is the root itself and needs no
 * lookup. Any missing child stops bind with a NullPointerException naming that child's ID.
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

public final class FragmentAllBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView fragHistoryRecycler;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The same object as the root returned by getRoot, exposed under its layout ID.
   */
  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final TextView tvContact;

  private FragmentAllBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs on the inflated layout root, never on the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAllBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.frag_history_recycler;
      RecyclerView fragHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragHistoryRecycler == null) {
        break missingId;
      }

      // Lookup order is frag_history_recycler, progressBar, tvContact; the first one that comes
      // back null decides the message.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root carries this ID itself, so it is taken by casting the root rather than by
      // searching for it. Because the cast sits mid-sequence, a root that is not a RelativeLayout
      // throws ClassCastException before tvContact is checked.
      RelativeLayout rlMain = (RelativeLayout) rootView;

      id = R.id.tvContact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      // rootView and rlMain are passed as the same instance, so both fields point to one view.
      return new FragmentAllBinding((RelativeLayout) rootView, fragHistoryRecycler, progressBar,
          rlMain, tvContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
