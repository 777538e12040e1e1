/*
 * Gives typed access to the cell_label_switch layout, whose LinearLayoutCompat root carries a
 * label text view, a SwitchCompat toggle and a second text view named as a value. Creation runs
 * through inflate, which builds the view tree and optionally adds it to a parent, and then bind,
 * which resolves the three children by ID. bind can also be called on its own for an existing tree
 * of this layout. The object only holds view references, so reading or changing the toggle acts
 * directly on the view.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelSwitchBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelSwitchLabel;

    @NonNull
    public final SwitchCompat cellLabelSwitchToggle;

    @NonNull
    public final AppCompatTextView cellLabelSwitchValue;

    private CellLabelSwitchBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelSwitchLabel, @NonNull SwitchCompat cellLabelSwitchToggle, @NonNull AppCompatTextView cellLabelSwitchValue) {
        this.rootView = rootView;
        this.cellLabelSwitchLabel = cellLabelSwitchLabel;
        this.cellLabelSwitchToggle = cellLabelSwitchToggle;
        this.cellLabelSwitchValue = cellLabelSwitchValue;
    }

    @Override
    @NonNull

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull

    public static CellLabelSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root gets no layout params from a container until the caller adds
        // it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is kept out of the inflater so that bind receives the new root, not the parent
        // the inflater would return when attaching.
        View root = inflater.inflate(R.layout.cell_label_switch, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent; a null parent throws here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelSwitchBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block is left either by returning a finished binding or by break. Only the
        // break path reaches the exception below, with id set to whichever of label, toggle or
        // value was looked up last.
        missingId:
        {
            id = R.id.cell_label_switch_label;
            AppCompatTextView cellLabelSwitchLabel = ViewBindings.findChildViewById(rootView, id);
            if (cellLabelSwitchLabel != null) {
                id = R.id.cell_label_switch_toggle;
                SwitchCompat cellLabelSwitchToggle = ViewBindings.findChildViewById(rootView, id);
                if (cellLabelSwitchToggle != null) {
                    id = R.id.cell_label_switch_value;
                    AppCompatTextView cellLabelSwitchValue = ViewBindings.findChildViewById(rootView, id);
                    if (cellLabelSwitchValue != null) {
                        // The root must be a LinearLayoutCompat or this cast throws
                        // ClassCastException.
                        return new CellLabelSwitchBinding((LinearLayoutCompat) rootView, cellLabelSwitchLabel, cellLabelSwitchToggle, cellLabelSwitchValue);
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the integer ID into its package:type/entry form, so when only the
        // value text view is absent the message ends in id/cell_label_switch_value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
