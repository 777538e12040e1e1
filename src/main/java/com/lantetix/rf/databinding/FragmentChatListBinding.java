/*
 * Binds fragment_chat_list, which needs three children under its root: a SwipeRefreshLayout, a
 * RecyclerView and an included top bar. bind checks them in that order and wraps the top bar's
 * root with CellTopbarBinding.bind. It then passes the results, with the root cast to
 * LinearLayoutCompat, to the private constructor. If any child is absent, bind throws a
 * NullPointerException naming that resource instead of returning.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentChatListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final SwipeRefreshLayout fragChatListContainer;

  @NonNull
  public final RecyclerView fragChatListRecycler;

  @NonNull
  public final CellTopbarBinding fragChatListTopbar;

  private FragmentChatListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SwipeRefreshLayout fragChatListContainer,
      @NonNull RecyclerView fragChatListRecycler, @NonNull CellTopbarBinding fragChatListTopbar) {
    this.rootView = rootView;
    this.fragChatListContainer = fragChatListContainer;
    this.fragChatListRecycler = fragChatListRecycler;
    this.fragChatListTopbar = fragChatListTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters; attachToRoot stays false, and any attaching happens
    // in the addView call below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_chat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, which names its ID.
    int id;
    // On a break, id holds the ID of the failed lookup; e.g. with the recycler missing, id is
    // R.id.frag_chat_list_recycler and the top bar is never looked up.
    missingId: {
      id = R.id.frag_chat_list_container;
      SwipeRefreshLayout fragChatListContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragChatListContainer == null) {
        break missingId;
      }

      id = R.id.frag_chat_list_recycler;
      RecyclerView fragChatListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragChatListRecycler == null) {
        break missingId;
      }

      id = R.id.frag_chat_list_topbar;
      View fragChatListTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragChatListTopbar == null) {
        break missingId;
      }
      // The nested bind receives the include's root only after the null check; CellTopbarBinding
      // resolves the top bar's own children.
      CellTopbarBinding binding_fragChatListTopbar = CellTopbarBinding.bind(fragChatListTopbar);

      return new FragmentChatListBinding((LinearLayoutCompat) rootView, fragChatListContainer,
          fragChatListRecycler, binding_fragChatListTopbar);
    }
    // Turns the held int ID into its package:type/entry name so the exception text identifies
    // which child view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
