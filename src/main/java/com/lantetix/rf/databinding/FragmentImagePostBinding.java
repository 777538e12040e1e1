/*
 * Binds the fragment_image_post layout, whose LinearLayoutCompat root holds an ImageDrawableView
 * canvas, two LinearLayoutCompat panels, undo and redo image buttons, and an included top bar. The
 * inflate overloads inflate the layout and pass its root to bind, which finds each child by id.
 * The top bar is found as a plain View and handed to CellTopbarBinding.bind, so its field is a
 * nested binding and not a widget. Any id that cannot be found ends bind with an exception naming
 * it.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.ImageDrawableView;

public final class FragmentImagePostBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageDrawableView fragImagePostCanvas;

  @NonNull
  public final LinearLayoutCompat fragImagePostContainer;

  @NonNull
  public final LinearLayoutCompat fragImagePostEditPanel;

  @NonNull
  public final AppCompatImageButton fragImagePostEditRedo;

  @NonNull
  public final AppCompatImageButton fragImagePostEditUndo;

  /**
   * A nested binding for the included top bar, so its own views are reached through this object's
   * fields.
   */
  @NonNull
  public final CellTopbarBinding fragImagePostTopbar;

  /**
   * Private, so instances come only from bind after every child lookup has succeeded.
   */
  private FragmentImagePostBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageDrawableView fragImagePostCanvas,
      @NonNull LinearLayoutCompat fragImagePostContainer,
      @NonNull LinearLayoutCompat fragImagePostEditPanel,
      @NonNull AppCompatImageButton fragImagePostEditRedo,
      @NonNull AppCompatImageButton fragImagePostEditUndo,
      @NonNull CellTopbarBinding fragImagePostTopbar) {
    this.rootView = rootView;
    this.fragImagePostCanvas = fragImagePostCanvas;
    this.fragImagePostContainer = fragImagePostContainer;
    this.fragImagePostEditPanel = fragImagePostEditPanel;
    this.fragImagePostEditRedo = fragImagePostEditRedo;
    this.fragImagePostEditUndo = fragImagePostEditUndo;
    this.fragImagePostTopbar = fragImagePostTopbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImagePostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImagePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout parameters. addView below
    // attaches when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_image_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImagePostBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_image_post_canvas;
      ImageDrawableView fragImagePostCanvas = ViewBindings.findChildViewById(rootView, id);
      if (fragImagePostCanvas == null) {
        break missingId;
      }

      id = R.id.frag_image_post_container;
      LinearLayoutCompat fragImagePostContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragImagePostContainer == null) {
        break missingId;
      }

      id = R.id.frag_image_post_edit_panel;
      LinearLayoutCompat fragImagePostEditPanel = ViewBindings.findChildViewById(rootView, id);
      if (fragImagePostEditPanel == null) {
        break missingId;
      }

      id = R.id.frag_image_post_edit_redo;
      AppCompatImageButton fragImagePostEditRedo = ViewBindings.findChildViewById(rootView, id);
      if (fragImagePostEditRedo == null) {
        break missingId;
      }

      id = R.id.frag_image_post_edit_undo;
      AppCompatImageButton fragImagePostEditUndo = ViewBindings.findChildViewById(rootView, id);
      if (fragImagePostEditUndo == null) {
        break missingId;
      }

      id = R.id.frag_image_post_topbar;
      // Looked up as a plain View because the include is wrapped by CellTopbarBinding rather than
      // held as a typed widget.
      View fragImagePostTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragImagePostTopbar == null) {
        break missingId;
      }
      // Runs only after the null check, so CellTopbarBinding.bind always gets a found view. Any
      // exception it throws comes out of this call directly and does not pass through the
      // missingId block.
      CellTopbarBinding binding_fragImagePostTopbar = CellTopbarBinding.bind(fragImagePostTopbar);

      // Throws ClassCastException if rootView is not a LinearLayoutCompat.
      return new FragmentImagePostBinding((LinearLayoutCompat) rootView, fragImagePostCanvas,
          fragImagePostContainer, fragImagePostEditPanel, fragImagePostEditRedo,
          fragImagePostEditUndo, binding_fragImagePostTopbar);
    }
    // Here id is the one whose lookup just failed, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
