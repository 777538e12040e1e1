/*
 * Binds the cell_tipsheet_item layout, whose root is a FrameLayout, to three required views: a
 * card, an image and a text. The inflate overloads build the tree and hand its root to bind. bind
 * looks up the three ids beneath the root and constructs the binding only when all are found; the
 * first one missing ends it with a NullPointerException naming that id.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.core.R;

public final class CellTipsheetItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The card is looked up like any other descendant, so the image and text can sit inside it and
   * still be found from the root.
   */
  @NonNull
  public final CardView cellTipsheetItemCard;

  @NonNull
  public final AppCompatImageView cellTipsheetItemImg;

  @NonNull
  public final AppCompatTextView cellTipsheetItemText;

  private CellTipsheetItemBinding(@NonNull FrameLayout rootView,
      @NonNull CardView cellTipsheetItemCard, @NonNull AppCompatImageView cellTipsheetItemImg,
      @NonNull AppCompatTextView cellTipsheetItemText) {
    this.rootView = rootView;
    this.cellTipsheetItemCard = cellTipsheetItemCard;
    this.cellTipsheetItemImg = cellTipsheetItemImg;
    this.cellTipsheetItemText = cellTipsheetItemText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTipsheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellTipsheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the root LayoutParams of the parent's type without
    // attaching it; the addView below does the attaching only when asked and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.cell_tipsheet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellTipsheetItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the id to report.
    int id;
    // The order card, image, text fixes which id is reported: with the card present and both
    // others missing, the image is named.
    missingId: {
      id = R.id.cell_tipsheet_item_card;
      CardView cellTipsheetItemCard = ViewBindings.findChildViewById(rootView, id);
      if (cellTipsheetItemCard == null) {
        break missingId;
      }

      id = R.id.cell_tipsheet_item_img;
      AppCompatImageView cellTipsheetItemImg = ViewBindings.findChildViewById(rootView, id);
      if (cellTipsheetItemImg == null) {
        break missingId;
      }

      id = R.id.cell_tipsheet_item_text;
      AppCompatTextView cellTipsheetItemText = ViewBindings.findChildViewById(rootView, id);
      if (cellTipsheetItemText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; rootView must be a FrameLayout or the cast
      // throws ClassCastException.
      return new CellTipsheetItemBinding((FrameLayout) rootView, cellTipsheetItemCard,
          cellTipsheetItemImg, cellTipsheetItemText);
    }
    // For example com.lantetix.core:id/cell_tipsheet_item_img if the image is the first one
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
