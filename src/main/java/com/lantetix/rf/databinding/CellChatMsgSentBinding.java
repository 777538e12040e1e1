/*
 * Binds the cell_chat_msg_sent layout: a LinearLayoutCompat root with a FrameLayout content slot,
 * a circular sender image, and text views for sender name and timestamp. inflate builds the tree
 * and defers to bind. bind resolves the four children in order and constructs the binding only
 * when all are present; otherwise it throws, naming the first absent ID. Holders keep the instance
 * and read the public final fields, which never change after construction.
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

public final class CellChatMsgSentBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final FrameLayout cellChatMsgSentContent;

  @NonNull
  public final CircleImageView cellChatMsgSentSenderImg;

  @NonNull
  public final AppCompatTextView cellChatMsgSentSenderName;

  @NonNull
  public final AppCompatTextView cellChatMsgSentTimestamp;

  private CellChatMsgSentBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout cellChatMsgSentContent,
      @NonNull CircleImageView cellChatMsgSentSenderImg,
      @NonNull AppCompatTextView cellChatMsgSentSenderName,
      @NonNull AppCompatTextView cellChatMsgSentTimestamp) {
    this.rootView = rootView;
    this.cellChatMsgSentContent = cellChatMsgSentContent;
    this.cellChatMsgSentSenderImg = cellChatMsgSentSenderImg;
    this.cellChatMsgSentSenderName = cellChatMsgSentSenderName;
    this.cellChatMsgSentTimestamp = cellChatMsgSentTimestamp;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellChatMsgSentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellChatMsgSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_chat_msg_sent, parent, false);
    if (attachToParent) {
      // The root is added only after inflation, so the returned root is always the layout's own
      // view, whichever way attachToParent is set.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellChatMsgSentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_chat_msg_sent_content;
      FrameLayout cellChatMsgSentContent = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgSentContent == null) {
        break missingId;
      }

      id = R.id.cell_chat_msg_sent_sender_img;
      CircleImageView cellChatMsgSentSenderImg = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgSentSenderImg == null) {
        break missingId;
      }

      id = R.id.cell_chat_msg_sent_sender_name;
      AppCompatTextView cellChatMsgSentSenderName = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgSentSenderName == null) {
        break missingId;
      }

      id = R.id.cell_chat_msg_sent_timestamp;
      AppCompatTextView cellChatMsgSentTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (cellChatMsgSentTimestamp == null) {
        break missingId;
      }

      // The cast requires the root of the bound tree to be a LinearLayoutCompat; a different root
      // type fails here with ClassCastException instead of the missing-view exception.
      return new CellChatMsgSentBinding((LinearLayoutCompat) rootView, cellChatMsgSentContent,
          cellChatMsgSentSenderImg, cellChatMsgSentSenderName, cellChatMsgSentTimestamp);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
