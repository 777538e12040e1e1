/*
 * Gives typed, non-null access to the root, an image and a text view in the cell_label_icon
 * layout. Each inflate overload ends in bind, which can also wrap a root inflated elsewhere. bind
 * checks the image, then the text, and builds an instance only when both are found; otherwise it
 * throws, naming the first missing view.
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

public final class CellLabelIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView cellLabelIconImg;

  @NonNull
  public final AppCompatTextView cellLabelIconText;

  private CellLabelIconBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView cellLabelIconImg, @NonNull AppCompatTextView cellLabelIconText) {
    this.rootView = rootView;
    this.cellLabelIconImg = cellLabelIconImg;
    this.cellLabelIconText = cellLabelIconText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLabelIconBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLabelIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only layout params here; attaching is done by addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_label_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLabelIconBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cell_label_icon_img;
      AppCompatImageView cellLabelIconImg = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelIconImg == null) {
        break missingId;
      }

      id = R.id.cell_label_icon_text;
      // This lookup runs only after the image was found, so a missing text view leaves its own id
      // in id for the message.
      AppCompatTextView cellLabelIconText = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelIconText == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat for this cast.
      return new CellLabelIconBinding((LinearLayoutCompat) rootView, cellLabelIconImg,
          cellLabelIconText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
