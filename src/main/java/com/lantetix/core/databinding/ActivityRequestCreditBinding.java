/*
 * Binds the activity_request_credit layout, rooted at a LinearLayoutCompat, to ten required child
 * views exposed as final typed fields. inflate inflates the layout and passes its root to bind,
 * which may also be called on a root inflated elsewhere. bind looks up each ID in a fixed order,
 * stops at the first one not found and throws a NullPointerException carrying that ID's resource
 * name. Only when all ten are found does it cast the root and call the private constructor, so
 * every field of a returned binding is non-null.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.core.R;

public final class ActivityRequestCreditBinding implements ViewBinding {
  /**
   * Held as LinearLayoutCompat so getRoot can return the narrower type; the cast in bind
   * guarantees it.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView activityRcAttachmentDesc;

  @NonNull
  public final AppCompatTextView activityRcAttachmentLabel;

  /**
   * Only the view itself is bound: bind sets neither an adapter nor a layout manager on it, so
   * callers configure those.
   */
  @NonNull
  public final RecyclerView activityRcAttachmentRecycler;

  /**
   * This is the input container; the edit field inside it is not bound here, so callers reach it
   * through the container's getEditText.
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
  public final AppCompatImageButton activityRcTopbarBtnLeft;

  @NonNull
  public final AppCompatTextView activityRcTopbarTextRight;

  @NonNull
  public final AppCompatTextView activityRcTopbarTitle;

  private ActivityRequestCreditBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView activityRcAttachmentDesc,
      @NonNull AppCompatTextView activityRcAttachmentLabel,
      @NonNull RecyclerView activityRcAttachmentRecycler,
      @NonNull TextInputLayout activityRcComments,
      @NonNull AppCompatTextView activityRcCommentsLabel, @NonNull AppCompatTextView activityRcDesc,
      @NonNull AppCompatImageView activityRcIcon,
      @NonNull AppCompatImageButton activityRcTopbarBtnLeft,
      @NonNull AppCompatTextView activityRcTopbarTextRight,
      @NonNull AppCompatTextView activityRcTopbarTitle) {
    this.rootView = rootView;
    this.activityRcAttachmentDesc = activityRcAttachmentDesc;
    this.activityRcAttachmentLabel = activityRcAttachmentLabel;
    this.activityRcAttachmentRecycler = activityRcAttachmentRecycler;
    this.activityRcComments = activityRcComments;
    this.activityRcCommentsLabel = activityRcCommentsLabel;
    this.activityRcDesc = activityRcDesc;
    this.activityRcIcon = activityRcIcon;
    this.activityRcTopbarBtnLeft = activityRcTopbarBtnLeft;
    this.activityRcTopbarTextRight = activityRcTopbarTextRight;
    this.activityRcTopbarTitle = activityRcTopbarTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRequestCreditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root receives no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestCreditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's root instead of parent, so bind gets the
    // view it expects. Attachment is done explicitly below, which requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_request_credit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRequestCreditBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup and left unchanged on a miss, so after a break it names the
    // view that was not found. For example, if activity_rc_icon is absent, the six earlier checks
    // have passed, id holds R.id.activity_rc_icon, and the topbar views after it are never
    // searched.
    missingId: {
      id = R.id.activity_rc_attachment_desc;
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

      // The cast is deferred until all ten lookups succeed, so a root of the wrong type surfaces
      // as ClassCastException here, distinct from the missing-view exception.
      return new ActivityRequestCreditBinding((LinearLayoutCompat) rootView,
          activityRcAttachmentDesc, activityRcAttachmentLabel, activityRcAttachmentRecycler,
          activityRcComments, activityRcCommentsLabel, activityRcDesc, activityRcIcon,
          activityRcTopbarBtnLeft, activityRcTopbarTextRight, activityRcTopbarTitle);
    }
    // getResourceName converts the ID left in id into its full resource name, so the exception
    // message identifies the missing view in a readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
