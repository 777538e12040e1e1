/*
 * Binds the settings layout, a LinearLayoutCompat root with a recycler view and an included top
 * bar. inflate builds R.layout.fragment_setting and delegates to bind. bind checks the recycler
 * id, then the top-bar id, and wraps the top bar in CellTopbarBinding before building the instance
 * through the private constructor.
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

public final class FragmentSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragSettingRecycler;

  /**
   * Exposes the top bar as a nested binding, the same type the schedule screens use.
   */
  @NonNull
  public final CellTopbarBinding fragSettingTopbar;

  private FragmentSettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragSettingRecycler, @NonNull CellTopbarBinding fragSettingTopbar) {
    this.rootView = rootView;
    this.fragSettingRecycler = fragSettingRecycler;
    this.fragSettingTopbar = fragSettingTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is detached and has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; when attachToParent is true, the addView below
    // does it and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.frag_setting_recycler;
      RecyclerView fragSettingRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragSettingRecycler == null) {
        break missingId;
      }

      id = R.id.frag_setting_topbar;
      View fragSettingTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragSettingTopbar == null) {
        break missingId;
      }
      // Wrapping happens only after the top-bar id is found, so a missing top bar is reported by
      // its id here.
      CellTopbarBinding binding_fragSettingTopbar = CellTopbarBinding.bind(fragSettingTopbar);

      // The cast assumes the layout's root is a LinearLayoutCompat; any other root type throws
      // ClassCastException.
      return new FragmentSettingBinding((LinearLayoutCompat) rootView, fragSettingRecycler,
          binding_fragSettingTopbar);
    }
    // If both children are absent, only frag_setting_recycler is named, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
