/*
 * Holds typed references to seven views of the fragment_permission layout under a RelativeLayout
 * root: a button, two plain views, two text views, an image view and a LoadingViewCompat. inflate
 * builds the layout and hands the root to bind. bind finds each view by id in field order and
 * stops at the first absent one with an error naming it. Otherwise it builds the instance through
 * the private constructor. No nested binding is involved, so every missing-view error comes from
 * this class's own checks.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

public final class FragmentPermissionBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton fragPermissionBtn;

  /**
   * Declared as a plain View, so any view class under this id is accepted, and callers get only
   * View methods without casting.
   */
  @NonNull
  public final View fragPermissionDecor;

  @NonNull
  public final AppCompatTextView fragPermissionDesc;

  @NonNull
  public final AppCompatImageView fragPermissionIcon;

  /**
   * The lookup assigns to this widget type, so a different class under this id fails with
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final LoadingViewCompat fragPermissionPbar;

  @NonNull
  public final AppCompatTextView fragPermissionTitle;

  /**
   * Also a plain View, like fragPermissionDecor, so its class is not checked.
   */
  @NonNull
  public final View fragPermissionTop;

  private FragmentPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton fragPermissionBtn, @NonNull View fragPermissionDecor,
      @NonNull AppCompatTextView fragPermissionDesc, @NonNull AppCompatImageView fragPermissionIcon,
      @NonNull LoadingViewCompat fragPermissionPbar, @NonNull AppCompatTextView fragPermissionTitle,
      @NonNull View fragPermissionTop) {
    this.rootView = rootView;
    this.fragPermissionBtn = fragPermissionBtn;
    this.fragPermissionDecor = fragPermissionDecor;
    this.fragPermissionDesc = fragPermissionDesc;
    this.fragPermissionIcon = fragPermissionIcon;
    this.fragPermissionPbar = fragPermissionPbar;
    this.fragPermissionTitle = fragPermissionTitle;
    this.fragPermissionTop = fragPermissionTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the inflater returns the new root rather than parent. The next
    // line attaches it on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if frag_permission_pbar is missing, the first four lookups pass and id is left as
   * R.id.frag_permission_pbar. The title and top views are never searched for.
   */
  @NonNull
  public static FragmentPermissionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_permission_btn;
      AppCompatButton fragPermissionBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionBtn == null) {
        break missingId;
      }

      id = R.id.frag_permission_decor;
      View fragPermissionDecor = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionDecor == null) {
        break missingId;
      }

      id = R.id.frag_permission_desc;
      AppCompatTextView fragPermissionDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionDesc == null) {
        break missingId;
      }

      id = R.id.frag_permission_icon;
      AppCompatImageView fragPermissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionIcon == null) {
        break missingId;
      }

      id = R.id.frag_permission_pbar;
      LoadingViewCompat fragPermissionPbar = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionPbar == null) {
        break missingId;
      }

      id = R.id.frag_permission_title;
      AppCompatTextView fragPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionTitle == null) {
        break missingId;
      }

      id = R.id.frag_permission_top;
      View fragPermissionTop = ViewBindings.findChildViewById(rootView, id);
      if (fragPermissionTop == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout, even after all seven
      // lookups have passed.
      return new FragmentPermissionBinding((RelativeLayout) rootView, fragPermissionBtn,
          fragPermissionDecor, fragPermissionDesc, fragPermissionIcon, fragPermissionPbar,
          fragPermissionTitle, fragPermissionTop);
    }
    // Reached only by a break; the numeric id becomes its full resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
