/*
 * Wraps the dialog_flag layout, which exposes a description text, two circular profile pictures, a
 * container block and a hint. The caller inflates through inflate or hands an existing root to
 * bind. bind resolves all five children in a fixed order and returns a binding only when every one
 * exists. Otherwise it throws a NullPointerException naming the first absent ID.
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

public final class DialogFlagBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dialogOnJoinDesc;

  @NonNull
  public final CircleImageView dialogOnJoinProfilePicture;

  @NonNull
  public final LinearLayoutCompat dialogOnJoinSimilarBlock;

  @NonNull
  public final AppCompatTextView dialogOnJoinSimilarHint;

  @NonNull
  public final CircleImageView dialogOnJoinSimilarProfilePicture;

  /**
   * Private, so instances come only from bind after all five lookups succeeded, which keeps every
   * public field non-null.
   */
  private DialogFlagBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dialogOnJoinDesc,
      @NonNull CircleImageView dialogOnJoinProfilePicture,
      @NonNull LinearLayoutCompat dialogOnJoinSimilarBlock,
      @NonNull AppCompatTextView dialogOnJoinSimilarHint,
      @NonNull CircleImageView dialogOnJoinSimilarProfilePicture) {
    this.rootView = rootView;
    this.dialogOnJoinDesc = dialogOnJoinDesc;
    this.dialogOnJoinProfilePicture = dialogOnJoinProfilePicture;
    this.dialogOnJoinSimilarBlock = dialogOnJoinSimilarBlock;
    this.dialogOnJoinSimilarHint = dialogOnJoinSimilarHint;
    this.dialogOnJoinSimilarProfilePicture = dialogOnJoinSimilarProfilePicture;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFlagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFlagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, with attachment deferred to the explicit
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_flag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFlagBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // The ID is set before each lookup so a break leaves it pointing at the missing view; with
      // two views missing, the earlier one in this sequence is the one reported.
      id = R.id.dialog_on_join_desc;
      AppCompatTextView dialogOnJoinDesc = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnJoinDesc == null) {
        break missingId;
      }

      id = R.id.dialog_on_join_profile_picture;
      CircleImageView dialogOnJoinProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnJoinProfilePicture == null) {
        break missingId;
      }

      id = R.id.dialog_on_join_similar_block;
      // The similar block is itself a LinearLayoutCompat child of the root; it is looked up like
      // any other child, and the hint and picture after it are still searched from the root.
      LinearLayoutCompat dialogOnJoinSimilarBlock = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnJoinSimilarBlock == null) {
        break missingId;
      }

      id = R.id.dialog_on_join_similar_hint;
      AppCompatTextView dialogOnJoinSimilarHint = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnJoinSimilarHint == null) {
        break missingId;
      }

      id = R.id.dialog_on_join_similar_profile_picture;
      CircleImageView dialogOnJoinSimilarProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnJoinSimilarProfilePicture == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; the two CircleImageView arguments
      // share a type, so swapping them would still compile and silently exchange the pictures.
      return new DialogFlagBinding((LinearLayoutCompat) rootView, dialogOnJoinDesc,
          dialogOnJoinProfilePicture, dialogOnJoinSimilarBlock, dialogOnJoinSimilarHint,
          dialogOnJoinSimilarProfilePicture);
    }
    // Runs only after a break, turning the stored numeric ID into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
