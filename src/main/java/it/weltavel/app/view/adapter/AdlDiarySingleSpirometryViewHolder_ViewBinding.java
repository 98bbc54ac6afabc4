/*
 * Binds the spirometry holder's two extra text views after the parent binding has filled the
 * shared ones. The constructor looks each view up by ID and fails if it is missing or is not a
 * TextView. unbind clears both fields and then lets the parent clear its own.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleSpirometryViewHolder_ViewBinding extends AdlDiarySingleViewHolder_ViewBinding {
    private AdlDiarySingleSpirometryViewHolder target;

    public AdlDiarySingleSpirometryViewHolder_ViewBinding(AdlDiarySingleSpirometryViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.fev6 = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_4, "field 'fev6'", TextView.class);
        target.fev1fev6ratio = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_3, "field 'fev1fev6ratio'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlDiarySingleSpirometryViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.fev6 = null;
        target.fev1fev6ratio = null;

        super.unbind();
    }
}
