/*
 * Offers an editable note for creating or editing an annotation. A null annotation means a new
 * one: it gets the "new" label and an empty field. An existing annotation gets the "edit" label
 * with its note filled in. Callers read the typed text back through getContent.
 */
package it.weltavel.app.view.custom;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcAnnotation;

public class AdlAnnotationNoteDialog extends ConstraintLayout {

    @BindView(R.id.annotation_edit_label)
    TextView label;
    @BindView(R.id.annotation_edit_note)
    EditText content;

    public AdlAnnotationNoteDialog(Context context, AdcAnnotation annotation) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_annotation_note, this);
        ButterKnife.bind(this);

        label.setText((annotation == null) ? R.string.dialog_annotation_new_label : R.string.dialog_annotation_edit_label);
        content.setMovementMethod(new ScrollingMovementMethod());

        // Without this check, a new annotation would fail on getNote.
        if (annotation != null) {
            content.setText(annotation.getNote());
        }
    }

    /**
     * Returns the field's current text, which may be empty; the annotation passed in is only read,
     * never changed.
     */
    public String getContent() {
        return content.getText().toString();
    }

}
