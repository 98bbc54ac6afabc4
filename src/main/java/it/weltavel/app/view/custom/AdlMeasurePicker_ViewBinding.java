/*
 * Attaches the six child views of an AdlMeasurePicker to its fields by resource id, and detaches
 * them on unbind. Construction fills every field. Unbind clears them and can run only once: a
 * second call finds target null and throws.
 */
package it.weltavel.app.view.custom;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shawnlin.numberpicker.NumberPicker;

import it.weltavel.app.R;

public class AdlMeasurePicker_ViewBinding implements Unbinder {
    private AdlMeasurePicker target;

    /**
     * Searches inside the picker itself, so every id must belong to a view within the picker's own
     * hierarchy.
     */
    public AdlMeasurePicker_ViewBinding(AdlMeasurePicker target) {
        this(target, target);
    }

    public AdlMeasurePicker_ViewBinding(AdlMeasurePicker target, View source) {
        this.target = target;

        // Each lookup is required and typed, so a missing id or a view of the wrong class fails
        // here at construction instead of leaving a null field.
        target.intPart = Utils.findRequiredViewAsType(source, R.id.number_picker_int_part, "field 'intPart'", NumberPicker.class);
        target.decimalPart = Utils.findRequiredViewAsType(source, R.id.number_picker_decimal_part, "field 'decimalPart'", NumberPicker.class);
        target.separator = Utils.findRequiredViewAsType(source, R.id.number_picker_decimal_separator, "field 'separator'", TextView.class);
        target.unit = Utils.findRequiredViewAsType(source, R.id.number_picker_measure_unit, "field 'unit'", TextView.class);
        target.qualityCheckContainer = Utils.findRequiredViewAsType(source, R.id.ctrl_checkbox_container, "field 'qualityCheckContainer'", ConstraintLayout.class);
        target.ctrlCheckbox = Utils.findRequiredViewAsType(source, R.id.ctrl_checkbox, "field 'ctrlCheckbox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        AdlMeasurePicker target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first is what makes any later unbind call throw.
        this.target = null;
        target.intPart = null;
        target.decimalPart = null;
        target.separator = null;
        target.unit = null;
        target.qualityCheckContainer = null;
        target.ctrlCheckbox = null;
    }
}
