/*
 * Links an AdlAnnotationNoteDialog's label and note field to the views with matching ids, failing
 * on a missing or wrongly typed view, and nulls both fields on unbind.
 */
package it.weltavel.app.view.custom;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlAnnotationNoteDialog_ViewBinding implements Unbinder {
    private AdlAnnotationNoteDialog target;

    public AdlAnnotationNoteDialog_ViewBinding(AdlAnnotationNoteDialog target) {
        // Looks the views up inside the dialog itself.
        this(target, target);
    }

    public AdlAnnotationNoteDialog_ViewBinding(AdlAnnotationNoteDialog target, View source) {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.annotation_edit_label, "field 'label'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.annotation_edit_note, "field 'content'", EditText.class);
    }

    @Override
    public void unbind() {
        AdlAnnotationNoteDialog target = this.target;
        // Refuses a second unbind, since the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label = null;
        target.content = null;
    }
}
