/*
 * Holds typed references to the views of the failed-verification layout: a top bar, an occupants
 * row with a spinner, a description input and several text labels, all under a RelativeLayout
 * root. Both inflate overloads create the layout and pass its root to bind. bind looks up each
 * required view by id and either builds the binding or throws, naming the first id it could not
 * find. Fields are final and set once by the private constructor, so a binding always points at
 * one fixed view tree.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

public final class FragmentFailedVerificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputLayout cellLabelTextEditableValue;

  @NonNull
  public final TextInputEditText etDescription;

  /**
   * Not a view but the binding for the included top bar, so the top bar's own child views are
   * reached through this object.
   */
  @NonNull
  public final CellTopbarBinding fragFailedVerificationTopbar;

  @NonNull
  public final LinearLayout llOccupants;

  @NonNull
  public final AppCompatSpinner spinnerOccupants;

  @NonNull
  public final TextView tvDescribeExp;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvOccupants;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument arrives null.
   */
  private FragmentFailedVerificationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputLayout cellLabelTextEditableValue,
      @NonNull TextInputEditText etDescription,
      @NonNull CellTopbarBinding fragFailedVerificationTopbar, @NonNull LinearLayout llOccupants,
      @NonNull AppCompatSpinner spinnerOccupants, @NonNull TextView tvDescribeExp,
      @NonNull TextView tvDescription, @NonNull TextView tvOccupants, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cellLabelTextEditableValue = cellLabelTextEditableValue;
    this.etDescription = etDescription;
    this.fragFailedVerificationTopbar = fragFailedVerificationTopbar;
    this.llOccupants = llOccupants;
    this.spinnerOccupants = spinnerOccupants;
    this.tvDescribeExp = tvDescribeExp;
    this.tvDescription = tvDescription;
    this.tvOccupants = tvOccupants;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent, so the root gets no layout params from a
   * parent and is not attached anywhere.
   */
  @NonNull
  public static FragmentFailedVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFailedVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view by hand below has a reason. The parent can still
    // shape the root's layout params, while the binding gets the inflated root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_failed_verification, parent, false);
    // A true flag with a null parent fails here, so callers that attach must supply the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must itself be a RelativeLayout because the final step casts it. Any other root type
   * fails with a ClassCastException after all lookups pass.
   */
  @NonNull
  public static FragmentFailedVerificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order. If the first two views exist but the top bar does not, id
      // holds R.id.frag_failed_verification_topbar when the block is left, and that is the name
      // reported.
      id = R.id.cell_label_text_editable_value;
      TextInputLayout cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
      if (cellLabelTextEditableValue == null) {
        break missingId;
      }

      id = R.id.etDescription;
      TextInputEditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.frag_failed_verification_topbar;
      View fragFailedVerificationTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragFailedVerificationTopbar == null) {
        break missingId;
      }
      // The top bar is found as a plain View and handed to CellTopbarBinding.bind, and the binding
      // it returns is what this class stores.
      CellTopbarBinding binding_fragFailedVerificationTopbar = CellTopbarBinding.bind(fragFailedVerificationTopbar);

      id = R.id.llOccupants;
      LinearLayout llOccupants = ViewBindings.findChildViewById(rootView, id);
      if (llOccupants == null) {
        break missingId;
      }

      id = R.id.spinnerOccupants;
      AppCompatSpinner spinnerOccupants = ViewBindings.findChildViewById(rootView, id);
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

      return new FragmentFailedVerificationBinding((RelativeLayout) rootView,
          cellLabelTextEditableValue, etDescription, binding_fragFailedVerificationTopbar,
          llOccupants, spinnerOccupants, tvDescribeExp, tvDescription, tvOccupants, tvTitle);
    }
    // Reached only through a break. getResourceName turns the int id into its readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
