/*
 * Binds the views of the fragment_debugsetting layout to typed final fields, so calling code can
 * reach each control without its own findViewById calls. Either inflate overload builds the view
 * tree and hands its top view to bind, or a caller passes an already inflated tree to bind
 * directly. bind looks up all 39 required views below the top view by their R.id constants. Only
 * when every one is found does it call the private constructor, which stores them; getRoot then
 * returns the top LinearLayoutCompat. If any lookup fails, no binding is made and a
 * NullPointerException names the missing ID.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

/**
 * Instances hold view references that never change: every field is final and set once, and because
 * the constructor is private the only way to get one is through inflate or bind.
 */
public final class FragmentDebugsettingBinding implements ViewBinding {
  /**
   * The top view of the layout as passed to bind; bind casts it to LinearLayoutCompat, so a layout
   * whose top element is another type fails there.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Each public field below holds the view found under the matching frag_debugsetting_ ID, as this
   * one holds the view under R.id.frag_debugsetting_audit; the field's declared type must match
   * the class the layout puts under that ID.
   */
  @NonNull
  public final AppCompatSeekBar fragDebugsettingAudit;

  /**
   * The binding keeps no link between this text view and fragDebugsettingAudit; any text that
   * should follow the seek bar's progress must be set by the code that holds the binding.
   */
  @NonNull
  public final AppCompatTextView fragDebugsettingAuditHint;

  @NonNull
  public final SwitchCompat fragDebugsettingAutoClose;

  /**
   * The only image button in the binding; it is typed AppCompatImageButton, so the layout must
   * declare that class or a subclass of it under frag_debugsetting_back.
   */
  @NonNull
  public final AppCompatImageButton fragDebugsettingBack;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingClarity;

  @NonNull
  public final AppCompatTextView fragDebugsettingClarityHint;

  @NonNull
  public final AppCompatButton fragDebugsettingClarityReset;

  @NonNull
  public final AppCompatButton fragDebugsettingClearData;

  /**
   * Unlike the AppCompat widgets here, this is a plain android.widget ScrollView; it is looked up
   * like the others and sits somewhere below the root, not at the root itself.
   */
  @NonNull
  public final ScrollView fragDebugsettingContainer;

  /**
   * The SwitchCompat fields, like this one, are only bound here; nothing in the binding reads
   * their checked state or sets a listener on them.
   */
  @NonNull
  public final SwitchCompat fragDebugsettingDebugEnabled;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingDiff;

  @NonNull
  public final AppCompatTextView fragDebugsettingDiffHint;

  @NonNull
  public final AppCompatButton fragDebugsettingDiffReset;

  @NonNull
  public final SwitchCompat fragDebugsettingDiffRider;

  @NonNull
  public final SwitchCompat fragDebugsettingEnableProximity;

  @NonNull
  public final SwitchCompat fragDebugsettingLiteVersion;

  @NonNull
  public final SwitchCompat fragDebugsettingMockGps;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingRealfaceCount;

  @NonNull
  public final AppCompatTextView fragDebugsettingRealfaceDesc;

  @NonNull
  public final AppCompatTextView fragDebugsettingRealfaceLabel;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingRealfaceMl;

  @NonNull
  public final AppCompatButton fragDebugsettingRealfaceReset;

  /**
   * The single AppCompatSpinner in the binding; the binding sets nothing on it and only stores the
   * reference that bind found.
   */
  @NonNull
  public final AppCompatSpinner fragDebugsettingRealfaceSelect;

  @NonNull
  public final AppCompatTextView fragDebugsettingRealfaceValue;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingRealfaceVariance;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingSimi;

  @NonNull
  public final AppCompatTextView fragDebugsettingSimiHint;

  @NonNull
  public final AppCompatButton fragDebugsettingSimiReset;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingSmile;

  @NonNull
  public final AppCompatTextView fragDebugsettingSmileDesc;

  @NonNull
  public final AppCompatTextView fragDebugsettingSmileLabel;

  @NonNull
  public final AppCompatButton fragDebugsettingSmileReset;

  @NonNull
  public final AppCompatTextView fragDebugsettingSmileValue;

  @NonNull
  public final AppCompatSeekBar fragDebugsettingSunglasses;

  @NonNull
  public final AppCompatTextView fragDebugsettingSunglassesHint;

  @NonNull
  public final AppCompatButton fragDebugsettingSunglassesReset;

  @NonNull
  public final SwitchCompat fragDebugsettingTransponderRequired;

  @NonNull
  public final SwitchCompat fragDebugsettingTripTransponderUpdatable;

  @NonNull
  public final SwitchCompat fragDebugsettingVerifyTransponder;

  /**
   * Stores the views that bind has already checked for null; it performs no checks of its own,
   * which is why it is private and reached only from bind.
   */
  private FragmentDebugsettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatSeekBar fragDebugsettingAudit,
      @NonNull AppCompatTextView fragDebugsettingAuditHint,
      @NonNull SwitchCompat fragDebugsettingAutoClose,
      @NonNull AppCompatImageButton fragDebugsettingBack,
      @NonNull AppCompatSeekBar fragDebugsettingClarity,
      @NonNull AppCompatTextView fragDebugsettingClarityHint,
      @NonNull AppCompatButton fragDebugsettingClarityReset,
      @NonNull AppCompatButton fragDebugsettingClearData,
      @NonNull ScrollView fragDebugsettingContainer,
      @NonNull SwitchCompat fragDebugsettingDebugEnabled,
      @NonNull AppCompatSeekBar fragDebugsettingDiff,
      @NonNull AppCompatTextView fragDebugsettingDiffHint,
      @NonNull AppCompatButton fragDebugsettingDiffReset,
      @NonNull SwitchCompat fragDebugsettingDiffRider,
      @NonNull SwitchCompat fragDebugsettingEnableProximity,
      @NonNull SwitchCompat fragDebugsettingLiteVersion,
      @NonNull SwitchCompat fragDebugsettingMockGps,
      @NonNull AppCompatSeekBar fragDebugsettingRealfaceCount,
      @NonNull AppCompatTextView fragDebugsettingRealfaceDesc,
      @NonNull AppCompatTextView fragDebugsettingRealfaceLabel,
      @NonNull AppCompatSeekBar fragDebugsettingRealfaceMl,
      @NonNull AppCompatButton fragDebugsettingRealfaceReset,
      @NonNull AppCompatSpinner fragDebugsettingRealfaceSelect,
      @NonNull AppCompatTextView fragDebugsettingRealfaceValue,
      @NonNull AppCompatSeekBar fragDebugsettingRealfaceVariance,
      @NonNull AppCompatSeekBar fragDebugsettingSimi,
      @NonNull AppCompatTextView fragDebugsettingSimiHint,
      @NonNull AppCompatButton fragDebugsettingSimiReset,
      @NonNull AppCompatSeekBar fragDebugsettingSmile,
      @NonNull AppCompatTextView fragDebugsettingSmileDesc,
      @NonNull AppCompatTextView fragDebugsettingSmileLabel,
      @NonNull AppCompatButton fragDebugsettingSmileReset,
      @NonNull AppCompatTextView fragDebugsettingSmileValue,
      @NonNull AppCompatSeekBar fragDebugsettingSunglasses,
      @NonNull AppCompatTextView fragDebugsettingSunglassesHint,
      @NonNull AppCompatButton fragDebugsettingSunglassesReset,
      @NonNull SwitchCompat fragDebugsettingTransponderRequired,
      @NonNull SwitchCompat fragDebugsettingTripTransponderUpdatable,
      @NonNull SwitchCompat fragDebugsettingVerifyTransponder) {
    // Plain field assignments whose order has no effect. The parameter order must still match the
    // argument order of the call in bind, because many neighbouring parameters share a type and a
    // swap would still compile.
    this.rootView = rootView;
    this.fragDebugsettingAudit = fragDebugsettingAudit;
    this.fragDebugsettingAuditHint = fragDebugsettingAuditHint;
    this.fragDebugsettingAutoClose = fragDebugsettingAutoClose;
    this.fragDebugsettingBack = fragDebugsettingBack;
    this.fragDebugsettingClarity = fragDebugsettingClarity;
    this.fragDebugsettingClarityHint = fragDebugsettingClarityHint;
    this.fragDebugsettingClarityReset = fragDebugsettingClarityReset;
    this.fragDebugsettingClearData = fragDebugsettingClearData;
    this.fragDebugsettingContainer = fragDebugsettingContainer;
    this.fragDebugsettingDebugEnabled = fragDebugsettingDebugEnabled;
    this.fragDebugsettingDiff = fragDebugsettingDiff;
    this.fragDebugsettingDiffHint = fragDebugsettingDiffHint;
    this.fragDebugsettingDiffReset = fragDebugsettingDiffReset;
    this.fragDebugsettingDiffRider = fragDebugsettingDiffRider;
    this.fragDebugsettingEnableProximity = fragDebugsettingEnableProximity;
    this.fragDebugsettingLiteVersion = fragDebugsettingLiteVersion;
    this.fragDebugsettingMockGps = fragDebugsettingMockGps;
    this.fragDebugsettingRealfaceCount = fragDebugsettingRealfaceCount;
    this.fragDebugsettingRealfaceDesc = fragDebugsettingRealfaceDesc;
    this.fragDebugsettingRealfaceLabel = fragDebugsettingRealfaceLabel;
    this.fragDebugsettingRealfaceMl = fragDebugsettingRealfaceMl;
    this.fragDebugsettingRealfaceReset = fragDebugsettingRealfaceReset;
    this.fragDebugsettingRealfaceSelect = fragDebugsettingRealfaceSelect;
    this.fragDebugsettingRealfaceValue = fragDebugsettingRealfaceValue;
    this.fragDebugsettingRealfaceVariance = fragDebugsettingRealfaceVariance;
    this.fragDebugsettingSimi = fragDebugsettingSimi;
    this.fragDebugsettingSimiHint = fragDebugsettingSimiHint;
    this.fragDebugsettingSimiReset = fragDebugsettingSimiReset;
    this.fragDebugsettingSmile = fragDebugsettingSmile;
    this.fragDebugsettingSmileDesc = fragDebugsettingSmileDesc;
    this.fragDebugsettingSmileLabel = fragDebugsettingSmileLabel;
    this.fragDebugsettingSmileReset = fragDebugsettingSmileReset;
    this.fragDebugsettingSmileValue = fragDebugsettingSmileValue;
    this.fragDebugsettingSunglasses = fragDebugsettingSunglasses;
    this.fragDebugsettingSunglassesHint = fragDebugsettingSunglassesHint;
    this.fragDebugsettingSunglassesReset = fragDebugsettingSunglassesReset;
    this.fragDebugsettingTransponderRequired = fragDebugsettingTransponderRequired;
    this.fragDebugsettingTripTransponderUpdatable = fragDebugsettingTripTransponderUpdatable;
    this.fragDebugsettingVerifyTransponder = fragDebugsettingVerifyTransponder;
  }

  /**
   * Satisfies ViewBinding with a narrower return type, so callers get the LinearLayoutCompat
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the same instance that was given to bind, with no lookup.
    return rootView;
  }

  /**
   * Inflates without a parent, so layout_ attributes on the top element that need a parent's
   * LayoutParams are ignored; use the three-argument form when the view will go into a known
   * container.
   */
  @NonNull
  public static FragmentDebugsettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally attaches it, then binds it. parent may be null only when
   * attachToParent is false; with true and a null parent, the addView call throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentDebugsettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams for the top
    // element from parent without adding it, so the returned view is the layout's own top view
    // rather than parent.
    View root = inflater.inflate(R.layout.fragment_debugsetting, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root pointing at the layout's top view, which bind needs
      // because it casts that view to LinearLayoutCompat.
      parent.addView(root);
    }
    // Attachment happens before the lookups run, so if bind throws, an attached root stays in
    // parent.
    return bind(root);
  }

  /**
   * Builds the binding from a tree the caller has already inflated. rootView must be the top
   * LinearLayoutCompat of this layout, not a child of it, because the lookups search below it.
   */
  @NonNull
  public static FragmentDebugsettingBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets every failed lookup jump to the same error path with break; id always
    // holds the ID of the lookup just tried, so after a break it names the view that was not
    // found.
    missingId: {
      id = R.id.frag_debugsetting_audit;
      // findChildViewById searches the views below rootView and returns null when none has the ID.
      // The result is assigned to the declared type, so a view of another class under that ID
      // throws ClassCastException here rather than returning null.
      AppCompatSeekBar fragDebugsettingAudit = ViewBindings.findChildViewById(rootView, id);
      // A null result ends the lookups at once and later views are not searched, so when several
      // are missing only the first in this sequence is reported.
      if (fragDebugsettingAudit == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_audit_hint;
      AppCompatTextView fragDebugsettingAuditHint = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingAuditHint == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_auto_close;
      SwitchCompat fragDebugsettingAutoClose = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingAutoClose == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_back;
      AppCompatImageButton fragDebugsettingBack = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingBack == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_clarity;
      AppCompatSeekBar fragDebugsettingClarity = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingClarity == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_clarity_hint;
      AppCompatTextView fragDebugsettingClarityHint = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingClarityHint == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_clarity_reset;
      AppCompatButton fragDebugsettingClarityReset = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingClarityReset == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_clear_data;
      AppCompatButton fragDebugsettingClearData = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingClearData == null) {
        break missingId;
      }

      // The search covers the whole subtree below rootView. Views placed inside this ScrollView
      // are therefore still found by the later lookups, even though they are not direct children
      // of the root.
      id = R.id.frag_debugsetting_container;
      ScrollView fragDebugsettingContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingContainer == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_debug_enabled;
      SwitchCompat fragDebugsettingDebugEnabled = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingDebugEnabled == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_diff;
      AppCompatSeekBar fragDebugsettingDiff = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingDiff == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_diff_hint;
      AppCompatTextView fragDebugsettingDiffHint = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingDiffHint == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_diff_reset;
      AppCompatButton fragDebugsettingDiffReset = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingDiffReset == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_diff_rider;
      SwitchCompat fragDebugsettingDiffRider = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingDiffRider == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_enable_proximity;
      SwitchCompat fragDebugsettingEnableProximity = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingEnableProximity == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_lite_version;
      SwitchCompat fragDebugsettingLiteVersion = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingLiteVersion == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_mock_gps;
      SwitchCompat fragDebugsettingMockGps = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingMockGps == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_count;
      AppCompatSeekBar fragDebugsettingRealfaceCount = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceCount == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_desc;
      AppCompatTextView fragDebugsettingRealfaceDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceDesc == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_label;
      AppCompatTextView fragDebugsettingRealfaceLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceLabel == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_ml;
      AppCompatSeekBar fragDebugsettingRealfaceMl = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceMl == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_reset;
      AppCompatButton fragDebugsettingRealfaceReset = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceReset == null) {
        break missingId;
      }

      // The spinner is required like every other entry, because no view in this binding is
      // optional; removing any of these IDs from the layout makes bind throw.
      id = R.id.frag_debugsetting_realface_select;
      AppCompatSpinner fragDebugsettingRealfaceSelect = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceSelect == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_value;
      AppCompatTextView fragDebugsettingRealfaceValue = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceValue == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_realface_variance;
      AppCompatSeekBar fragDebugsettingRealfaceVariance = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingRealfaceVariance == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_simi;
      AppCompatSeekBar fragDebugsettingSimi = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSimi == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_simi_hint;
      AppCompatTextView fragDebugsettingSimiHint = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSimiHint == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_simi_reset;
      AppCompatButton fragDebugsettingSimiReset = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSimiReset == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_smile;
      AppCompatSeekBar fragDebugsettingSmile = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSmile == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_smile_desc;
      AppCompatTextView fragDebugsettingSmileDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSmileDesc == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_smile_label;
      AppCompatTextView fragDebugsettingSmileLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSmileLabel == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_smile_reset;
      AppCompatButton fragDebugsettingSmileReset = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSmileReset == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_smile_value;
      AppCompatTextView fragDebugsettingSmileValue = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSmileValue == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_sunglasses;
      AppCompatSeekBar fragDebugsettingSunglasses = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSunglasses == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_sunglasses_hint;
      AppCompatTextView fragDebugsettingSunglassesHint = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSunglassesHint == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_sunglasses_reset;
      AppCompatButton fragDebugsettingSunglassesReset = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingSunglassesReset == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_transponder_required;
      SwitchCompat fragDebugsettingTransponderRequired = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingTransponderRequired == null) {
        break missingId;
      }

      id = R.id.frag_debugsetting_trip_transponder_updatable;
      SwitchCompat fragDebugsettingTripTransponderUpdatable = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingTripTransponderUpdatable == null) {
        break missingId;
      }

      // The last of the 39 lookups; reaching the return below means every field gets a non-null
      // view, matching the @NonNull annotations on the fields.
      id = R.id.frag_debugsetting_verify_transponder;
      SwitchCompat fragDebugsettingVerifyTransponder = ViewBindings.findChildViewById(rootView, id);
      if (fragDebugsettingVerifyTransponder == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayoutCompat; any other root type
      // throws ClassCastException here, after all lookups have succeeded.
      return new FragmentDebugsettingBinding((LinearLayoutCompat) rootView, fragDebugsettingAudit,
          fragDebugsettingAuditHint, fragDebugsettingAutoClose, fragDebugsettingBack,
          fragDebugsettingClarity, fragDebugsettingClarityHint, fragDebugsettingClarityReset,
          fragDebugsettingClearData, fragDebugsettingContainer, fragDebugsettingDebugEnabled,
          fragDebugsettingDiff, fragDebugsettingDiffHint, fragDebugsettingDiffReset,
          fragDebugsettingDiffRider, fragDebugsettingEnableProximity, fragDebugsettingLiteVersion,
          fragDebugsettingMockGps, fragDebugsettingRealfaceCount, fragDebugsettingRealfaceDesc,
          fragDebugsettingRealfaceLabel, fragDebugsettingRealfaceMl, fragDebugsettingRealfaceReset,
          fragDebugsettingRealfaceSelect, fragDebugsettingRealfaceValue,
          fragDebugsettingRealfaceVariance, fragDebugsettingSimi, fragDebugsettingSimiHint,
          fragDebugsettingSimiReset, fragDebugsettingSmile, fragDebugsettingSmileDesc,
          fragDebugsettingSmileLabel, fragDebugsettingSmileReset, fragDebugsettingSmileValue,
          fragDebugsettingSunglasses, fragDebugsettingSunglassesHint,
          fragDebugsettingSunglassesReset, fragDebugsettingTransponderRequired,
          fragDebugsettingTripTransponderUpdatable, fragDebugsettingVerifyTransponder);
    }
    // Reached only through a break. getResourceName turns the numeric ID into package:type/entry
    // form, so a missing frag_debugsetting_mock_gps switch gives the message Missing required view
    // with ID: <package>:id/frag_debugsetting_mock_gps.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so every caller of bind or
    // inflate either gets a complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
