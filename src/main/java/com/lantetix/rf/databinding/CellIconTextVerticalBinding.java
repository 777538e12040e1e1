/*
 * Binds the cell_icon_text_vertical layout, a LinearLayoutCompat root with an icon and a
 * description text view. Both inflate overloads end in bind, which checks the two children by ID
 * and throws naming the first one absent; otherwise it builds the binding through the private
 * constructor. The returned object holds fixed references, so binding a different tree needs a new
 * call to bind.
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

public final class CellIconTextVerticalBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellIconTextVerticalDesc;

  @NonNull
  public final AppCompatImageView cellIconTextVerticalIcon;

  private CellIconTextVerticalBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellIconTextVerticalDesc,
      @NonNull AppCompatImageView cellIconTextVerticalIcon) {
    this.rootView = rootView;
    this.cellIconTextVerticalDesc = cellIconTextVerticalDesc;
    this.cellIconTextVerticalIcon = cellIconTextVerticalIcon;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellIconTextVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellIconTextVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false regardless of attachToParent, so inflate always returns the
    // layout root and never the parent.
    View root = inflater.inflate(R.layout.cell_icon_text_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellIconTextVerticalBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      // id is reassigned before each lookup; it is read only after a break, when it holds the ID
      // that failed.
      id = R.id.cell_icon_text_vertical_desc;
      AppCompatTextView cellIconTextVerticalDesc = ViewBindings.findChildViewById(rootView, id);
      if (cellIconTextVerticalDesc == null) {
        break missingId;
      }

      id = R.id.cell_icon_text_vertical_icon;
      AppCompatImageView cellIconTextVerticalIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellIconTextVerticalIcon == null) {
        break missingId;
      }

      return new CellIconTextVerticalBinding((LinearLayoutCompat) rootView,
          cellIconTextVerticalDesc, cellIconTextVerticalIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
