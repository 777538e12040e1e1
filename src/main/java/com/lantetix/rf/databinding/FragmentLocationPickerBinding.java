/*
 * Binds the fragment_location_picker layout, a FrameLayout root whose only bound child is an
 * included top bar, exposed as a nested CellTopbarBinding. bind finds the include by id and wraps
 * it with CellTopbarBinding.bind. If the include is absent, bind throws with its id's resource
 * name.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentLocationPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding, so the top bar's views are reached through it and not through this class.
   */
  @NonNull
  public final CellTopbarBinding fragLocationPickerTopbar;

  private FragmentLocationPickerBinding(@NonNull FrameLayout rootView,
      @NonNull CellTopbarBinding fragLocationPickerTopbar) {
    this.rootView = rootView;
    this.fragLocationPickerTopbar = fragLocationPickerTopbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_location_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationPickerBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_location_picker_topbar;
      // Found as a plain View; its typed children are bound by CellTopbarBinding instead.
      View fragLocationPickerTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragLocationPickerTopbar == null) {
        break missingId;
      }
      CellTopbarBinding binding_fragLocationPickerTopbar = CellTopbarBinding.bind(fragLocationPickerTopbar);

      // Throws ClassCastException when the root is not a FrameLayout.
      return new FragmentLocationPickerBinding((FrameLayout) rootView,
          binding_fragLocationPickerTopbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
