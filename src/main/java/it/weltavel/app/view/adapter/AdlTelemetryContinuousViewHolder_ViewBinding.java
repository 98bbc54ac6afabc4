/*
 * Fills the telemetry row holder's four view fields by resource id from the inflated row and nulls
 * them again on unbind. Each lookup is required, so a row layout missing one of these ids, or
 * holding a view of another type, fails when the binding is created. Unbind works once per
 * binding.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetryContinuousViewHolder_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind is detected and rejected.
     */
    private AdlTelemetryContinuousViewHolder target;

    public AdlTelemetryContinuousViewHolder_ViewBinding(final AdlTelemetryContinuousViewHolder target, final View source) {

        this.target = target;

        target.measureLabel = Utils.findRequiredViewAsType(source, R.id.telemetry_continuous_measure_label, "field 'measureLabel'", TextView.class);
        target.measureValue = Utils.findRequiredViewAsType(source, R.id.telemetry_continuous_measure_value, "field 'measureValue'", TextView.class);
        target.measureUnit = Utils.findRequiredViewAsType(source, R.id.telemetry_continuous_measure_unit, "field 'measureUnit'", TextView.class);
        target.measureItem = Utils.findRequiredViewAsType(source, R.id.telemetry_continuous_item, "field 'measureItem'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {

        final AdlTelemetryContinuousViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // The holder reference is dropped before its fields are cleared.
        this.target = null;

        target.measureLabel = null;
        target.measureValue = null;
        target.measureUnit = null;
        target.measureItem = null;
    }
}
