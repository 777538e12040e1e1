/*
 * Binds the cell_request_credit_attachment layout, whose root is a FrameLayout, to its two
 * required views, an image button and an image view. The inflate overloads build the tree and pass
 * its root to bind. bind finds both ids beneath the root in order and throws a
 * NullPointerException naming the first one missing.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class CellRequestCreditAttachmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton cellRcAttachmentAction;

  @NonNull
  public final AppCompatImageView cellRcAttachmentContent;

  private CellRequestCreditAttachmentBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton cellRcAttachmentAction,
      @NonNull AppCompatImageView cellRcAttachmentContent) {
    this.rootView = rootView;
    this.cellRcAttachmentAction = cellRcAttachmentAction;
    this.cellRcAttachmentContent = cellRcAttachmentContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellRequestCreditAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellRequestCreditAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only LayoutParams here; attachment is left to the addView below, which
    // runs only when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_request_credit_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellRequestCreditAttachmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id to report.
    int id;
    // The action button is checked first, so if both views are absent the error names
    // cell_rc_attachment_action.
    missingId: {
      id = R.id.cell_rc_attachment_action;
      AppCompatImageButton cellRcAttachmentAction = ViewBindings.findChildViewById(rootView, id);
      if (cellRcAttachmentAction == null) {
        break missingId;
      }

      id = R.id.cell_rc_attachment_content;
      AppCompatImageView cellRcAttachmentContent = ViewBindings.findChildViewById(rootView, id);
      if (cellRcAttachmentContent == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout; a matching set of ids under another root
      // type still fails here.
      return new CellRequestCreditAttachmentBinding((FrameLayout) rootView,
          cellRcAttachmentAction, cellRcAttachmentContent);
    }
    // id holds the failing lookup because the break leaves it at the last value assigned before
    // the check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
