/*
 * Wraps the inflated fragment_main_list layout, whose root must be a LinearLayoutCompat, so
 * callers reach nine required views through typed fields. The inflate overloads inflate the layout
 * and pass its root to bind. bind looks up each ID in order and throws on the first one absent;
 * otherwise it builds the instance through the private constructor. No view here is optional, so
 * every field is non-null once construction succeeds.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentMainListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton fragMainListAction;

  @NonNull
  public final LoadingViewCompat fragMainListActionLoading;

  @NonNull
  public final AppCompatButton fragMainListAddFc;

  @NonNull
  public final FrameLayout fragMainListAddFcContainer;

  @NonNull
  public final LinearLayoutCompat fragMainListPannel;

  @NonNull
  public final AppCompatTextView fragMainListPannelText;

  @NonNull
  public final CircleImageView fragMainListProfilePicture;

  @NonNull
  public final RecyclerView fragMainListRecycler;

  @NonNull
  public final AppCompatTextView fragMainListUserName;

  /**
   * Reachable only from bind, which calls it only after every lookup has returned a view, so no
   * field here is ever null.
   */
  private FragmentMainListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton fragMainListAction,
      @NonNull LoadingViewCompat fragMainListActionLoading,
      @NonNull AppCompatButton fragMainListAddFc,
      @NonNull FrameLayout fragMainListAddFcContainer,
      @NonNull LinearLayoutCompat fragMainListPannel,
      @NonNull AppCompatTextView fragMainListPannelText,
      @NonNull CircleImageView fragMainListProfilePicture,
      @NonNull RecyclerView fragMainListRecycler, @NonNull AppCompatTextView fragMainListUserName) {
    this.rootView = rootView;
    this.fragMainListAction = fragMainListAction;
    this.fragMainListActionLoading = fragMainListActionLoading;
    this.fragMainListAddFc = fragMainListAddFc;
    this.fragMainListAddFcContainer = fragMainListAddFcContainer;
    this.fragMainListPannel = fragMainListPannel;
    this.fragMainListPannelText = fragMainListPannelText;
    this.fragMainListProfilePicture = fragMainListProfilePicture;
    this.fragMainListRecycler = fragMainListRecycler;
    this.fragMainListUserName = fragMainListUserName;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout parameters; attachment happens below, so bind
    // always gets this layout's own root. If attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_main_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an exception.
    int id;
    // Every failed check breaks out to the throw after this block, with id still holding the ID
    // that was being searched for.
    missingId: {
      id = R.id.frag_main_list_action;
      AppCompatButton fragMainListAction = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListAction == null) {
        break missingId;
      }

      id = R.id.frag_main_list_action_loading;
      LoadingViewCompat fragMainListActionLoading = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListActionLoading == null) {
        break missingId;
      }

      id = R.id.frag_main_list_add_fc;
      AppCompatButton fragMainListAddFc = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListAddFc == null) {
        break missingId;
      }

      id = R.id.frag_main_list_add_fc_container;
      FrameLayout fragMainListAddFcContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListAddFcContainer == null) {
        break missingId;
      }

      id = R.id.frag_main_list_pannel;
      LinearLayoutCompat fragMainListPannel = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListPannel == null) {
        break missingId;
      }

      id = R.id.frag_main_list_pannel_text;
      AppCompatTextView fragMainListPannelText = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListPannelText == null) {
        break missingId;
      }

      // The assignment casts to CircleImageView; a view with this ID but of another class would
      // fail with ClassCastException rather than with the missing-view message.
      id = R.id.frag_main_list_profile_picture;
      CircleImageView fragMainListProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListProfilePicture == null) {
        break missingId;
      }

      id = R.id.frag_main_list_recycler;
      RecyclerView fragMainListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListRecycler == null) {
        break missingId;
      }

      id = R.id.frag_main_list_user_name;
      AppCompatTextView fragMainListUserName = ViewBindings.findChildViewById(rootView, id);
      if (fragMainListUserName == null) {
        break missingId;
      }

      // The root cast happens only after all nine lookups succeed, so a root of the wrong type
      // surfaces as ClassCastException only when every required child exists.
      return new FragmentMainListBinding((LinearLayoutCompat) rootView, fragMainListAction,
          fragMainListActionLoading, fragMainListAddFc, fragMainListAddFcContainer,
          fragMainListPannel, fragMainListPannelText, fragMainListProfilePicture,
          fragMainListRecycler, fragMainListUserName);
    }
    // For example, without frag_main_list_recycler the block breaks at the eighth lookup with id
    // set to that ID, and the message ends with :id/frag_main_list_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
