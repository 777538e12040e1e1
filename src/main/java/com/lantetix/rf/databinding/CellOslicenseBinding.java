/*
 * Binds an inflated cell_oslicense layout, exposing its content, title and type text views as
 * typed final fields under a LinearLayoutCompat root. Either inflate overload creates the tree and
 * passes it to bind, which resolves the three children in a fixed order and builds the binding
 * only when none is missing.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellOslicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellOslicenseContent;

  @NonNull
  public final AppCompatTextView cellOslicenseTitle;

  @NonNull
  public final AppCompatTextView cellOslicenseType;

  private CellOslicenseBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellOslicenseContent,
      @NonNull AppCompatTextView cellOslicenseTitle,
      @NonNull AppCompatTextView cellOslicenseType) {
    this.rootView = rootView;
    this.cellOslicenseContent = cellOslicenseContent;
    this.cellOslicenseTitle = cellOslicenseTitle;
    this.cellOslicenseType = cellOslicenseType;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellOslicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellOslicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the row root; the parent, if any, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.cell_oslicense, parent, false);
    // Attaching uses addView, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellOslicenseBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_oslicense_content;
      AppCompatTextView cellOslicenseContent = ViewBindings.findChildViewById(rootView, id);
      if (cellOslicenseContent == null) {
        break missingId;
      }

      id = R.id.cell_oslicense_title;
      AppCompatTextView cellOslicenseTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellOslicenseTitle == null) {
        break missingId;
      }

      id = R.id.cell_oslicense_type;
      AppCompatTextView cellOslicenseType = ViewBindings.findChildViewById(rootView, id);
      if (cellOslicenseType == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayoutCompat.
      return new CellOslicenseBinding((LinearLayoutCompat) rootView, cellOslicenseContent,
          cellOslicenseTitle, cellOslicenseType);
    }
    // Only the first missing view is reported: with content present but title and type both
    // absent, id stops at cell_oslicense_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
