/*
 * Binds the fragment_car layout: inflate builds the tree, bind finds each required child under the
 * root, and the private constructor stores them as final fields. The topbar is an included layout,
 * so bind checks only its root here and hands it to CellTopbarToggleBinding.bind, whose nested
 * binding is stored instead of the bare view. The root is stored twice, as rootView and as
 * rlFragment, both the same cast object. A missing child aborts bind with a NullPointerException
 * naming its resource.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class FragmentCarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton fragAddCar;

  /**
   * Holds a nested binding rather than a View; the included root and its inner widgets are reached
   * through that binding, not through this class.
   */
  @NonNull
  public final CellTopbarToggleBinding fragCarTopbar;

  @NonNull
  public final RecyclerView fragSurveyRecycler;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as rootView, set in bind by casting the root rather than by an ID lookup.
   */
  @NonNull
  public final RelativeLayout rlFragment;

  @NonNull
  public final TextView tvSurveyInfo;

  private FragmentCarBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton fragAddCar,
      @NonNull CellTopbarToggleBinding fragCarTopbar,
      @NonNull RecyclerView fragSurveyRecycler, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rlFragment, @NonNull TextView tvSurveyInfo) {
    this.rootView = rootView;
    this.fragAddCar = fragAddCar;
    this.fragCarTopbar = fragCarTopbar;
    this.fragSurveyRecycler = fragSurveyRecycler;
    this.progressBar = progressBar;
    this.rlFragment = rlFragment;
    this.tvSurveyInfo = tvSurveyInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_car, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; the root was inflated detached, so
      // parent only supplied layout parameters until this add.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, which names its ID.
    int id;
    missingId: {
      id = R.id.frag_add_car;
      AppCompatButton fragAddCar = ViewBindings.findChildViewById(rootView, id);
      if (fragAddCar == null) {
        break missingId;
      }

      id = R.id.frag_car_topbar;
      View fragCarTopbar = ViewBindings.findChildViewById(rootView, id);
      if (fragCarTopbar == null) {
        break missingId;
      }
      // Called right after the null check, so the nested bind always receives a view; any failure
      // inside it comes from CellTopbarToggleBinding, not from the message below.
      CellTopbarToggleBinding binding_fragCarTopbar = CellTopbarToggleBinding.bind(fragCarTopbar);

      id = R.id.frag_survey_recycler;
      RecyclerView fragSurveyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fragSurveyRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so the root is taken by a cast; no ID
      // check applies, and id still holds R.id.progressBar at this point.
      RelativeLayout rlFragment = (RelativeLayout) rootView;

      id = R.id.tvSurveyInfo;
      TextView tvSurveyInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSurveyInfo == null) {
        break missingId;
      }

      return new FragmentCarBinding((RelativeLayout) rootView, fragAddCar, binding_fragCarTopbar,
          fragSurveyRecycler, progressBar, rlFragment, tvSurveyInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
