/*
 * Binds the cell_label_text_editable_outlined layout: description and label text views, a Material
 * TextInputLayout as the value, and a nested LinearLayoutCompat container, all under a
 * LinearLayoutCompat root. The root is kept both privately for getRoot and publicly as llc.
 * inflate produces the tree and optionally attaches it, then defers to bind, which resolves the
 * four children in a fixed order. If any child is absent, bind stops at that child and throws a
 * NullPointerException carrying its resource name, so a binding is returned only when every view
 * is present.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

public final class CellLabelTextEditableOutlinedBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelTextEditableDesc;

    @NonNull
    public final AppCompatTextView cellLabelTextEditableLabel;

    /**
     * Holds the TextInputLayout wrapper. Reading or writing the typed text goes through its inner
     * edit field, for example via getEditText(), which may be null if the layout has none.
     */
    @NonNull
    public final TextInputLayout cellLabelTextEditableValue;

    @NonNull
    public final LinearLayoutCompat cellProfileVehiclePagerContainer;

    /**
     * Always the same object as rootView, because bind hands one cast reference to both
     * constructor parameters.
     */
    @NonNull
    public final LinearLayoutCompat llc;

    private CellLabelTextEditableOutlinedBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelTextEditableDesc, @NonNull AppCompatTextView cellLabelTextEditableLabel, @NonNull TextInputLayout cellLabelTextEditableValue, @NonNull LinearLayoutCompat cellProfileVehiclePagerContainer, @NonNull LinearLayoutCompat llc) {
        this.rootView = rootView;
        this.cellLabelTextEditableDesc = cellLabelTextEditableDesc;
        this.cellLabelTextEditableLabel = cellLabelTextEditableLabel;
        this.cellLabelTextEditableValue = cellLabelTextEditableValue;
        this.cellProfileVehiclePagerContainer = cellProfileVehiclePagerContainer;
        this.llc = llc;
    }

    @Override
    @NonNull

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull

    public static CellLabelTextEditableOutlinedBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the caller attaches getRoot() later, and only then are the root's layout
        // size attributes applied.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelTextEditableOutlinedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is asked not to attach so that it returns the new root rather than the
        // parent. The parent still supplies layout params.
        View root = inflater.inflate(R.layout.cell_label_text_editable_outlined, parent, false);
        if (attachToParent) {
            // A null parent together with attachToParent true throws here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelTextEditableOutlinedBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.cell_label_text_editable_desc;
            AppCompatTextView cellLabelTextEditableDesc = ViewBindings.findChildViewById(rootView, id);
            if (cellLabelTextEditableDesc != null) {
                id = R.id.cell_label_text_editable_label;
                AppCompatTextView cellLabelTextEditableLabel = ViewBindings.findChildViewById(rootView, id);
                if (cellLabelTextEditableLabel != null) {
                    id = R.id.cell_label_text_editable_value;
                    TextInputLayout cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
                    if (cellLabelTextEditableValue != null) {
                        id = R.id.cell_profile_vehicle_pager_container;
                        LinearLayoutCompat cellProfileVehiclePagerContainer = ViewBindings.findChildViewById(rootView, id);
                        if (cellProfileVehiclePagerContainer != null) {
                            // The cast fails with ClassCastException unless the layout's root is a
                            // LinearLayoutCompat. The single resulting reference serves as both
                            // root and llc.
                            LinearLayoutCompat llc = (LinearLayoutCompat) rootView;
                            return new CellLabelTextEditableOutlinedBinding(llc, cellLabelTextEditableDesc, cellLabelTextEditableLabel, cellLabelTextEditableValue, cellProfileVehiclePagerContainer, llc);
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
