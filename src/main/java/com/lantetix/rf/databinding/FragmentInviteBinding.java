/*
 * Binds the fragment_invite layout, whose LinearLayoutCompat root holds a single RecyclerView, and
 * exposes that list as a typed field. Both inflate overloads end in bind, which throws with
 * frag_invite_list's resource name if the list is absent.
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

public final class FragmentInviteBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragInviteList;

  private FragmentInviteBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragInviteList) {
    this.rootView = rootView;
    this.fragInviteList = fragInviteList;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind. When attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInviteBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_invite_list;
      RecyclerView fragInviteList = ViewBindings.findChildViewById(rootView, id);
      if (fragInviteList == null) {
        break missingId;
      }

      // Casts the root, so a root that is not a LinearLayoutCompat throws ClassCastException.
      return new FragmentInviteBinding((LinearLayoutCompat) rootView, fragInviteList);
    }
    // id still holds frag_invite_list, the only lookup made.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
