/*
 * Holds typed references to the seventeen child views of the fragment_rf_camera layout, whose root
 * is a FrameLayout. Among them are a TextureView preview, an RFGraphicOverlay, several AppCompat
 * image buttons, RotatableTextView labels, a LoadingViewCompat and grouping layouts. Callers
 * inflate the layout through either inflate overload or pass an existing root to bind, and both
 * paths end in bind. bind searches for each child by ID in a fixed order, stops at the first one
 * absent and throws with its resource name. Otherwise it passes all seventeen views, in
 * constructor order, to the private constructor, and the object shares those views with the
 * layout.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;
import com.lantetix.core.utils.widgets.LoadingViewCompat;
import com.lantetix.core.utils.widgets.RFGraphicOverlay;
import com.lantetix.core.utils.widgets.RotatableTextView;

/**
 * Every public field is final and is set to a found view before the instance exists, so callers
 * can read them without null checks for as long as they hold the binding.
 */
public final class FragmentRfCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayoutCompat fragCameraHybridClose;

  @NonNull
  public final AppCompatImageButton fragCameraHybridCloseBtn;

  @NonNull
  public final AppCompatTextView fragCameraHybridCloseTimeout;

  @NonNull
  public final LinearLayoutCompat fragCameraHybridDetectCount;

  @NonNull
  public final AppCompatImageView fragCameraHybridDetectCountIcon;

  @NonNull
  public final RotatableTextView fragCameraHybridDetectCountText;

  @NonNull
  public final AppCompatImageButton fragCameraHybridFlashBtn;

  /**
   * Typed only as View, so bind checks that this ID exists but puts no type requirement on it;
   * callers wanting a subclass have to cast.
   */
  @NonNull
  public final View fragCameraHybridFrontalFlash;

  @NonNull
  public final RotatableTextView fragCameraHybridMidMessage;

  @NonNull
  public final RFGraphicOverlay fragCameraHybridOverlay;

  @NonNull
  public final TextureView fragCameraHybridPreview;

  @NonNull
  public final LoadingViewCompat fragCameraHybridProcess;

  @NonNull
  public final FrameLayout fragCameraHybridProcessing;

  @NonNull
  public final LinearLayoutCompat fragCameraHybridReferences;

  @NonNull
  public final AppCompatImageButton fragCameraHybridShutter;

  @NonNull
  public final AppCompatImageButton fragCameraHybridSwap;

  @NonNull
  public final RotatableTextView fragCameraHybridTitle;

  /**
   * The constructor is positional, and several parameters share a type: four AppCompatImageButton,
   * three RotatableTextView and three LinearLayoutCompat. Swapping two of the same type in the
   * call inside bind would still compile but would put views in the wrong fields, so the argument
   * order there must match this list.
   */
  private FragmentRfCameraBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat fragCameraHybridClose,
      @NonNull AppCompatImageButton fragCameraHybridCloseBtn,
      @NonNull AppCompatTextView fragCameraHybridCloseTimeout,
      @NonNull LinearLayoutCompat fragCameraHybridDetectCount,
      @NonNull AppCompatImageView fragCameraHybridDetectCountIcon,
      @NonNull RotatableTextView fragCameraHybridDetectCountText,
      @NonNull AppCompatImageButton fragCameraHybridFlashBtn,
      @NonNull View fragCameraHybridFrontalFlash,
      @NonNull RotatableTextView fragCameraHybridMidMessage,
      @NonNull RFGraphicOverlay fragCameraHybridOverlay,
      @NonNull TextureView fragCameraHybridPreview,
      @NonNull LoadingViewCompat fragCameraHybridProcess,
      @NonNull FrameLayout fragCameraHybridProcessing,
      @NonNull LinearLayoutCompat fragCameraHybridReferences,
      @NonNull AppCompatImageButton fragCameraHybridShutter,
      @NonNull AppCompatImageButton fragCameraHybridSwap,
      @NonNull RotatableTextView fragCameraHybridTitle) {
    // Only references are stored; the views stay in the layout tree under rootView.
    this.rootView = rootView;
    this.fragCameraHybridClose = fragCameraHybridClose;
    this.fragCameraHybridCloseBtn = fragCameraHybridCloseBtn;
    this.fragCameraHybridCloseTimeout = fragCameraHybridCloseTimeout;
    this.fragCameraHybridDetectCount = fragCameraHybridDetectCount;
    this.fragCameraHybridDetectCountIcon = fragCameraHybridDetectCountIcon;
    this.fragCameraHybridDetectCountText = fragCameraHybridDetectCountText;
    this.fragCameraHybridFlashBtn = fragCameraHybridFlashBtn;
    this.fragCameraHybridFrontalFlash = fragCameraHybridFrontalFlash;
    this.fragCameraHybridMidMessage = fragCameraHybridMidMessage;
    this.fragCameraHybridOverlay = fragCameraHybridOverlay;
    this.fragCameraHybridPreview = fragCameraHybridPreview;
    this.fragCameraHybridProcess = fragCameraHybridProcess;
    this.fragCameraHybridProcessing = fragCameraHybridProcessing;
    this.fragCameraHybridReferences = fragCameraHybridReferences;
    this.fragCameraHybridShutter = fragCameraHybridShutter;
    this.fragCameraHybridSwap = fragCameraHybridSwap;
    this.fragCameraHybridTitle = fragCameraHybridTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRfCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRfCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the FrameLayout itself rather than the parent;
    // when attachToParent is true, the separate addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_rf_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRfCameraBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // The seventeen lookups run in the same order as the constructor parameters. Example: if the
    // first three are found and frag_camera_hybrid_detect_count is missing, id holds that ID at
    // the break, the remaining thirteen IDs are never searched, and the message names that entry.
    missingId: {
      id = R.id.frag_camera_hybrid_close;
      LinearLayoutCompat fragCameraHybridClose = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridClose == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_close_btn;
      AppCompatImageButton fragCameraHybridCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridCloseBtn == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_close_timeout;
      AppCompatTextView fragCameraHybridCloseTimeout = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridCloseTimeout == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_detect_count;
      LinearLayoutCompat fragCameraHybridDetectCount = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridDetectCount == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_detect_count_icon;
      AppCompatImageView fragCameraHybridDetectCountIcon = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridDetectCountIcon == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_detect_count_text;
      RotatableTextView fragCameraHybridDetectCountText = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridDetectCountText == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_flash_btn;
      AppCompatImageButton fragCameraHybridFlashBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridFlashBtn == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_frontal_flash;
      // Because any View is accepted, this check only proves the ID is present.
      View fragCameraHybridFrontalFlash = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridFrontalFlash == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_mid_message;
      RotatableTextView fragCameraHybridMidMessage = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridMidMessage == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_overlay;
      RFGraphicOverlay fragCameraHybridOverlay = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridOverlay == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_preview;
      TextureView fragCameraHybridPreview = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridPreview == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_process;
      LoadingViewCompat fragCameraHybridProcess = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridProcess == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_processing;
      FrameLayout fragCameraHybridProcessing = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridProcessing == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_references;
      LinearLayoutCompat fragCameraHybridReferences = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridReferences == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_shutter;
      AppCompatImageButton fragCameraHybridShutter = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridShutter == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_swap;
      AppCompatImageButton fragCameraHybridSwap = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridSwap == null) {
        break missingId;
      }

      id = R.id.frag_camera_hybrid_title;
      RotatableTextView fragCameraHybridTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridTitle == null) {
        break missingId;
      }

      // All seventeen views have been found by this point; the cast of the root to FrameLayout is
      // the last check and throws ClassCastException for a root of another type.
      return new FragmentRfCameraBinding((FrameLayout) rootView, fragCameraHybridClose,
          fragCameraHybridCloseBtn, fragCameraHybridCloseTimeout, fragCameraHybridDetectCount,
          fragCameraHybridDetectCountIcon, fragCameraHybridDetectCountText, fragCameraHybridFlashBtn,
          fragCameraHybridFrontalFlash, fragCameraHybridMidMessage, fragCameraHybridOverlay,
          fragCameraHybridPreview, fragCameraHybridProcess, fragCameraHybridProcessing,
          fragCameraHybridReferences, fragCameraHybridShutter, fragCameraHybridSwap,
          fragCameraHybridTitle);
    }
    // Reached only through a break; getResourceName turns the ID left in id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
