/*
 * Binds the three required views of the fragment_display layout (a text view, a button and a
 * RecyclerView) to final fields under its top LinearLayoutCompat. inflate builds the tree and
 * passes its top view to bind, which looks up each view by ID and calls the private constructor
 * only when all are found. getRoot returns the top view, and a missing view makes bind throw a
 * NullPointerException naming its ID.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentDisplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * This field is typed AppCompatTextView despite the btn in its ID, so the layout must put a text
   * view under frag_display_btn_top_left; an AppCompatButton there would fail the lookup with
   * ClassCastException.
   */
  @NonNull
  public final AppCompatTextView fragDisplayBtnTopLeft;

  @NonNull
  public final AppCompatButton fragDisplayCompleteBtn;

  @NonNull
  public final RecyclerView fragDisplayRecycler;

  private FragmentDisplayBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView fragDisplayBtnTopLeft,
      @NonNull AppCompatButton fragDisplayCompleteBtn,
      @NonNull RecyclerView fragDisplayRecycler) {
    this.rootView = rootView;
    this.fragDisplayBtnTopLeft = fragDisplayBtnTopLeft;
    this.fragDisplayCompleteBtn = fragDisplayCompleteBtn;
    this.fragDisplayRecycler = fragDisplayRecycler;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Follows the same inflate pattern as the debug settings binding: parent supplies
    // LayoutParams, attachment happens afterwards, and attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDisplayBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.frag_display_btn_top_left;
      AppCompatTextView fragDisplayBtnTopLeft = ViewBindings.findChildViewById(rootView, id);
      if (fragDisplayBtnTopLeft == null) {
        break missingId;
      }

      id = R.id.frag_display_complete_btn;
      AppCompatButton fragDisplayCompleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragDisplayCompleteBtn == null) {
        break missingId;
      }

      id = R.id.frag_display_recycler;
      RecyclerView fragDisplayRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragDisplayRecycler == null) {
        break missingId;
      }

      return new FragmentDisplayBinding((LinearLayoutCompat) rootView, fragDisplayBtnTopLeft,
          fragDisplayCompleteBtn, fragDisplayRecycler);
    }
    // With frag_display_recycler missing, id still holds R.id.frag_display_recycler from the last
    // assignment, and the message ends in :id/frag_display_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
