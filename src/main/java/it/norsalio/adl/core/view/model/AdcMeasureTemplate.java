/*
 * Groups engine measures into sets of one measure per view type, one set for each timestamp, for a
 * given metering template. fromMeasures fetches the template's meters from the engine state and
 * keeps only measures from those meters or with no device id. It buckets the kept measures by
 * their timestamp and discards any bucket that lacks one of the template's mandatory types. The
 * result is read through getWhen and fromType.
 */
package it.norsalio.adl.core.view.model;

import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AdcMeasureTemplate {
    public static final AdcMeasureTemplate[] EMPTY_ARRAY = new AdcMeasureTemplate[0];

    private final AdcMeteringTemplateView.Template meteringTemplate;
    /**
     * Holds at most one measure per type, so a later measure of the same type at the same
     * timestamp replaces the earlier one.
     */
    private final EnumMap<AdcMeasureView.Type, AdcMeasure> measures;
    /**
     * Set from the first measure that is actually stored, and left null if none is stored.
     * fromMeasures buckets by timestamp, so every measure in a template shares this value.
     */
    private DateTime when;

    private AdcMeasureTemplate(AdcMeteringTemplateView.Template meteringTemplate, EnumMap<AdcMeasureView.Type, AdcMeasure> measures) {
        this.meteringTemplate = meteringTemplate;
        this.measures = measures;
    }

    private AdcMeasureTemplate(AdcMeteringTemplateView.Template meteringTemplate) {
        this(meteringTemplate, new EnumMap<AdcMeasureView.Type, AdcMeasure>(AdcMeasureView.Type.class));
    }

    private void addMeasure(final AdcMeasure measure) {
        // A measure whose engine type key has no view Type is dropped without notice and does not
        // set the timestamp.
        final AdcMeasureView.Type type = AdcMeasureView.Type.fromKey(measure.type.key);

        if (type != null) {
            measures.put(type, measure);

            if (when == null) {
                when = measure.when;
            }
        }
    }

    /**
     * Groups the {@link AdcMeasure} array passed in by timestamp into measure templates, keeping only measures
     * taken by the meters of the metering template and only templates having all mandatory measures set.
     *
     * @param meteringTemplate {@link AdcMeteringTemplateView.Template}
     * @param measures         array of {@link AdcMeasure}
     * @return the {@link AdcMeasureTemplate} array, or null when there is no input or no matching metering template
     */
    public static AdcMeasureTemplate[] fromMeasures(final AdcMeteringTemplateView.Template meteringTemplate, final AdcMeasure[] measures) {
        // A null or empty input gives null, but input where nothing survives the filtering gives
        // an empty array, so callers must handle both.
        if (meteringTemplate == null || measures == null || measures.length == 0) {
            return null;
        }

        // The engine template is looked up by the view template's id in global app state; if the
        // ids do not match, the result is null.
        final AdcMeteringTemplate engineMeteringTemplate = AdcAppState.getMeteringModel().getTemplate(meteringTemplate.id);

        if (engineMeteringTemplate == null) {
            return null;
        }

        final List<AdcDeviceModel.Meter> meters = engineMeteringTemplate.getMeters();
        final List<Long> meterIds = new ArrayList<>(meters.size());

        for (AdcDeviceModel.Meter m: meters) {
            meterIds.add(m.id);
        }

        // Measures share a bucket only when their DateTime values are equal by Joda equals, which
        // compares both millis and chronology. Because this is a HashMap, the order of the result
        // is unspecified.
        final Map<DateTime, AdcMeasureTemplate> templateMap = new HashMap<>();

        for (AdcMeasure m : measures) {
            if (belongsToTemplate(meterIds, m)) {
                if (!templateMap.containsKey(m.when)) {
                    templateMap.put(m.when, new AdcMeasureTemplate(meteringTemplate));
                }

                templateMap.get(m.when).addMeasure(m);
            }
        }

        final List<AdcMeasureTemplate> result = new ArrayList<>(templateMap.size());

        for (AdcMeasureTemplate t: templateMap.values()) {
            // For example, if the view lists heart rate and oxygen as mandatory and one timestamp
            // has only heart rate, that template is logged and dropped.
            if (t.hasMandatoryMeasures()) {
                result.add(t);
            } else {
                Timber.w("Measure template %s has not all mandatory measures set and will be discarded", t);
            }
        }

        return result.toArray(EMPTY_ARRAY);
    }

    private boolean hasMandatoryMeasures() {
        for (AdcMeasureView.Type t: meteringTemplate.view.getMandatoryMeasures()) {
            if (measures.get(t) == null) {
                return false;
            }
        }

        return true;
    }

    private static boolean belongsToTemplate(final List<Long> meterIds, final AdcMeasure measure) {
        // A measure with a null device id is accepted for any template. Otherwise its id must be
        // one of the template's meter ids.
        return measure.did == null || meterIds.contains(measure.did);
    }

    public DateTime getWhen() {
        return when;
    }

    public AdcMeasure fromType(final AdcMeasureView.Type type) {
        return measures.get(type);
    }

    public AdcMeasureView.Type[] getAllTypes() {
        return meteringTemplate.view.getAllMeasures();
    }

    @Override
    public String toString() {
        return "MeasureTemplateView{" +
                "metering template view: " + meteringTemplate.name() +
                ", when: " + MmcTimeUtils.renderDateTime(when) +
                ", measures: " + Arrays.toString(measures.values().toArray()) +
                '}';
    }
}
