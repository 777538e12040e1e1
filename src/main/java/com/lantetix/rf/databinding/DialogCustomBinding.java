/*
 * Binds a dialog layout rooted in a RelativeLayout that holds seven text views, an image view and
 * two nested RelativeLayouts. inflate creates the tree and passes its root to bind. bind resolves
 * the ten ids in declaration order and stops at the first missing one with a NullPointerException
 * that names it. Only a full set of views reaches the private constructor, so every public field
 * of a built binding refers to a view in that tree.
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

public final class DialogCustomBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, unlike the LinearLayoutCompat roots of the other dialog bindings, so
   * getRoot here returns a RelativeLayout.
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
  public final AppCompatTextView tvTimer;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The ten view parameters arrive in the same order bind looks them up, and bind has already
   * checked each one for null.
   */
  private DialogCustomBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView btnNegative, @NonNull AppCompatTextView btnNeutral,
      @NonNull AppCompatTextView btnPositive, @NonNull ImageView ivChangeCar,
      @NonNull RelativeLayout rlChangeCar, @NonNull RelativeLayout rlTop,
      @NonNull AppCompatTextView tvCarName, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvTimer, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnNeutral = btnNeutral;
    this.btnPositive = btnPositive;
    this.ivChangeCar = ivChangeCar;
    this.rlChangeCar = rlChangeCar;
    this.rlTop = rlTop;
    this.tvCarName = tvCarName;
    this.tvMessage = tvMessage;
    this.tvTimer = tvTimer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and attachToParent false, so the caller receives a detached root and must
    // attach it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself, which is
    // what bind needs to search and cast.
    View root = inflater.inflate(R.layout.dialog_custom, parent, false);
    // A true value with a null parent throws a NullPointerException from addView before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // All ten lookups follow the same pattern: set id, search, break on null. Adding a view to
    // this binding means adding a field, a constructor parameter and one more step here before the
    // return.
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

      id = R.id.tv_timer;
      AppCompatTextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout. All ten views are known to be
      // non-null at this point.
      return new DialogCustomBinding((RelativeLayout) rootView, btnNegative, btnNeutral, btnPositive,
          ivChangeCar, rlChangeCar, rlTop, tvCarName, tvMessage, tvTimer, tvTitle);
    }
    // For example, "com.lantetix.rf:id/tv_timer" when tv_timer is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
