/*
 * Edits a numeric measurement with two number pickers, one for the integer part and one for the
 * decimal part. The decimal picker is shown only when precision is above zero. bounds holds the
 * maximum at index 0 and the minimum at index 1. The decimal picker's range is recomputed whenever
 * the integer changes, so values outside the bounds can't be reached. getValue and isCtrlChecked
 * return the result.
 */
package it.weltavel.app.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.shawnlin.numberpicker.NumberPicker;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.adl.core.util.AdcMeasureUtils.Value;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.MmcStringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import timber.log.Timber;

public class AdlMeasurePicker extends ConstraintLayout {

    private final int precision, resUnit;
    private final String currentValue;
    private final AdcMeasureUtils.Value[] bounds;
    private final boolean showQualityCheck;

    @BindView(R.id.ctrl_checkbox_container) ConstraintLayout qualityCheckContainer;
    @BindView(R.id.ctrl_checkbox) CheckBox ctrlCheckbox;
    @BindView(R.id.number_picker_int_part) NumberPicker intPart;
    @BindView(R.id.number_picker_decimal_part) NumberPicker decimalPart;
    @BindView(R.id.number_picker_decimal_separator) TextView separator;
    @BindView(R.id.number_picker_measure_unit) TextView unit;

    /**
     * A blank current value falls back to the model's default integer resource; the quality
     * checkbox is shown only for Glycemia measures.
     */
    public AdlMeasurePicker(Context context, AdcMeasureModel.Measure measure, String currentValue) {
        this(context, Value.boundsFromMeasureModel(measure), measure.precision, AdcMeasureView.Unit.fromKey(measure.unit.key).label,
                TextUtils.isEmpty(currentValue) ? String.valueOf(context.getResources().getInteger(measure.defaultValue)) : currentValue, measure.type == AdcMeasure.Type.Glycemia);
    }

    public AdlMeasurePicker(Context context, Value[] bounds, int precision, int resUnit, String currentValue, boolean showQualityCheck) {
        super(context);

        this.bounds = bounds;
        Timber.d("Bounds: %s", Arrays.toString(bounds));
        this.precision = precision;
        this.resUnit = resUnit;
        this.currentValue = currentValue;
        this.showQualityCheck = showQualityCheck;
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_telemetry_single_manual, this);
        ButterKnife.bind(this);
        initPicker();
    }

    private void initPicker() {
        qualityCheckContainer.setVisibility(showQualityCheck ? VISIBLE : GONE);

        NumberFormat formatter = DecimalFormat.getInstance();
        // Pads decimal digits to the precision, e.g. with precision 2 the value 5 is shown as
        // "05".
        formatter.setMinimumIntegerDigits(precision);

        unit.setText(MmcStringUtils.fromHtml(getContext().getString(resUnit)));

        // bounds[0] is the maximum, bounds[1] the minimum
        intPart.setMinValue(bounds[1].intPart);
        intPart.setMaxValue(bounds[0].intPart);

        // The starting value is parsed from the current-value string.
        Value defaultValue = Value.fromMeasureValue(currentValue);
        Timber.d("Default value: %s", defaultValue);
        intPart.setValue(defaultValue.intPart);

        if (precision > 0) {
            Timber.d("Setting decimal part");
            separator.setVisibility(VISIBLE);
            decimalPart.setVisibility(VISIBLE);
            separator.setText(String.valueOf(AdcMeasureUtils.LOCALE_SYMBOLS_FORMATTER.getDecimalSeparator()));
            // Whenever the integer part changes, the decimal range is reset for the new integer.
            intPart.setOnValueChangedListener((picker, oldVal, newVal) -> {
                decimalPart.setMinValue(computeDecimalPartMinValue(newVal));
                decimalPart.setMaxValue(computeDecimalPartMaxValue(newVal));
            });
            // The minimum decimal part applies only at the minimum integer value.
            decimalPart.setMinValue(computeDecimalPartMinValue(intPart.getValue()));
            // For example, with a maximum of 30.5, a minimum of 1.2 and precision 1, the decimal
            // range is 0 to 5 at 30, 2 to 9 at 1, and 0 to 9 in between.
            decimalPart.setMaxValue(computeDecimalPartMaxValue(intPart.getValue()));
            // Set after the range so the value is checked against the right limits.
            decimalPart.setValue(defaultValue.decimalPart);
            decimalPart.setFormatter(formatter::format);
        }
    }

    private int computeDecimalPartMinValue(int intPart) {
        return (intPart == bounds[1].intPart) ? bounds[1].decimalPart : 0;
    }

    private int computeDecimalPartMaxValue(int intPart) {
        Timber.d("computeDecimalPartMaxValue called");
        // Away from the maximum integer, all digits are allowed: 10^precision minus 1, e.g. 99 for
        // precision 2.
        return (intPart == bounds[0].intPart) ? bounds[0].decimalPart : (int) (Math.pow(10, precision) - 1);
    }

    /**
     * With precision 0 the decimal picker is never set up, so its part is reported as 0.
     */
    public Value getValue() {
        Timber.d("Int part: %s, decimal part: %s", intPart.getValue(), (precision == 0) ? 0 : decimalPart.getValue());
        return new Value(intPart.getValue(), (precision == 0) ? 0 : decimalPart.getValue());
    }

    /**
     * Reads the checkbox whether or not its container is visible.
     */
    public boolean isCtrlChecked() {
        return ctrlCheckbox.isChecked();
    }

}
