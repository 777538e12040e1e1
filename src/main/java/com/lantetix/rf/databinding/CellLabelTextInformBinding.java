/*
 * Exposes the two AppCompatTextViews of the cell_label_text_inform layout, a label and a value
 * inside a LinearLayoutCompat root. inflate builds the tree, optionally adds it to a parent, and
 * passes the root to bind. bind looks up the label before the value and returns a binding only
 * when both exist; otherwise it throws a NullPointerException naming the missing one.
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

public final class CellLabelTextInformBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelTextInformLabel;

    @NonNull
    public final AppCompatTextView cellLabelTextInformValue;

    private CellLabelTextInformBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelTextInformLabel, @NonNull AppCompatTextView cellLabelTextInformValue) {
        this.rootView = rootView;
        this.cellLabelTextInformLabel = cellLabelTextInformLabel;
        this.cellLabelTextInformValue = cellLabelTextInformValue;
    }

    @Override
    @NonNull

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull

    public static CellLabelTextInformBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root unattached and without parent-derived layout params; the caller adds it
        // to a container.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelTextInformBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attachment happens below so that bind gets
        // the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.cell_label_text_inform, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true; a null parent throws here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelTextInformBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.cell_label_text_inform_label;
            AppCompatTextView cellLabelTextInformLabel = ViewBindings.findChildViewById(rootView, id);
            if (cellLabelTextInformLabel != null) {
                id = R.id.cell_label_text_inform_value;
                AppCompatTextView cellLabelTextInformValue = ViewBindings.findChildViewById(rootView, id);
                if (cellLabelTextInformValue != null) {
                    // Casting requires the layout's root to be a LinearLayoutCompat, or a
                    // ClassCastException is thrown here.
                    return new CellLabelTextInformBinding((LinearLayoutCompat) rootView, cellLabelTextInformLabel, cellLabelTextInformValue);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
