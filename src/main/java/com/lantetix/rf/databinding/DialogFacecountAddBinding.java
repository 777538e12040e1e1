/*
 * Wraps the dialog_facecount_add layout so callers reach its seven child views through typed,
 * non-null fields instead of repeated lookups. Callers either pass an inflater to inflate, or pass
 * an already inflated root view to bind. Both routes end in bind, which looks up every child by
 * resource ID and builds the instance only once all of them exist. Otherwise bind throws a
 * NullPointerException naming the first missing ID. The binding stores no state beyond the view
 * references it captures at bind time.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds direct references to the root and to each child view, so repeated access costs nothing
 * after bind.
 */
public final class DialogFacecountAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dialogFacecountAddNote;

  @NonNull
  public final CircleImageView dialogFacecountAddProfilePicture;

  @NonNull
  public final LinearLayoutCompat dialogFacecountAddSimilarBlock;

  @NonNull
  public final AppCompatTextView dialogFacecountAddSimilarHint;

  @NonNull
  public final CircleImageView dialogFacecountAddSimilarProfilePicture;

  @NonNull
  public final AppCompatTextView dialogFacecountAddTitle;

  @NonNull
  public final AppCompatEditText dialogFacecountAddUsername;

  private DialogFacecountAddBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dialogFacecountAddNote,
      @NonNull CircleImageView dialogFacecountAddProfilePicture,
      @NonNull LinearLayoutCompat dialogFacecountAddSimilarBlock,
      @NonNull AppCompatTextView dialogFacecountAddSimilarHint,
      @NonNull CircleImageView dialogFacecountAddSimilarProfilePicture,
      @NonNull AppCompatTextView dialogFacecountAddTitle,
      @NonNull AppCompatEditText dialogFacecountAddUsername) {
    this.rootView = rootView;
    this.dialogFacecountAddNote = dialogFacecountAddNote;
    this.dialogFacecountAddProfilePicture = dialogFacecountAddProfilePicture;
    this.dialogFacecountAddSimilarBlock = dialogFacecountAddSimilarBlock;
    this.dialogFacecountAddSimilarHint = dialogFacecountAddSimilarHint;
    this.dialogFacecountAddSimilarProfilePicture = dialogFacecountAddSimilarProfilePicture;
    this.dialogFacecountAddTitle = dialogFacecountAddTitle;
    this.dialogFacecountAddUsername = dialogFacecountAddUsername;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFacecountAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the inflated tree gets no layout params from a container
    // and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFacecountAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only lets the inflater build matching layout params; attaching is
    // done by hand below, so attachToParent set to true needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.dialog_facecount_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFacecountAddBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Each ID is stored before its lookup, so after a break it names the view that was missing;
      // lookups run in this fixed order, so if both the note and the title are absent, the note's
      // ID is the one reported.
      id = R.id.dialog_facecount_add_note;
      AppCompatTextView dialogFacecountAddNote = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddNote == null) {
        break missingId;
      }

      id = R.id.dialog_facecount_add_profile_picture;
      CircleImageView dialogFacecountAddProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddProfilePicture == null) {
        break missingId;
      }

      id = R.id.dialog_facecount_add_similar_block;
      LinearLayoutCompat dialogFacecountAddSimilarBlock = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddSimilarBlock == null) {
        break missingId;
      }

      id = R.id.dialog_facecount_add_similar_hint;
      AppCompatTextView dialogFacecountAddSimilarHint = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddSimilarHint == null) {
        break missingId;
      }

      id = R.id.dialog_facecount_add_similar_profile_picture;
      CircleImageView dialogFacecountAddSimilarProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddSimilarProfilePicture == null) {
        break missingId;
      }

      id = R.id.dialog_facecount_add_title;
      AppCompatTextView dialogFacecountAddTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddTitle == null) {
        break missingId;
      }

      id = R.id.dialog_facecount_add_username;
      AppCompatEditText dialogFacecountAddUsername = ViewBindings.findChildViewById(rootView, id);
      if (dialogFacecountAddUsername == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayoutCompat; any other root
      // type throws ClassCastException here, even with every child present.
      return new DialogFacecountAddBinding((LinearLayoutCompat) rootView,
          dialogFacecountAddNote, dialogFacecountAddProfilePicture,
          dialogFacecountAddSimilarBlock, dialogFacecountAddSimilarHint,
          dialogFacecountAddSimilarProfilePicture, dialogFacecountAddTitle,
          dialogFacecountAddUsername);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its readable
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
