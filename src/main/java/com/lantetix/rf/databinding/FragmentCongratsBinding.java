/*
 * Binds the views of the congratulations fragment layout. inflate inflates the layout unattached,
 * adds it to the parent when asked, and then calls bind. bind finds btnDone, tvDescription,
 * tvSubtitle and tvTitle in that order. It uses the root itself as rlLayout, and it either returns
 * a binding holding all five views or throws a NullPointerException naming the first id it could
 * not find.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

/**
 * Holds the views of R.layout.fragment_congrats: three texts and a Done button, all required.
 * rlLayout is the layout's root view itself.
 */
public final class FragmentCongratsBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot and also stored as rlLayout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton btnDone;

  /**
   * The same object as rootView, so it needs no lookup of its own.
   */
  @NonNull
  public final View rlLayout;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so a binding exists only after bind has found every required child.
   */
  private FragmentCongratsBinding(@NonNull View rootView, @NonNull AppCompatButton btnDone,
      @NonNull View rlLayout, @NonNull TextView tvDescription, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.rlLayout = rlLayout;
    this.tvDescription = tvDescription;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCongratsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCongratsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. With attachToParent true it must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_congrats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCongratsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The lookup order decides which id is reported: with both the button and the title missing,
      // the error names btnDone.
      id = R.id.btnDone;
      AppCompatButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      // Assigned without a search, so this step can never leave the block.
      View rlLayout = rootView;

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all four child lookups returned a view.
      return new FragmentCongratsBinding(rootView, btnDone, rlLayout, tvDescription, tvSubtitle,
          tvTitle);
    }
    // Turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For a missing subtitle the message ends with the resource name of tvSubtitle.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
