/*
 * Binds a second RelativeLayout-rooted dialog layout. It uses the same child id constants as
 * DialogCustomBinding, such as btn_negative and tv_title, but has no timer view. inflate creates
 * the tree and hands its root to bind, which resolves nine ids in order and either builds the
 * binding or throws with the first missing id's name. As in the other bindings, the private
 * constructor is reached only with every view found.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class DialogCustomChangeCarBinding implements ViewBinding {
  /**
   * getRoot returns this field, so callers get a RelativeLayout rather than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView btnNegative;

  @NonNull
  public final AppCompatTextView btnNeutral;

  @NonNull
  public final AppCompatTextView btnPositive;

  @NonNull
  public final ImageView ivChangeCar;

  @NonNull
  public final RelativeLayout rlChangeCar;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final AppCompatTextView tvCarName;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Called only from bind, with the nine views in lookup order and none of them null.
   */
  private DialogCustomChangeCarBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView btnNegative, @NonNull AppCompatTextView btnNeutral,
      @NonNull AppCompatTextView btnPositive, @NonNull ImageView ivChangeCar,
      @NonNull RelativeLayout rlChangeCar, @NonNull RelativeLayout rlTop,
      @NonNull AppCompatTextView tvCarName, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnNeutral = btnNeutral;
    this.btnPositive = btnPositive;
    this.ivChangeCar = ivChangeCar;
    this.rlChangeCar = rlChangeCar;
    this.rlTop = rlTop;
    this.tvCarName = tvCarName;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomChangeCarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomChangeCarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below, so bind receives the
    // layout root, not the parent.
    View root = inflater.inflate(R.layout.dialog_custom_change_car, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomChangeCarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // The lookup order sets which id a failure reports. For example, if both rlTop and tv_message
    // are missing, the message names rlTop, because the search stops there.
    missingId: {
      id = R.id.btn_negative;
      AppCompatTextView btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_neutral;
      AppCompatTextView btnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (btnNeutral == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      AppCompatTextView btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.iv_change_car;
      ImageView ivChangeCar = ViewBindings.findChildViewById(rootView, id);
      if (ivChangeCar == null) {
        break missingId;
      }

      id = R.id.rlChangeCar;
      RelativeLayout rlChangeCar = ViewBindings.findChildViewById(rootView, id);
      if (rlChangeCar == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.tv_car_name;
      AppCompatTextView tvCarName = ViewBindings.findChildViewById(rootView, id);
      if (tvCarName == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // This is the last lookup. No tv_timer id is searched, so bind succeeds on a layout without
      // a timer view.
      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout. A root of another type throws
      // ClassCastException only after all nine lookups pass.
      return new DialogCustomChangeCarBinding((RelativeLayout) rootView, btnNegative, btnNeutral,
          btnPositive, ivChangeCar, rlChangeCar, rlTop, tvCarName, tvMessage, tvTitle);
    }
    // The resource name includes package and type, for example "com.lantetix.rf:id/rlTop".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind, so both inflate overloads also throw it when the inflated layout lacks one
    // of the nine views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
