/*
 * Wraps the fragment_notation layout, whose root is itself the only bound view: a RecyclerView
 * exposed both through getRoot and as fragMsgCenterRecycler. bind needs no child lookups, only a
 * null check and a cast.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lantetix.rf.R;

public final class FragmentNotationBinding implements ViewBinding {

  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView fragMsgCenterRecycler;

  private FragmentNotationBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView fragMsgCenterRecycler) {
    this.rootView = rootView;
    this.fragMsgCenterRecycler = fragMsgCenterRecycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotationBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root is rejected explicitly, with a message
    // naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here. On success, both fields hold the
    // same object.
    RecyclerView fragMsgCenterRecycler = (RecyclerView) rootView;

    return new FragmentNotationBinding((RecyclerView) rootView, fragMsgCenterRecycler);
  }
}
