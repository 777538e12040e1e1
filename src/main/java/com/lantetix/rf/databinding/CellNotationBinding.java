/*
 * Gives typed access to two buttons, two text views and a round icon inside an inflated
 * cell_notation layout. Inflation always goes through bind, which resolves each child by ID in a
 * fixed order and constructs the binding only when every lookup succeeds. Unlike the other row
 * bindings, the root is held as a plain View, so bind needs no cast and accepts any root type the
 * layout uses.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellNotationBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton cellNotificationAction;

  @NonNull
  public final AppCompatTextView cellNotificationContent;

  @NonNull
  public final AppCompatButton cellNotificationDismiss;

  @NonNull
  public final CircleImageView cellNotificationIcon;

  @NonNull
  public final AppCompatTextView cellNotificationTitle;

  private CellNotationBinding(@NonNull View rootView,
      @NonNull AppCompatButton cellNotificationAction,
      @NonNull AppCompatTextView cellNotificationContent,
      @NonNull AppCompatButton cellNotificationDismiss,
      @NonNull CircleImageView cellNotificationIcon,
      @NonNull AppCompatTextView cellNotificationTitle) {
    this.rootView = rootView;
    this.cellNotificationAction = cellNotificationAction;
    this.cellNotificationContent = cellNotificationContent;
    this.cellNotificationDismiss = cellNotificationDismiss;
    this.cellNotificationIcon = cellNotificationIcon;
    this.cellNotificationTitle = cellNotificationTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellNotationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellNotationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the notification root rather than the
    // parent; with a parent, its layout params still apply.
    View root = inflater.inflate(R.layout.cell_notation, parent, false);
    // Attaching goes through addView, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellNotationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_notification_action;
      AppCompatButton cellNotificationAction = ViewBindings.findChildViewById(rootView, id);
      if (cellNotificationAction == null) {
        break missingId;
      }

      id = R.id.cell_notification_content;
      AppCompatTextView cellNotificationContent = ViewBindings.findChildViewById(rootView, id);
      if (cellNotificationContent == null) {
        break missingId;
      }

      id = R.id.cell_notification_dismiss;
      AppCompatButton cellNotificationDismiss = ViewBindings.findChildViewById(rootView, id);
      if (cellNotificationDismiss == null) {
        break missingId;
      }

      id = R.id.cell_notification_icon;
      CircleImageView cellNotificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellNotificationIcon == null) {
        break missingId;
      }

      id = R.id.cell_notification_title;
      AppCompatTextView cellNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellNotificationTitle == null) {
        break missingId;
      }

      // The root is passed through uncast, so this step cannot throw ClassCastException; the only
      // failure path is a missing child.
      return new CellNotationBinding(rootView, cellNotificationAction, cellNotificationContent,
          cellNotificationDismiss, cellNotificationIcon, cellNotificationTitle);
    }
    // id holds the ID that failed; if only the dismiss button is absent, the message names
    // cell_notification_dismiss after action and content were already found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
