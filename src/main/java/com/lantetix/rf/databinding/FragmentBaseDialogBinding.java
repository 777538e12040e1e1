/*
 * Binds the fragment_base_dialog layout: a FrameLayout root holding a CardView container and a
 * plain View cover. bind requires both children and builds the binding only when each is found, so
 * callers can rely on non-null fields.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentBaseDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView fragBaseDialogContainer;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View fragBaseDialogCover;

  private FragmentBaseDialogBinding(@NonNull FrameLayout rootView,
      @NonNull CardView fragBaseDialogContainer, @NonNull View fragBaseDialogCover) {
    this.rootView = rootView;
    this.fragBaseDialogContainer = fragBaseDialogContainer;
    this.fragBaseDialogCover = fragBaseDialogCover;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent, so its layout params are not derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_base_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The container is checked before the cover; if both are missing, the exception names
      // frag_base_dialog_container.
      id = R.id.frag_base_dialog_container;
      CardView fragBaseDialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragBaseDialogContainer == null) {
        break missingId;
      }

      id = R.id.frag_base_dialog_cover;
      View fragBaseDialogCover = ViewBindings.findChildViewById(rootView, id);
      if (fragBaseDialogCover == null) {
        break missingId;
      }

      // Casting to FrameLayout throws ClassCastException if bind is given a root of another type.
      return new FragmentBaseDialogBinding((FrameLayout) rootView, fragBaseDialogContainer,
          fragBaseDialogCover);
    }
    // id still holds whichever lookup failed, because each lookup overwrote it just before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
