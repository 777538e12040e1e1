/*
 * Binds the refresh form layout: welcome texts, a round picture with a second round image and a
 * hint, and name and password input layouts with their hints. It also holds a terms checkbox, a
 * submit button, an add-on container and a nested top-bar binding. Callers go through inflate,
 * which builds the tree and passes its root to bind. bind resolves fourteen children in
 * alphabetical id order and wraps the top-bar subtree with CellTopbarBinding. It returns an
 * instance only when every one of the fourteen exists; all fields are final and set once by the
 * private constructor.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentRefreshBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat fragRefreshAddonContainer;

  @NonNull
  public final CircleImageView fragRefreshImg;

  @NonNull
  public final CircleImageView fragRefreshImgCamera;

  @NonNull
  public final AppCompatTextView fragRefreshImgHint;

  /**
   * Holds the TextInputLayout wrapper, not the text field itself. Typed text is read through its
   * getEditText(), which returns null when the layout has no EditText child.
   */
  @NonNull
  public final TextInputLayout fragRefreshName;

  @NonNull
  public final TextInputLayout fragRefreshPassword;

  @NonNull
  public final TextInputLayout fragRefreshPasswordConfirm;

  @NonNull
  public final AppCompatTextView fragRefreshPasswordConfirmHint;

  @NonNull
  public final AppCompatTextView fragRefreshPasswordHint;

  @NonNull
  public final AppCompatButton fragRefreshSubmit;

  @NonNull
  public final AppCompatCheckBox fragRefreshTncCheck;

  /**
   * A nested binding, not a View; the top bar's children are reached through CellTopbarBinding's
   * fields.
   */
  @NonNull
  public final CellTopbarBinding fragRefreshTopbar;

  @NonNull
  public final AppCompatTextView fragRefreshWelcome;

  @NonNull
  public final AppCompatTextView fragRefreshWelcomeDesc;

  /**
   * Arguments are positional and several neighbours share a type, such as the two CircleImageView
   * parameters. Swapping them in bind's call compiles but binds the wrong views, so the order here
   * and in bind must match.
   */
  private FragmentRefreshBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat fragRefreshAddonContainer,
      @NonNull CircleImageView fragRefreshImg, @NonNull CircleImageView fragRefreshImgCamera,
      @NonNull AppCompatTextView fragRefreshImgHint, @NonNull TextInputLayout fragRefreshName,
      @NonNull TextInputLayout fragRefreshPassword,
      @NonNull TextInputLayout fragRefreshPasswordConfirm,
      @NonNull AppCompatTextView fragRefreshPasswordConfirmHint,
      @NonNull AppCompatTextView fragRefreshPasswordHint,
      @NonNull AppCompatButton fragRefreshSubmit, @NonNull AppCompatCheckBox fragRefreshTncCheck,
      @NonNull CellTopbarBinding fragRefreshTopbar,
      @NonNull AppCompatTextView fragRefreshWelcome,
      @NonNull AppCompatTextView fragRefreshWelcomeDesc) {
    this.rootView = rootView;
    this.fragRefreshAddonContainer = fragRefreshAddonContainer;
    this.fragRefreshImg = fragRefreshImg;
    this.fragRefreshImgCamera = fragRefreshImgCamera;
    this.fragRefreshImgHint = fragRefreshImgHint;
    this.fragRefreshName = fragRefreshName;
    this.fragRefreshPassword = fragRefreshPassword;
    this.fragRefreshPasswordConfirm = fragRefreshPasswordConfirm;
    this.fragRefreshPasswordConfirmHint = fragRefreshPasswordConfirmHint;
    this.fragRefreshPasswordHint = fragRefreshPasswordHint;
    this.fragRefreshSubmit = fragRefreshSubmit;
    this.fragRefreshTncCheck = fragRefreshTncCheck;
    this.fragRefreshTopbar = fragRefreshTopbar;
    this.fragRefreshWelcome = fragRefreshWelcome;
    this.fragRefreshWelcomeDesc = fragRefreshWelcomeDesc;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRefreshBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller attaches the root later and the root's layout_
    // attributes take effect only once a parent supplies params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attach is false so that inflate returns the new
    // root, and bind searches below that root.
    View root = inflater.inflate(R.layout.fragment_refresh, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child; attachToParent true needs a non-null
      // parent or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRefreshBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.frag_refresh_addon_container;
      LinearLayoutCompat fragRefreshAddonContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshAddonContainer == null) {
        break missingId;
      }

      id = R.id.frag_refresh_img;
      // Assigning the generic lookup result to CircleImageView casts it. A view of another class
      // under this id throws ClassCastException instead of the missing-view error.
      CircleImageView fragRefreshImg = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshImg == null) {
        break missingId;
      }

      id = R.id.frag_refresh_img_camera;
      CircleImageView fragRefreshImgCamera = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshImgCamera == null) {
        break missingId;
      }

      id = R.id.frag_refresh_img_hint;
      AppCompatTextView fragRefreshImgHint = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshImgHint == null) {
        break missingId;
      }

      id = R.id.frag_refresh_name;
      // The id must be on the TextInputLayout itself; if it sits on the inner EditText, the cast
      // here fails.
      TextInputLayout fragRefreshName = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshName == null) {
        break missingId;
      }

      id = R.id.frag_refresh_password;
      TextInputLayout fragRefreshPassword = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshPassword == null) {
        break missingId;
      }

      id = R.id.frag_refresh_password_confirm;
      TextInputLayout fragRefreshPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.frag_refresh_password_confirm_hint;
      AppCompatTextView fragRefreshPasswordConfirmHint = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshPasswordConfirmHint == null) {
        break missingId;
      }

      id = R.id.frag_refresh_password_hint;
      AppCompatTextView fragRefreshPasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshPasswordHint == null) {
        break missingId;
      }

      id = R.id.frag_refresh_submit;
      AppCompatButton fragRefreshSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshSubmit == null) {
        break missingId;
      }

      id = R.id.frag_refresh_tnc_check;
      AppCompatCheckBox fragRefreshTncCheck = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshTncCheck == null) {
        break missingId;
      }

      id = R.id.frag_refresh_topbar;
      // Looked up as a plain View because it is only handed on to CellTopbarBinding.bind, so any
      // View subclass passes this step.
      View fragRefreshTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshTopbar == null) {
        break missingId;
      }
      // Nothing here catches what CellTopbarBinding.bind throws, so its errors leave this method
      // as they are, without the missing-id message below.
      CellTopbarBinding binding_fragRefreshTopbar = CellTopbarBinding.bind(fragRefreshTopbar);

      id = R.id.frag_refresh_welcome;
      AppCompatTextView fragRefreshWelcome = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshWelcome == null) {
        break missingId;
      }

      id = R.id.frag_refresh_welcome_desc;
      AppCompatTextView fragRefreshWelcomeDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragRefreshWelcomeDesc == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayoutCompat; another root class throws
      // ClassCastException after all fourteen lookups have succeeded.
      return new FragmentRefreshBinding((LinearLayoutCompat) rootView, fragRefreshAddonContainer,
          fragRefreshImg, fragRefreshImgCamera, fragRefreshImgHint, fragRefreshName,
          fragRefreshPassword, fragRefreshPasswordConfirm, fragRefreshPasswordConfirmHint,
          fragRefreshPasswordHint, fragRefreshSubmit, fragRefreshTncCheck, binding_fragRefreshTopbar,
          fragRefreshWelcome, fragRefreshWelcomeDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the full resource, for example com.lantetix.rf:id/frag_refresh_tnc_check
    // when the checkbox is the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
