/*
 * Wraps the cell_slider_incentive layout in an object that holds typed references to its root and
 * eight child views, so callers reach them without their own id lookups. Callers either inflate
 * the layout through one of the two inflate methods or pass an already inflated view to bind. Both
 * paths end in bind, which finds each child by id in a fixed order and is the only place that
 * builds an instance. Once built, every reference is final and non-null for as long as the binding
 * object exists.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellSliderIncentiveBinding implements ViewBinding {
  /**
   * The same object that bind received; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Typed as a plain View, so any widget class under this id passes the lookup and the assignment.
   */
  @NonNull
  public final View cellSliderIncentiveDecorator;

  @NonNull
  public final AppCompatTextView cellSliderIncentiveDesc;

  @NonNull
  public final AppCompatImageView cellSliderIncentiveIcon;

  @NonNull
  public final LinearLayoutCompat cellSliderIncentiveOcc;

  @NonNull
  public final AppCompatImageView cellSliderIncentiveOccIcon;

  @NonNull
  public final AppCompatTextView cellSliderIncentiveOccNumber;

  @NonNull
  public final AppCompatTextView cellSliderIncentiveOccText;

  @NonNull
  public final AppCompatTextView cellSliderIncentiveTitle;

  /**
   * Private, so instances come only from bind, after every child lookup has succeeded.
   */
  private CellSliderIncentiveBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull View cellSliderIncentiveDecorator, @NonNull AppCompatTextView cellSliderIncentiveDesc,
      @NonNull AppCompatImageView cellSliderIncentiveIcon,
      @NonNull LinearLayoutCompat cellSliderIncentiveOcc,
      @NonNull AppCompatImageView cellSliderIncentiveOccIcon,
      @NonNull AppCompatTextView cellSliderIncentiveOccNumber,
      @NonNull AppCompatTextView cellSliderIncentiveOccText,
      @NonNull AppCompatTextView cellSliderIncentiveTitle) {
    this.rootView = rootView;
    this.cellSliderIncentiveDecorator = cellSliderIncentiveDecorator;
    this.cellSliderIncentiveDesc = cellSliderIncentiveDesc;
    this.cellSliderIncentiveIcon = cellSliderIncentiveIcon;
    this.cellSliderIncentiveOcc = cellSliderIncentiveOcc;
    this.cellSliderIncentiveOccIcon = cellSliderIncentiveOccIcon;
    this.cellSliderIncentiveOccNumber = cellSliderIncentiveOccNumber;
    this.cellSliderIncentiveOccText = cellSliderIncentiveOccText;
    this.cellSliderIncentiveTitle = cellSliderIncentiveTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSliderIncentiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must attach
    // it and supply params itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellSliderIncentiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach always false, so the parent's layout params are applied
    // to the root but the inflater does not add it; attaching happens on the next lines when
    // asked.
    View root = inflater.inflate(R.layout.cell_slider_incentive, parent, false);
    // A true flag with a null parent throws NullPointerException at addView, so attaching needs a
    // real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves children in declaration order and stops at the first miss; a view under the right id
   * but of another class fails with ClassCastException at its assignment instead.
   */
  @NonNull
  public static CellSliderIncentiveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cell_slider_incentive_decorator;
      View cellSliderIncentiveDecorator = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveDecorator == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_desc;
      AppCompatTextView cellSliderIncentiveDesc = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveDesc == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_icon;
      AppCompatImageView cellSliderIncentiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveIcon == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_occ;
      LinearLayoutCompat cellSliderIncentiveOcc = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveOcc == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_occ_icon;
      AppCompatImageView cellSliderIncentiveOccIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveOccIcon == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_occ_number;
      AppCompatTextView cellSliderIncentiveOccNumber = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveOccNumber == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_occ_text;
      AppCompatTextView cellSliderIncentiveOccText = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveOccText == null) {
        break missingId;
      }

      id = R.id.cell_slider_incentive_title;
      AppCompatTextView cellSliderIncentiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellSliderIncentiveTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayoutCompat; any other root class
      // throws ClassCastException.
      return new CellSliderIncentiveBinding((LinearLayoutCompat) rootView,
          cellSliderIncentiveDecorator, cellSliderIncentiveDesc, cellSliderIncentiveIcon,
          cellSliderIncentiveOcc, cellSliderIncentiveOccIcon, cellSliderIncentiveOccNumber,
          cellSliderIncentiveOccText, cellSliderIncentiveTitle);
    }
    // Reached only through a break, so id holds the first id that was not found; if decorator,
    // desc and icon resolve but occ does not, the message names cell_slider_incentive_occ and the
    // later views are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
