/*
 * Looks up the annotation row's title and note views by id and type and stores them in the
 * holder's fields. unbind clears those fields again.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlAnnotationViewHolder_ViewBinding implements Unbinder {
    private AdlAnnotationViewHolder target;

    public AdlAnnotationViewHolder_ViewBinding(AdlAnnotationViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.annotation_title, "field 'title'", TextView.class);
        target.note = Utils.findRequiredViewAsType(source, R.id.annotation_note, "field 'note'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlAnnotationViewHolder target = this.target;
        // unbind works once: the target reference is dropped before the fields are nulled, so a
        // second call throws instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.note = null;
    }
}
