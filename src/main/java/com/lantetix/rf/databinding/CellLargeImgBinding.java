/*
 * Binds the cell_large_img layout, a FrameLayout root around one CircleImageView, so callers get
 * that image view as a typed field. inflate builds the views and calls bind, which looks the image
 * up by ID and throws if it is missing.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CellLargeImgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleImageView cellLargeImgImage;

  private CellLargeImgBinding(@NonNull FrameLayout rootView,
      @NonNull CircleImageView cellLargeImgImage) {
    this.rootView = rootView;
    this.cellLargeImgImage = cellLargeImgImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLargeImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellLargeImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it only supplies layout parameters at this step. addView attaches the
    // root afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_large_img, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellLargeImgBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break always reports R.id.cell_large_img_image. The FrameLayout cast
    // throws ClassCastException for a root of any other type.
    missingId: {
      id = R.id.cell_large_img_image;
      CircleImageView cellLargeImgImage = ViewBindings.findChildViewById(rootView, id);
      if (cellLargeImgImage == null) {
        break missingId;
      }

      return new CellLargeImgBinding((FrameLayout) rootView, cellLargeImgImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
