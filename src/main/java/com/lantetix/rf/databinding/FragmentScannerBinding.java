/*
 * Gives typed access to the scanner screen's inflated layout and its three required children: a
 * graphic overlay, a placeholder image and a texture preview. Both inflate overloads build the
 * view tree from R.layout.fragment_scanner and then hand it to bind. bind looks up each child by
 * id and stops at the first one it cannot find. The constructor is private, so bind is the only
 * way an instance is made, and every field is non-null once one exists.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.RFGraphicOverlay;

public final class FragmentScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RFGraphicOverlay fragScannerOverlay;

  @NonNull
  public final AppCompatImageView fragScannerPlaceholder;

  @NonNull
  public final TextureView fragScannerPreview;

  private FragmentScannerBinding(@NonNull FrameLayout rootView,
      @NonNull RFGraphicOverlay fragScannerOverlay,
      @NonNull AppCompatImageView fragScannerPlaceholder,
      @NonNull TextureView fragScannerPreview) {
    this.rootView = rootView;
    this.fragScannerOverlay = fragScannerOverlay;
    this.fragScannerPlaceholder = fragScannerPlaceholder;
    this.fragScannerPreview = fragScannerPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, and attaching is done by hand below;
    // passing parent still lets the inflater build layout params from it. A true attachToParent
    // requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScannerBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.frag_scanner_overlay;
      RFGraphicOverlay fragScannerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (fragScannerOverlay == null) {
        break missingId;
      }

      id = R.id.frag_scanner_placeholder;
      AppCompatImageView fragScannerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (fragScannerPlaceholder == null) {
        break missingId;
      }

      id = R.id.frag_scanner_preview;
      TextureView fragScannerPreview = ViewBindings.findChildViewById(rootView, id);
      if (fragScannerPreview == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; binding a root of another type throws
      // ClassCastException.
      return new FragmentScannerBinding((FrameLayout) rootView, fragScannerOverlay,
          fragScannerPlaceholder, fragScannerPreview);
    }
    // id still holds the value set just before the failed lookup: with the overlay present but the
    // placeholder absent, it is frag_scanner_placeholder, and its full resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
