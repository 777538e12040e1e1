/*
 * Binds the views of the activity_congrats layout to typed fields so callers need no lookups of
 * their own. Callers either call inflate, which inflates the layout and hands its root to bind, or
 * call bind directly on a root inflated elsewhere. bind looks up each required child by ID and
 * throws if one is absent, while rl and sv may come back null. rlLayout is not looked up at all:
 * it is the root itself, so it and getRoot return the same object.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class ActivityCongratsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton btnDone;

  @NonNull
  public final ImageView ivImage;

  /**
   * bind stores whatever the lookup returns here without a check, so callers must null-check rl
   * and sv before using them.
   */
  @Nullable
  public final RelativeLayout rl;

  @NonNull
  public final View rlLayout;

  @Nullable
  public final ScrollView sv;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityCongratsBinding(@NonNull View rootView, @NonNull AppCompatButton btnDone,
      @NonNull ImageView ivImage, @Nullable RelativeLayout rl, @NonNull View rlLayout,
      @Nullable ScrollView sv, @NonNull TextView tvDescription, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.ivImage = ivImage;
    this.rl = rl;
    this.rlLayout = rlLayout;
    this.sv = sv;
    this.tvDescription = tvDescription;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCongratsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCongratsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the layout's own root rather than
    // parent, and bind needs that root; parent still supplies layout parameters. Attaching is done
    // by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_congrats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCongratsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried, so only
    // the first missing required view is reported. For example, a missing ivImage leaves id at
    // R.id.ivImage, and the exception names that resource even if later views are also absent.
    missingId: {
      id = R.id.btnDone;
      AppCompatButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // Optional views: absent in some layout variants
      RelativeLayout rl = ViewBindings.findChildViewById(rootView, R.id.rl);

      ScrollView sv = ViewBindings.findChildViewById(rootView, R.id.sv);

      // rlLayout is the layout's root view itself
      View rlLayout = rootView;

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityCongratsBinding(rootView, btnDone, ivImage, rl, rlLayout, sv,
          tvDescription, tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
