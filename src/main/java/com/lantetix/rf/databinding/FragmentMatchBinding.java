/*
 * Holds typed references to the views of the fragment_match layout, so callers reach them through
 * final fields instead of id lookups. inflate builds the layout, optionally adds it to a parent,
 * and passes the root to bind. bind fetches each required child by id in a fixed order and stops
 * at the first one that is absent. Otherwise it builds the instance through the private
 * constructor, wrapping the top bar child in its own CellTopbarBinding rather than storing it as a
 * view. getRoot returns the root, which bind requires to be a LinearLayoutCompat.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentMatchBinding implements ViewBinding {

  /**
   * Private because callers reach the root through getRoot, the method the ViewBinding interface
   * defines.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat fragMatchActions;

  @NonNull
  public final AppCompatTextView fragMatchArvAddress;

  @NonNull
  public final NestedScrollView fragMatchBase;

  @NonNull
  public final AppCompatButton fragMatchChat;

  @NonNull
  public final AppCompatButton fragMatchConnect;

  @NonNull
  public final LinearLayoutCompat fragMatchContainer;

  @NonNull
  public final CircleImageView fragMatchCurrentUserPicture;

  @NonNull
  public final AppCompatButton fragMatchIgnore;

  @NonNull
  public final LoadingViewCompat fragMatchLoading;

  @NonNull
  public final AppCompatTextView fragMatchMatchedUserDesc;

  @NonNull
  public final AppCompatTextView fragMatchMatchedUserName;

  @NonNull
  public final CircleImageView fragMatchMatchedUserPicture;

  @NonNull
  public final RecyclerView fragMatchMatchedUserRank;

  @NonNull
  public final RecyclerView fragMatchSchedule;

  /**
   * A nested binding over the top bar child rather than the view itself, so the top bar's contents
   * are reached through that binding.
   */
  @NonNull
  public final CellTopbarBinding fragMatchTopbar;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field is set once and
   * is never null.
   */
  private FragmentMatchBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat fragMatchActions, @NonNull AppCompatTextView fragMatchArvAddress,
      @NonNull NestedScrollView fragMatchBase, @NonNull AppCompatButton fragMatchChat,
      @NonNull AppCompatButton fragMatchConnect, @NonNull LinearLayoutCompat fragMatchContainer,
      @NonNull CircleImageView fragMatchCurrentUserPicture,
      @NonNull AppCompatButton fragMatchIgnore, @NonNull LoadingViewCompat fragMatchLoading,
      @NonNull AppCompatTextView fragMatchMatchedUserDesc,
      @NonNull AppCompatTextView fragMatchMatchedUserName,
      @NonNull CircleImageView fragMatchMatchedUserPicture,
      @NonNull RecyclerView fragMatchMatchedUserRank, @NonNull RecyclerView fragMatchSchedule,
      @NonNull CellTopbarBinding fragMatchTopbar) {
    this.rootView = rootView;
    this.fragMatchActions = fragMatchActions;
    this.fragMatchArvAddress = fragMatchArvAddress;
    this.fragMatchBase = fragMatchBase;
    this.fragMatchChat = fragMatchChat;
    this.fragMatchConnect = fragMatchConnect;
    this.fragMatchContainer = fragMatchContainer;
    this.fragMatchCurrentUserPicture = fragMatchCurrentUserPicture;
    this.fragMatchIgnore = fragMatchIgnore;
    this.fragMatchLoading = fragMatchLoading;
    this.fragMatchMatchedUserDesc = fragMatchMatchedUserDesc;
    this.fragMatchMatchedUserName = fragMatchMatchedUserName;
    this.fragMatchMatchedUserPicture = fragMatchMatchedUserPicture;
    this.fragMatchMatchedUserRank = fragMatchMatchedUserRank;
    this.fragMatchSchedule = fragMatchSchedule;
    this.fragMatchTopbar = fragMatchTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no container to build layout
   * parameters from, and the root stays unattached.
   */
  @NonNull
  public static FragmentMatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so the root's layout parameters suit that container. The
   * root is added afterwards when attachToParent is true; parent must then be non-null, or addView
   * throws NullPointerException.
   */
  @NonNull
  public static FragmentMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because with attach set it would return parent instead
    // of the new root, and bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.fragment_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if frag_match_chat is absent, the first three lookups pass and id is left as
   * R.id.frag_match_chat. The remaining eleven views are never searched for, and the message ends
   * with that view's resource name.
   */
  @NonNull
  public static FragmentMatchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_match_actions;
      // The lookup's generic return is assigned to a typed local, so a view with this id but
      // another class fails here with ClassCastException rather than the missing-view error.
      LinearLayoutCompat fragMatchActions = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchActions == null) {
        break missingId;
      }

      id = R.id.frag_match_arv_address;
      AppCompatTextView fragMatchArvAddress = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchArvAddress == null) {
        break missingId;
      }

      id = R.id.frag_match_base;
      NestedScrollView fragMatchBase = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchBase == null) {
        break missingId;
      }

      id = R.id.frag_match_chat;
      AppCompatButton fragMatchChat = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchChat == null) {
        break missingId;
      }

      id = R.id.frag_match_connect;
      AppCompatButton fragMatchConnect = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchConnect == null) {
        break missingId;
      }

      id = R.id.frag_match_container;
      LinearLayoutCompat fragMatchContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchContainer == null) {
        break missingId;
      }

      id = R.id.frag_match_current_user_picture;
      CircleImageView fragMatchCurrentUserPicture = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchCurrentUserPicture == null) {
        break missingId;
      }

      id = R.id.frag_match_ignore;
      AppCompatButton fragMatchIgnore = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchIgnore == null) {
        break missingId;
      }

      id = R.id.frag_match_loading;
      LoadingViewCompat fragMatchLoading = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchLoading == null) {
        break missingId;
      }

      id = R.id.frag_match_matched_user_desc;
      AppCompatTextView fragMatchMatchedUserDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchMatchedUserDesc == null) {
        break missingId;
      }

      id = R.id.frag_match_matched_user_name;
      AppCompatTextView fragMatchMatchedUserName = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchMatchedUserName == null) {
        break missingId;
      }

      id = R.id.frag_match_matched_user_picture;
      CircleImageView fragMatchMatchedUserPicture = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchMatchedUserPicture == null) {
        break missingId;
      }

      id = R.id.frag_match_matched_user_rank;
      RecyclerView fragMatchMatchedUserRank = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchMatchedUserRank == null) {
        break missingId;
      }

      id = R.id.frag_match_schedule;
      RecyclerView fragMatchSchedule = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchSchedule == null) {
        break missingId;
      }

      id = R.id.frag_match_topbar;
      // Typed as a plain View because it is only handed to CellTopbarBinding.bind below, not
      // stored.
      View fragMatchTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragMatchTopbar == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so a missing top bar is reported by this
      // method's own message.
      CellTopbarBinding binding_fragMatchTopbar = CellTopbarBinding.bind(fragMatchTopbar);

      // The cast assumes the layout root is a LinearLayoutCompat; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new FragmentMatchBinding((LinearLayoutCompat) rootView, fragMatchActions,
          fragMatchArvAddress, fragMatchBase, fragMatchChat, fragMatchConnect, fragMatchContainer,
          fragMatchCurrentUserPicture, fragMatchIgnore, fragMatchLoading, fragMatchMatchedUserDesc,
          fragMatchMatchedUserName, fragMatchMatchedUserPicture, fragMatchMatchedUserRank,
          fragMatchSchedule, binding_fragMatchTopbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its package:id/entry
    // name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so no instance ever exists with a field left unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
