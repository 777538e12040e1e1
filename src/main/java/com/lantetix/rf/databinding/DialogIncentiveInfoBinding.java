/*
 * Wraps the dialog_incentive_info layout: an icon, a status text, and four label/value text pairs
 * for direction, location, occ req and offer. inflate creates the view tree, and bind resolves all
 * ten children from the root in a fixed sequence. bind returns a binding only when every child was
 * found. The first child that is absent stops the sequence, and bind throws a NullPointerException
 * carrying that child's resource name. All fields are final and set once, so a binding always
 * reflects the tree it was bound to.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class DialogIncentiveInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoDirection;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoDirectionLabel;

  @NonNull
  public final AppCompatImageView dialogIncentiveInfoIcon;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoLocation;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoLocationLabel;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoOccReq;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoOccReqLabel;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoOffer;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoOfferLabel;

  @NonNull
  public final AppCompatTextView dialogIncentiveInfoStatus;

  private DialogIncentiveInfoBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dialogIncentiveInfoDirection,
      @NonNull AppCompatTextView dialogIncentiveInfoDirectionLabel,
      @NonNull AppCompatImageView dialogIncentiveInfoIcon,
      @NonNull AppCompatTextView dialogIncentiveInfoLocation,
      @NonNull AppCompatTextView dialogIncentiveInfoLocationLabel,
      @NonNull AppCompatTextView dialogIncentiveInfoOccReq,
      @NonNull AppCompatTextView dialogIncentiveInfoOccReqLabel,
      @NonNull AppCompatTextView dialogIncentiveInfoOffer,
      @NonNull AppCompatTextView dialogIncentiveInfoOfferLabel,
      @NonNull AppCompatTextView dialogIncentiveInfoStatus) {
    this.rootView = rootView;
    this.dialogIncentiveInfoDirection = dialogIncentiveInfoDirection;
    this.dialogIncentiveInfoDirectionLabel = dialogIncentiveInfoDirectionLabel;
    this.dialogIncentiveInfoIcon = dialogIncentiveInfoIcon;
    this.dialogIncentiveInfoLocation = dialogIncentiveInfoLocation;
    this.dialogIncentiveInfoLocationLabel = dialogIncentiveInfoLocationLabel;
    this.dialogIncentiveInfoOccReq = dialogIncentiveInfoOccReq;
    this.dialogIncentiveInfoOccReqLabel = dialogIncentiveInfoOccReqLabel;
    this.dialogIncentiveInfoOffer = dialogIncentiveInfoOffer;
    this.dialogIncentiveInfoOfferLabel = dialogIncentiveInfoOfferLabel;
    this.dialogIncentiveInfoStatus = dialogIncentiveInfoStatus;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIncentiveInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays detached
    // until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIncentiveInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent is used for layout params, and the explicit addView
    // below does the attaching, so attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.dialog_incentive_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIncentiveInfoBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Each ID is written before its lookup so that on a break it still names the failing view;
      // for example, if both the icon and the status are absent, the icon's ID is reported because
      // it is checked third and the status last.
      id = R.id.dialog_incentive_info_direction;
      AppCompatTextView dialogIncentiveInfoDirection = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoDirection == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_direction_label;
      AppCompatTextView dialogIncentiveInfoDirectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoDirectionLabel == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_icon;
      // The only lookup expecting an image view; the other nine children are AppCompatTextView.
      AppCompatImageView dialogIncentiveInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoIcon == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_location;
      AppCompatTextView dialogIncentiveInfoLocation = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoLocation == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_location_label;
      AppCompatTextView dialogIncentiveInfoLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoLocationLabel == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_occ_req;
      // The label and value views of each pair are checked separately, so a layout missing only a
      // label still fails bind.
      AppCompatTextView dialogIncentiveInfoOccReq = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoOccReq == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_occ_req_label;
      AppCompatTextView dialogIncentiveInfoOccReqLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoOccReqLabel == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_offer;
      AppCompatTextView dialogIncentiveInfoOffer = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoOffer == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_offer_label;
      AppCompatTextView dialogIncentiveInfoOfferLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoOfferLabel == null) {
        break missingId;
      }

      id = R.id.dialog_incentive_info_status;
      AppCompatTextView dialogIncentiveInfoStatus = ViewBindings.findChildViewById(rootView, id);
      if (dialogIncentiveInfoStatus == null) {
        break missingId;
      }

      // Nine of the ten arguments are AppCompatTextView, so putting two of them in the wrong order
      // compiles without error but wires a label to a value field; the order must match the
      // constructor's parameters.
      return new DialogIncentiveInfoBinding((LinearLayoutCompat) rootView,
          dialogIncentiveInfoDirection, dialogIncentiveInfoDirectionLabel, dialogIncentiveInfoIcon,
          dialogIncentiveInfoLocation, dialogIncentiveInfoLocationLabel, dialogIncentiveInfoOccReq,
          dialogIncentiveInfoOccReqLabel, dialogIncentiveInfoOffer, dialogIncentiveInfoOfferLabel,
          dialogIncentiveInfoStatus);
    }
    // Reached only through a break; the resource name gives a readable identifier instead of the
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
