/*
 * Wraps the dialog_request_credit_form layout: label and heading texts, a scroll container, a text
 * input with its layout wrapper, and an included top bar. inflate creates the tree and passes it
 * to bind. bind resolves each child in a fixed order and returns a binding only if all of them
 * exist, otherwise throwing a NullPointerException naming the first absent ID. The top bar is
 * exposed as a nested CellTopbarRequestBinding instead of a raw view, so its own children are
 * reached through that object.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

public final class DialogRequestCreditFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellLabelTextEditableLabel;

  @NonNull
  public final TextInputLayout cellLabelTextEditableValue;

  @NonNull
  public final AppCompatTextView dialogRequestCreditContent;

  @NonNull
  public final AppCompatTextView dialogRequestCreditHeading;

  @NonNull
  public final ScrollView fragChangePwdScroll;

  /**
   * Holds a binding for the included top bar instead of the bar's view; its root view is reached
   * through that binding.
   */
  @NonNull
  public final CellTopbarRequestBinding fragChangePwdTopbar;

  @NonNull
  public final TextInputEditText requestComments;

  /**
   * Private, so only bind creates instances, after every lookup succeeded and the top bar was
   * wrapped in its own binding.
   */
  private DialogRequestCreditFormBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellLabelTextEditableLabel,
      @NonNull TextInputLayout cellLabelTextEditableValue,
      @NonNull AppCompatTextView dialogRequestCreditContent,
      @NonNull AppCompatTextView dialogRequestCreditHeading, @NonNull ScrollView fragChangePwdScroll,
      @NonNull CellTopbarRequestBinding fragChangePwdTopbar,
      @NonNull TextInputEditText requestComments) {
    this.rootView = rootView;
    this.cellLabelTextEditableLabel = cellLabelTextEditableLabel;
    this.cellLabelTextEditableValue = cellLabelTextEditableValue;
    this.dialogRequestCreditContent = dialogRequestCreditContent;
    this.dialogRequestCreditHeading = dialogRequestCreditHeading;
    this.fragChangePwdScroll = fragChangePwdScroll;
    this.fragChangePwdTopbar = fragChangePwdTopbar;
    this.requestComments = requestComments;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestCreditFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestCreditFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater build layout params; attachment is done by the explicit
    // addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_request_credit_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestCreditFormBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // The ID is set before each lookup so that after a break it names the missing view; the
      // earliest absent view in this sequence is the one reported.
      id = R.id.cell_label_text_editable_label;
      AppCompatTextView cellLabelTextEditableLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextEditableLabel == null) {
        break missingId;
      }

      id = R.id.cell_label_text_editable_value;
      TextInputLayout cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextEditableValue == null) {
        break missingId;
      }

      id = R.id.dialog_request_credit_content;
      AppCompatTextView dialogRequestCreditContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogRequestCreditContent == null) {
        break missingId;
      }

      id = R.id.dialog_request_credit_heading;
      AppCompatTextView dialogRequestCreditHeading = ViewBindings.findChildViewById(rootView, id);
      if (dialogRequestCreditHeading == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_scroll;
      ScrollView fragChangePwdScroll = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdScroll == null) {
        break missingId;
      }

      id = R.id.frag_change_pwd_topbar;
      // Fetched as a plain View because it is the root of an included layout; its concrete type is
      // left to the nested binding.
      View fragChangePwdTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragChangePwdTopbar == null) {
        break missingId;
      }
      // Delegates to the nested binding's bind on the included root; this happens before
      // request_comments is checked, so anything that call throws surfaces before a missing
      // comments field could be reported.
      CellTopbarRequestBinding binding_fragChangePwdTopbar = CellTopbarRequestBinding.bind(fragChangePwdTopbar);

      id = R.id.request_comments;
      // The editable text field is looked up from the root as well, independently of the
      // TextInputLayout found above.
      TextInputEditText requestComments = ViewBindings.findChildViewById(rootView, id);
      if (requestComments == null) {
        break missingId;
      }

      // The nested binding, not the raw top bar view, goes into the constructor, matching the
      // field's CellTopbarRequestBinding type; the root cast requires a LinearLayoutCompat.
      return new DialogRequestCreditFormBinding((LinearLayoutCompat) rootView,
          cellLabelTextEditableLabel, cellLabelTextEditableValue, dialogRequestCreditContent,
          dialogRequestCreditHeading, fragChangePwdScroll, binding_fragChangePwdTopbar,
          requestComments);
    }
    // Runs only after a break and converts the stored ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
