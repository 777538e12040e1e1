/*
 * Binds fragment_change_password, whose three input fields and top bar are included layouts. bind
 * finds each required child under the root in a fixed order. For the four includes it checks only
 * the included root here and then builds a nested binding from it, so those public fields expose
 * CellLabelTextEditableOutlinedBinding and CellTopbarBinding objects rather than views. The other
 * four children are plain widgets stored as found. Any absent child stops bind with a
 * NullPointerException naming its resource ID, and no binding is built.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragChangePwdConfirm;

  @NonNull
  public final AppCompatTextView fragChangePwdConfirmHint;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragChangePwdCurrent;

  @NonNull
  public final AppCompatTextView fragChangePwdNewHint;

  @NonNull
  public final CellLabelTextEditableOutlinedBinding fragChangePwdNewpwd;

  @NonNull
  public final ScrollView fragChangePwdScroll;

  @NonNull
  public final AppCompatButton fragChangePwdSubmit;

  @NonNull
  public final CellTopbarBinding fragChangePwdTopbar;

  /**
   * Takes three arguments of the same binding type in confirm, current, newpwd order; swapping two
   * at the call in bind would still compile but attach fields to the wrong include.
   */
  private FragmentChangePasswordBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CellLabelTextEditableOutlinedBinding fragChangePwdConfirm,
      @NonNull AppCompatTextView fragChangePwdConfirmHint,
      @NonNull CellLabelTextEditableOutlinedBinding fragChangePwdCurrent,
      @NonNull AppCompatTextView fragChangePwdNewHint,
      @NonNull CellLabelTextEditableOutlinedBinding fragChangePwdNewpwd,
      @NonNull ScrollView fragChangePwdScroll, @NonNull AppCompatButton fragChangePwdSubmit,
      @NonNull CellTopbarBinding fragChangePwdTopbar) {
    this.rootView = rootView;
    this.fragChangePwdConfirm = fragChangePwdConfirm;
    this.fragChangePwdConfirmHint = fragChangePwdConfirmHint;
    this.fragChangePwdCurrent = fragChangePwdCurrent;
    this.fragChangePwdNewHint = fragChangePwdNewHint;
    this.fragChangePwdNewpwd = fragChangePwdNewpwd;
    this.fragChangePwdScroll = fragChangePwdScroll;
    this.fragChangePwdSubmit = fragChangePwdSubmit;
    this.fragChangePwdTopbar = fragChangePwdTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent passed only for layout parameters; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, which names its ID.
    int id;
    // Lookups run in this order and decide which ID is reported when several are absent; e.g. with
    // both frag_change_pwd_current and frag_change_pwd_submit missing, only the current ID reaches
    // the message.
    missingId: {
      id = R.id.frag_change_pwd_confirm;
      View fragChangePwdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdConfirm == null) {
        break missingId;
      }
      // Built only after the null check, so the nested bind always gets a view; missing widgets
      // inside the include are left to that class, not to the message below.
      CellLabelTextEditableOutlinedBinding binding_fragChangePwdConfirm = CellLabelTextEditableOutlinedBinding.bind(fragChangePwdConfirm);

      id = R.id.frag_change_pwd_confirm_hint;
      AppCompatTextView fragChangePwdConfirmHint = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdConfirmHint == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_current;
      View fragChangePwdCurrent = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdCurrent == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragChangePwdCurrent = CellLabelTextEditableOutlinedBinding.bind(fragChangePwdCurrent);

      id = R.id.frag_change_pwd_new_hint;
      AppCompatTextView fragChangePwdNewHint = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdNewHint == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_newpwd;
      View fragChangePwdNewpwd = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdNewpwd == null) {
        break missingId;
      }
      CellLabelTextEditableOutlinedBinding binding_fragChangePwdNewpwd = CellLabelTextEditableOutlinedBinding.bind(fragChangePwdNewpwd);

      id = R.id.frag_change_pwd_scroll;
      ScrollView fragChangePwdScroll = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdScroll == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_submit;
      AppCompatButton fragChangePwdSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdSubmit == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_topbar;
      View fragChangePwdTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragChangePwdTopbar = CellTopbarBinding.bind(fragChangePwdTopbar);

      // Reached only when all eight lookups passed; the root cast fails with ClassCastException if
      // the layout's top element is not a LinearLayoutCompat.
      return new FragmentChangePasswordBinding((LinearLayoutCompat) rootView,
          binding_fragChangePwdConfirm, fragChangePwdConfirmHint, binding_fragChangePwdCurrent,
          fragChangePwdNewHint, binding_fragChangePwdNewpwd, fragChangePwdScroll,
          fragChangePwdSubmit, binding_fragChangePwdTopbar);
    }
    // Resolves the int ID held when the block was left into its package:type/entry name, e.g. one
    // ending in id/frag_change_pwd_scroll when the scroll view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
