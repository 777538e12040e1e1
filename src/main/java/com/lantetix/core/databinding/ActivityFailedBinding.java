/*
 * Binds the activity_failed layout, whose root must be a RelativeLayout, to fourteen required
 * child views exposed as final typed fields. inflate builds the view tree and passes its root to
 * bind, and bind can also be called directly on a root inflated elsewhere. bind resolves every
 * child ID in a fixed order and throws a NullPointerException naming the first one it cannot find.
 * Because the private constructor is reached only after all lookups succeed, a binding that is
 * returned never holds a null view.
 */
package com.lantetix.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.core.R;

public final class ActivityFailedBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout so getRoot can return it without a cast; bind enforces the type by
   * casting the root it receives.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView btnSubmitTop;

  @NonNull
  public final TextInputLayout cellLabelTextEditableValue;

  @NonNull
  public final AppCompatImageButton cellTopbarBtnLeft;

  @NonNull
  public final AppCompatTextView cellTopbarTitle;

  @NonNull
  public final TextInputEditText etDescription;

  @NonNull
  public final LinearLayout llOccupants;

  @NonNull
  public final RelativeLayout llToolbar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerOccupants;

  @NonNull
  public final TextView tvDescribeExp;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvOccupants;

  @NonNull
  public final TextView tvTitle;

  private ActivityFailedBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView btnSubmitTop,
      @NonNull TextInputLayout cellLabelTextEditableValue,
      @NonNull AppCompatImageButton cellTopbarBtnLeft, @NonNull AppCompatTextView cellTopbarTitle,
      @NonNull TextInputEditText etDescription, @NonNull LinearLayout llOccupants,
      @NonNull RelativeLayout llToolbar, @NonNull ProgressBar progressBar,
      @NonNull Spinner spinnerOccupants, @NonNull TextView tvDescribeExp,
      @NonNull TextView tvDescription, @NonNull TextView tvNote, @NonNull TextView tvOccupants,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnSubmitTop = btnSubmitTop;
    this.cellLabelTextEditableValue = cellLabelTextEditableValue;
    this.cellTopbarBtnLeft = cellTopbarBtnLeft;
    this.cellTopbarTitle = cellTopbarTitle;
    this.etDescription = etDescription;
    this.llOccupants = llOccupants;
    this.llToolbar = llToolbar;
    this.progressBar = progressBar;
    this.spinnerOccupants = spinnerOccupants;
    this.tvDescribeExp = tvDescribeExp;
    this.tvDescription = tvDescription;
    this.tvNote = tvNote;
    this.tvOccupants = tvOccupants;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the same RelativeLayout that bind received, narrowing ViewBinding's View return type
   * so callers can use layout-specific methods directly.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root, which bind casts; with
    // true, inflate would return parent instead. The manual addView below means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFailedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID in id before searching, and a miss breaks to the code after this
    // block. For example, if llToolbar is absent, the checks from btnSubmitTop through llOccupants
    // have already passed, id is R.id.llToolbar, and the message names that resource. Only the
    // first missing view is reported.
    missingId: {
      id = R.id.btnSubmitTop;
      AppCompatTextView btnSubmitTop = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitTop == null) {
        break missingId;
      }

      id = R.id.cell_label_text_editable_value;
      TextInputLayout cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextEditableValue == null) {
        break missingId;
      }

      id = R.id.cell_topbar_btn_left;
      AppCompatImageButton cellTopbarBtnLeft = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarBtnLeft == null) {
        break missingId;
      }

      id = R.id.cell_topbar_title;
      AppCompatTextView cellTopbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellTopbarTitle == null) {
        break missingId;
      }

      id = R.id.etDescription;
      TextInputEditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.llOccupants;
      LinearLayout llOccupants = ViewBindings.findChildViewById(rootView, id);
      if (llOccupants == null) {
        break missingId;
      }

      id = R.id.llToolbar;
      RelativeLayout llToolbar = ViewBindings.findChildViewById(rootView, id);
      if (llToolbar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinnerOccupants;
      Spinner spinnerOccupants = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOccupants == null) {
        break missingId;
      }

      id = R.id.tvDescribeExp;
      TextView tvDescribeExp = ViewBindings.findChildViewById(rootView, id);
      if (tvDescribeExp == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tvOccupants;
      TextView tvOccupants = ViewBindings.findChildViewById(rootView, id);
      if (tvOccupants == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast runs only after all fourteen lookups succeed. A root that is not a RelativeLayout
      // therefore fails here with ClassCastException, not with the missing-view message.
      return new ActivityFailedBinding((RelativeLayout) rootView, btnSubmitTop,
          cellLabelTextEditableValue, cellTopbarBtnLeft, cellTopbarTitle, etDescription, llOccupants,
          llToolbar, progressBar, spinnerOccupants, tvDescribeExp, tvDescription, tvNote,
          tvOccupants, tvTitle);
    }
    // getResourceName turns the integer ID left in id into its full resource name, so the message
    // identifies the view in a readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
