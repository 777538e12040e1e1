/*
 * Wraps the profile layout so callers reach its recycler, its top bar and its submit button
 * through typed fields instead of repeated id lookups. Both inflate overloads build the view tree
 * and end in bind. bind looks up each required child once and wraps the top-bar subtree in its own
 * binding. It then either returns a filled instance or throws, naming the first id it could not
 * find.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragProfileRecycler;

  @NonNull
  public final CellTopbarBinding fragProfileToolbar;

  @NonNull
  public final AppCompatButton fragRefreshSubmit;

  private FragmentProfileBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragProfileRecycler, @NonNull CellTopbarBinding fragProfileToolbar,
      @NonNull AppCompatButton fragRefreshSubmit) {
    this.rootView = rootView;
    this.fragProfileRecycler = fragProfileRecycler;
    this.fragProfileToolbar = fragProfileToolbar;
    this.fragRefreshSubmit = fragRefreshSubmit;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from the
    // parent. The call still returns the inflated root rather than the parent, which is the view
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent; with null,
      // this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.frag_profile_recycler;
      RecyclerView fragProfileRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileRecycler == null) {
        break missingId;
      }

      id = R.id.frag_profile_toolbar;
      View fragProfileToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileToolbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragProfileToolbar = CellTopbarBinding.bind(fragProfileToolbar);

      id = R.id.frag_refresh_submit;
      AppCompatButton fragRefreshSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshSubmit == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayoutCompat; any other root class makes
      // it throw ClassCastException.
      return new FragmentProfileBinding((LinearLayoutCompat) rootView, fragProfileRecycler,
          binding_fragProfileToolbar, fragRefreshSubmit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
