/*
 * Binds the sign-up layout, whose root is a LinearLayoutCompat, to typed fields for its title,
 * description, avatar images, hint texts, terms checkbox, proceed cards and buttons. Seven form
 * rows and the top bar are included sub-layouts. For these the binding keeps nested binding
 * objects, each built by passing the found row view to that row type's own bind. Both inflate
 * overloads funnel into bind, which checks each required id in a fixed order. It either returns
 * the complete binding or throws naming the first missing id.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * All fields are final and set once by the private constructor, which only bind calls, so getting
 * the views always goes through inflate or bind.
 */
public final class FragmentSignupBinding implements ViewBinding {
  /**
   * Typed as LinearLayoutCompat because bind casts the inflated root to that class; a different
   * root type fails with ClassCastException at the final step of bind.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CardView fragPasswordProceedLayout;

  @NonNull
  public final AppCompatButton fragPasswordsNextBtn;

  @NonNull
  public final LinearLayoutCompat fragPasswordsNextLlc;

  @NonNull
  public final AppCompatButton fragSignupBtn;

  @NonNull
  public final ScrollView fragSignupContainer;

  @NonNull
  public final AppCompatTextView fragSignupDescription;

  /**
   * Holds a nested binding rather than a View. The row's inner views are reached through this
   * object's own fields, not through members of this class.
   */
  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupEmail;

  /**
   * Email and its confirmation are separate row bindings over different ids, so their contents are
   * read independently; nothing in this class compares them.
   */
  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupEmailConfirm;

  @NonNull
  public final AppCompatTextView fragSignupEmailHint;

  @NonNull
  public final CircleImageView fragSignupImg;

  @NonNull
  public final CircleImageView fragSignupImgCamera;

  @NonNull
  public final AppCompatTextView fragSignupImgHint;

  @NonNull
  public final LinearLayoutCompat fragSignupLlc;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupPassword;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupPasswordConfirm;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupPhone;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupPhoneConfirm;

  @NonNull
  public final AppCompatTextView fragSignupPhoneHint;

  @NonNull
  public final CardView fragSignupProceedLayout;

  @NonNull
  public final AppCompatTextView fragSignupTitle;

  @NonNull
  public final AppCompatCheckBox fragSignupTntCheck;

  @NonNull
  public final AppCompatTextView fragSignupTntCheckHint;

  @NonNull
  public final AppCompatTextView fragSignupTntCheckUrl;

  /**
   * A nested binding of a different type from the form rows, built from the view carrying
   * frag_signup_topbar.
   */
  @NonNull
  public final CellTopbarBinding fragSignupTopbar;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragSignupUsername;

  /**
   * Stores the references it is given without checks; bind guarantees none are null before
   * calling.
   */
  private FragmentSignupBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CardView fragPasswordProceedLayout, @NonNull AppCompatButton fragPasswordsNextBtn,
      @NonNull LinearLayoutCompat fragPasswordsNextLlc, @NonNull AppCompatButton fragSignupBtn,
      @NonNull ScrollView fragSignupContainer,
      @NonNull AppCompatTextView fragSignupDescription,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupEmail,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupEmailConfirm,
      @NonNull AppCompatTextView fragSignupEmailHint, @NonNull CircleImageView fragSignupImg,
      @NonNull CircleImageView fragSignupImgCamera,
      @NonNull AppCompatTextView fragSignupImgHint, @NonNull LinearLayoutCompat fragSignupLlc,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupPassword,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupPasswordConfirm,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupPhone,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupPhoneConfirm,
      @NonNull AppCompatTextView fragSignupPhoneHint, @NonNull CardView fragSignupProceedLayout,
      @NonNull AppCompatTextView fragSignupTitle, @NonNull AppCompatCheckBox fragSignupTntCheck,
      @NonNull AppCompatTextView fragSignupTntCheckHint,
      @NonNull AppCompatTextView fragSignupTntCheckUrl,
      @NonNull CellTopbarBinding fragSignupTopbar,
      @NonNull CellLabelTextEditableOutlinedBinding fragSignupUsername) {
    this.rootView = rootView;
    this.fragPasswordProceedLayout = fragPasswordProceedLayout;
    this.fragPasswordsNextBtn = fragPasswordsNextBtn;
    this.fragPasswordsNextLlc = fragPasswordsNextLlc;
    this.fragSignupBtn = fragSignupBtn;
    this.fragSignupContainer = fragSignupContainer;
    this.fragSignupDescription = fragSignupDescription;
    this.fragSignupEmail = fragSignupEmail;
    this.fragSignupEmailConfirm = fragSignupEmailConfirm;
    this.fragSignupEmailHint = fragSignupEmailHint;
    this.fragSignupImg = fragSignupImg;
    this.fragSignupImgCamera = fragSignupImgCamera;
    this.fragSignupImgHint = fragSignupImgHint;
    this.fragSignupLlc = fragSignupLlc;
    this.fragSignupPassword = fragSignupPassword;
    this.fragSignupPasswordConfirm = fragSignupPasswordConfirm;
    this.fragSignupPhone = fragSignupPhone;
    this.fragSignupPhoneConfirm = fragSignupPhoneConfirm;
    this.fragSignupPhoneHint = fragSignupPhoneHint;
    this.fragSignupProceedLayout = fragSignupProceedLayout;
    this.fragSignupTitle = fragSignupTitle;
    this.fragSignupTntCheck = fragSignupTntCheck;
    this.fragSignupTntCheckHint = fragSignupTntCheckHint;
    this.fragSignupTntCheckUrl = fragSignupTntCheckUrl;
    this.fragSignupTopbar = fragSignupTopbar;
    this.fragSignupUsername = fragSignupUsername;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params at inflation, so its layout_width and
    // layout_height attributes take effect only once it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when a parent is supplied, so the parent only provides
    // layout params and the returned root is the inflated layout itself, never the parent.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    // Adding is done by hand after inflation; passing true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Plain views and nested rows are checked in one sequence, in the order written below. For
   * example, if frag_signup_phone is missing, all lookups from frag_password_proceed_layout
   * through frag_signup_password_confirm have already succeeded. Four row bindings (email, email
   * confirm, password, password confirm) have already been built, and they are dropped when the
   * method throws.
   */
  @NonNull
  public static FragmentSignupBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Each null check breaks out of this block, and the block's only normal exit is the return, so
    // the code after it runs only when a required view was absent.
    missingId: {
      id = R.id.frag_password_proceed_layout;
      // findChildViewById is generic, so the declared local type is the cast. A view with this id
      // but another class throws ClassCastException here instead of producing null.
      CardView fragPasswordProceedLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragPasswordProceedLayout == null) {
        break missingId;
      }

      id = R.id.frag_passwords_next_btn;
      AppCompatButton fragPasswordsNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragPasswordsNextBtn == null) {
        break missingId;
      }

      id = R.id.frag_passwords_next_llc;
      LinearLayoutCompat fragPasswordsNextLlc = ViewBindings.findChildViewById(rootView, id);
      if (fragPasswordsNextLlc == null) {
        break missingId;
      }

      id = R.id.frag_signup_btn;
      AppCompatButton fragSignupBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupBtn == null) {
        break missingId;
      }

      id = R.id.frag_signup_container;
      ScrollView fragSignupContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupContainer == null) {
        break missingId;
      }

      id = R.id.frag_signup_description;
      AppCompatTextView fragSignupDescription = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupDescription == null) {
        break missingId;
      }

      id = R.id.frag_signup_email;
      // Row lookups are typed as plain View, so this step only tests presence; whatever the row
      // needs inside is left to the nested bind call that follows.
      View fragSignupEmail = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupEmail == null) {
        break missingId;
      }
      // The nested bind runs before the next id is looked up. An exception thrown from it leaves
      // this method at once and skips the missing-id message below, because only a break reaches
      // that code.
      CellLabelTextEditableOutlinedBinding binding_fragSignupEmail = CellLabelTextEditableOutlinedBinding.bind(fragSignupEmail);

      id = R.id.frag_signup_email_confirm;
      View fragSignupEmailConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupEmailConfirm == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragSignupEmailConfirm = CellLabelTextEditableOutlinedBinding.bind(fragSignupEmailConfirm);

      id = R.id.frag_signup_email_hint;
      AppCompatTextView fragSignupEmailHint = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupEmailHint == null) {
        break missingId;
      }

      id = R.id.frag_signup_img;
      CircleImageView fragSignupImg = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupImg == null) {
        break missingId;
      }

      id = R.id.frag_signup_img_camera;
      CircleImageView fragSignupImgCamera = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupImgCamera == null) {
        break missingId;
      }

      id = R.id.frag_signup_img_hint;
      AppCompatTextView fragSignupImgHint = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupImgHint == null) {
        break missingId;
      }

      id = R.id.frag_signup_llc;
      LinearLayoutCompat fragSignupLlc = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupLlc == null) {
        break missingId;
      }

      id = R.id.frag_signup_password;
      View fragSignupPassword = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupPassword == null) {
        break missingId;
      }
      // Password rows use the same row binding type as the email, phone and username rows, so all
      // seven form-row fields expose the same set of members.
      CellLabelTextEditableOutlinedBinding binding_fragSignupPassword = CellLabelTextEditableOutlinedBinding.bind(fragSignupPassword);

      id = R.id.frag_signup_password_confirm;
      View fragSignupPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupPasswordConfirm == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragSignupPasswordConfirm = CellLabelTextEditableOutlinedBinding.bind(fragSignupPasswordConfirm);

      id = R.id.frag_signup_phone;
      View fragSignupPhone = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupPhone == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragSignupPhone = CellLabelTextEditableOutlinedBinding.bind(fragSignupPhone);

      id = R.id.frag_signup_phone_confirm;
      View fragSignupPhoneConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupPhoneConfirm == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragSignupPhoneConfirm = CellLabelTextEditableOutlinedBinding.bind(fragSignupPhoneConfirm);

      id = R.id.frag_signup_phone_hint;
      AppCompatTextView fragSignupPhoneHint = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupPhoneHint == null) {
        break missingId;
      }

      id = R.id.frag_signup_proceed_layout;
      CardView fragSignupProceedLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupProceedLayout == null) {
        break missingId;
      }

      id = R.id.frag_signup_title;
      AppCompatTextView fragSignupTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupTitle == null) {
        break missingId;
      }

      id = R.id.frag_signup_tnt_check;
      AppCompatCheckBox fragSignupTntCheck = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupTntCheck == null) {
        break missingId;
      }

      id = R.id.frag_signup_tnt_check_hint;
      AppCompatTextView fragSignupTntCheckHint = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupTntCheckHint == null) {
        break missingId;
      }

      id = R.id.frag_signup_tnt_check_url;
      AppCompatTextView fragSignupTntCheckUrl = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupTntCheckUrl == null) {
        break missingId;
      }

      id = R.id.frag_signup_topbar;
      View fragSignupTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupTopbar == null) {
        break missingId;
      }
      // The top bar is wrapped through its own binding type, not the form-row type, even though it
      // is looked up the same way.
      CellTopbarBinding binding_fragSignupTopbar = CellTopbarBinding.bind(fragSignupTopbar);

      id = R.id.frag_signup_username;
      View fragSignupUsername = ViewBindings.findChildViewById(rootView, id);
      if (fragSignupUsername == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragSignupUsername = CellLabelTextEditableOutlinedBinding.bind(fragSignupUsername);

      // The root is cast only after every lookup and nested bind has succeeded, so missing views
      // are reported before a wrong root type.
      return new FragmentSignupBinding((LinearLayoutCompat) rootView, fragPasswordProceedLayout,
          fragPasswordsNextBtn, fragPasswordsNextLlc, fragSignupBtn, fragSignupContainer,
          fragSignupDescription, binding_fragSignupEmail, binding_fragSignupEmailConfirm,
          fragSignupEmailHint, fragSignupImg, fragSignupImgCamera, fragSignupImgHint,
          fragSignupLlc, binding_fragSignupPassword, binding_fragSignupPasswordConfirm,
          binding_fragSignupPhone, binding_fragSignupPhoneConfirm, fragSignupPhoneHint,
          fragSignupProceedLayout, fragSignupTitle, fragSignupTntCheck, fragSignupTntCheckHint,
          fragSignupTntCheckUrl, binding_fragSignupTopbar, binding_fragSignupUsername);
    }
    // id still holds the id of the lookup that failed. getResourceName yields a package:type/entry
    // name such as one ending in id/frag_signup_phone, and throws Resources.NotFoundException if
    // the id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view, including a missing row or top bar, surfaces as a NullPointerException
    // carrying that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
