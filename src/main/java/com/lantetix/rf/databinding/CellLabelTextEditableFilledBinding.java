/*
 * Binds the cell_label_text_editable_filled layout, exposing description and label text views and
 * a Material TextInputLayout as the value, all children of a LinearLayoutCompat root. Both inflate
 * overloads inflate the layout resource, optionally add the root to a parent, and pass the root to
 * bind. bind checks the three IDs in order and returns a binding only when all are present;
 * otherwise it throws a NullPointerException naming the first missing one. Unlike the outlined
 * variant, this class has no container field and no second root reference.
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

public final class CellLabelTextEditableFilledBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelTextEditableDesc;

    @NonNull
    public final AppCompatTextView cellLabelTextEditableLabel;

    /**
     * This is the TextInputLayout wrapper, not the edit field itself. The entered text is reached
     * through it, for example through getEditText(), which can return null if no edit field is
     * inside.
     */
    @NonNull
    public final TextInputLayout cellLabelTextEditableValue;

    private CellLabelTextEditableFilledBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelTextEditableDesc, @NonNull AppCompatTextView cellLabelTextEditableLabel, @NonNull TextInputLayout cellLabelTextEditableValue) {
        this.rootView = rootView;
        this.cellLabelTextEditableDesc = cellLabelTextEditableDesc;
        this.cellLabelTextEditableLabel = cellLabelTextEditableLabel;
        this.cellLabelTextEditableValue = cellLabelTextEditableValue;
    }

    @Override
    @NonNull

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull

    public static CellLabelTextEditableFilledBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root has no layout params from a container until the caller
        // adds it.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelTextEditableFilledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes the layout params. Passing false keeps the
        // inflater's return value as the new root, which is what bind must receive.
        View root = inflater.inflate(R.layout.cell_label_text_editable_filled, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent throws at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelTextEditableFilledBinding bind(@NonNull View rootView) {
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
                        // Requires a LinearLayoutCompat root; any other root type throws
                        // ClassCastException.
                        return new CellLabelTextEditableFilledBinding((LinearLayoutCompat) rootView, cellLabelTextEditableDesc, cellLabelTextEditableLabel, cellLabelTextEditableValue);
                    }
                }
            }
            break missingId;
        }
        // The message gives the ID's full package:type/entry name, for example ending in
        // id/cell_label_text_editable_label when only the label is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
