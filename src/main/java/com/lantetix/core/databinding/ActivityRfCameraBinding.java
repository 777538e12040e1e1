/*
 * Gives typed, final references to eighteen views of the activity_rf_camera layout, whose root is
 * a LinearLayoutCompat. Both inflate overloads build the view tree and pass its root to bind. bind
 * looks up every required id beneath that root in a fixed order and calls the private constructor
 * only after all lookups succeed. A caller holding an already inflated view can call bind
 * directly. No binding is returned partly filled: the first id not found ends bind with a
 * NullPointerException naming that id.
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

public final class ActivityRfCameraBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type from View
   * to LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Each public field's declared class matters at bind time: the lookup result is assigned to a
   * local of that class, so a layout that uses this id on a different view class fails with
   * ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final FrameLayout actCameraBottomContainer;

  @NonNull
  public final AppCompatImageButton actCameraFlashBtn;

  @NonNull
  public final RotatableTextView actCameraHint;

  @NonNull
  public final FrameLayout actCameraPreviewContainer;

  @NonNull
  public final RFGraphicOverlay actCameraPreviewOverlay;

  @NonNull
  public final TextureView actCameraPreviewTexture;

  @NonNull
  public final FrameLayout actCameraProcessing;

  @NonNull
  public final LoadingViewCompat actCameraProcessingIcon;

  @NonNull
  public final LinearLayoutCompat actCameraReferencesContainer;

  @NonNull
  public final LinearLayoutCompat actCameraReferencesPics;

  @NonNull
  public final FrameLayout actCameraTopbar;

  @NonNull
  public final AppCompatImageButton actCameraTopbarClose;

  @NonNull
  public final AppCompatImageButton actCameraTopbarSwap;

  @NonNull
  public final AppCompatTextView fragCameraHybridCloseTimeout;

  @NonNull
  public final LinearLayoutCompat fragCameraHybridDetectCount;

  @NonNull
  public final AppCompatImageView fragCameraHybridDetectCountIcon;

  @NonNull
  public final RotatableTextView fragCameraHybridDetectCountText;

  @NonNull
  public final RotatableTextView fragCameraHybridTitle;

  /**
   * Only bind calls this, and only after every lookup returned a view, so each argument is
   * non-null by then; the constructor checks nothing itself and only stores the references.
   */
  private ActivityRfCameraBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull FrameLayout actCameraBottomContainer,
      @NonNull AppCompatImageButton actCameraFlashBtn, @NonNull RotatableTextView actCameraHint,
      @NonNull FrameLayout actCameraPreviewContainer,
      @NonNull RFGraphicOverlay actCameraPreviewOverlay,
      @NonNull TextureView actCameraPreviewTexture, @NonNull FrameLayout actCameraProcessing,
      @NonNull LoadingViewCompat actCameraProcessingIcon,
      @NonNull LinearLayoutCompat actCameraReferencesContainer,
      @NonNull LinearLayoutCompat actCameraReferencesPics, @NonNull FrameLayout actCameraTopbar,
      @NonNull AppCompatImageButton actCameraTopbarClose,
      @NonNull AppCompatImageButton actCameraTopbarSwap,
      @NonNull AppCompatTextView fragCameraHybridCloseTimeout,
      @NonNull LinearLayoutCompat fragCameraHybridDetectCount,
      @NonNull AppCompatImageView fragCameraHybridDetectCountIcon,
      @NonNull RotatableTextView fragCameraHybridDetectCountText,
      @NonNull RotatableTextView fragCameraHybridTitle) {
    this.rootView = rootView;
    this.actCameraBottomContainer = actCameraBottomContainer;
    this.actCameraFlashBtn = actCameraFlashBtn;
    this.actCameraHint = actCameraHint;
    this.actCameraPreviewContainer = actCameraPreviewContainer;
    this.actCameraPreviewOverlay = actCameraPreviewOverlay;
    this.actCameraPreviewTexture = actCameraPreviewTexture;
    this.actCameraProcessing = actCameraProcessing;
    this.actCameraProcessingIcon = actCameraProcessingIcon;
    this.actCameraReferencesContainer = actCameraReferencesContainer;
    this.actCameraReferencesPics = actCameraReferencesPics;
    this.actCameraTopbar = actCameraTopbar;
    this.actCameraTopbarClose = actCameraTopbarClose;
    this.actCameraTopbarSwap = actCameraTopbarSwap;
    this.fragCameraHybridCloseTimeout = fragCameraHybridCloseTimeout;
    this.fragCameraHybridDetectCount = fragCameraHybridDetectCount;
    this.fragCameraHybridDetectCountIcon = fragCameraHybridDetectCountIcon;
    this.fragCameraHybridDetectCountText = fragCameraHybridDetectCountText;
    this.fragCameraHybridTitle = fragCameraHybridTitle;
  }

  /**
   * Returns the same object that was inflated or passed to bind, typed as LinearLayoutCompat; this
   * is the view a caller puts on screen.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater builds no LayoutParams from the root's layout_ attributes, so
   * whatever later adds the root decides its size.
   */
  @NonNull
  public static ActivityRfCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to LayoutInflater only so the root's layout_ attributes become LayoutParams of
   * the parent's type. Attaching happens here through addView and only when attachToParent is
   * true, so that case needs a non-null parent or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityRfCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's own root rather than the parent, which is
    // what bind casts and searches.
    View root = inflater.inflate(R.layout.activity_rf_camera, parent, false);
    if (attachToParent) {
      // The root is attached before bind runs, so if bind then throws, the root stays in parent
      // without a binding.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the children of rootView and their descendants, so a
   * view inflated elsewhere works if it carries these ids; the final cast also requires rootView
   * itself to be a LinearLayoutCompat.
   */
  @NonNull
  public static ActivityRfCameraBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id to report.
    int id;
    // Each failed check breaks past the return to the error path below. The check order decides
    // which id is reported when several are absent: if both the hint and the title are missing,
    // the hint is named, because it is checked third and the title last.
    missingId: {
      id = R.id.act_camera_bottom_container;
      FrameLayout actCameraBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (actCameraBottomContainer == null) {
        break missingId;
      }

      id = R.id.act_camera_flash_btn;
      AppCompatImageButton actCameraFlashBtn = ViewBindings.findChildViewById(rootView, id);
      if (actCameraFlashBtn == null) {
        break missingId;
      }

      id = R.id.act_camera_hint;
      RotatableTextView actCameraHint = ViewBindings.findChildViewById(rootView, id);
      if (actCameraHint == null) {
        break missingId;
      }

      id = R.id.act_camera_preview_container;
      FrameLayout actCameraPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (actCameraPreviewContainer == null) {
        break missingId;
      }

      id = R.id.act_camera_preview_overlay;
      RFGraphicOverlay actCameraPreviewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (actCameraPreviewOverlay == null) {
        break missingId;
      }

      id = R.id.act_camera_preview_texture;
      TextureView actCameraPreviewTexture = ViewBindings.findChildViewById(rootView, id);
      if (actCameraPreviewTexture == null) {
        break missingId;
      }

      id = R.id.act_camera_processing;
      FrameLayout actCameraProcessing = ViewBindings.findChildViewById(rootView, id);
      if (actCameraProcessing == null) {
        break missingId;
      }

      id = R.id.act_camera_processing_icon;
      LoadingViewCompat actCameraProcessingIcon = ViewBindings.findChildViewById(rootView, id);
      if (actCameraProcessingIcon == null) {
        break missingId;
      }

      id = R.id.act_camera_references_container;
      LinearLayoutCompat actCameraReferencesContainer = ViewBindings.findChildViewById(rootView, id);
      if (actCameraReferencesContainer == null) {
        break missingId;
      }

      id = R.id.act_camera_references_pics;
      LinearLayoutCompat actCameraReferencesPics = ViewBindings.findChildViewById(rootView, id);
      if (actCameraReferencesPics == null) {
        break missingId;
      }

      id = R.id.act_camera_topbar;
      FrameLayout actCameraTopbar = ViewBindings.findChildViewById(rootView, id);
      if (actCameraTopbar == null) {
        break missingId;
      }

      id = R.id.act_camera_topbar_close;
      AppCompatImageButton actCameraTopbarClose = ViewBindings.findChildViewById(rootView, id);
      if (actCameraTopbarClose == null) {
        break missingId;
      }

      id = R.id.act_camera_topbar_swap;
      AppCompatImageButton actCameraTopbarSwap = ViewBindings.findChildViewById(rootView, id);
      if (actCameraTopbarSwap == null) {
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

      id = R.id.frag_camera_hybrid_title;
      RotatableTextView fragCameraHybridTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraHybridTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups found a view, so every argument satisfies the
      // constructor's @NonNull contract.
      return new ActivityRfCameraBinding((LinearLayoutCompat) rootView, actCameraBottomContainer,
          actCameraFlashBtn, actCameraHint, actCameraPreviewContainer, actCameraPreviewOverlay,
          actCameraPreviewTexture, actCameraProcessing, actCameraProcessingIcon,
          actCameraReferencesContainer, actCameraReferencesPics, actCameraTopbar,
          actCameraTopbarClose, actCameraTopbarSwap, fragCameraHybridCloseTimeout,
          fragCameraHybridDetectCount, fragCameraHybridDetectCountIcon,
          fragCameraHybridDetectCountText, fragCameraHybridTitle);
    }
    // getResourceName gives the package:type/entry form, for example
    // com.lantetix.core:id/act_camera_flash_btn when the flash button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never see a null field; they get either a complete binding or
    // this exception with the resource name of the first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
