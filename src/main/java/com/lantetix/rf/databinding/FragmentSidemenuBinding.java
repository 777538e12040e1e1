/*
 * Binds the side menu layout, a LinearLayoutCompat root, to seven directly typed children: a
 * dismiss image, an environment text, a header layout, an image, a circular profile picture, a
 * recycler view and a username text. inflate builds R.layout.fragment_sidemenu and always finishes
 * in bind. bind checks the seven ids in field order and stops at the first missing one. No child
 * is wrapped in a nested binding, so each field holds the view found by its id. Instances come
 * only from bind through the private constructor.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentSidemenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView fragSidemenuBtnDismiss;

  @NonNull
  public final AppCompatTextView fragSidemenuEnv;

  @NonNull
  public final LinearLayoutCompat fragSidemenuHead;

  @NonNull
  public final AppCompatImageView fragSidemenuImage;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library.
   */
  @NonNull
  public final CircleImageView fragSidemenuProfilePicture;

  @NonNull
  public final RecyclerView fragSidemenuRecycler;

  @NonNull
  public final AppCompatTextView fragSidemenuUsername;

  /**
   * Private; bind calls it only after all seven lookups have returned non-null views.
   */
  private FragmentSidemenuBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView fragSidemenuBtnDismiss,
      @NonNull AppCompatTextView fragSidemenuEnv, @NonNull LinearLayoutCompat fragSidemenuHead,
      @NonNull AppCompatImageView fragSidemenuImage,
      @NonNull CircleImageView fragSidemenuProfilePicture,
      @NonNull RecyclerView fragSidemenuRecycler,
      @NonNull AppCompatTextView fragSidemenuUsername) {
    this.rootView = rootView;
    this.fragSidemenuBtnDismiss = fragSidemenuBtnDismiss;
    this.fragSidemenuEnv = fragSidemenuEnv;
    this.fragSidemenuHead = fragSidemenuHead;
    this.fragSidemenuImage = fragSidemenuImage;
    this.fragSidemenuProfilePicture = fragSidemenuProfilePicture;
    this.fragSidemenuRecycler = fragSidemenuRecycler;
    this.fragSidemenuUsername = fragSidemenuUsername;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSidemenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate: the root comes back detached, without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSidemenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false; attaching is done by hand through
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sidemenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSidemenuBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.frag_sidemenu_btn_dismiss;
      AppCompatImageView fragSidemenuBtnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuBtnDismiss == null) {
        break missingId;
      }

      id = R.id.frag_sidemenu_env;
      AppCompatTextView fragSidemenuEnv = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuEnv == null) {
        break missingId;
      }

      id = R.id.frag_sidemenu_head;
      LinearLayoutCompat fragSidemenuHead = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuHead == null) {
        break missingId;
      }

      id = R.id.frag_sidemenu_image;
      AppCompatImageView fragSidemenuImage = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuImage == null) {
        break missingId;
      }

      id = R.id.frag_sidemenu_profile_picture;
      // The generic lookup result is assigned to CircleImageView, so a view with this id of any
      // other class throws ClassCastException here rather than a missing-id error.
      CircleImageView fragSidemenuProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuProfilePicture == null) {
        break missingId;
      }

      id = R.id.frag_sidemenu_recycler;
      RecyclerView fragSidemenuRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuRecycler == null) {
        break missingId;
      }

      id = R.id.frag_sidemenu_username;
      // The final check; every earlier id has already been found by this point.
      AppCompatTextView fragSidemenuUsername = ViewBindings.findChildViewById(rootView, id);
      if (fragSidemenuUsername == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayoutCompat.
      return new FragmentSidemenuBinding((LinearLayoutCompat) rootView, fragSidemenuBtnDismiss,
          fragSidemenuEnv, fragSidemenuHead, fragSidemenuImage, fragSidemenuProfilePicture,
          fragSidemenuRecycler, fragSidemenuUsername);
    }
    // Names only the first id that failed, in field order. For example, if the env text is
    // missing, the message names frag_sidemenu_env, and the header and later ids are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
