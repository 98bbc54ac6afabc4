/*
 * Extends the shared diary row binding. After the base views are bound, it looks up the diastolic
 * and heart-rate text views by id. unbind clears them before the base unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleBloodPressureViewHolder_ViewBinding extends AdlDiarySingleViewHolder_ViewBinding {
    private AdlDiarySingleBloodPressureViewHolder target;

    public AdlDiarySingleBloodPressureViewHolder_ViewBinding(AdlDiarySingleBloodPressureViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.diastolic = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_4, "field 'diastolic'", TextView.class);
        target.heartRate = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_3, "field 'heartRate'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlDiarySingleBloodPressureViewHolder target = this.target;
        // Guards against a second unbind. The reference is dropped first, so a repeated call
        // throws before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.diastolic = null;
        target.heartRate = null;

        super.unbind();
    }
}
