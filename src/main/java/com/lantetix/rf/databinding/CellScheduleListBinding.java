/*
 * Binds the views of the cell_schedule_list layout to typed, final fields so callers can reach
 * them without repeated id lookups. Callers get an instance from inflate, which inflates the
 * layout and passes its root to bind, or by calling bind on a view tree that is already inflated.
 * bind looks up eleven child views by id in a fixed order. It builds the object only when every
 * lookup succeeds, and otherwise throws with the first absent id. Each field is set once in the
 * private constructor, so a binding stays tied to the one tree it was built from.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellScheduleListBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot, which narrows the return type to
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView cellScheduleListArvAddress;

  @NonNull
  public final AppCompatImageView cellScheduleListArvIcon;

  @NonNull
  public final LinearLayoutCompat cellScheduleListContainer;

  @NonNull
  public final AppCompatTextView cellScheduleListDate;

  @NonNull
  public final AppCompatTextView cellScheduleListDepAddress;

  @NonNull
  public final AppCompatImageView cellScheduleListDepIcon;

  @NonNull
  public final LinearLayoutCompat cellScheduleListMenu;

  @NonNull
  public final AppCompatButton cellScheduleListMenuDelete;

  @NonNull
  public final AppCompatButton cellScheduleListMenuDuplicate;

  @NonNull
  public final AppCompatTextView cellScheduleListTitle;

  /**
   * Nothing in the binding sets an adapter or layout manager on this RecyclerView; it only holds
   * the reference.
   */
  @NonNull
  public final RecyclerView cellScheduleListWeekdays;

  /**
   * Private so that instances come only from bind, which has already found every argument before
   * calling it.
   */
  private CellScheduleListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView cellScheduleListArvAddress,
      @NonNull AppCompatImageView cellScheduleListArvIcon,
      @NonNull LinearLayoutCompat cellScheduleListContainer,
      @NonNull AppCompatTextView cellScheduleListDate,
      @NonNull AppCompatTextView cellScheduleListDepAddress,
      @NonNull AppCompatImageView cellScheduleListDepIcon,
      @NonNull LinearLayoutCompat cellScheduleListMenu,
      @NonNull AppCompatButton cellScheduleListMenuDelete,
      @NonNull AppCompatButton cellScheduleListMenuDuplicate,
      @NonNull AppCompatTextView cellScheduleListTitle,
      @NonNull RecyclerView cellScheduleListWeekdays) {
    this.rootView = rootView;
    this.cellScheduleListArvAddress = cellScheduleListArvAddress;
    this.cellScheduleListArvIcon = cellScheduleListArvIcon;
    this.cellScheduleListContainer = cellScheduleListContainer;
    this.cellScheduleListDate = cellScheduleListDate;
    this.cellScheduleListDepAddress = cellScheduleListDepAddress;
    this.cellScheduleListDepIcon = cellScheduleListDepIcon;
    this.cellScheduleListMenu = cellScheduleListMenu;
    this.cellScheduleListMenuDelete = cellScheduleListMenuDelete;
    this.cellScheduleListMenuDuplicate = cellScheduleListMenuDuplicate;
    this.cellScheduleListTitle = cellScheduleListTitle;
    this.cellScheduleListWeekdays = cellScheduleListWeekdays;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CellScheduleListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellScheduleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. Passing false lets parent supply layout
    // params while keeping the root detached, so bind always receives the layout root and not the
    // parent that a true flag would return.
    View root = inflater.inflate(R.layout.cell_schedule_list, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, because it is
      // dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellScheduleListBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, after a break, it still holds the id whose
      // view was not found.
      id = R.id.cell_schedule_list_arv_address;
      AppCompatTextView cellScheduleListArvAddress = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListArvAddress == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_arv_icon;
      AppCompatImageView cellScheduleListArvIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListArvIcon == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_container;
      LinearLayoutCompat cellScheduleListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListContainer == null) {
        break missingId;
      }

      // For example, if only the date view is absent, the three lookups above succeed, id is left
      // at cell_schedule_list_date, and the exception names that resource.
      id = R.id.cell_schedule_list_date;
      AppCompatTextView cellScheduleListDate = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListDate == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_dep_address;
      AppCompatTextView cellScheduleListDepAddress = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListDepAddress == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_dep_icon;
      AppCompatImageView cellScheduleListDepIcon = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListDepIcon == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_menu;
      LinearLayoutCompat cellScheduleListMenu = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListMenu == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_menu_delete;
      AppCompatButton cellScheduleListMenuDelete = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListMenuDelete == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_menu_duplicate;
      AppCompatButton cellScheduleListMenuDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListMenuDuplicate == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_title;
      AppCompatTextView cellScheduleListTitle = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListTitle == null) {
        break missingId;
      }

      id = R.id.cell_schedule_list_weekdays;
      RecyclerView cellScheduleListWeekdays = ViewBindings.findChildViewById(rootView, id);
      if (cellScheduleListWeekdays == null) {
        break missingId;
      }

      // The cast assumes the view passed to bind is a LinearLayoutCompat. A root of another type
      // fails here with ClassCastException, but only after all eleven lookups have passed.
      return new CellScheduleListBinding((LinearLayoutCompat) rootView, cellScheduleListArvAddress,
          cellScheduleListArvIcon, cellScheduleListContainer, cellScheduleListDate,
          cellScheduleListDepAddress, cellScheduleListDepIcon, cellScheduleListMenu,
          cellScheduleListMenuDelete, cellScheduleListMenuDuplicate, cellScheduleListTitle,
          cellScheduleListWeekdays);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so callers that catch only other exception
    // types will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
