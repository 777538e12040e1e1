/*
 * Binds the views of the fragment_hud layout so callers reach them as typed fields instead of
 * repeated id lookups; the GridLayout root holds twelve text views, named in value and label
 * pairs. A caller either uses one of the inflate overloads, which both end in bind, or passes an
 * already inflated root straight to bind. bind looks up each child by id and calls the private
 * constructor only when all twelve are found, so an instance never holds a null view. If any
 * lookup fails, bind throws with the resource name of the first absent id.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentHudBinding implements ViewBinding {
  /**
   * The inflated top-level view. It is held privately and exposed only through getRoot, and it is
   * typed GridLayout because bind casts the root to that class.
   */
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final AppCompatTextView fragHudAvgUpdate;

  @NonNull
  public final AppCompatTextView fragHudAvgUpdateLabel;

  @NonNull
  public final AppCompatTextView fragHudBearing;

  @NonNull
  public final AppCompatTextView fragHudBearingLabel;

  @NonNull
  public final AppCompatTextView fragHudInHovPolygon;

  @NonNull
  public final AppCompatTextView fragHudInHovPolygonLabel;

  @NonNull
  public final AppCompatTextView fragHudLastUpdate;

  @NonNull
  public final AppCompatTextView fragHudLastUpdateLabel;

  @NonNull
  public final AppCompatTextView fragHudLatlng;

  @NonNull
  public final AppCompatTextView fragHudLatlngLabel;

  @NonNull
  public final AppCompatTextView fragHudSpeed;

  @NonNull
  public final AppCompatTextView fragHudSpeedLabel;

  /**
   * Private, so every instance comes from bind, which has already null-checked each argument.
   */
  private FragmentHudBinding(@NonNull GridLayout rootView,
      @NonNull AppCompatTextView fragHudAvgUpdate, @NonNull AppCompatTextView fragHudAvgUpdateLabel,
      @NonNull AppCompatTextView fragHudBearing, @NonNull AppCompatTextView fragHudBearingLabel,
      @NonNull AppCompatTextView fragHudInHovPolygon,
      @NonNull AppCompatTextView fragHudInHovPolygonLabel,
      @NonNull AppCompatTextView fragHudLastUpdate,
      @NonNull AppCompatTextView fragHudLastUpdateLabel, @NonNull AppCompatTextView fragHudLatlng,
      @NonNull AppCompatTextView fragHudLatlngLabel, @NonNull AppCompatTextView fragHudSpeed,
      @NonNull AppCompatTextView fragHudSpeedLabel) {
    this.rootView = rootView;
    this.fragHudAvgUpdate = fragHudAvgUpdate;
    this.fragHudAvgUpdateLabel = fragHudAvgUpdateLabel;
    this.fragHudBearing = fragHudBearing;
    this.fragHudBearingLabel = fragHudBearingLabel;
    this.fragHudInHovPolygon = fragHudInHovPolygon;
    this.fragHudInHovPolygonLabel = fragHudInHovPolygonLabel;
    this.fragHudLastUpdate = fragHudLastUpdate;
    this.fragHudLastUpdateLabel = fragHudLastUpdateLabel;
    this.fragHudLatlng = fragHudLatlng;
    this.fragHudLatlngLabel = fragHudLatlngLabel;
    this.fragHudSpeed = fragHudSpeed;
    this.fragHudSpeedLabel = fragHudSpeedLabel;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    // Returns the same GridLayout instance that bind received, so changes made through it show in
    // the bound tree.
    return rootView;
  }

  @NonNull
  public static FragmentHudBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout parameters from the XML are
    // not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it. Attachment is
    // always false here, and addView below attaches the root instead.
    View root = inflater.inflate(R.layout.fragment_hud, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHudBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Children are looked up in field order, so when several are absent the error names the
      // first one in this sequence.
      id = R.id.frag_hud_avg_update;
      AppCompatTextView fragHudAvgUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fragHudAvgUpdate == null) {
        break missingId;
      }

      id = R.id.frag_hud_avg_update_label;
      AppCompatTextView fragHudAvgUpdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragHudAvgUpdateLabel == null) {
        break missingId;
      }

      id = R.id.frag_hud_bearing;
      AppCompatTextView fragHudBearing = ViewBindings.findChildViewById(rootView, id);
      if (fragHudBearing == null) {
        break missingId;
      }

      id = R.id.frag_hud_bearing_label;
      AppCompatTextView fragHudBearingLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragHudBearingLabel == null) {
        break missingId;
      }

      id = R.id.frag_hud_in_hov_polygon;
      AppCompatTextView fragHudInHovPolygon = ViewBindings.findChildViewById(rootView, id);
      if (fragHudInHovPolygon == null) {
        break missingId;
      }

      id = R.id.frag_hud_in_hov_polygon_label;
      AppCompatTextView fragHudInHovPolygonLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragHudInHovPolygonLabel == null) {
        break missingId;
      }

      id = R.id.frag_hud_last_update;
      AppCompatTextView fragHudLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fragHudLastUpdate == null) {
        break missingId;
      }

      id = R.id.frag_hud_last_update_label;
      AppCompatTextView fragHudLastUpdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragHudLastUpdateLabel == null) {
        break missingId;
      }

      id = R.id.frag_hud_latlng;
      AppCompatTextView fragHudLatlng = ViewBindings.findChildViewById(rootView, id);
      if (fragHudLatlng == null) {
        break missingId;
      }

      id = R.id.frag_hud_latlng_label;
      AppCompatTextView fragHudLatlngLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragHudLatlngLabel == null) {
        break missingId;
      }

      id = R.id.frag_hud_speed;
      AppCompatTextView fragHudSpeed = ViewBindings.findChildViewById(rootView, id);
      if (fragHudSpeed == null) {
        break missingId;
      }

      id = R.id.frag_hud_speed_label;
      AppCompatTextView fragHudSpeedLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragHudSpeedLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a GridLayout, for
      // example a root taken from another layout.
      return new FragmentHudBinding((GridLayout) rootView, fragHudAvgUpdate, fragHudAvgUpdateLabel,
          fragHudBearing, fragHudBearingLabel, fragHudInHovPolygon, fragHudInHovPolygonLabel,
          fragHudLastUpdate, fragHudLastUpdateLabel, fragHudLatlng, fragHudLatlngLabel,
          fragHudSpeed, fragHudSpeedLabel);
    }
    // Reached only after a break. At that point id holds the last id tried, which is the one not
    // found, and getResourceName turns it into a readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout lacking a required view fails at bind time and
    // not at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
