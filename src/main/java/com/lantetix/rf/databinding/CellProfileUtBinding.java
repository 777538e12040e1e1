/*
 * Gives typed access to four children of the cell_profile_ut layout, whose ids use the
 * frag_profile_ut prefix rather than the layout's own name: three text views and a
 * LinearLayoutCompat container. bind looks them up in a fixed order below a LinearLayoutCompat
 * root and constructs the binding only after all four are found. The first missing one becomes a
 * NullPointerException naming its id. The inflate overloads inflate the layout and delegate to
 * bind.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellProfileUtBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView fragProfileUtEp;

  @NonNull
  public final LinearLayoutCompat fragProfileUtEpContainer;

  @NonNull
  public final AppCompatTextView fragProfileUtEpEdit;

  @NonNull
  public final AppCompatTextView fragProfileUtEpLabel;

  /**
   * Three of the four child parameters are AppCompatTextView, so swapped arguments would still
   * compile; the call in bind must keep this order.
   */
  private CellProfileUtBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView fragProfileUtEp,
      @NonNull LinearLayoutCompat fragProfileUtEpContainer,
      @NonNull AppCompatTextView fragProfileUtEpEdit,
      @NonNull AppCompatTextView fragProfileUtEpLabel) {
    this.rootView = rootView;
    this.fragProfileUtEp = fragProfileUtEp;
    this.fragProfileUtEpContainer = fragProfileUtEpContainer;
    this.fragProfileUtEpEdit = fragProfileUtEpEdit;
    this.fragProfileUtEpLabel = fragProfileUtEpLabel;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellProfileUtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellProfileUtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root is returned and bound; attaching, when
    // requested, is done by addView on parent.
    View root = inflater.inflate(R.layout.cell_profile_ut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellProfileUtBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be reported by name.
    int id;
    // Each break carries id out of the block. If only frag_profile_ut_ep_edit is missing, the
    // first two lookups pass and the third fails. The message then names that id, and the label
    // lookup never runs.
    missingId: {
      id = R.id.frag_profile_ut_ep;
      AppCompatTextView fragProfileUtEp = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileUtEp == null) {
        break missingId;
      }

      id = R.id.frag_profile_ut_ep_container;
      LinearLayoutCompat fragProfileUtEpContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileUtEpContainer == null) {
        break missingId;
      }

      id = R.id.frag_profile_ut_ep_edit;
      AppCompatTextView fragProfileUtEpEdit = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileUtEpEdit == null) {
        break missingId;
      }

      id = R.id.frag_profile_ut_ep_label;
      AppCompatTextView fragProfileUtEpLabel = ViewBindings.findChildViewById(rootView, id);
      if (fragProfileUtEpLabel == null) {
        break missingId;
      }

      return new CellProfileUtBinding((LinearLayoutCompat) rootView, fragProfileUtEp,
          fragProfileUtEpContainer, fragProfileUtEpEdit, fragProfileUtEpLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
