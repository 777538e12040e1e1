/*
 * Holds typed references to the views of the dialog_request_credit_form layout, whose root is a
 * LinearLayout. Both inflate methods end in bind. bind finds each required child by ID in a fixed
 * order, wraps the top bar view in its own CellTopbarRequestBinding, and only then calls the
 * private constructor. The object it builds is immutable, and getRoot returns the same root every
 * time.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.core.R;

public final class DialogRequestCreditFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cellLabelTextEditableLabel;

  @NonNull
  public final TextInputLayout cellLabelTextEditableValue;

  @NonNull
  public final TextView dialogRequestCreditContent;

  @NonNull
  public final TextView dialogRequestCreditHeading;

  @NonNull
  public final ScrollView fragChangePwdScroll;

  /**
   * Holds the binding built from the view found under frag_change_pwd_topbar, not that view
   * itself.
   */
  @NonNull
  public final CellTopbarRequestBinding fragChangePwdTopbar;

  private DialogRequestCreditFormBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cellLabelTextEditableLabel,
      @NonNull TextInputLayout cellLabelTextEditableValue,
      @NonNull TextView dialogRequestCreditContent, @NonNull TextView dialogRequestCreditHeading,
      @NonNull ScrollView fragChangePwdScroll,
      @NonNull CellTopbarRequestBinding fragChangePwdTopbar) {
    this.rootView = rootView;
    this.cellLabelTextEditableLabel = cellLabelTextEditableLabel;
    this.cellLabelTextEditableValue = cellLabelTextEditableValue;
    this.dialogRequestCreditContent = dialogRequestCreditContent;
    this.dialogRequestCreditHeading = dialogRequestCreditHeading;
    this.fragChangePwdScroll = fragChangePwdScroll;
    this.fragChangePwdTopbar = fragChangePwdTopbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestCreditFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestCreditFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the inflated LinearLayout rather than the
    // parent; attaching, when asked, is done just below.
    View root = inflater.inflate(R.layout.dialog_request_credit_form, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestCreditFormBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each failed lookup breaks out with id still holding the ID being searched. Example: if the
    // label and value are found but dialog_request_credit_content is not, id equals that ID at the
    // break, and the heading, scroll and top bar are never searched.
    missingId: {
      id = R.id.cell_label_text_editable_label;
      TextView cellLabelTextEditableLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextEditableLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_text_editable_value;
      TextInputLayout cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextEditableValue == null) {
        break missingId;
      }

      id = R.id.dialog_request_credit_content;
      TextView dialogRequestCreditContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogRequestCreditContent == null) {
        break missingId;
      }

      id = R.id.dialog_request_credit_heading;
      TextView dialogRequestCreditHeading = ViewBindings.findChildViewById(rootView, id);
      if (dialogRequestCreditHeading == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_scroll;
      ScrollView fragChangePwdScroll = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdScroll == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_topbar;
      View fragChangePwdTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdTopbar == null) {
        break missingId;
      }
      // Lookups inside the top bar are left to CellTopbarRequestBinding.bind.
      CellTopbarRequestBinding binding_fragChangePwdTopbar = CellTopbarRequestBinding.bind(fragChangePwdTopbar);

      // A root that is not a LinearLayout fails this cast with ClassCastException, after every
      // child has already been found.
      return new DialogRequestCreditFormBinding((LinearLayout) rootView, cellLabelTextEditableLabel,
          cellLabelTextEditableValue, dialogRequestCreditContent, dialogRequestCreditHeading,
          fragChangePwdScroll, binding_fragChangePwdTopbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
