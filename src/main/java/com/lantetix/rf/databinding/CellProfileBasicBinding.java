/*
 * Gives typed access to the twenty child views of the cell_profile_basic layout, so callers use
 * fields instead of repeated id lookups. Both inflate overloads inflate that layout and pass its
 * root to bind. bind looks up each child id in a fixed order and calls the private constructor
 * only after every lookup has succeeded, so a constructed instance never holds a null field. The
 * first id with no matching view ends the lookups and becomes a NullPointerException that names
 * the id. Besides these final references an instance holds no state.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements ViewBinding so code that handles bindings generically can get the root view through
 * getRoot without knowing this layout.
 */
public final class CellProfileBasicBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it with its concrete
   * LinearLayoutCompat type.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Editable input, as are the name, email, gender and phone fields; each of these five has a
   * matching label text view.
   */
  @NonNull
  public final AppCompatEditText cellProfileAge;

  @NonNull
  public final AppCompatTextView cellProfileAgeLabel;

  @NonNull
  public final AppCompatTextView cellProfileBasicVehicle;

  @NonNull
  public final LinearLayoutCompat cellProfileBasicVehicleContainer;

  @NonNull
  public final AppCompatTextView cellProfileBasicVehicleLabel;

  @NonNull
  public final AppCompatTextView cellProfileBasicVehicleView;

  @NonNull
  public final AppCompatEditText cellProfileEmail;

  @NonNull
  public final AppCompatTextView cellProfileEmailLabel;

  @NonNull
  public final AppCompatTextView cellProfileEmailVerified;

  @NonNull
  public final AppCompatEditText cellProfileGender;

  @NonNull
  public final LinearLayoutCompat cellProfileGenderAgeContainer;

  @NonNull
  public final AppCompatTextView cellProfileGenderLabel;

  @NonNull
  public final AppCompatEditText cellProfileName;

  @NonNull
  public final AppCompatTextView cellProfileNameLabel;

  @NonNull
  public final AppCompatEditText cellProfilePhone;

  @NonNull
  public final LinearLayoutCompat cellProfilePhoneContainer;

  @NonNull
  public final AppCompatTextView cellProfilePhoneLabel;

  @NonNull
  public final AppCompatTextView cellProfilePhoneVerified;

  /**
   * Both picture fields are CircleImageView instances from the circleimageview library, not plain
   * image views.
   */
  @NonNull
  public final CircleImageView cellProfileProfilePicture;

  @NonNull
  public final CircleImageView cellProfileProfilePictureCamera;

  /**
   * Private so that bind is the only way to build an instance, which guarantees every argument was
   * found first. Arguments are positional and many share a type, so the order here must match the
   * call in bind exactly; a swap would still compile.
   */
  private CellProfileBasicBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatEditText cellProfileAge, @NonNull AppCompatTextView cellProfileAgeLabel,
      @NonNull AppCompatTextView cellProfileBasicVehicle,
      @NonNull LinearLayoutCompat cellProfileBasicVehicleContainer,
      @NonNull AppCompatTextView cellProfileBasicVehicleLabel,
      @NonNull AppCompatTextView cellProfileBasicVehicleView,
      @NonNull AppCompatEditText cellProfileEmail, @NonNull AppCompatTextView cellProfileEmailLabel,
      @NonNull AppCompatTextView cellProfileEmailVerified,
      @NonNull AppCompatEditText cellProfileGender,
      @NonNull LinearLayoutCompat cellProfileGenderAgeContainer,
      @NonNull AppCompatTextView cellProfileGenderLabel, @NonNull AppCompatEditText cellProfileName,
      @NonNull AppCompatTextView cellProfileNameLabel,
      @NonNull AppCompatEditText cellProfilePhone,
      @NonNull LinearLayoutCompat cellProfilePhoneContainer,
      @NonNull AppCompatTextView cellProfilePhoneLabel,
      @NonNull AppCompatTextView cellProfilePhoneVerified,
      @NonNull CircleImageView cellProfileProfilePicture,
      @NonNull CircleImageView cellProfileProfilePictureCamera) {
    this.rootView = rootView;
    this.cellProfileAge = cellProfileAge;
    this.cellProfileAgeLabel = cellProfileAgeLabel;
    this.cellProfileBasicVehicle = cellProfileBasicVehicle;
    this.cellProfileBasicVehicleContainer = cellProfileBasicVehicleContainer;
    this.cellProfileBasicVehicleLabel = cellProfileBasicVehicleLabel;
    this.cellProfileBasicVehicleView = cellProfileBasicVehicleView;
    this.cellProfileEmail = cellProfileEmail;
    this.cellProfileEmailLabel = cellProfileEmailLabel;
    this.cellProfileEmailVerified = cellProfileEmailVerified;
    this.cellProfileGender = cellProfileGender;
    this.cellProfileGenderAgeContainer = cellProfileGenderAgeContainer;
    this.cellProfileGenderLabel = cellProfileGenderLabel;
    this.cellProfileName = cellProfileName;
    this.cellProfileNameLabel = cellProfileNameLabel;
    this.cellProfilePhone = cellProfilePhone;
    this.cellProfilePhoneContainer = cellProfilePhoneContainer;
    this.cellProfilePhoneLabel = cellProfilePhoneLabel;
    this.cellProfilePhoneVerified = cellProfilePhoneVerified;
    this.cellProfileProfilePicture = cellProfileProfilePicture;
    this.cellProfileProfilePictureCamera = cellProfileProfilePictureCamera;
  }

  /**
   * Returns the root with its concrete type instead of plain View, so callers can use
   * LinearLayoutCompat methods without casting.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent, so the inflater derives no layout params from a
   * container for the root.
   */
  @NonNull
  public static CellProfileBasicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one call; attachToParent true with a null parent fails with
   * NullPointerException at addView.
   */
  @NonNull
  public static CellProfileBasicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent still supplies layout params. The
    // returned view is the layout's own root rather than parent, which bind needs; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.cell_profile_basic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root already added to parent stays attached there.
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere. rootView must be a LinearLayoutCompat and must
   * contain every one of the twenty ids looked up below, which ViewBindings.findChildViewById
   * searches for among its descendants.
   */
  @NonNull
  public static CellProfileBasicBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing view can be reported by name.
    int id;
    // Any break jumps past the return to the error path with id still set to the lookup that
    // failed; the return inside the block is reached only when all twenty lookups found a view.
    missingId: {
      id = R.id.cell_profile_age;
      AppCompatEditText cellProfileAge = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first null, so when several ids are missing only the earliest in this
      // order is reported.
      if (cellProfileAge == null) {
        break missingId;
      }

      id = R.id.cell_profile_age_label;
      AppCompatTextView cellProfileAgeLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileAgeLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_basic_vehicle;
      AppCompatTextView cellProfileBasicVehicle = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileBasicVehicle == null) {
        break missingId;
      }

      id = R.id.cell_profile_basic_vehicle_container;
      LinearLayoutCompat cellProfileBasicVehicleContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileBasicVehicleContainer == null) {
        break missingId;
      }

      id = R.id.cell_profile_basic_vehicle_label;
      AppCompatTextView cellProfileBasicVehicleLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileBasicVehicleLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_basic_vehicle_view;
      AppCompatTextView cellProfileBasicVehicleView = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileBasicVehicleView == null) {
        break missingId;
      }

      id = R.id.cell_profile_email;
      AppCompatEditText cellProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileEmail == null) {
        break missingId;
      }

      // Example: if cell_profile_email_label is absent, the first seven lookups succeed and this
      // eighth one returns null. The exception message then ends with the resource name of
      // cell_profile_email_label.
      id = R.id.cell_profile_email_label;
      AppCompatTextView cellProfileEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileEmailLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_email_verified;
      AppCompatTextView cellProfileEmailVerified = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileEmailVerified == null) {
        break missingId;
      }

      id = R.id.cell_profile_gender;
      AppCompatEditText cellProfileGender = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileGender == null) {
        break missingId;
      }

      id = R.id.cell_profile_gender_age_container;
      LinearLayoutCompat cellProfileGenderAgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileGenderAgeContainer == null) {
        break missingId;
      }

      id = R.id.cell_profile_gender_label;
      AppCompatTextView cellProfileGenderLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileGenderLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_name;
      AppCompatEditText cellProfileName = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileName == null) {
        break missingId;
      }

      id = R.id.cell_profile_name_label;
      AppCompatTextView cellProfileNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileNameLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_phone;
      AppCompatEditText cellProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePhone == null) {
        break missingId;
      }

      id = R.id.cell_profile_phone_container;
      LinearLayoutCompat cellProfilePhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePhoneContainer == null) {
        break missingId;
      }

      id = R.id.cell_profile_phone_label;
      AppCompatTextView cellProfilePhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePhoneLabel == null) {
        break missingId;
      }

      id = R.id.cell_profile_phone_verified;
      AppCompatTextView cellProfilePhoneVerified = ViewBindings.findChildViewById(rootView, id);
      if (cellProfilePhoneVerified == null) {
        break missingId;
      }

      id = R.id.cell_profile_profile_picture;
      CircleImageView cellProfileProfilePicture = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileProfilePicture == null) {
        break missingId;
      }

      id = R.id.cell_profile_profile_picture_camera;
      CircleImageView cellProfileProfilePictureCamera = ViewBindings.findChildViewById(rootView, id);
      if (cellProfileProfilePictureCamera == null) {
        break missingId;
      }

      // The cast of rootView runs only now, after every lookup; a root of another type passes all
      // lookups and then fails here with ClassCastException instead of the missing-view error.
      return new CellProfileBasicBinding((LinearLayoutCompat) rootView, cellProfileAge,
          cellProfileAgeLabel, cellProfileBasicVehicle, cellProfileBasicVehicleContainer,
          cellProfileBasicVehicleLabel, cellProfileBasicVehicleView, cellProfileEmail,
          cellProfileEmailLabel, cellProfileEmailVerified, cellProfileGender,
          cellProfileGenderAgeContainer, cellProfileGenderLabel, cellProfileName,
          cellProfileNameLabel, cellProfilePhone, cellProfilePhoneContainer, cellProfilePhoneLabel,
          cellProfilePhoneVerified, cellProfileProfilePicture, cellProfileProfilePictureCamera);
    }
    // Converts the numeric id back to its full resource name, in package:type/entry form, so the
    // message shows which id is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, which also reaches callers of either inflate overload
    // because both end in bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
