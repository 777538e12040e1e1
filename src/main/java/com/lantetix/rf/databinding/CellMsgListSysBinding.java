/*
 * Binds the cell_msg_list_sys layout, which exposes no child views, so the binding only carries
 * its LinearLayoutCompat root. The inflate overloads and bind follow the same path as the other
 * row bindings.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.lantetix.rf.R;

public final class CellMsgListSysBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private CellMsgListSysBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMsgListSysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellMsgListSysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_msg_list_sys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellMsgListSysBinding bind(@NonNull View rootView) {
    // A null argument fails here, with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No children are looked up; the cast throws ClassCastException if the root is not a
    // LinearLayoutCompat.
    return new CellMsgListSysBinding((LinearLayoutCompat) rootView);
  }
}
