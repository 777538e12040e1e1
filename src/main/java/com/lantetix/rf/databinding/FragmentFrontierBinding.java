/*
 * Binds the frontier layout: a FrameLayout root containing a LinearLayoutCompat and two
 * AppCompatTextView children, a title and content. inflate builds the tree, and bind finds the
 * content, the inner layout and the title by id in that order. bind returns the binding only when
 * all three exist; otherwise it throws with the first missing id's name.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentFrontierBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView fragFrontierContent;

  /**
   * A child of the root found by id, distinct from the FrameLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayoutCompat fragFrontierRoot;

  @NonNull
  public final AppCompatTextView fragFrontierTitle;

  private FragmentFrontierBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView fragFrontierContent,
      @NonNull LinearLayoutCompat fragFrontierRoot, @NonNull AppCompatTextView fragFrontierTitle) {
    this.rootView = rootView;
    this.fragFrontierContent = fragFrontierContent;
    this.fragFrontierRoot = fragFrontierRoot;
    this.fragFrontierTitle = fragFrontierTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFrontierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used during inflation, but attaching happens only through the flag.
   * A true flag with a null parent throws.
   */
  @NonNull
  public static FragmentFrontierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_frontier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFrontierBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // For example, if content is present but the inner layout is missing, id is
      // R.id.frag_frontier_root when the block is left. That resource name ends up in the
      // exception message.
      id = R.id.frag_frontier_content;
      AppCompatTextView fragFrontierContent = ViewBindings.findChildViewById(rootView, id);
      if (fragFrontierContent == null) {
        break missingId;
      }

      id = R.id.frag_frontier_root;
      LinearLayoutCompat fragFrontierRoot = ViewBindings.findChildViewById(rootView, id);
      if (fragFrontierRoot == null) {
        break missingId;
      }

      id = R.id.frag_frontier_title;
      AppCompatTextView fragFrontierTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragFrontierTitle == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout for this cast to succeed.
      return new FragmentFrontierBinding((FrameLayout) rootView, fragFrontierContent,
          fragFrontierRoot, fragFrontierTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
