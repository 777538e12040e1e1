/*
 * Binds the inflated activity_request_credit_questions layout to typed references for its views so
 * callers can reach them without their own id lookups. Callers either inflate the layout through
 * one of the two inflate overloads, which both end in bind, or hand an already inflated root
 * straight to bind. bind looks up each required id under the root and only builds an instance once
 * every lookup has succeeded, so a constructed binding never holds a null view. If any view is
 * absent, no binding is returned and an exception naming the first missing id is thrown instead.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.core.R;

public final class ActivityRequestCreditQuestionsBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot; it is the same object as the public llc field
   * because bind passes the one root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView activityRcAttachmentDesc;

  @NonNull
  public final AppCompatTextView activityRcAttachmentLabel;

  /**
   * Holds the attachment list; this class only finds it and sets no adapter or layout manager on
   * it.
   */
  @NonNull
  public final RecyclerView activityRcAttachmentRecycler;

  /**
   * The Material input wrapper for the comments field; the text itself lives in its child edit
   * text, which this class does not expose.
   */
  @NonNull
  public final TextInputLayout activityRcComments;

  @NonNull
  public final AppCompatTextView activityRcCommentsLabel;

  @NonNull
  public final AppCompatTextView activityRcDesc;

  @NonNull
  public final AppCompatImageView activityRcIcon;

  @NonNull
  public final AppCompatTextView activityRcTitle;

  @NonNull
  public final AppCompatImageButton activityRcTopbarBtnLeft;

  @NonNull
  public final AppCompatTextView activityRcTopbarTextRight;

  @NonNull
  public final AppCompatTextView activityRcTopbarTitle;

  /**
   * The first two checkboxes are AppCompatCheckBox while checkbox3 and checkbox4 are plain
   * CheckBox, so code that relies on AppCompat-only methods can use it only on the first pair.
   */
  @NonNull
  public final AppCompatCheckBox checkbox1;

  @NonNull
  public final AppCompatCheckBox checkbox2;

  @NonNull
  public final CheckBox checkbox3;

  @NonNull
  public final CheckBox checkbox4;

  @NonNull
  public final TextInputEditText etHint;

  @NonNull
  public final LinearLayout llFaceOptions;

  @NonNull
  public final LinearLayoutCompat llTopbar;

  /**
   * Not looked up by id: bind casts the root view itself to RelativeLayout, so this references the
   * same view as rootView.
   */
  @NonNull
  public final RelativeLayout llc;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Of the radio buttons, the ones numbered 1 to 3 are AppCompatRadioButton and rbNo4 and rbYes4
   * are plain RadioButton; this class does not group them, so any exclusivity between yes and no
   * comes from the layout or from callers.
   */
  @NonNull
  public final AppCompatRadioButton rbNo1;

  @NonNull
  public final AppCompatRadioButton rbNo2;

  @NonNull
  public final AppCompatRadioButton rbNo3;

  @NonNull
  public final RadioButton rbNo4;

  @NonNull
  public final AppCompatRadioButton rbYes1;

  @NonNull
  public final AppCompatRadioButton rbYes2;

  @NonNull
  public final AppCompatRadioButton rbYes3;

  @NonNull
  public final RadioButton rbYes4;

  @NonNull
  public final AppCompatTextView tvQues1;

  @NonNull
  public final AppCompatTextView tvQues2;

  @NonNull
  public final AppCompatTextView tvQues3;

  @NonNull
  public final AppCompatTextView tvQues4;

  @NonNull
  public final TextView tvSubQuestion2;

  /**
   * Private so instances come only from bind, after every argument has been checked non-null; the
   * constructor itself only stores the references.
   */
  private ActivityRequestCreditQuestionsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView activityRcAttachmentDesc,
      @NonNull AppCompatTextView activityRcAttachmentLabel,
      @NonNull RecyclerView activityRcAttachmentRecycler, @NonNull TextInputLayout activityRcComments,
      @NonNull AppCompatTextView activityRcCommentsLabel, @NonNull AppCompatTextView activityRcDesc,
      @NonNull AppCompatImageView activityRcIcon, @NonNull AppCompatTextView activityRcTitle,
      @NonNull AppCompatImageButton activityRcTopbarBtnLeft,
      @NonNull AppCompatTextView activityRcTopbarTextRight,
      @NonNull AppCompatTextView activityRcTopbarTitle, @NonNull AppCompatCheckBox checkbox1,
      @NonNull AppCompatCheckBox checkbox2, @NonNull CheckBox checkbox3, @NonNull CheckBox checkbox4,
      @NonNull TextInputEditText etHint, @NonNull LinearLayout llFaceOptions,
      @NonNull LinearLayoutCompat llTopbar, @NonNull RelativeLayout llc,
      @NonNull ProgressBar progressBar, @NonNull AppCompatRadioButton rbNo1,
      @NonNull AppCompatRadioButton rbNo2, @NonNull AppCompatRadioButton rbNo3,
      @NonNull RadioButton rbNo4, @NonNull AppCompatRadioButton rbYes1,
      @NonNull AppCompatRadioButton rbYes2, @NonNull AppCompatRadioButton rbYes3,
      @NonNull RadioButton rbYes4, @NonNull AppCompatTextView tvQues1,
      @NonNull AppCompatTextView tvQues2, @NonNull AppCompatTextView tvQues3,
      @NonNull AppCompatTextView tvQues4, @NonNull TextView tvSubQuestion2) {
    this.rootView = rootView;
    this.activityRcAttachmentDesc = activityRcAttachmentDesc;
    this.activityRcAttachmentLabel = activityRcAttachmentLabel;
    this.activityRcAttachmentRecycler = activityRcAttachmentRecycler;
    this.activityRcComments = activityRcComments;
    this.activityRcCommentsLabel = activityRcCommentsLabel;
    this.activityRcDesc = activityRcDesc;
    this.activityRcIcon = activityRcIcon;
    this.activityRcTitle = activityRcTitle;
    this.activityRcTopbarBtnLeft = activityRcTopbarBtnLeft;
    this.activityRcTopbarTextRight = activityRcTopbarTextRight;
    this.activityRcTopbarTitle = activityRcTopbarTitle;
    this.checkbox1 = checkbox1;
    this.checkbox2 = checkbox2;
    this.checkbox3 = checkbox3;
    this.checkbox4 = checkbox4;
    this.etHint = etHint;
    this.llFaceOptions = llFaceOptions;
    this.llTopbar = llTopbar;
    this.llc = llc;
    this.progressBar = progressBar;
    this.rbNo1 = rbNo1;
    this.rbNo2 = rbNo2;
    this.rbNo3 = rbNo3;
    this.rbNo4 = rbNo4;
    this.rbYes1 = rbYes1;
    this.rbYes2 = rbYes2;
    this.rbYes3 = rbYes3;
    this.rbYes4 = rbYes4;
    this.tvQues1 = tvQues1;
    this.tvQues2 = tvQues2;
    this.tvQues3 = tvQues3;
    this.tvQues4 = tvQues4;
    this.tvSubQuestion2 = tvSubQuestion2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Satisfies ViewBinding by handing back the layout root, typically passed to setContentView by
    // the hosting screen.
    return rootView;
  }

  @NonNull
  public static ActivityRequestCreditQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters are not resolved against any
    // container until the caller attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestCreditQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters can be generated from it; attaching is always
    // false here, because LayoutInflater would otherwise return the parent rather than the
    // inflated root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_request_credit_questions, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly; a null parent with true fails with a NullPointerException at this call.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing view is reported only once the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityRequestCreditQuestionsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block, leaving its id for the error below.
    int id;
    // Lookups run in a fixed sequence, so when several ids are missing the error names whichever
    // comes first here; for example, if both checkbox_2 and tv_ques4 are absent, the message names
    // checkbox_2 and tv_ques4 is never reached.
    missingId: {
      id = R.id.activity_rc_attachment_desc;
      // findChildViewById searches the root's descendants and returns a generic type, so the
      // assignment casts implicitly; a view that exists under this id but has a different class
      // fails with ClassCastException rather than the missing-view error.
      AppCompatTextView activityRcAttachmentDesc = ViewBindings.findChildViewById(rootView, id);
      if (activityRcAttachmentDesc == null) {
        break missingId;
      }

      id = R.id.activity_rc_attachment_label;
      AppCompatTextView activityRcAttachmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (activityRcAttachmentLabel == null) {
        break missingId;
      }

      id = R.id.activity_rc_attachment_recycler;
      RecyclerView activityRcAttachmentRecycler = ViewBindings.findChildViewById(rootView, id);
      if (activityRcAttachmentRecycler == null) {
        break missingId;
      }

      id = R.id.activity_rc_comments;
      TextInputLayout activityRcComments = ViewBindings.findChildViewById(rootView, id);
      if (activityRcComments == null) {
        break missingId;
      }

      id = R.id.activity_rc_comments_label;
      AppCompatTextView activityRcCommentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (activityRcCommentsLabel == null) {
        break missingId;
      }

      id = R.id.activity_rc_desc;
      AppCompatTextView activityRcDesc = ViewBindings.findChildViewById(rootView, id);
      if (activityRcDesc == null) {
        break missingId;
      }

      id = R.id.activity_rc_icon;
      AppCompatImageView activityRcIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityRcIcon == null) {
        break missingId;
      }

      id = R.id.activity_rc_title;
      AppCompatTextView activityRcTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityRcTitle == null) {
        break missingId;
      }

      id = R.id.activity_rc_topbar_btn_left;
      AppCompatImageButton activityRcTopbarBtnLeft = ViewBindings.findChildViewById(rootView, id);
      if (activityRcTopbarBtnLeft == null) {
        break missingId;
      }

      id = R.id.activity_rc_topbar_text_right;
      AppCompatTextView activityRcTopbarTextRight = ViewBindings.findChildViewById(rootView, id);
      if (activityRcTopbarTextRight == null) {
        break missingId;
      }

      id = R.id.activity_rc_topbar_title;
      AppCompatTextView activityRcTopbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityRcTopbarTitle == null) {
        break missingId;
      }

      id = R.id.checkbox_1;
      AppCompatCheckBox checkbox1 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox1 == null) {
        break missingId;
      }

      id = R.id.checkbox_2;
      AppCompatCheckBox checkbox2 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox2 == null) {
        break missingId;
      }

      id = R.id.checkbox_3;
      CheckBox checkbox3 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox3 == null) {
        break missingId;
      }

      id = R.id.checkbox_4;
      CheckBox checkbox4 = ViewBindings.findChildViewById(rootView, id);
      if (checkbox4 == null) {
        break missingId;
      }

      id = R.id.etHint;
      TextInputEditText etHint = ViewBindings.findChildViewById(rootView, id);
      if (etHint == null) {
        break missingId;
      }

      id = R.id.ll_face_options;
      LinearLayout llFaceOptions = ViewBindings.findChildViewById(rootView, id);
      if (llFaceOptions == null) {
        break missingId;
      }

      id = R.id.llTopbar;
      LinearLayoutCompat llTopbar = ViewBindings.findChildViewById(rootView, id);
      if (llTopbar == null) {
        break missingId;
      }

      // The root is taken directly rather than found among its descendants, so this step cannot
      // break out of the block; if the root is not a RelativeLayout the cast throws
      // ClassCastException here, before the remaining lookups run.
      RelativeLayout llc = (RelativeLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rb_no_1;
      AppCompatRadioButton rbNo1 = ViewBindings.findChildViewById(rootView, id);
      if (rbNo1 == null) {
        break missingId;
      }

      id = R.id.rb_no_2;
      AppCompatRadioButton rbNo2 = ViewBindings.findChildViewById(rootView, id);
      if (rbNo2 == null) {
        break missingId;
      }

      id = R.id.rb_no_3;
      AppCompatRadioButton rbNo3 = ViewBindings.findChildViewById(rootView, id);
      if (rbNo3 == null) {
        break missingId;
      }

      id = R.id.rb_no_4;
      RadioButton rbNo4 = ViewBindings.findChildViewById(rootView, id);
      if (rbNo4 == null) {
        break missingId;
      }

      id = R.id.rb_yes_1;
      AppCompatRadioButton rbYes1 = ViewBindings.findChildViewById(rootView, id);
      if (rbYes1 == null) {
        break missingId;
      }

      id = R.id.rb_yes_2;
      AppCompatRadioButton rbYes2 = ViewBindings.findChildViewById(rootView, id);
      if (rbYes2 == null) {
        break missingId;
      }

      id = R.id.rb_yes_3;
      AppCompatRadioButton rbYes3 = ViewBindings.findChildViewById(rootView, id);
      if (rbYes3 == null) {
        break missingId;
      }

      id = R.id.rb_yes_4;
      RadioButton rbYes4 = ViewBindings.findChildViewById(rootView, id);
      if (rbYes4 == null) {
        break missingId;
      }

      id = R.id.tv_ques1;
      AppCompatTextView tvQues1 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues1 == null) {
        break missingId;
      }

      id = R.id.tv_ques2;
      AppCompatTextView tvQues2 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues2 == null) {
        break missingId;
      }

      id = R.id.tv_ques3;
      AppCompatTextView tvQues3 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues3 == null) {
        break missingId;
      }

      id = R.id.tv_ques4;
      AppCompatTextView tvQues4 = ViewBindings.findChildViewById(rootView, id);
      if (tvQues4 == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means every one of the thirty-odd lookups
      // found its view.
      id = R.id.tv_sub_question2;
      TextView tvSubQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSubQuestion2 == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so getRoot and llc return the identical
      // RelativeLayout.
      return new ActivityRequestCreditQuestionsBinding((RelativeLayout) rootView,
          activityRcAttachmentDesc, activityRcAttachmentLabel, activityRcAttachmentRecycler,
          activityRcComments, activityRcCommentsLabel, activityRcDesc, activityRcIcon,
          activityRcTitle, activityRcTopbarBtnLeft, activityRcTopbarTextRight, activityRcTopbarTitle,
          checkbox1, checkbox2, checkbox3, checkbox4, etHint, llFaceOptions, llTopbar, llc,
          progressBar, rbNo1, rbNo2, rbNo3, rbNo4, rbYes1, rbYes2, rbYes3, rbYes4, tvQues1,
          tvQues2, tvQues3, tvQues4, tvSubQuestion2);
    }
    // Only reached through a break, so id holds the resource id whose lookup returned null;
    // getResourceName turns it into the full package:type/entry name so the message is readable
    // instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Every required view is treated as mandatory: one absent id fails the whole bind, and the
    // caller receives no partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
