/*
 * Wires the three NumberPicker fields of a time-question holder onto views found under source,
 * after the base binding has set the label, and nulls them again on unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.shawnlin.numberpicker.NumberPicker;

import it.weltavel.app.R;

public class AdlQuestionTimeViewHolder_ViewBinding extends AdlQuestionViewHolder_ViewBinding
{
    private AdlQuestionTimeViewHolder target;

    @UiThread
    public AdlQuestionTimeViewHolder_ViewBinding(AdlQuestionTimeViewHolder target, View source)
    {
        super(target, source);
        this.target = target;

        // Each lookup throws if its id is absent or is not a NumberPicker, so the inflated layout
        // must contain all three views.
        target.numberValueHh = Utils.findRequiredViewAsType(source, R.id.question_number_value_hh, "field 'numberValueHh'", NumberPicker.class);
        target.numberValueMm = Utils.findRequiredViewAsType(source, R.id.question_number_value_mm, "field 'numberValueMm'", NumberPicker.class);
        target.numberValueSs = Utils.findRequiredViewAsType(source, R.id.question_number_value_ss, "field 'numberValueSs'", NumberPicker.class);
    }

    @Override
    public void unbind()
    {
        AdlQuestionTimeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a repeated unbind fail with the exception above
        // instead of running twice.
        this.target = null;

        target.numberValueHh = null;
        target.numberValueMm = null;
        target.numberValueSs = null;

        super.unbind();
    }
}
