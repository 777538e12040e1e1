/*
 * Binds an inflated cell_onboarding layout whose root is a ScrollView, exposing its description,
 * image, title and top text view as typed final fields. Both inflate overloads funnel into bind,
 * which finds the four children in a fixed order and constructs the binding only when all are
 * present. The constructor is private, so bind is the only way to obtain an instance.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellOnboardingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatTextView cellOnboardingDesc;

  @NonNull
  public final AppCompatImageView cellOnboardingImg;

  @NonNull
  public final AppCompatTextView cellOnboardingTitle;

  @NonNull
  public final AppCompatTextView fragOnboardingBtnTopText;

  private CellOnboardingBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView cellOnboardingDesc, @NonNull AppCompatImageView cellOnboardingImg,
      @NonNull AppCompatTextView cellOnboardingTitle,
      @NonNull AppCompatTextView fragOnboardingBtnTopText) {
    this.rootView = rootView;
    this.cellOnboardingDesc = cellOnboardingDesc;
    this.cellOnboardingImg = cellOnboardingImg;
    this.cellOnboardingTitle = cellOnboardingTitle;
    this.fragOnboardingBtnTopText = fragOnboardingBtnTopText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CellOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching at inflation keeps the returned view as the ScrollView itself; the parent,
    // when given, only provides layout params.
    View root = inflater.inflate(R.layout.cell_onboarding, parent, false);
    // A true flag requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellOnboardingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cell_onboarding_desc;
      AppCompatTextView cellOnboardingDesc = ViewBindings.findChildViewById(rootView, id);
      if (cellOnboardingDesc == null) {
        break missingId;
      }

      id = R.id.cell_onboarding_img;
      AppCompatImageView cellOnboardingImg = ViewBindings.findChildViewById(rootView, id);
      if (cellOnboardingImg == null) {
        break missingId;
      }

      id = R.id.cell_onboarding_title;
      AppCompatTextView cellOnboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellOnboardingTitle == null) {
        break missingId;
      }

      // This lookup runs last, so it is only reached once the description, image and title are all
      // present.
      id = R.id.frag_onboarding_btn_top_text;
      AppCompatTextView fragOnboardingBtnTopText = ViewBindings.findChildViewById(rootView, id);
      if (fragOnboardingBtnTopText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ScrollView.
      return new CellOnboardingBinding((ScrollView) rootView, cellOnboardingDesc, cellOnboardingImg,
          cellOnboardingTitle, fragOnboardingBtnTopText);
    }
    // Naming the failed ID turns a layout mismatch into an error that says which view is absent,
    // instead of a later null dereference in the caller.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
