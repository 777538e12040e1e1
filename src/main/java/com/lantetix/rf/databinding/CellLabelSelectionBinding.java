/*
 * Wraps the cell_label_selection layout, a LinearLayoutCompat root holding a text label and a
 * spinner, in an object whose public fields give typed access to both views. Callers either
 * inflate the layout through one of the two inflate methods, which both end in bind, or call bind
 * on a view tree they already hold. bind resolves each child by ID in a fixed order and throws
 * with the name of the first absent one, so any instance it returns holds non-null views.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelSelectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelSelectionLabel;

    @NonNull
    public final AppCompatSpinner cellLabelSelectionSpinner;

    private CellLabelSelectionBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelSelectionLabel, @NonNull AppCompatSpinner cellLabelSelectionSpinner) {
        this.rootView = rootView;
        this.cellLabelSelectionLabel = cellLabelSelectionLabel;
        this.cellLabelSelectionSpinner = cellLabelSelectionSpinner;
    }

    @Override
    @NonNull

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull

    public static CellLabelSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent leaves the inflater no container to build layout params from, so
        // the root's own layout size attributes are not applied until the caller adds getRoot()
        // somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach. The parent is passed only so layout params are
        // computed from it. When attaching, the inflater would return the parent rather than the
        // new root, so attaching is done by hand below and bind always receives the inflated root.
        View root = inflater.inflate(R.layout.cell_label_selection, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; a null parent throws
            // here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelSelectionBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the last ID looked up, label first and spinner second, so a break leaves
        // id naming the view that was missing.
        missingId:
        {
            id = R.id.cell_label_selection_label;
            AppCompatTextView cellLabelSelectionLabel = ViewBindings.findChildViewById(rootView, id);
            if (cellLabelSelectionLabel != null) {
                id = R.id.cell_label_selection_spinner;
                AppCompatSpinner cellLabelSelectionSpinner = ViewBindings.findChildViewById(rootView, id);
                if (cellLabelSelectionSpinner != null) {
                    // The cast needs the layout's root to be a LinearLayoutCompat; any other root
                    // type throws ClassCastException here.
                    return new CellLabelSelectionBinding((LinearLayoutCompat) rootView, cellLabelSelectionLabel, cellLabelSelectionSpinner);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
