/*
 * Binds the fragment_web layout: a WebView, an image, a LoadingViewCompat from the app's own
 * widgets and a top bar cell. inflate builds the tree from R.layout.fragment_web and defers to
 * bind. bind resolves each id below the root once and returns an instance whose fields are all
 * non-null. The first id not found raises a NullPointerException carrying its resource name.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;

public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * findChildViewById returns an unchecked generic type, so if the view at frag_web_frame is not a
   * WebView, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final WebView fragWebFrame;

  @NonNull
  public final AppCompatImageView fragWebIcon;

  /**
   * Custom widget type; the id must resolve to a LoadingViewCompat or a subclass for the typed
   * lookup in bind to succeed.
   */
  @NonNull
  public final LoadingViewCompat fragWebLoading;

  /**
   * Nested binding for the top bar cell, built in bind from the view found under frag_web_topbar.
   */
  @NonNull
  public final CellTopbarBinding fragWebTopbar;

  private FragmentWebBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull WebView fragWebFrame, @NonNull AppCompatImageView fragWebIcon,
      @NonNull LoadingViewCompat fragWebLoading, @NonNull CellTopbarBinding fragWebTopbar) {
    this.rootView = rootView;
    this.fragWebFrame = fragWebFrame;
    this.fragWebIcon = fragWebIcon;
    this.fragWebLoading = fragWebLoading;
    this.fragWebTopbar = fragWebTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent only supplies layout params, then attaches by hand;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its id.
    int id;
    // Lookups run frame, icon, loading, top bar, and stop at the first one that returns null.
    missingId: {
      id = R.id.frag_web_frame;
      WebView fragWebFrame = ViewBindings.findChildViewById(rootView, id);
      if (fragWebFrame == null) {
        break missingId;
      }

      id = R.id.frag_web_icon;
      AppCompatImageView fragWebIcon = ViewBindings.findChildViewById(rootView, id);
      if (fragWebIcon == null) {
        break missingId;
      }

      id = R.id.frag_web_loading;
      LoadingViewCompat fragWebLoading = ViewBindings.findChildViewById(rootView, id);
      if (fragWebLoading == null) {
        break missingId;
      }

      id = R.id.frag_web_topbar;
      // Fetched as a plain View because CellTopbarBinding.bind, not this method, resolves the
      // bar's children.
      View fragWebTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragWebTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragWebTopbar = CellTopbarBinding.bind(fragWebTopbar);

      // Requires the root to be a LinearLayoutCompat, or the cast throws ClassCastException.
      return new FragmentWebBinding((LinearLayoutCompat) rootView, fragWebFrame, fragWebIcon,
          fragWebLoading, binding_fragWebTopbar);
    }
    // id still names the lookup that failed, so the message reports that view's package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
