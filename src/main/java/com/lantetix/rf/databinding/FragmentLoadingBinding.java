/*
 * Binds the fragment_loading layout: a FrameLayout root with two text views, two image views and a
 * LoadingViewCompat. An instance comes from inflate or from bind on an existing root. bind builds
 * it only after all five children are found by id, so none of its fields is null. The first child
 * that cannot be found stops bind with an exception naming that id.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

public final class FragmentLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView fragLoadingAssetHint;

  @NonNull
  public final AppCompatTextView fragLoadingAuthHint;

  @NonNull
  public final AppCompatImageView fragLoadingLogo;

  @NonNull
  public final AppCompatImageView fragLoadingLogoBottom;

  @NonNull
  public final LoadingViewCompat fragLoadingPbar;

  /**
   * Private; only bind calls it, with arguments it has already null-checked.
   */
  private FragmentLoadingBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView fragLoadingAssetHint,
      @NonNull AppCompatTextView fragLoadingAuthHint, @NonNull AppCompatImageView fragLoadingLogo,
      @NonNull AppCompatImageView fragLoadingLogoBottom,
      @NonNull LoadingViewCompat fragLoadingPbar) {
    this.rootView = rootView;
    this.fragLoadingAssetHint = fragLoadingAssetHint;
    this.fragLoadingAuthHint = fragLoadingAuthHint;
    this.fragLoadingLogo = fragLoadingLogo;
    this.fragLoadingLogoBottom = fragLoadingLogoBottom;
    this.fragLoadingPbar = fragLoadingPbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller attaches getRoot() where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the FrameLayout root itself; attaching is left
    // to addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This is the first of five lookups. Their order decides which id the error names when
      // several are missing.
      id = R.id.frag_loading_asset_hint;
      AppCompatTextView fragLoadingAssetHint = ViewBindings.findChildViewById(rootView, id);
      if (fragLoadingAssetHint == null) {
        break missingId;
      }

      id = R.id.frag_loading_auth_hint;
      AppCompatTextView fragLoadingAuthHint = ViewBindings.findChildViewById(rootView, id);
      if (fragLoadingAuthHint == null) {
        break missingId;
      }

      id = R.id.frag_loading_logo;
      AppCompatImageView fragLoadingLogo = ViewBindings.findChildViewById(rootView, id);
      if (fragLoadingLogo == null) {
        break missingId;
      }

      id = R.id.frag_loading_logo_bottom;
      AppCompatImageView fragLoadingLogoBottom = ViewBindings.findChildViewById(rootView, id);
      if (fragLoadingLogoBottom == null) {
        break missingId;
      }

      id = R.id.frag_loading_pbar;
      // The result is assigned as LoadingViewCompat, so a view of another class under this id
      // fails here with ClassCastException rather than returning null.
      LoadingViewCompat fragLoadingPbar = ViewBindings.findChildViewById(rootView, id);
      if (fragLoadingPbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentLoadingBinding((FrameLayout) rootView, fragLoadingAssetHint,
          fragLoadingAuthHint, fragLoadingLogo, fragLoadingLogoBottom, fragLoadingPbar);
    }
    // id belongs to the failed lookup and is shown by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
