/*
 * Binds the cell_selector layout, whose root is a FrameLayout, to typed fields for a border frame,
 * a description, an image and a label. inflate builds the tree and passes its root to bind. bind
 * resolves the four children by id in order and throws naming the first one it cannot find. All
 * fields are final and set once through the private constructor.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellSelectorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A second FrameLayout, separate from rootView and found by its own id; getRoot does not return
   * this one.
   */
  @NonNull
  public final FrameLayout cellSelectorBorder;

  @NonNull
  public final AppCompatTextView cellSelectorDesc;

  @NonNull
  public final AppCompatImageView cellSelectorImg;

  @NonNull
  public final AppCompatTextView cellSelectorLabel;

  private CellSelectorBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout cellSelectorBorder, @NonNull AppCompatTextView cellSelectorDesc,
      @NonNull AppCompatImageView cellSelectorImg, @NonNull AppCompatTextView cellSelectorLabel) {
    this.rootView = rootView;
    this.cellSelectorBorder = cellSelectorBorder;
    this.cellSelectorDesc = cellSelectorDesc;
    this.cellSelectorImg = cellSelectorImg;
    this.cellSelectorLabel = cellSelectorLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that the returned view is the layout root that
    // bind expects.
    View root = inflater.inflate(R.layout.cell_selector, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellSelectorBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      // Checked first, so if the border is missing, the exception names it even when later views
      // are also absent.
      id = R.id.cell_selector_border;
      FrameLayout cellSelectorBorder = ViewBindings.findChildViewById(rootView, id);
      if (cellSelectorBorder == null) {
        break missingId;
      }

      id = R.id.cell_selector_desc;
      AppCompatTextView cellSelectorDesc = ViewBindings.findChildViewById(rootView, id);
      if (cellSelectorDesc == null) {
        break missingId;
      }

      id = R.id.cell_selector_img;
      AppCompatImageView cellSelectorImg = ViewBindings.findChildViewById(rootView, id);
      if (cellSelectorImg == null) {
        break missingId;
      }

      id = R.id.cell_selector_label;
      AppCompatTextView cellSelectorLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellSelectorLabel == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; any other type fails this cast with ClassCastException
      // after all lookups succeed.
      return new CellSelectorBinding((FrameLayout) rootView, cellSelectorBorder, cellSelectorDesc,
          cellSelectorImg, cellSelectorLabel);
    }
    // Builds the message from the resource name of the id that the failed lookup left behind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
