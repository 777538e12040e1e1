/*
 * Wraps the dialog_time_picker layout, whose root is a LinearLayoutCompat holding one TimePicker,
 * and gives typed access to both. Either inflate overload ends in bind, which looks up the picker
 * by ID and builds the binding. bind can also be called directly on a root that was inflated some
 * other way.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class DialogTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TimePicker dialogTimePickerTime;

  private DialogTimePickerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TimePicker dialogTimePickerTime) {
    this.rootView = rootView;
    this.dialogTimePickerTime = dialogTimePickerTime;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params come from it. Attachment happens
    // below, and only when asked for, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.dialog_time_picker_time;
      TimePicker dialogTimePickerTime = ViewBindings.findChildViewById(rootView, id);
      if (dialogTimePickerTime == null) {
        break missingId;
      }

      return new DialogTimePickerBinding((LinearLayoutCompat) rootView, dialogTimePickerTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
