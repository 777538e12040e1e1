/*
 * Holds typed references to the views of the cell_label_text_disabled_outlined layout: three
 * AppCompatTextViews for description, label and value, plus a nested LinearLayoutCompat container,
 * all inside a LinearLayoutCompat root. The root is stored twice, as rootView for getRoot and as
 * the public llc field. A caller gets an instance from inflate, which inflates and optionally
 * attaches the layout, or from bind on an existing tree. bind checks four IDs in order and stops
 * at the first absent one. The value view is a plain text view, so its text is set directly on the
 * field.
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

import com.lantetix.rf.R;

public final class CellLabelTextDisabledOutlinedBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelTextEditableDesc;

    @NonNull
    public final AppCompatTextView cellLabelTextEditableLabel;

    /**
     * An AppCompatTextView here, whereas CellLabelTextEditableOutlinedBinding gives the field of
     * the same name the type TextInputLayout, so code using this field does not carry over between
     * the two classes unchanged.
     */
    @NonNull
    public final AppCompatTextView cellLabelTextEditableValue;

    @NonNull
    public final LinearLayoutCompat cellProfileVehiclePagerContainer;

    /**
     * The same object as rootView: bind passes a single cast reference for both, so llc ==
     * getRoot().
     */
    @NonNull
    public final LinearLayoutCompat llc;

    private CellLabelTextDisabledOutlinedBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelTextEditableDesc, @NonNull AppCompatTextView cellLabelTextEditableLabel, @NonNull AppCompatTextView cellLabelTextEditableValue, @NonNull LinearLayoutCompat cellProfileVehiclePagerContainer, @NonNull LinearLayoutCompat llc) {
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

    public static CellLabelTextDisabledOutlinedBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and no attach mean the caller must place getRoot() into a container, and
        // only then do its layout size attributes take effect.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelTextDisabledOutlinedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is never delegated to the inflater, which would otherwise return the parent;
        // bind needs the new root.
        View root = inflater.inflate(R.layout.cell_label_text_disabled_outlined, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; a null parent throws
            // here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelTextDisabledOutlinedBinding bind(@NonNull View rootView) {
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
                    AppCompatTextView cellLabelTextEditableValue = ViewBindings.findChildViewById(rootView, id);
                    if (cellLabelTextEditableValue != null) {
                        id = R.id.cell_profile_vehicle_pager_container;
                        LinearLayoutCompat cellProfileVehiclePagerContainer = ViewBindings.findChildViewById(rootView, id);
                        if (cellProfileVehiclePagerContainer != null) {
                            // The cast throws ClassCastException unless the root is a
                            // LinearLayoutCompat. The resulting reference fills both the rootView
                            // and llc slots.
                            LinearLayoutCompat llc = (LinearLayoutCompat) rootView;
                            return new CellLabelTextDisabledOutlinedBinding(llc, cellLabelTextEditableDesc, cellLabelTextEditableLabel, cellLabelTextEditableValue, cellProfileVehiclePagerContainer, llc);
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
