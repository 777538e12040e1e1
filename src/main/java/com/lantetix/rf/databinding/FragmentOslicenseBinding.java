/*
 * Holds typed references to the fragment_oslicense layout's RecyclerView and its top bar, the
 * latter wrapped in a nested CellTopbarBinding. bind finds both by id, in that order, and throws
 * an error naming the first one that is absent.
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

public final class FragmentOslicenseBinding implements ViewBinding {

  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragOslicenseRecycler;

  /**
   * A binding rather than a view; the top bar's contents are reached through it.
   */
  @NonNull
  public final CellTopbarBinding fragOslicenseTopbar;

  private FragmentOslicenseBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragOslicenseRecycler, @NonNull CellTopbarBinding fragOslicenseTopbar) {
    this.rootView = rootView;
    this.fragOslicenseRecycler = fragOslicenseRecycler;
    this.fragOslicenseTopbar = fragOslicenseTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOslicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOslicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never told to attach, so the inflater returns the new root rather than parent. Attaching
    // happens next and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_oslicense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOslicenseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_oslicense_recycler;
      RecyclerView fragOslicenseRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragOslicenseRecycler == null) {
        break missingId;
      }

      id = R.id.frag_oslicense_topbar;
      // Typed as View since it is only passed to CellTopbarBinding.bind, which runs after this
      // null check.
      View fragOslicenseTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragOslicenseTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragOslicenseTopbar = CellTopbarBinding.bind(fragOslicenseTopbar);

      // Throws ClassCastException if the layout root is not a LinearLayoutCompat.
      return new FragmentOslicenseBinding((LinearLayoutCompat) rootView, fragOslicenseRecycler,
          binding_fragOslicenseTopbar);
    }
    // Reached only by a break; getResourceName gives the failed view's package:id/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
