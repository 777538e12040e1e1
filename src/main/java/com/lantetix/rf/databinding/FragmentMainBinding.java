/*
 * Wraps the inflated fragment_main layout so callers reach its views through typed fields instead
 * of repeated lookups. Either inflate overload inflates the layout and hands the root to bind.
 * bind searches the hierarchy for each required ID in a fixed order and throws on the first one
 * that is absent; otherwise it builds an instance through the private constructor. The root must
 * itself be a DrawerLayout, and it is exposed both by getRoot and as fragMainDrawer. Three further
 * views are looked up without being required and stay null when the layout lacks them, so callers
 * must check them before use.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.LoadingViewCompat;
import com.lantetix.rf.utils.widgets.TouchFrameLayout;

/**
 * Holds only final references fixed at construction, so a binding stays tied to the one view tree
 * it was built from.
 */
public final class FragmentMainBinding implements ViewBinding {
  /**
   * Typed as DrawerLayout because bind casts the passed view to that type before constructing;
   * getRoot returns this reference.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppCompatTextView fragMainAction;

  @NonNull
  public final LinearLayoutCompat fragMainAuditContent;

  @NonNull
  public final AppCompatTextView fragMainAuditMsg;

  @NonNull
  public final AppCompatTextView fragMainAuditMsg1;

  @NonNull
  public final LinearLayoutCompat fragMainAuditPics;

  @NonNull
  public final LinearLayoutCompat fragMainAuditSlider;

  @NonNull
  public final AppCompatImageView fragMainAuditToggle;

  @NonNull
  public final View fragMainAuditWidth;

  @NonNull
  public final AppCompatImageView fragMainBanner;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root rather than
   * by searching for a child.
   */
  @NonNull
  public final DrawerLayout fragMainDrawer;

  @NonNull
  public final AppCompatImageView fragMainDrawerBtn;

  @NonNull
  public final AppCompatImageView fragMainGpsStrength;

  @NonNull
  public final LinearLayoutCompat fragMainIncentiveContainer;

  @NonNull
  public final AppCompatImageView fragMainIncentiveIcon;

  @NonNull
  public final AppCompatTextView fragMainIncentiveLabelLower;

  @NonNull
  public final AppCompatTextView fragMainIncentiveLabelUpper;

  @NonNull
  public final View fragMainIncentiveSpace;

  @NonNull
  public final AppCompatTextView fragMainIncentiveStatus;

  @NonNull
  public final TouchFrameLayout fragMainLayout;

  @NonNull
  public final FragmentContainerView fragMainMap;

  @NonNull
  public final LinearLayoutCompat fragMainMapCombined;

  @NonNull
  public final FrameLayout fragMainProcess;

  @NonNull
  public final LoadingViewCompat fragMainProcessSpinner;

  @NonNull
  public final LinearLayoutCompat fragMainStatus;

  @NonNull
  public final AppCompatTextView fragMainStatusOccupancy;

  @NonNull
  public final AppCompatImageView fragMainStatusOccupancyIcon;

  /**
   * Unlike the fields above, this and the next two come from lookups that can never make bind
   * fail, so each may hold null and must be checked before use.
   */
  @Nullable
  public final ImageView ivChangeCar;

  @Nullable
  public final RelativeLayout rlChangeCar;

  @Nullable
  public final AppCompatTextView tvCarName;

  /**
   * Private, so bind is the only way to create an instance; it stores each argument as given
   * without checking it and relies on bind having already rejected missing required views.
   */
  private FragmentMainBinding(@NonNull DrawerLayout rootView,
      @NonNull AppCompatTextView fragMainAction,
      @NonNull LinearLayoutCompat fragMainAuditContent, @NonNull AppCompatTextView fragMainAuditMsg,
      @NonNull AppCompatTextView fragMainAuditMsg1, @NonNull LinearLayoutCompat fragMainAuditPics,
      @NonNull LinearLayoutCompat fragMainAuditSlider,
      @NonNull AppCompatImageView fragMainAuditToggle, @NonNull View fragMainAuditWidth,
      @NonNull AppCompatImageView fragMainBanner, @NonNull DrawerLayout fragMainDrawer,
      @NonNull AppCompatImageView fragMainDrawerBtn,
      @NonNull AppCompatImageView fragMainGpsStrength,
      @NonNull LinearLayoutCompat fragMainIncentiveContainer,
      @NonNull AppCompatImageView fragMainIncentiveIcon,
      @NonNull AppCompatTextView fragMainIncentiveLabelLower,
      @NonNull AppCompatTextView fragMainIncentiveLabelUpper, @NonNull View fragMainIncentiveSpace,
      @NonNull AppCompatTextView fragMainIncentiveStatus,
      @NonNull TouchFrameLayout fragMainLayout, @NonNull FragmentContainerView fragMainMap,
      @NonNull LinearLayoutCompat fragMainMapCombined, @NonNull FrameLayout fragMainProcess,
      @NonNull LoadingViewCompat fragMainProcessSpinner,
      @NonNull LinearLayoutCompat fragMainStatus,
      @NonNull AppCompatTextView fragMainStatusOccupancy,
      @NonNull AppCompatImageView fragMainStatusOccupancyIcon, @Nullable ImageView ivChangeCar,
      @Nullable RelativeLayout rlChangeCar, @Nullable AppCompatTextView tvCarName) {
    this.rootView = rootView;
    this.fragMainAction = fragMainAction;
    this.fragMainAuditContent = fragMainAuditContent;
    this.fragMainAuditMsg = fragMainAuditMsg;
    this.fragMainAuditMsg1 = fragMainAuditMsg1;
    this.fragMainAuditPics = fragMainAuditPics;
    this.fragMainAuditSlider = fragMainAuditSlider;
    this.fragMainAuditToggle = fragMainAuditToggle;
    this.fragMainAuditWidth = fragMainAuditWidth;
    this.fragMainBanner = fragMainBanner;
    this.fragMainDrawer = fragMainDrawer;
    this.fragMainDrawerBtn = fragMainDrawerBtn;
    this.fragMainGpsStrength = fragMainGpsStrength;
    this.fragMainIncentiveContainer = fragMainIncentiveContainer;
    this.fragMainIncentiveIcon = fragMainIncentiveIcon;
    this.fragMainIncentiveLabelLower = fragMainIncentiveLabelLower;
    this.fragMainIncentiveLabelUpper = fragMainIncentiveLabelUpper;
    this.fragMainIncentiveSpace = fragMainIncentiveSpace;
    this.fragMainIncentiveStatus = fragMainIncentiveStatus;
    this.fragMainLayout = fragMainLayout;
    this.fragMainMap = fragMainMap;
    this.fragMainMapCombined = fragMainMapCombined;
    this.fragMainProcess = fragMainProcess;
    this.fragMainProcessSpinner = fragMainProcessSpinner;
    this.fragMainStatus = fragMainStatus;
    this.fragMainStatusOccupancy = fragMainStatusOccupancy;
    this.fragMainStatusOccupancyIcon = fragMainStatusOccupancyIcon;
    this.ivChangeCar = ivChangeCar;
    this.rlChangeCar = rlChangeCar;
    this.tvCarName = tvCarName;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns the same DrawerLayout instance that fragMainDrawer holds.
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is built without parent layout parameters and is
    // left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when a parent is given: the parent only supplies
    // layout parameters, and attaching is done separately below so that bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an exception.
    int id;
    // The labeled block lets every failed lookup jump to the single throw after it; only the final
    // return leaves the block normally, so reaching the code below the block means a required view
    // was absent.
    missingId: {
      // id is written before each lookup so that, after a break, it still names the view that was
      // not found; the throw below depends on this order.
      id = R.id.frag_main_action;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view with this ID but of another class would throw ClassCastException here instead of the
      // missing-view exception.
      AppCompatTextView fragMainAction = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAction == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_content;
      LinearLayoutCompat fragMainAuditContent = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditContent == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_msg;
      AppCompatTextView fragMainAuditMsg = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditMsg == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_msg1;
      AppCompatTextView fragMainAuditMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditMsg1 == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_pics;
      LinearLayoutCompat fragMainAuditPics = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditPics == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_slider;
      LinearLayoutCompat fragMainAuditSlider = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditSlider == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_toggle;
      AppCompatImageView fragMainAuditToggle = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditToggle == null) {
        break missingId;
      }

      id = R.id.frag_main_audit_width;
      View fragMainAuditWidth = ViewBindings.findChildViewById(rootView, id);
      if (fragMainAuditWidth == null) {
        break missingId;
      }

      id = R.id.frag_main_banner;
      AppCompatImageView fragMainBanner = ViewBindings.findChildViewById(rootView, id);
      if (fragMainBanner == null) {
        break missingId;
      }

      // The drawer is the root itself, so it comes from a cast rather than a child search; if the
      // root is not a DrawerLayout this throws ClassCastException, and only after the nine lookups
      // above have succeeded.
      DrawerLayout fragMainDrawer = (DrawerLayout) rootView;

      id = R.id.frag_main_drawer_btn;
      AppCompatImageView fragMainDrawerBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragMainDrawerBtn == null) {
        break missingId;
      }

      id = R.id.frag_main_gps_strength;
      AppCompatImageView fragMainGpsStrength = ViewBindings.findChildViewById(rootView, id);
      if (fragMainGpsStrength == null) {
        break missingId;
      }

      id = R.id.frag_main_incentive_container;
      LinearLayoutCompat fragMainIncentiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragMainIncentiveContainer == null) {
        break missingId;
      }

      id = R.id.frag_main_incentive_icon;
      AppCompatImageView fragMainIncentiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (fragMainIncentiveIcon == null) {
        break missingId;
      }

      id = R.id.frag_main_incentive_label_lower;
      AppCompatTextView fragMainIncentiveLabelLower = ViewBindings.findChildViewById(rootView, id);
      if (fragMainIncentiveLabelLower == null) {
        break missingId;
      }

      id = R.id.frag_main_incentive_label_upper;
      AppCompatTextView fragMainIncentiveLabelUpper = ViewBindings.findChildViewById(rootView, id);
      if (fragMainIncentiveLabelUpper == null) {
        break missingId;
      }

      id = R.id.frag_main_incentive_space;
      View fragMainIncentiveSpace = ViewBindings.findChildViewById(rootView, id);
      if (fragMainIncentiveSpace == null) {
        break missingId;
      }

      id = R.id.frag_main_incentive_status;
      AppCompatTextView fragMainIncentiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (fragMainIncentiveStatus == null) {
        break missingId;
      }

      id = R.id.frag_main_layout;
      TouchFrameLayout fragMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragMainLayout == null) {
        break missingId;
      }

      id = R.id.frag_main_map;
      FragmentContainerView fragMainMap = ViewBindings.findChildViewById(rootView, id);
      if (fragMainMap == null) {
        break missingId;
      }

      id = R.id.frag_main_map_combined;
      LinearLayoutCompat fragMainMapCombined = ViewBindings.findChildViewById(rootView, id);
      if (fragMainMapCombined == null) {
        break missingId;
      }

      id = R.id.frag_main_process;
      FrameLayout fragMainProcess = ViewBindings.findChildViewById(rootView, id);
      if (fragMainProcess == null) {
        break missingId;
      }

      id = R.id.frag_main_process_spinner;
      LoadingViewCompat fragMainProcessSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fragMainProcessSpinner == null) {
        break missingId;
      }

      id = R.id.frag_main_status;
      LinearLayoutCompat fragMainStatus = ViewBindings.findChildViewById(rootView, id);
      if (fragMainStatus == null) {
        break missingId;
      }

      id = R.id.frag_main_status_occupancy;
      AppCompatTextView fragMainStatusOccupancy = ViewBindings.findChildViewById(rootView, id);
      if (fragMainStatusOccupancy == null) {
        break missingId;
      }

      id = R.id.frag_main_status_occupancy_icon;
      AppCompatImageView fragMainStatusOccupancyIcon = ViewBindings.findChildViewById(rootView, id);
      if (fragMainStatusOccupancyIcon == null) {
        break missingId;
      }

      // These views are optional and may be null.
      ImageView ivChangeCar = ViewBindings.findChildViewById(rootView, R.id.iv_change_car);

      // These optional lookups pass the ID directly and never update id, so their absence can
      // never appear in the exception message.
      RelativeLayout rlChangeCar = ViewBindings.findChildViewById(rootView, R.id.rlChangeCar);

      AppCompatTextView tvCarName = ViewBindings.findChildViewById(rootView, R.id.tv_car_name);

      // The root is cast a second time for the rootView field, so the same DrawerLayout fills both
      // the first argument and fragMainDrawer.
      return new FragmentMainBinding((DrawerLayout) rootView, fragMainAction, fragMainAuditContent,
          fragMainAuditMsg, fragMainAuditMsg1, fragMainAuditPics, fragMainAuditSlider,
          fragMainAuditToggle, fragMainAuditWidth, fragMainBanner, fragMainDrawer,
          fragMainDrawerBtn, fragMainGpsStrength, fragMainIncentiveContainer, fragMainIncentiveIcon,
          fragMainIncentiveLabelLower, fragMainIncentiveLabelUpper, fragMainIncentiveSpace,
          fragMainIncentiveStatus, fragMainLayout, fragMainMap, fragMainMapCombined,
          fragMainProcess, fragMainProcessSpinner, fragMainStatus, fragMainStatusOccupancy,
          fragMainStatusOccupancyIcon, ivChangeCar, rlChangeCar, tvCarName);
    }
    // getResourceName turns the numeric ID into its package:type/entry form; for example, if
    // frag_main_audit_msg1 is absent, the block breaks with id set to it and the message ends with
    // :id/frag_main_audit_msg1.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying the resource name, so code that
    // wants to handle a mismatched layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
