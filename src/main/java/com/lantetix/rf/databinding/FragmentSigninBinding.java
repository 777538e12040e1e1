/*
 * Gives typed access to the views of the sign-in layout: user-id and password fields, sign-in,
 * register and reset controls, logo images and a note block under a FrameLayout root. Both inflate
 * overloads end in bind, and callers holding an already inflated tree can call bind directly. bind
 * looks up every required view by id and builds the binding only when all of them are present. The
 * binding holds only final references into that view tree.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

/**
 * Every public field points at a view inside the tree returned by getRoot. The private constructor
 * sets each field once, and only bind calls that constructor.
 */
public final class FragmentSigninBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the inflated root to it, so a root of any other
   * ViewGroup type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView fragSigninLogo;

  @NonNull
  public final AppCompatImageView fragSigninLogoBottom;

  /**
   * The TextInputLayout and its TextInputEditText are looked up by separate ids, so both can be
   * reached without walking the hierarchy.
   */
  @NonNull
  public final TextInputLayout fragSigninPassword;

  @NonNull
  public final AppCompatTextView fragSigninPasswordDesc;

  @NonNull
  public final TextInputEditText fragSigninPasswordInput;

  @NonNull
  public final AppCompatTextView fragSigninRegisterBtn;

  @NonNull
  public final AppCompatTextView fragSigninResetBtn;

  @NonNull
  public final AppCompatButton fragSigninSignInBtn;

  @NonNull
  public final AppCompatTextView fragSigninTitle;

  @NonNull
  public final TextInputLayout fragSigninUserid;

  @NonNull
  public final AppCompatTextView fragSigninUseridDesc;

  @NonNull
  public final TextInputEditText fragSigninUseridInput;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final RelativeLayout rlNote;

  @NonNull
  public final TextView tvDesc1;

  @NonNull
  public final TextView tvDesc2;

  @NonNull
  public final TextView tvNote;

  /**
   * Only stores references and does no checks, because bind has already rejected every null lookup
   * before calling it.
   */
  private FragmentSigninBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView fragSigninLogo, @NonNull AppCompatImageView fragSigninLogoBottom,
      @NonNull TextInputLayout fragSigninPassword,
      @NonNull AppCompatTextView fragSigninPasswordDesc,
      @NonNull TextInputEditText fragSigninPasswordInput,
      @NonNull AppCompatTextView fragSigninRegisterBtn,
      @NonNull AppCompatTextView fragSigninResetBtn,
      @NonNull AppCompatButton fragSigninSignInBtn, @NonNull AppCompatTextView fragSigninTitle,
      @NonNull TextInputLayout fragSigninUserid, @NonNull AppCompatTextView fragSigninUseridDesc,
      @NonNull TextInputEditText fragSigninUseridInput, @NonNull ImageView ivInfo,
      @NonNull RelativeLayout rlNote, @NonNull TextView tvDesc1, @NonNull TextView tvDesc2,
      @NonNull TextView tvNote) {
    this.rootView = rootView;
    this.fragSigninLogo = fragSigninLogo;
    this.fragSigninLogoBottom = fragSigninLogoBottom;
    this.fragSigninPassword = fragSigninPassword;
    this.fragSigninPasswordDesc = fragSigninPasswordDesc;
    this.fragSigninPasswordInput = fragSigninPasswordInput;
    this.fragSigninRegisterBtn = fragSigninRegisterBtn;
    this.fragSigninResetBtn = fragSigninResetBtn;
    this.fragSigninSignInBtn = fragSigninSignInBtn;
    this.fragSigninTitle = fragSigninTitle;
    this.fragSigninUserid = fragSigninUserid;
    this.fragSigninUseridDesc = fragSigninUseridDesc;
    this.fragSigninUseridInput = fragSigninUseridInput;
    this.ivInfo = ivInfo;
    this.rlNote = rlNote;
    this.tvDesc1 = tvDesc1;
    this.tvDesc2 = tvDesc2;
    this.tvNote = tvNote;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater creates no layout params for the root, so the root's
    // layout_width and layout_height attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent still supplies
    // layout params for the root, and attaching is done separately below, so the inflated root is
    // always what gets bound.
    View root = inflater.inflate(R.layout.fragment_signin, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView, so a parent
    // is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order and the first absent id is the one reported. For example, if
   * frag_signin_title is missing, the eight lookups before it succeed and id holds
   * R.id.frag_signin_title at the break. The message then reads "Missing required view with ID: "
   * followed by that id's package:id/frag_signin_title name.
   */
  @NonNull
  public static FragmentSigninBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // The labeled block gives one shared failure exit. Every null check breaks out of it, and the
    // only normal exit is the return, so reaching the code after the block means some view was
    // absent.
    missingId: {
      id = R.id.frag_signin_logo;
      // findChildViewById is generic, so the declared local type acts as the cast. A view with
      // this id but a different class throws ClassCastException here rather than producing null.
      AppCompatImageView fragSigninLogo = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninLogo == null) {
        break missingId;
      }

      id = R.id.frag_signin_logo_bottom;
      AppCompatImageView fragSigninLogoBottom = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninLogoBottom == null) {
        break missingId;
      }

      id = R.id.frag_signin_password;
      TextInputLayout fragSigninPassword = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninPassword == null) {
        break missingId;
      }

      id = R.id.frag_signin_password_desc;
      AppCompatTextView fragSigninPasswordDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninPasswordDesc == null) {
        break missingId;
      }

      id = R.id.frag_signin_password_input;
      TextInputEditText fragSigninPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninPasswordInput == null) {
        break missingId;
      }

      id = R.id.frag_signin_register_btn;
      AppCompatTextView fragSigninRegisterBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninRegisterBtn == null) {
        break missingId;
      }

      id = R.id.frag_signin_reset_btn;
      AppCompatTextView fragSigninResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninResetBtn == null) {
        break missingId;
      }

      id = R.id.frag_signin_sign_in_btn;
      AppCompatButton fragSigninSignInBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninSignInBtn == null) {
        break missingId;
      }

      id = R.id.frag_signin_title;
      AppCompatTextView fragSigninTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninTitle == null) {
        break missingId;
      }

      id = R.id.frag_signin_userid;
      TextInputLayout fragSigninUserid = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninUserid == null) {
        break missingId;
      }

      id = R.id.frag_signin_userid_desc;
      AppCompatTextView fragSigninUseridDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninUseridDesc == null) {
        break missingId;
      }

      id = R.id.frag_signin_userid_input;
      TextInputEditText fragSigninUseridInput = ViewBindings.findChildViewById(rootView, id);
      if (fragSigninUseridInput == null) {
        break missingId;
      }

      id = R.id.ivInfo;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.rlNote;
      RelativeLayout rlNote = ViewBindings.findChildViewById(rootView, id);
      if (rlNote == null) {
        break missingId;
      }

      id = R.id.tvDesc1;
      TextView tvDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc1 == null) {
        break missingId;
      }

      id = R.id.tvDesc2;
      TextView tvDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc2 == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a missing view is reported
      // ahead of a wrong root type.
      return new FragmentSigninBinding((FrameLayout) rootView, fragSigninLogo, fragSigninLogoBottom,
          fragSigninPassword, fragSigninPasswordDesc, fragSigninPasswordInput,
          fragSigninRegisterBtn, fragSigninResetBtn, fragSigninSignInBtn, fragSigninTitle,
          fragSigninUserid, fragSigninUseridDesc, fragSigninUseridInput, ivInfo, rlNote, tvDesc1,
          tvDesc2, tvNote);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName turns it
    // into a package:type/entry string and throws Resources.NotFoundException if the id has no
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view surfaces as a NullPointerException, even though no argument was null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
