/*
 * Gives typed, non-null access to the cell_label_reward_info layout: a LinearLayout root and two
 * text views. The inflate overloads inflate the layout and delegate to bind, and bind can also
 * wrap a view inflated elsewhere. bind looks up the claim-time text first, then the name text, and
 * it throws with the first missing id; otherwise it returns an instance.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelRewardInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rlBackground;

  @NonNull
  public final TextView tvRewardClaimTime;

  @NonNull
  public final TextView tvRewardName;

  private CellLabelRewardInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rlBackground, @NonNull TextView tvRewardClaimTime,
      @NonNull TextView tvRewardName) {
    this.rootView = rootView;
    this.rlBackground = rlBackground;
    this.tvRewardClaimTime = tvRewardClaimTime;
    this.tvRewardName = tvRewardName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelRewardInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelRewardInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives only layout params here; attachToParent true needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.cell_label_reward_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelRewardInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // rlBackground and the root are the same object, taken by casting rootView rather than by an
      // id lookup, so it can never be the missing view.
      LinearLayout rlBackground = (LinearLayout) rootView;

      id = R.id.tvRewardClaimTime;
      // If this text view is absent, the name lookup below is skipped and this id goes into the
      // message.
      TextView tvRewardClaimTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardClaimTime == null) {
        break missingId;
      }

      id = R.id.tvRewardName;
      TextView tvRewardName = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardName == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as rlBackground, so getRoot() and
      // rlBackground return the same view.
      return new CellLabelRewardInfoBinding((LinearLayout) rootView, rlBackground,
          tvRewardClaimTime, tvRewardName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
