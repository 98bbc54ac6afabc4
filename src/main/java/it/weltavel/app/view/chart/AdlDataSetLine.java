/*
 * Line data set for one measure that turns AdcMeasure readings into chart entries. addEntry splits
 * an ECG reading into many samples scaled according to the meter model. Any other reading becomes
 * one entry, and its circle colour and timestamp go into side lists at the same index. The chart
 * classes read the timestamps and the graph parameter through the getters, and clear empties the
 * side lists together with the entries so the indexes stay aligned.
 */
package it.weltavel.app.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.view.model.AdcMeasureView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

class AdlDataSetLine extends LineDataSet {

    private static final int BH3_ZERO_BITS_VALUE = 512;
    private static final float BH3_BITS_TO_MV = 0.025f;
    private final AdcMeasureModel.Measure measureRef;
    private final Context context;
    /**
     * Circle colours, one per non-ECG entry, indexed like the entries; the whole list is passed to
     * setCircleColors on each add.
     */
    private final List<Integer> colors = new ArrayList<>();
    private final List<DateTime> timestamps = new ArrayList<>();
    private final int colorNormal, colorNotify, colorAlarm;
    private final AdlGraphViewParameter parameter;

    AdlDataSetLine(List<Entry> entries, String label, Context context, AdcMeasureModel.Measure measureRef) {
        super(entries, label);
        this.context = context;
        this.measureRef = measureRef;
        this.parameter = AdlGraphViewParameter.fromMeasureModel(measureRef);
        this.colorNormal = ContextCompat.getColor(context, R.color.measure_normal);
        this.colorNotify = ContextCompat.getColor(context, R.color.measure_notify);
        this.colorAlarm = ContextCompat.getColor(context, R.color.measure_alarm);
        this.config();
    }

    private void config() {
        Timber.d("config called for data set %s", getLabel());
        setColor(ContextCompat.getColor(context, parameter.color));
        setValueTextColor(Color.WHITE);
        setLineWidth(AdlGraphViewChartLine.LINE_WIDTH_NORMAL);
        setHighlightEnabled(false);
        // ECG traces carry many samples, so circles and value labels are turned off for both ECG
        // measures.
        if (measureRef == AdcMeasureModel.Measure.EcgMv || measureRef == AdcMeasureModel.Measure.EcgMvRaw) {
            setDrawCircles(false);
            setDrawValues(false);
        } else {
            setDrawCircles(true);
            setCircleHoleRadius(1f);
            setCircleRadius(3f);
            setValueTextSize(AdlGraphViewChartLine.TEXT_SIZE);
            setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Zero is printed as a plain "0"; every other value is formatted by
                    // AdcMeasureView for this measure.
                    return value == 0 ? String.valueOf(0) : AdcMeasureView.showValue(measureRef, String.valueOf(value));
                }
            });
        }
    }

    public AdcMeasureModel.Measure getMeasureModel() {
        return measureRef;
    }

    public AdlGraphViewParameter getParameter() {
        return parameter;
    }

    public List<DateTime> getTimestamps() {
        return timestamps;
    }

    @Override
    public int getCircleColor(int index) {
        return super.getCircleColor(index);
    }

    @Override
    public void clear() {
        Timber.d("clear called");
        colors.clear();
        timestamps.clear();
        super.clear();
    }

    boolean addEntry(AdcMeasure value) {
        Timber.d("addEntry called");
        // A null reading, or one with an empty value string, is rejected with false and adds
        // nothing.
        if (value == null || TextUtils.isEmpty(value.value)) {
            return false;
        }
        if (value.type == AdcMeasure.Type.Ecg) {
            if (value.did == null) {
                throw new IllegalStateException("Device id cannot be null.");
            }
            AdcDeviceModel.Meter meter = AdcDeviceModel.Meter.fromId(value.did);
            // An ECG reading holds several samples separated by semicolons. Each sample becomes
            // its own entry with x equal to the current entry count, so the samples stay
            // consecutive. A sample that is not a number makes parseFloat throw.
            String[] values = value.value.split(";");
            for (String tmp : values) {
                if (meter == AdcDeviceModel.Meter.Zephyr_BioHarness3 || meter == AdcDeviceModel.Meter.Zephyr_BioHarness3_Ble) {
                    // For example, a raw 612 becomes (612 - 512) * 0.025 = 2.5.
                    addEntry(new Entry(getEntryCount(), (Float.parseFloat(tmp) - BH3_ZERO_BITS_VALUE) * BH3_BITS_TO_MV));
                } else if (meter == AdcDeviceModel.Meter.Linktop_Hc03) {
                    // For example, a raw 128 becomes 128 * -18.3 / 128 / 1000 = -0.0183.
                    addEntry(new Entry(getEntryCount(), (Float.parseFloat(tmp) * (-18.3f)) / 128 / 1000));
                } else {
                    // Any other meter divides the raw value by 1000, so 1500 becomes 1.5.
                    addEntry(new Entry(getEntryCount(), Float.parseFloat(tmp) / 1000));
                }
            }
            // ECG samples add no colour or timestamp, so those lists only follow non-ECG entries.
            return true;
        }
        int color = colorNormal;
        if (value.threshold != null) {
            color = value.threshold.isAlarm() ? colorAlarm : colorNotify;
        }
        // Inserts at the current entry count, which must equal the list sizes; otherwise List.add
        // throws IndexOutOfBoundsException.
        colors.add(getEntryCount(), color);
        timestamps.add(getEntryCount(), value.when);
        setCircleColors(colors);
        // The threshold is stored as the entry's data so it travels with the point; the library's
        // addEntry supplies the return value.
        return addEntry(new Entry(getEntryCount(), Float.parseFloat(value.value), value.threshold));
    }

    @Override
    public String toString() {
        return "AdlLineDataSet " + getLabel() + " has " + getEntryCount() + " entries.";
    }
}
