/*
 * Binds the password-reset layout: a title and description, top and bottom containers, and two
 * password hints. It also holds send-code and submit buttons, a nested top bar, and four labeled
 * input cells, each wrapped in its own CellLabelTextEditableOutlinedBinding. inflate builds the
 * tree and hands the root to bind. bind checks thirteen ids in alphabetical order and wraps the
 * five included subtrees before constructing the instance. The first id not found ends binding
 * with a NullPointerException that names it; otherwise every field is set once and never changes.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Four fields share this binding class, so their inner views have the same field names; only the
   * outer field tells the code, password, confirmation and user-id cells apart.
   */
  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragResetCode;

  @NonNull
  public final LinearLayoutCompat fragResetContainerBottom;

  @NonNull
  public final LinearLayoutCompat fragResetContainerTop;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragResetPassword;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragResetPasswordConfirm;

  @NonNull
  public final AppCompatTextView fragResetPasswordConfirmHint;

  @NonNull
  public final AppCompatTextView fragResetPasswordHint;

  @NonNull
  public final AppCompatTextView fragResetPasswordTvDescription;

  @NonNull
  public final AppCompatTextView fragResetPasswordTvTitle;

  @NonNull
  public final AppCompatButton fragResetSendCode;

  @NonNull
  public final AppCompatButton fragResetSubmit;

  @NonNull
  public final CellTopbarBinding fragResetTopbar;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragResetUserId;

  /**
   * Four parameters share the CellLabelTextEditableOutlinedBinding type and two share
   * AppCompatButton. A swap in bind's argument list compiles but wires the wrong cell or button,
   * so the order must match the fields.
   */
  private FragmentResetPasswordBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CellLabelTextEditableOutlinedBinding fragResetCode,
      @NonNull LinearLayoutCompat fragResetContainerBottom,
      @NonNull LinearLayoutCompat fragResetContainerTop,
      @NonNull CellLabelTextEditableOutlinedBinding fragResetPassword,
      @NonNull CellLabelTextEditableOutlinedBinding fragResetPasswordConfirm,
      @NonNull AppCompatTextView fragResetPasswordConfirmHint,
      @NonNull AppCompatTextView fragResetPasswordHint,
      @NonNull AppCompatTextView fragResetPasswordTvDescription,
      @NonNull AppCompatTextView fragResetPasswordTvTitle,
      @NonNull AppCompatButton fragResetSendCode, @NonNull AppCompatButton fragResetSubmit,
      @NonNull CellTopbarBinding fragResetTopbar,
      @NonNull CellLabelTextEditableOutlinedBinding fragResetUserId) {
    this.rootView = rootView;
    this.fragResetCode = fragResetCode;
    this.fragResetContainerBottom = fragResetContainerBottom;
    this.fragResetContainerTop = fragResetContainerTop;
    this.fragResetPassword = fragResetPassword;
    this.fragResetPasswordConfirm = fragResetPasswordConfirm;
    this.fragResetPasswordConfirmHint = fragResetPasswordConfirmHint;
    this.fragResetPasswordHint = fragResetPasswordHint;
    this.fragResetPasswordTvDescription = fragResetPasswordTvDescription;
    this.fragResetPasswordTvTitle = fragResetPasswordTvTitle;
    this.fragResetSendCode = fragResetSendCode;
    this.fragResetSubmit = fragResetSubmit;
    this.fragResetTopbar = fragResetTopbar;
    this.fragResetUserId = fragResetUserId;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied until a container
    // attaches it and supplies params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that inflate returns the inflated root, not the parent; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; with null, addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetPasswordBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.frag_reset_code;
      // Kept as a plain View because it is only passed to the nested bind below, which receives
      // this subtree as its root.
      View fragResetCode = ViewBindings.findChildViewById(rootView, id);
      if (fragResetCode == null) {
        break missingId;
      }
      // id already holds frag_reset_code here, but an exception from the nested bind passes
      // straight out and skips the missing-id message.
      CellLabelTextEditableOutlinedBinding binding_fragResetCode = CellLabelTextEditableOutlinedBinding.bind(fragResetCode);

      id = R.id.frag_reset_container_bottom;
      // Both containers are cast to LinearLayoutCompat through the generic lookup; a view of
      // another class under either id throws ClassCastException.
      LinearLayoutCompat fragResetContainerBottom = ViewBindings.findChildViewById(rootView, id);
      if (fragResetContainerBottom == null) {
        break missingId;
      }

      id = R.id.frag_reset_container_top;
      LinearLayoutCompat fragResetContainerTop = ViewBindings.findChildViewById(rootView, id);
      if (fragResetContainerTop == null) {
        break missingId;
      }

      id = R.id.frag_reset_password;
      View fragResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (fragResetPassword == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragResetPassword = CellLabelTextEditableOutlinedBinding.bind(fragResetPassword);

      id = R.id.frag_reset_password_confirm;
      View fragResetPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fragResetPasswordConfirm == null) {
        break missingId;
      }
      // Each nested bind gets a different subtree, so the password, confirmation and code bindings
      // never share views even though they have the same class.
      CellLabelTextEditableOutlinedBinding binding_fragResetPasswordConfirm = CellLabelTextEditableOutlinedBinding.bind(fragResetPasswordConfirm);

      id = R.id.frag_reset_password_confirm_hint;
      AppCompatTextView fragResetPasswordConfirmHint = ViewBindings.findChildViewById(rootView, id);
      if (fragResetPasswordConfirmHint == null) {
        break missingId;
      }

      id = R.id.frag_reset_password_hint;
      AppCompatTextView fragResetPasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (fragResetPasswordHint == null) {
        break missingId;
      }

      id = R.id.frag_reset_password_tv_description;
      AppCompatTextView fragResetPasswordTvDescription = ViewBindings.findChildViewById(rootView, id);
      if (fragResetPasswordTvDescription == null) {
        break missingId;
      }

      id = R.id.frag_reset_password_tv_title;
      AppCompatTextView fragResetPasswordTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragResetPasswordTvTitle == null) {
        break missingId;
      }

      id = R.id.frag_reset_send_code;
      AppCompatButton fragResetSendCode = ViewBindings.findChildViewById(rootView, id);
      if (fragResetSendCode == null) {
        break missingId;
      }

      id = R.id.frag_reset_submit;
      // Send-code and submit are both AppCompatButton. Only the id chosen here decides which field
      // each ends up in.
      AppCompatButton fragResetSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fragResetSubmit == null) {
        break missingId;
      }

      id = R.id.frag_reset_topbar;
      View fragResetTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragResetTopbar == null) {
        break missingId;
      }
      // The top bar follows the same two-step pattern as the cells: a plain lookup, then a nested
      // bind on the found view.
      CellTopbarBinding binding_fragResetTopbar = CellTopbarBinding.bind(fragResetTopbar);

      id = R.id.frag_reset_user_id;
      View fragResetUserId = ViewBindings.findChildViewById(rootView, id);
      if (fragResetUserId == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragResetUserId = CellLabelTextEditableOutlinedBinding.bind(fragResetUserId);

      // The root cast requires a LinearLayoutCompat; it runs only after all thirteen lookups and
      // the five nested binds have succeeded.
      return new FragmentResetPasswordBinding((LinearLayoutCompat) rootView,
          binding_fragResetCode, fragResetContainerBottom, fragResetContainerTop,
          binding_fragResetPassword, binding_fragResetPasswordConfirm,
          fragResetPasswordConfirmHint, fragResetPasswordHint, fragResetPasswordTvDescription,
          fragResetPasswordTvTitle, fragResetSendCode, fragResetSubmit, binding_fragResetTopbar,
          binding_fragResetUserId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // com.lantetix.rf:id/frag_reset_send_code when that button is the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
