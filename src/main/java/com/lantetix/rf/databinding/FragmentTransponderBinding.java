/*
 * Finds the views of the fragment_transponder layout and exposes them as typed fields under a
 * FrameLayout root. Both inflate overloads create the layout and hand the root to bind. bind
 * performs twelve lookups in a fixed order: buttons, containers, labels, edit fields, image views
 * and a toolbar. The toolbar is wrapped in a CellTopbarBinding. The first missing view stops the
 * search and produces a NullPointerException naming it. Because the constructor is private and
 * runs only after every lookup succeeds, none of the fields is null.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentTransponderBinding implements ViewBinding {
  /**
   * The root is a FrameLayout here, not a LinearLayoutCompat. bind casts to that type, so another
   * root type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton fragTransponderClear;

  @NonNull
  public final LinearLayoutCompat fragTransponderEmailContainer;

  @NonNull
  public final AppCompatTextView fragTransponderEmailLabel;

  @NonNull
  public final AppCompatEditText fragTransponderEmailText;

  @NonNull
  public final AppCompatImageView fragTransponderFlash;

  @NonNull
  public final LinearLayoutCompat fragTransponderMain;

  @NonNull
  public final AppCompatImageView fragTransponderPlaceholder;

  @NonNull
  public final AppCompatButton fragTransponderScanSwitch;

  @NonNull
  public final AppCompatButton fragTransponderSubmit;

  /**
   * Unlike the other fields, this holds a nested binding for the toolbar view rather than the view
   * itself.
   */
  @NonNull
  public final CellTopbarBinding fragTransponderToolbar;

  @NonNull
  public final AppCompatEditText fragTransponderTransponder;

  @NonNull
  public final AppCompatTextView fragTransponderTransponderLabel;

  /**
   * bind passes the arguments positionally, in lookup order. There are three AppCompatButton
   * parameters and two each of AppCompatEditText, AppCompatTextView, AppCompatImageView and
   * LinearLayoutCompat, so swapping two of the same type still compiles but binds the wrong views.
   */
  private FragmentTransponderBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton fragTransponderClear,
      @NonNull LinearLayoutCompat fragTransponderEmailContainer,
      @NonNull AppCompatTextView fragTransponderEmailLabel,
      @NonNull AppCompatEditText fragTransponderEmailText,
      @NonNull AppCompatImageView fragTransponderFlash,
      @NonNull LinearLayoutCompat fragTransponderMain,
      @NonNull AppCompatImageView fragTransponderPlaceholder,
      @NonNull AppCompatButton fragTransponderScanSwitch,
      @NonNull AppCompatButton fragTransponderSubmit,
      @NonNull CellTopbarBinding fragTransponderToolbar,
      @NonNull AppCompatEditText fragTransponderTransponder,
      @NonNull AppCompatTextView fragTransponderTransponderLabel) {
    this.rootView = rootView;
    this.fragTransponderClear = fragTransponderClear;
    this.fragTransponderEmailContainer = fragTransponderEmailContainer;
    this.fragTransponderEmailLabel = fragTransponderEmailLabel;
    this.fragTransponderEmailText = fragTransponderEmailText;
    this.fragTransponderFlash = fragTransponderFlash;
    this.fragTransponderMain = fragTransponderMain;
    this.fragTransponderPlaceholder = fragTransponderPlaceholder;
    this.fragTransponderScanSwitch = fragTransponderScanSwitch;
    this.fragTransponderSubmit = fragTransponderSubmit;
    this.fragTransponderToolbar = fragTransponderToolbar;
    this.fragTransponderTransponder = fragTransponderTransponder;
    this.fragTransponderTransponderLabel = fragTransponderTransponderLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransponderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflater has none from which to derive layout parameters for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransponderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView; a true attachToParent with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_transponder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTransponderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
      // Lookups run in this order. The first absent view breaks out, so later ids are never
      // checked and only that one id is reported.
      id = R.id.frag_transponder_clear;
      AppCompatButton fragTransponderClear = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderClear == null) {
        break missingId;
      }

      id = R.id.frag_transponder_email_container;
      // findChildViewById searches below the root rather than only its direct children, so a view
      // found here may sit inside one of the containers.
      LinearLayoutCompat fragTransponderEmailContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderEmailContainer == null) {
        break missingId;
      }

      id = R.id.frag_transponder_email_label;
      AppCompatTextView fragTransponderEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderEmailLabel == null) {
        break missingId;
      }

      id = R.id.frag_transponder_email_text;
      AppCompatEditText fragTransponderEmailText = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderEmailText == null) {
        break missingId;
      }

      id = R.id.frag_transponder_flash;
      AppCompatImageView fragTransponderFlash = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderFlash == null) {
        break missingId;
      }

      id = R.id.frag_transponder_main;
      LinearLayoutCompat fragTransponderMain = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderMain == null) {
        break missingId;
      }

      id = R.id.frag_transponder_placeholder;
      AppCompatImageView fragTransponderPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderPlaceholder == null) {
        break missingId;
      }

      id = R.id.frag_transponder_scan_switch;
      AppCompatButton fragTransponderScanSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderScanSwitch == null) {
        break missingId;
      }

      id = R.id.frag_transponder_submit;
      AppCompatButton fragTransponderSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderSubmit == null) {
        break missingId;
      }

      id = R.id.frag_transponder_toolbar;
      // The toolbar is found as a plain View and then passed to CellTopbarBinding.bind to build
      // the nested binding stored in the field.
      View fragTransponderToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderToolbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragTransponderToolbar = CellTopbarBinding.bind(fragTransponderToolbar);

      id = R.id.frag_transponder_transponder;
      AppCompatEditText fragTransponderTransponder = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderTransponder == null) {
        break missingId;
      }

      id = R.id.frag_transponder_transponder_label;
      AppCompatTextView fragTransponderTransponderLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragTransponderTransponderLabel == null) {
        break missingId;
      }

      // All twelve lookups have returned views when this line runs. The argument order must match
      // the constructor's parameter list.
      return new FragmentTransponderBinding((FrameLayout) rootView, fragTransponderClear,
          fragTransponderEmailContainer, fragTransponderEmailLabel, fragTransponderEmailText,
          fragTransponderFlash, fragTransponderMain, fragTransponderPlaceholder,
          fragTransponderScanSwitch, fragTransponderSubmit, binding_fragTransponderToolbar,
          fragTransponderTransponder, fragTransponderTransponderLabel);
    }
    // Only a break reaches this line. If the placeholder alone is missing, id is
    // R.id.frag_transponder_placeholder: the six lookups before it succeeded, and the five after
    // it never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
