/*
 * Binds the fragment_tipsheet layout, whose only required descendant is a recycler list. The
 * inflate overloads create the layout and call bind. bind returns a binding only when that list is
 * found below a LinearLayoutCompat root, and throws otherwise.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentTipsheetBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayoutCompat; a root of another type throws ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView fragMainTipsheetList;

  private FragmentTipsheetBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView fragMainTipsheetList) {
    this.rootView = rootView;
    this.fragMainTipsheetList = fragMainTipsheetList;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTipsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot supply layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTipsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_tipsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTipsheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // With a single lookup, a break can only come from frag_main_tipsheet_list being absent, so
    // any failure message names that id.
    missingId: {
      id = R.id.frag_main_tipsheet_list;
      RecyclerView fragMainTipsheetList = ViewBindings.findChildViewById(rootView, id);
      if (fragMainTipsheetList == null) {
        break missingId;
      }

      return new FragmentTipsheetBinding((LinearLayoutCompat) rootView, fragMainTipsheetList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
