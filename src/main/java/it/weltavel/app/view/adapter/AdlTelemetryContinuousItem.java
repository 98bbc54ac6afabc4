/*
 * One row of the continuous telemetry list: a fixed measure type and unit plus a mutable displayed
 * value and threshold. fromTemplates builds the rows from the app-wide metering view and measure
 * model, and the adapter later sets value and threshold in place. Equality uses only type and
 * unit, which lets the adapter find an item with indexOf.
 */
package it.weltavel.app.view.adapter;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringView;

import java.util.ArrayList;
import java.util.List;

public class AdlTelemetryContinuousItem {

    /**
     * Shared zero-length array passed to toArray so the list yields a correctly typed array.
     */
    public static final AdlTelemetryContinuousItem[] EMPTY_ARRAY = new AdlTelemetryContinuousItem[0];

    public final AdcMeasureView.Type type;
    public final AdcMeasureView.Unit unit;

    /**
     * Formatted reading. It is null until the first update and again after clearing.
     */
    private String value;
    private AdcMeasure.Threshold threshold;

    AdlTelemetryContinuousItem(final AdcMeasureView.Type type, final AdcMeasureView.Unit unit) {

        this.type = type;
        this.unit = unit;
    }

    /**
     * Walks every measure of each template's view, skips ECG and battery level, and takes the unit
     * from the default measure model entry for that type. A measure present in two templates
     * yields two items that compare equal.
     */
    public static AdlTelemetryContinuousItem[] fromTemplates(final AdcMeteringTemplate[] templates) {

        final List<AdlTelemetryContinuousItem> items = new ArrayList<>();
        final AdcMeteringView metering = AdcAppState.getMeteringView();
        final AdcMeasureModel measureModel = AdcAppState.getMeasureModel();
        for (final AdcMeteringTemplate template : templates) {
            for (final AdcMeasureView.Type measure : metering.getTemplate(template.id).view.getAllMeasures()) {
                if (measure != AdcMeasureView.Type.Ecg && measure != AdcMeasureView.Type.BatteryLevel) {
                    final AdcMeasureModel.Measure measureModelTemplate = measureModel.getMeasureFromDefaultModel(AdcMeasure.Type.fromKey(measure.key));
                    items.add(new AdlTelemetryContinuousItem(measure, AdcMeasureView.Unit.fromKey(measureModelTemplate.unit.key)));
                }
            }
        }

        return items.toArray(AdlTelemetryContinuousItem.EMPTY_ARRAY);
    }

    String getValue() {

        return value;
    }

    void setValue(final String value) {

        this.value = value;
    }

    AdcMeasure.Threshold getThreshold() {

        return threshold;
    }

    boolean hasThreshold() {

        return threshold != null;
    }

    void setThreshold(final AdcMeasure.Threshold threshold) {

        this.threshold = threshold;
    }

    /**
     * Type and unit decide equality; value and threshold are ignored, so an item stays equal to
     * itself across updates.
     */
    @Override
    public boolean equals(final Object o) { // NOSONAR

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AdlTelemetryContinuousItem that = (AdlTelemetryContinuousItem) o;
        return this.type.equals(that.type) && this.unit.equals(that.unit);
    }

}
