/*
 * Wraps the inflated fragment_main_map layout, whose root must be a TouchFrameLayout, and exposes
 * its two required image buttons. inflate produces the root and passes it to bind, which throws
 * for the first missing button and otherwise constructs the binding.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;
import com.lantetix.rf.utils.widgets.TouchFrameLayout;

public final class FragmentMainMapBinding implements ViewBinding {
  @NonNull
  private final TouchFrameLayout rootView;

  @NonNull
  public final AppCompatImageButton fragMainMapCompass;

  @NonNull
  public final AppCompatImageButton fragMainMapMyLocation;

  private FragmentMainMapBinding(@NonNull TouchFrameLayout rootView,
      @NonNull AppCompatImageButton fragMainMapCompass,
      @NonNull AppCompatImageButton fragMainMapMyLocation) {
    this.rootView = rootView;
    this.fragMainMapCompass = fragMainMapCompass;
    this.fragMainMapMyLocation = fragMainMapMyLocation;
  }

  @Override
  @NonNull
  public TouchFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then optionally added, so bind receives this layout's root; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainMapBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an exception.
    int id;
    // The compass is checked before the location button, so if both are absent the message names
    // frag_main_map_compass.
    missingId: {
      id = R.id.frag_main_map_compass;
      AppCompatImageButton fragMainMapCompass = ViewBindings.findChildViewById(rootView, id);
      if (fragMainMapCompass == null) {
        break missingId;
      }

      id = R.id.frag_main_map_my_location;
      AppCompatImageButton fragMainMapMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (fragMainMapMyLocation == null) {
        break missingId;
      }

      // The root is cast only after both buttons are found, so a root that is not a
      // TouchFrameLayout fails here with ClassCastException.
      return new FragmentMainMapBinding((TouchFrameLayout) rootView, fragMainMapCompass,
          fragMainMapMyLocation);
    }
    // Resolves the numeric id to its resource name so the thrown message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
