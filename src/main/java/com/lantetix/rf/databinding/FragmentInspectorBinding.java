/*
 * Binds the fragment_inspector layout under a LinearLayoutCompat root: three image buttons, two
 * buttons, two text views and a nested LinearLayoutCompat, eight children in all. Callers get an
 * instance from either inflate overload, both of which inflate the layout and end in bind, or by
 * calling bind on an existing root. bind fetches the children in field order and builds the
 * binding only when all are present; otherwise it throws naming the first missing id. All fields
 * are final, so one instance points at the same views for its whole lifetime.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentInspectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageButton fragInspectorAdd;

  @NonNull
  public final AppCompatImageButton fragInspectorBack;

  @NonNull
  public final AppCompatTextView fragInspectorCount;

  @NonNull
  public final LinearLayoutCompat fragInspectorCtrlPannel;

  @NonNull
  public final AppCompatButton fragInspectorFollow;

  @NonNull
  public final AppCompatButton fragInspectorInspect;

  @NonNull
  public final AppCompatImageButton fragInspectorLayer;

  @NonNull
  public final AppCompatTextView fragInspectorLayerDesc;

  /**
   * Private, and takes the views in the same order in which bind finds them.
   */
  private FragmentInspectorBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageButton fragInspectorAdd,
      @NonNull AppCompatImageButton fragInspectorBack,
      @NonNull AppCompatTextView fragInspectorCount,
      @NonNull LinearLayoutCompat fragInspectorCtrlPannel,
      @NonNull AppCompatButton fragInspectorFollow, @NonNull AppCompatButton fragInspectorInspect,
      @NonNull AppCompatImageButton fragInspectorLayer,
      @NonNull AppCompatTextView fragInspectorLayerDesc) {
    this.rootView = rootView;
    this.fragInspectorAdd = fragInspectorAdd;
    this.fragInspectorBack = fragInspectorBack;
    this.fragInspectorCount = fragInspectorCount;
    this.fragInspectorCtrlPannel = fragInspectorCtrlPannel;
    this.fragInspectorFollow = fragInspectorFollow;
    this.fragInspectorInspect = fragInspectorInspect;
    this.fragInspectorLayer = fragInspectorLayer;
    this.fragInspectorLayerDesc = fragInspectorLayerDesc;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and the caller must add it to a
    // view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInspectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself, which bind needs. With
    // attachment it would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_inspector, parent, false);
    // addView is called on parent unchecked, so passing true with a null parent throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspectorBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The lookup order fixes which id is reported when more than one child is absent.
      id = R.id.frag_inspector_add;
      AppCompatImageButton fragInspectorAdd = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorAdd == null) {
        break missingId;
      }

      id = R.id.frag_inspector_back;
      AppCompatImageButton fragInspectorBack = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorBack == null) {
        break missingId;
      }

      id = R.id.frag_inspector_count;
      AppCompatTextView fragInspectorCount = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorCount == null) {
        break missingId;
      }

      id = R.id.frag_inspector_ctrl_pannel;
      LinearLayoutCompat fragInspectorCtrlPannel = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorCtrlPannel == null) {
        break missingId;
      }

      id = R.id.frag_inspector_follow;
      AppCompatButton fragInspectorFollow = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorFollow == null) {
        break missingId;
      }

      id = R.id.frag_inspector_inspect;
      AppCompatButton fragInspectorInspect = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorInspect == null) {
        break missingId;
      }

      id = R.id.frag_inspector_layer;
      AppCompatImageButton fragInspectorLayer = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorLayer == null) {
        break missingId;
      }

      id = R.id.frag_inspector_layer_desc;
      AppCompatTextView fragInspectorLayerDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragInspectorLayerDesc == null) {
        break missingId;
      }

      // The cast assumes rootView came from this layout; a root of another type throws
      // ClassCastException here.
      return new FragmentInspectorBinding((LinearLayoutCompat) rootView, fragInspectorAdd,
          fragInspectorBack, fragInspectorCount, fragInspectorCtrlPannel, fragInspectorFollow,
          fragInspectorInspect, fragInspectorLayer, fragInspectorLayerDesc);
    }
    // Runs only on a break out of missingId, where id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception reports a layout that lacks a required view, not a null argument passed by the
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
