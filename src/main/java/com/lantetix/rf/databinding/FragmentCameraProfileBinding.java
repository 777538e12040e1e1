/*
 * Ties the views of the fragment_camera_profile layout to typed, final fields so callers reach
 * them without repeated lookups. Either inflate overload builds the view tree and hands its root
 * to bind. bind looks up each required child by ID and passes them all to the private constructor
 * in one call. A binding therefore exists only when every listed child was found; the first absent
 * one aborts with a NullPointerException naming its resource. Nothing is reassigned after
 * construction.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.utils.widgets.LoadingViewCompat;
import com.lantetix.core.utils.widgets.RFGraphicOverlay;
import com.lantetix.core.utils.widgets.RotatableTextView;
import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentCameraProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RotatableTextView fragCameraProfileHint;

  @NonNull
  public final FrameLayout fragCameraProfilePreviewContainer;

  @NonNull
  public final RFGraphicOverlay fragCameraProfilePreviewOverlay;

  @NonNull
  public final TextureView fragCameraProfilePreviewTexture;

  @NonNull
  public final FrameLayout fragCameraProfileProcessing;

  @NonNull
  public final LoadingViewCompat fragCameraProfileProcessingIcon;

  @NonNull
  public final CircleImageView fragCameraProfileReference;

  @NonNull
  public final AppCompatImageButton fragCameraProfileShutter;

  @NonNull
  public final FrameLayout fragCameraProfileTopbar;

  @NonNull
  public final AppCompatImageButton fragCameraProfileTopbarClose;

  /**
   * Private, so instances come only from bind, which hands over only views it found under the
   * root; the constructor itself just stores them.
   */
  private FragmentCameraProfileBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RotatableTextView fragCameraProfileHint,
      @NonNull FrameLayout fragCameraProfilePreviewContainer,
      @NonNull RFGraphicOverlay fragCameraProfilePreviewOverlay,
      @NonNull TextureView fragCameraProfilePreviewTexture,
      @NonNull FrameLayout fragCameraProfileProcessing,
      @NonNull LoadingViewCompat fragCameraProfileProcessingIcon,
      @NonNull CircleImageView fragCameraProfileReference,
      @NonNull AppCompatImageButton fragCameraProfileShutter,
      @NonNull FrameLayout fragCameraProfileTopbar,
      @NonNull AppCompatImageButton fragCameraProfileTopbarClose) {
    this.rootView = rootView;
    this.fragCameraProfileHint = fragCameraProfileHint;
    this.fragCameraProfilePreviewContainer = fragCameraProfilePreviewContainer;
    this.fragCameraProfilePreviewOverlay = fragCameraProfilePreviewOverlay;
    this.fragCameraProfilePreviewTexture = fragCameraProfilePreviewTexture;
    this.fragCameraProfileProcessing = fragCameraProfileProcessing;
    this.fragCameraProfileProcessingIcon = fragCameraProfileProcessingIcon;
    this.fragCameraProfileReference = fragCameraProfileReference;
    this.fragCameraProfileShutter = fragCameraProfileShutter;
    this.fragCameraProfileTopbar = fragCameraProfileTopbar;
    this.fragCameraProfileTopbarClose = fragCameraProfileTopbarClose;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's own layout_ attributes are not turned into layout
    // parameters and the tree stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, passing parent only so the root gets
    // layout parameters for that container; attaching, if asked, happens below.
    View root = inflater.inflate(R.layout.fragment_camera_profile, parent, false);
    // When attachToParent is true, parent must be non-null since addView is called on it; bind
    // then searches only under the root, so the parent does not affect the lookups.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraProfileBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, which names its ID.
    int id;
    // Steps run in this order and stop at the first gap; e.g. with frag_camera_profile_hint
    // present but frag_camera_profile_preview_container missing, the second step breaks and the
    // later eight IDs are never checked.
    missingId: {
      id = R.id.frag_camera_profile_hint;
      // findChildViewById searches only the root's descendants, not the root itself, so an ID set
      // on the root element would not be found here.
      RotatableTextView fragCameraProfileHint = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileHint == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_preview_container;
      FrameLayout fragCameraProfilePreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfilePreviewContainer == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_preview_overlay;
      RFGraphicOverlay fragCameraProfilePreviewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfilePreviewOverlay == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_preview_texture;
      TextureView fragCameraProfilePreviewTexture = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfilePreviewTexture == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_processing;
      FrameLayout fragCameraProfileProcessing = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileProcessing == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_processing_icon;
      LoadingViewCompat fragCameraProfileProcessingIcon = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileProcessingIcon == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_reference;
      CircleImageView fragCameraProfileReference = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileReference == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_shutter;
      AppCompatImageButton fragCameraProfileShutter = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileShutter == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_topbar;
      FrameLayout fragCameraProfileTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileTopbar == null) {
        break missingId;
      }

      id = R.id.frag_camera_profile_topbar_close;
      AppCompatImageButton fragCameraProfileTopbarClose = ViewBindings.findChildViewById(rootView, id);
      if (fragCameraProfileTopbarClose == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed, so every constructor argument is non-null.
      return new FragmentCameraProfileBinding((LinearLayoutCompat) rootView, fragCameraProfileHint,
          fragCameraProfilePreviewContainer, fragCameraProfilePreviewOverlay,
          fragCameraProfilePreviewTexture, fragCameraProfileProcessing,
          fragCameraProfileProcessingIcon, fragCameraProfileReference, fragCameraProfileShutter,
          fragCameraProfileTopbar, fragCameraProfileTopbarClose);
    }
    // getResourceName turns the int ID into its package:type/entry form, so the message shows the
    // XML name; e.g. a missing shutter yields a name ending in id/frag_camera_profile_shutter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
