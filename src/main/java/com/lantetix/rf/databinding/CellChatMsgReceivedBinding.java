/*
 * Binds the cell_chat_msg_received layout: a LinearLayoutCompat root with a FrameLayout content
 * slot, a circular sender image, and two text views for sender name and timestamp. Callers get an
 * instance from either inflate overload, which always ends in bind, or by calling bind on an
 * existing tree. bind resolves the four children in a fixed order and only then constructs the
 * binding, so no instance exists with a missing view. getRoot hands back the root typed as
 * LinearLayoutCompat.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellChatMsgReceivedBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FrameLayout cellChatMsgReceivedContent;

  @NonNull
  public final CircleImageView cellChatMsgReceivedSenderImg;

  @NonNull
  public final AppCompatTextView cellChatMsgReceivedSenderName;

  @NonNull
  public final AppCompatTextView cellChatMsgReceivedTimestamp;

  private CellChatMsgReceivedBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout cellChatMsgReceivedContent,
      @NonNull CircleImageView cellChatMsgReceivedSenderImg,
      @NonNull AppCompatTextView cellChatMsgReceivedSenderName,
      @NonNull AppCompatTextView cellChatMsgReceivedTimestamp) {
    this.rootView = rootView;
    this.cellChatMsgReceivedContent = cellChatMsgReceivedContent;
    this.cellChatMsgReceivedSenderImg = cellChatMsgReceivedSenderImg;
    this.cellChatMsgReceivedSenderName = cellChatMsgReceivedSenderName;
    this.cellChatMsgReceivedTimestamp = cellChatMsgReceivedTimestamp;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellChatMsgReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // root's layout attributes are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellChatMsgReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_chat_msg_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellChatMsgReceivedBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming exactly the view that was
    // not found. For example, if the content slot and sender image are found but the sender name
    // is absent, the third check breaks with id set to cell_chat_msg_received_sender_name, and the
    // timestamp is never looked up.
    missingId: {
      id = R.id.cell_chat_msg_received_content;
      FrameLayout cellChatMsgReceivedContent = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgReceivedContent == null) {
        break missingId;
      }

      id = R.id.cell_chat_msg_received_sender_img;
      CircleImageView cellChatMsgReceivedSenderImg = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgReceivedSenderImg == null) {
        break missingId;
      }

      id = R.id.cell_chat_msg_received_sender_name;
      AppCompatTextView cellChatMsgReceivedSenderName = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgReceivedSenderName == null) {
        break missingId;
      }

      id = R.id.cell_chat_msg_received_timestamp;
      AppCompatTextView cellChatMsgReceivedTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgReceivedTimestamp == null) {
        break missingId;
      }

      return new CellChatMsgReceivedBinding((LinearLayoutCompat) rootView,
          cellChatMsgReceivedContent, cellChatMsgReceivedSenderImg, cellChatMsgReceivedSenderName,
          cellChatMsgReceivedTimestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
