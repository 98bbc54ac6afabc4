/*
 * Describes, for each kind of metering the app offers, which measures it shows. Each Template
 * constant pairs a numeric id with a view that holds a Single or Continuous kind, string and icon
 * resource ids, ordered mandatory and optional measure lists, and an optional default measure. The
 * lists are filled only through the private chained add methods while the enum constants are
 * built, so they do not change through this class afterwards. Template.fromId turns a stored id
 * back into its constant through a table filled once in a static block, and the getters hand out
 * arrays built from the lists.
 */
package it.norsalio.adl.core.view.model;

import android.util.SparseArray;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.mmc.core.util.MmcUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class AdcMeteringTemplateView {

    /**
     * Used only by isSingle and isContinuous; not otherwise exposed.
     */
    private final AdcMeteringTemplate.Kind kind;

    /**
     * String resource id of the full name; labelShort holds the short variant and icon a drawable
     * resource id.
     */
    public final int label;

    public final int labelShort;

    public final int icon;

    /**
     * Insertion order is kept, and a measure sits in at most one of the two lists:
     * addMandatoryMeasure moves it out of optionalMeasures, and addOptionalMeasure ignores
     * anything already mandatory.
     */
    private final ArrayList<AdcMeasureView.Type> mandatoryMeasures;
    private final ArrayList<AdcMeasureView.Type> optionalMeasures;

    /**
     * Null unless addDefaultMeasure was called; getDefaultMeasure then falls back to the first
     * mandatory measure.
     */
    private AdcMeasureView.Type defaultMeasure;

    private AdcMeteringTemplateView(AdcMeteringTemplate.Kind kind, int label, int labelShort, int icon) {
        this.kind = kind;
        this.label = label;
        this.labelShort = labelShort;
        this.icon = icon;
        this.mandatoryMeasures = new ArrayList<>();
        this.optionalMeasures = new ArrayList<>();
    }

    /**
     * Appends each given measure that is not already mandatory, removing it from the optional list
     * first, so a measure declared optional and later mandatory ends up mandatory only. Null or
     * empty varargs leave both lists unchanged. Returns this so the enum constants can chain
     * calls.
     */
    private AdcMeteringTemplateView addMandatoryMeasure(AdcMeasureView.Type... measures) {
        if (measures != null && measures.length > 0) {
            for (AdcMeasureView.Type type : measures) {
                if (!mandatoryMeasures.contains(type)) {
                    optionalMeasures.remove(type); // promotion from optional
                    mandatoryMeasures.add(type);
                }
            }
        }
        return this;
    }

    /**
     * Appends a measure only if it is in neither list, so duplicates are dropped and calling this
     * after addMandatoryMeasure for the same type does nothing.
     */
    private AdcMeteringTemplateView addOptionalMeasure(AdcMeasureView.Type... measures) {
        if (measures != null && measures.length > 0) {
            for (AdcMeasureView.Type type : measures) {
                if (!optionalMeasures.contains(type) && !mandatoryMeasures.contains(type)) { // lower priority than mandatory
                    optionalMeasures.add(type);
                }
            }
        }
        return this;
    }

    /**
     * Stores the measure as given without checking that it is in either list; passing null
     * restores the first-mandatory fallback.
     */
    private AdcMeteringTemplateView addDefaultMeasure(AdcMeasureView.Type measure) {
        defaultMeasure = measure;
        return this;
    }

    /**
     * Builds an array from the list in insertion order; changing the array does not change the
     * template.
     */
    public AdcMeasureView.Type[] getMandatoryMeasures() {
        return mandatoryMeasures.toArray(AdcMeasureView.Type.EMPTY_ARRAY);
    }

    public AdcMeasureView.Type[] getOptionalMeasures() {
        return optionalMeasures.toArray(AdcMeasureView.Type.EMPTY_ARRAY);
    }

    /**
     * Passes the mandatory array and then the optional array to MmcUtils.concat; because of the
     * list rules above, no type is in both.
     */
    public AdcMeasureView.Type[] getAllMeasures() {
        return MmcUtils.concat(getMandatoryMeasures(), getOptionalMeasures());
    }

    /**
     * True if the type is in either list; a default set through addDefaultMeasure that is in
     * neither list does not count.
     */
    public boolean hasMeasure(AdcMeasureView.Type type) {
        return mandatoryMeasures.contains(type) || optionalMeasures.contains(type);
    }

    public AdcMeasureView.Type getDefaultMeasure() {
        // The fallback reads index 0 of the mandatory array, which throws
        // ArrayIndexOutOfBoundsException if no mandatory measure was added. Every constant below
        // adds at least one, so for example HeartRate, which sets no default, resolves to the
        // HeartRate measure.
        return this.defaultMeasure == null ? getMandatoryMeasures()[0] : this.defaultMeasure;
    }

    /**
     * Compares kind against the Kind constants; a template can answer true to at most one of
     * isSingle and isContinuous.
     */
    public boolean isSingle() {
        return kind == AdcMeteringTemplate.Kind.Single;
    }

    public boolean isContinuous() {
        return kind == AdcMeteringTemplate.Kind.Continuous;
    }

    @Override
    public String toString() {
        // Goes through getDefaultMeasure, so it prints the resolved fallback and would throw the
        // same exception on an empty mandatory list.
        return "kind: " + kind +
                ", mandatory measures: " + Arrays.toString(mandatoryMeasures.toArray(AdcMeasureView.Type.EMPTY_ARRAY)) +
                ", optional measures: " + Arrays.toString(optionalMeasures.toArray(AdcMeasureView.Type.EMPTY_ARRAY)) +
                ", default measure: " + getDefaultMeasure();
    }

    /**
     * Catalogue of known templates; id is the numeric key used by fromId and by the allowed-id
     * resource, and it differs from ordinal because ids start at 1 and skip 12.
     */
    public enum Template {

        /**
         * Each view is built by chained calls: mandatory measures, then optional ones, then an
         * optional default.
         */
        MultiparametricBh3(1, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Continuous, R.string.adc_metering_template_mp_bh3, R.string.adc_metering_template_mp_bh3_short, R.drawable.adc_ic_measure_continuous)
                .addMandatoryMeasure(AdcMeasureView.Type.Ecg)
                .addOptionalMeasure(AdcMeasureView.Type.HeartRate, AdcMeasureView.Type.VentilationRate, AdcMeasureView.Type.HeartRateVariability, AdcMeasureView.Type.Temperature, AdcMeasureView.Type.Posture, AdcMeasureView.Type.AccelerationPeak, AdcMeasureView.Type.BatteryLevel)
                .addDefaultMeasure(AdcMeasureView.Type.Ecg)),
        MultiparametricBc1(2, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Continuous, R.string.adc_metering_template_mp_bc1, R.string.adc_metering_template_mp_bc1_short, R.drawable.adc_ic_measure_continuous)
                .addMandatoryMeasure(AdcMeasureView.Type.Ecg)
                .addOptionalMeasure(AdcMeasureView.Type.HeartRate, AdcMeasureView.Type.VentilationRate, AdcMeasureView.Type.HeartRateVariability, AdcMeasureView.Type.Step, AdcMeasureView.Type.BatteryLevel)
                .addDefaultMeasure(AdcMeasureView.Type.Ecg)),
        HeartRateMonitor(3, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Continuous, R.string.adc_metering_template_hrt_monitor, R.string.adc_metering_template_hrt_monitor_short, R.drawable.adc_ic_measure_hrt)
                .addMandatoryMeasure(AdcMeasureView.Type.HeartRate)),
        Ekg(4, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Continuous, R.string.adc_metering_template_ecg, R.string.adc_metering_template_ecg_short, R.drawable.adc_ic_measure_ekg)
                .addMandatoryMeasure(AdcMeasureView.Type.Ecg)
                .addOptionalMeasure(AdcMeasureView.Type.HeartRate)
                .addDefaultMeasure(AdcMeasureView.Type.Ecg)),
        BloodPressure(5, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_blood_pressure, R.string.adc_metering_template_blood_pressure_short, R.drawable.adc_ic_measure_pre)
                .addMandatoryMeasure(AdcMeasureView.Type.BloodPressureSystolic, AdcMeasureView.Type.BloodPressureDiastolic)
                .addOptionalMeasure(AdcMeasureView.Type.HeartRate)
                .addDefaultMeasure(AdcMeasureView.Type.BloodPressureSystolic)),
        PulseOximetry(6, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_pulse_oximetry, R.string.adc_metering_template_pulse_oximetry_short, R.drawable.adc_ic_measure_oxy)
                .addMandatoryMeasure(AdcMeasureView.Type.OxygenPartialPressure)
                .addOptionalMeasure(AdcMeasureView.Type.HeartRate)
                .addDefaultMeasure(AdcMeasureView.Type.OxygenPartialPressure)),
        HeartRate(7, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_heart_rate, R.string.adc_metering_template_heart_rate_short, R.drawable.adc_ic_measure_hrt)
                .addMandatoryMeasure(AdcMeasureView.Type.HeartRate)),
        BloodGlucose(8, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_glycemia, R.string.adc_metering_template_glycemia_short, R.drawable.adc_ic_measure_gly)
                .addMandatoryMeasure(AdcMeasureView.Type.Glycemia)),
        Temperature(9, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_temperature, R.string.adc_metering_template_temperature_short, R.drawable.adc_ic_measure_tmp)
                .addMandatoryMeasure(AdcMeasureView.Type.Temperature)),
        Weight(10, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_body_weight, R.string.adc_metering_template_body_weight_short, R.drawable.adc_ic_measure_wei)
                .addMandatoryMeasure(AdcMeasureView.Type.BodyWeight)
                .addOptionalMeasure(AdcMeasureView.Type.BodyFat, AdcMeasureView.Type.BodyMassIndex)
                .addDefaultMeasure(AdcMeasureView.Type.BodyWeight)),
        Location(11, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Continuous, R.string.adc_metering_template_location, R.string.adc_metering_template_location_short, R.drawable.adc_ic_measure_loc)
                .addMandatoryMeasure(AdcMeasureView.Type.Speed, AdcMeasureView.Type.Distance)
                .addDefaultMeasure(AdcMeasureView.Type.Distance)),
        BreathRate(13, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_breath_rate, R.string.adc_metering_template_breath_rate_short, R.drawable.adc_ic_measure_brt)
                .addMandatoryMeasure(AdcMeasureView.Type.VentilationRate)),
        Inr(14, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_inr, R.string.adc_metering_template_inr_short, R.drawable.adc_ic_measure_inr)
                .addMandatoryMeasure(AdcMeasureView.Type.Inr)),
        /**
         * Separate addMandatoryMeasure calls append in call order, the same as one varargs call,
         * so Fev1, Fev6 and Fev1Fev6Ratio are mandatory and Fev1 is the default.
         */
        Spirometry(15, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_spi, R.string.adc_metering_template_spi_short, R.drawable.adc_ic_measure_spi)
                .addMandatoryMeasure(AdcMeasureView.Type.Fev1).addMandatoryMeasure(AdcMeasureView.Type.Fev6).addMandatoryMeasure(AdcMeasureView.Type.Fev1Fev6Ratio)
                .addOptionalMeasure(AdcMeasureView.Type.Pef).addOptionalMeasure(AdcMeasureView.Type.Fef2575)
                .addDefaultMeasure(AdcMeasureView.Type.Fev1)),
        Creatinine(16, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Single, R.string.adc_metering_template_crea, R.string.adc_metering_template_crea_short, R.drawable.adc_ic_measure_crea)
                .addMandatoryMeasure(AdcMeasureView.Type.Creatinine)),

        /**
         * No default is set, so getDefaultMeasure returns Ecg, the first mandatory measure.
         */
        MultiparametricHc03(17, new AdcMeteringTemplateView(AdcMeteringTemplate.Kind.Continuous, R.string.adc_metering_template_mp_hc03, R.string.adc_metering_template_mp_hc03_short, R.drawable.adc_ic_measure_continuous)
                .addMandatoryMeasure(AdcMeasureView.Type.Ecg)
                .addOptionalMeasure(AdcMeasureView.Type.HeartRate)
                .addOptionalMeasure(AdcMeasureView.Type.VentilationRate)
                .addOptionalMeasure(AdcMeasureView.Type.BatteryLevel)
                ),
        ;

        public static final Template[] EMPTY_ARRAY = {};

        /**
         * Maps id to constant; if two constants shared an id, the later one in declaration order
         * would overwrite the earlier one.
         */
        private static final SparseArray<Template> templates = new SparseArray<>();

        static {
            // Enum static initializers run after all constants are constructed, so values() is
            // complete when the table is filled.
            for (Template template : Template.values()) {
                templates.put(template.id, template);
            }
        }

        /**
         * Returns null for an id that no constant declares, such as 12, instead of throwing, so
         * callers must check the result.
         */
        public static Template fromId(int id) {
            return templates.get(id);
        }

        public final int id;
        public final AdcMeteringTemplateView view;

        Template(int id, AdcMeteringTemplateView view) {
            this.id = id;
            this.view = view;
        }

        @Override
        public String toString() {
            return "MeteringTemplateView.Template{id: " + id + ", name: " + name() + ", " + view + "}";
        }
    }
}
