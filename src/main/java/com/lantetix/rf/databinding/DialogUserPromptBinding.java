/*
 * Binds the dialog_user_prompt layout, a LinearLayoutCompat root carrying a description text view,
 * a CircleImageView and a title text view. Both inflate overloads flow into bind, the only caller
 * of the private constructor, and bind is also public for roots obtained some other way. Lookup
 * order is desc, picture, title, which decides which ID appears in the exception when more than
 * one view is missing.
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

public final class DialogUserPromptBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dialogUserPromptDesc;

  @NonNull
  public final CircleImageView dialogUserPromptPicture;

  @NonNull
  public final AppCompatTextView dialogUserPromptTitle;

  private DialogUserPromptBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dialogUserPromptDesc,
      @NonNull CircleImageView dialogUserPromptPicture,
      @NonNull AppCompatTextView dialogUserPromptTitle) {
    this.rootView = rootView;
    this.dialogUserPromptDesc = dialogUserPromptDesc;
    this.dialogUserPromptPicture = dialogUserPromptPicture;
    this.dialogUserPromptTitle = dialogUserPromptTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload producing a detached root with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_user_prompt, parent, false);
    // attachToParent true with a null parent would fail here on addView, so callers passing true
    // must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserPromptBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If both picture and title are missing, the break happens at picture, so the message names
    // R.id.dialog_user_prompt_picture and title is never searched.
    missingId: {
      id = R.id.dialog_user_prompt_desc;
      AppCompatTextView dialogUserPromptDesc = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserPromptDesc == null) {
        break missingId;
      }

      id = R.id.dialog_user_prompt_picture;
      CircleImageView dialogUserPromptPicture = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserPromptPicture == null) {
        break missingId;
      }

      id = R.id.dialog_user_prompt_title;
      AppCompatTextView dialogUserPromptTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogUserPromptTitle == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a wrong root type surfaces as
      // ClassCastException only when no ID is missing.
      return new DialogUserPromptBinding((LinearLayoutCompat) rootView, dialogUserPromptDesc,
          dialogUserPromptPicture, dialogUserPromptTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
