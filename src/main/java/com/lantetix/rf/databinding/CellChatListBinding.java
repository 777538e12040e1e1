/*
 * Wraps the views of the cell_chat_list layout, a LinearLayoutCompat root holding two text views
 * and a circular image, so callers reach them through typed fields instead of repeated lookups.
 * Both inflate overloads build the view tree and hand it to bind, which finds each child and is
 * the only place an instance is created. bind can also be called on a tree inflated elsewhere. A
 * missing child stops binding with an exception naming its resource.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellChatListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellChatListLast;

  @NonNull
  public final AppCompatTextView cellChatListName;

  @NonNull
  public final CircleImageView cellChatListProfilePicture;

  /**
   * Private, so every instance comes from bind after all three children were found; the fields are
   * never null afterwards.
   */
  private CellChatListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellChatListLast, @NonNull AppCompatTextView cellChatListName,
      @NonNull CircleImageView cellChatListProfilePicture) {
    this.rootView = rootView;
    this.cellChatListLast = cellChatListLast;
    this.cellChatListName = cellChatListName;
    this.cellChatListProfilePicture = cellChatListProfilePicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellChatListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout parameters, but it returns
    // the layout's own root rather than parent, which bind needs; attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.cell_chat_list, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellChatListBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_chat_list_last;
      AppCompatTextView cellChatListLast = ViewBindings.findChildViewById(rootView, id);
      if (cellChatListLast == null) {
        break missingId;
      }

      id = R.id.cell_chat_list_name;
      AppCompatTextView cellChatListName = ViewBindings.findChildViewById(rootView, id);
      if (cellChatListName == null) {
        break missingId;
      }

      id = R.id.cell_chat_list_profile_picture;
      CircleImageView cellChatListProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (cellChatListProfilePicture == null) {
        break missingId;
      }

      return new CellChatListBinding((LinearLayoutCompat) rootView, cellChatListLast,
          cellChatListName, cellChatListProfilePicture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
