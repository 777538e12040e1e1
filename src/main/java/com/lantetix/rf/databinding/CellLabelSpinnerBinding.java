/*
 * Binds the cell_label_spinner layout: its LinearLayoutCompat root holds a spinner, a Material
 * TextInputLayout and a nested LinearLayoutCompat container, each exposed as a public final field.
 * Both inflate paths funnel into bind, which looks up the three children by ID one after another
 * and throws a NullPointerException naming the first one it cannot find. The root is stored twice,
 * once privately for getRoot and once as the public field llc, so callers can reach it either way.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.lantetix.rf.R;

public final class CellLabelSpinnerBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatSpinner cellLabelSelectionSpinner;

    @NonNull
    public final TextInputLayout cellLabelTextEditableValue;

    @NonNull
    public final LinearLayoutCompat cellProfileVehiclePagerContainer;

    /**
     * Refers to the same object as rootView, because bind passes one cast reference for both
     * constructor arguments; llc == getRoot() holds for every instance.
     */
    @NonNull
    public final LinearLayoutCompat llc;

    private CellLabelSpinnerBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatSpinner cellLabelSelectionSpinner, @NonNull TextInputLayout cellLabelTextEditableValue, @NonNull LinearLayoutCompat cellProfileVehiclePagerContainer, @NonNull LinearLayoutCompat llc) {
        this.rootView = rootView;
        this.cellLabelSelectionSpinner = cellLabelSelectionSpinner;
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

    public static CellLabelSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the caller must add getRoot() to a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, whose return value would otherwise be
        // the parent instead of the new root; the root is added by hand below when requested.
        View root = inflater.inflate(R.layout.cell_label_spinner, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent true throws at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelSpinnerBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order spinner, text input layout, container. If the first two exist
        // but the container does not, id still holds cell_profile_vehicle_pager_container when the
        // block breaks, and that name goes into the message.
        missingId:
        {
            id = R.id.cell_label_selection_spinner;
            AppCompatSpinner cellLabelSelectionSpinner = ViewBindings.findChildViewById(rootView, id);
            if (cellLabelSelectionSpinner != null) {
                id = R.id.cell_label_text_editable_value;
                TextInputLayout cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
                if (cellLabelTextEditableValue != null) {
                    id = R.id.cell_profile_vehicle_pager_container;
                    LinearLayoutCompat cellProfileVehiclePagerContainer = ViewBindings.findChildViewById(rootView, id);
                    if (cellProfileVehiclePagerContainer != null) {
                        // One cast serves as both the root and llc; it throws ClassCastException
                        // if the layout's root is not a LinearLayoutCompat.
                        LinearLayoutCompat llc = (LinearLayoutCompat) rootView;
                        return new CellLabelSpinnerBinding(llc, cellLabelSelectionSpinner, cellLabelTextEditableValue, cellProfileVehiclePagerContainer, llc);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
