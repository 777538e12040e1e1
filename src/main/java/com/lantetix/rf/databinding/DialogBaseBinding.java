/*
 * Wraps a dialog layout whose LinearLayoutCompat root holds three buttons, a spacing view and a
 * frame container, and gives callers a typed reference to each one. Callers start with either
 * inflate overload, which inflates the layout and passes its root to bind. bind looks up every
 * child by id and stops at the first one it cannot find. Only after all the lookups succeed does
 * it call the private constructor, so a built instance never holds a null field.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class DialogBaseBinding implements ViewBinding {
  /**
   * getRoot returns this view: the same view passed to bind, cast to its layout type.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton dialogBaseBtnNegative;

  @NonNull
  public final AppCompatButton dialogBaseBtnNeutral;

  @NonNull
  public final AppCompatButton dialogBaseBtnPositive;

  @NonNull
  public final View dialogBaseBtnSpacing;

  @NonNull
  public final FrameLayout dialogBaseContainer;

  private DialogBaseBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton dialogBaseBtnNegative,
      @NonNull AppCompatButton dialogBaseBtnNeutral,
      @NonNull AppCompatButton dialogBaseBtnPositive, @NonNull View dialogBaseBtnSpacing,
      @NonNull FrameLayout dialogBaseContainer) {
    this.rootView = rootView;
    this.dialogBaseBtnNegative = dialogBaseBtnNegative;
    this.dialogBaseBtnNeutral = dialogBaseBtnNeutral;
    this.dialogBaseBtnPositive = dialogBaseBtnPositive;
    this.dialogBaseBtnSpacing = dialogBaseBtnSpacing;
    this.dialogBaseContainer = dialogBaseContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is returned
    // without being attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attaching is
    // left to the next step. When attachToParent is true, parent must be non-null, or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // The lookups run in a fixed order, so when several views are missing, the message names the
    // first in that order, starting with the negative button.
    missingId: {
      id = R.id.dialog_base_btn_negative;
      AppCompatButton dialogBaseBtnNegative = ViewBindings.findChildViewById(rootView, id);
      if (dialogBaseBtnNegative == null) {
        break missingId;
      }

      id = R.id.dialog_base_btn_neutral;
      AppCompatButton dialogBaseBtnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (dialogBaseBtnNeutral == null) {
        break missingId;
      }

      id = R.id.dialog_base_btn_positive;
      AppCompatButton dialogBaseBtnPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogBaseBtnPositive == null) {
        break missingId;
      }

      id = R.id.dialog_base_btn_spacing;
      View dialogBaseBtnSpacing = ViewBindings.findChildViewById(rootView, id);
      if (dialogBaseBtnSpacing == null) {
        break missingId;
      }

      id = R.id.dialog_base_container;
      FrameLayout dialogBaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogBaseContainer == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayoutCompat. A view of another type passed to
      // bind throws ClassCastException here, even after all lookups have succeeded.
      return new DialogBaseBinding((LinearLayoutCompat) rootView, dialogBaseBtnNegative,
          dialogBaseBtnNeutral, dialogBaseBtnPositive, dialogBaseBtnSpacing, dialogBaseContainer);
    }
    // getResourceName gives the full name, for example
    // "com.lantetix.rf:id/dialog_base_btn_negative".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
