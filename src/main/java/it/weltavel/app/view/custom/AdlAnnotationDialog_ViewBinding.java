/*
 * Links an AdlAnnotationDialog's two fields to the views with matching ids, failing if either view
 * is missing or has the wrong type. unbind nulls the fields again.
 */
package it.weltavel.app.view.custom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlAnnotationDialog_ViewBinding implements Unbinder {
    private AdlAnnotationDialog target;

    public AdlAnnotationDialog_ViewBinding(AdlAnnotationDialog target) {
        // Searches the dialog itself as the view tree.
        this(target, target);
    }

    public AdlAnnotationDialog_ViewBinding(AdlAnnotationDialog target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.annotation_content, "field 'content'", TextView.class);
        target.createdBy = Utils.findRequiredViewAsType(source, R.id.annotation_created_by, "field 'createdBy'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlAnnotationDialog target = this.target;
        // A second unbind throws instead of doing nothing, because the target reference has
        // already been dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
        target.createdBy = null;
    }
}
