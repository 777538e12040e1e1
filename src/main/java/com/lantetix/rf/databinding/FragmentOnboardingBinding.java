/*
 * Holds typed references to four views of the fragment_onboarding layout: a button, a text view, a
 * LinearLayoutCompat container and a ViewPager. inflate builds the layout and hands its root to
 * bind. bind finds each view by id in that order and throws on the first one that is absent.
 * Otherwise it returns an instance with every field set; the root must be a LinearLayoutCompat.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.lantetix.rf.R;

public final class FragmentOnboardingBinding implements ViewBinding {

  /**
   * Private, and exposed through getRoot so the class satisfies the ViewBinding interface.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton fragOnboardingBtn;

  @NonNull
  public final AppCompatTextView fragOnboardingBtnTopText;

  @NonNull
  public final LinearLayoutCompat fragOnboardingIdcsContainer;

  @NonNull
  public final ViewPager fragOnboardingPager;

  /**
   * Private so that instances come only from bind, after every lookup has passed.
   */
  private FragmentOnboardingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton fragOnboardingBtn,
      @NonNull AppCompatTextView fragOnboardingBtnTopText,
      @NonNull LinearLayoutCompat fragOnboardingIdcsContainer,
      @NonNull ViewPager fragOnboardingPager) {
    this.rootView = rootView;
    this.fragOnboardingBtn = fragOnboardingBtn;
    this.fragOnboardingBtnTopText = fragOnboardingBtnTopText;
    this.fragOnboardingIdcsContainer = fragOnboardingIdcsContainer;
    this.fragOnboardingPager = fragOnboardingPager;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the inflater returns the new root instead of parent. The next line
    // attaches it on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if only frag_onboarding_pager is absent, the first three lookups pass and id
   * stays R.id.frag_onboarding_pager, so the message names the pager. The views already found are
   * discarded.
   */
  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.frag_onboarding_btn;
      AppCompatButton fragOnboardingBtn = ViewBindings.findChildViewById(rootView, id);
      if (fragOnboardingBtn == null) {
        break missingId;
      }

      id = R.id.frag_onboarding_btn_top_text;
      AppCompatTextView fragOnboardingBtnTopText = ViewBindings.findChildViewById(rootView, id);
      if (fragOnboardingBtnTopText == null) {
        break missingId;
      }

      id = R.id.frag_onboarding_idcs_container;
      LinearLayoutCompat fragOnboardingIdcsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragOnboardingIdcsContainer == null) {
        break missingId;
      }

      id = R.id.frag_onboarding_pager;
      ViewPager fragOnboardingPager = ViewBindings.findChildViewById(rootView, id);
      if (fragOnboardingPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayoutCompat.
      return new FragmentOnboardingBinding((LinearLayoutCompat) rootView, fragOnboardingBtn,
          fragOnboardingBtnTopText, fragOnboardingIdcsContainer, fragOnboardingPager);
    }
    // Reached only by a break; the id becomes its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
