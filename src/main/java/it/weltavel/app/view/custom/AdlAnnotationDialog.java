/*
 * Shows one annotation read-only. It inflates its layout into itself, binds the two text views,
 * and fills them with the note and with a formatted line that names the operator.
 */
package it.weltavel.app.view.custom;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcAnnotation;

public class AdlAnnotationDialog extends ConstraintLayout {

    @BindView(R.id.annotation_content)
    TextView content;
    @BindView(R.id.annotation_created_by)
    TextView createdBy;

    public AdlAnnotationDialog(Context context, AdcAnnotation annotation) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_annotation, this);
        // Binding has to come after inflation, because the bound ids are looked up among the
        // children that inflation has just added.
        ButterKnife.bind(this);

        // Lets a long note scroll inside its text view instead of being cut off.
        content.setMovementMethod(new ScrollingMovementMethod());
        content.setText(annotation.getNote());
        createdBy.setText(getContext().getString(R.string.annotation_created_by, annotation.operatorName));
    }

}
