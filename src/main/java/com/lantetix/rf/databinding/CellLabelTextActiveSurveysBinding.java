/*
 * Binds the cell_label_text_active_surveys layout, exposing a text view and a plain LinearLayout
 * found inside its LinearLayoutCompat root. inflate builds the tree from the layout resource,
 * optionally adds it to a parent, and hands it to bind. bind fetches the text view first and the
 * LinearLayout second, and throws a NullPointerException naming the first ID it cannot find.
 */
package com.lantetix.rf.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantetix.rf.R;

public final class CellLabelTextActiveSurveysBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView cellLabelSurveyActive;

    /**
     * Typed as the framework LinearLayout rather than the compat class used for the root, so the
     * view with this ID must be a LinearLayout or a subclass; any other type fails with
     * ClassCastException when bind assigns it.
     */
    @NonNull
    public final LinearLayout llActiveSurvey;

    private CellLabelTextActiveSurveysBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView cellLabelSurveyActive, @NonNull LinearLayout llActiveSurvey) {
        this.rootView = rootView;
        this.cellLabelSurveyActive = cellLabelSurveyActive;
        this.llActiveSurvey = llActiveSurvey;
    }

    @Override
    @NonNull

    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull

    public static CellLabelTextActiveSurveysBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout size attributes are not applied until the caller
        // adds it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull

    public static CellLabelTextActiveSurveysBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attachment happens below so that the
        // inflated root, not the parent, is what reaches bind.
        View root = inflater.inflate(R.layout.cell_label_text_active_surveys, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent throws at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull

    public static CellLabelTextActiveSurveysBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.cell_label_survey_active;
            AppCompatTextView cellLabelSurveyActive = ViewBindings.findChildViewById(rootView, id);
            if (cellLabelSurveyActive != null) {
                id = R.id.llActiveSurvey;
                LinearLayout llActiveSurvey = ViewBindings.findChildViewById(rootView, id);
                if (llActiveSurvey != null) {
                    // Casting requires the layout's root to be a LinearLayoutCompat.
                    return new CellLabelTextActiveSurveysBinding((LinearLayoutCompat) rootView, cellLabelSurveyActive, llActiveSurvey);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
