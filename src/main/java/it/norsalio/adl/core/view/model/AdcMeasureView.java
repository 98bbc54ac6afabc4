/*
 * Formats measure values for display and maps engine unit and type keys to Android string and
 * drawable resources. The showValue overloads form a chain: an engine measure resolves to a model
 * measure, that resolves to a precision from the default model, and the value is then converted,
 * rounded and given the locale's decimal separator. Unit and Type each build a static
 * key-to-constant map so that engine keys can be turned back into view constants. They return null
 * for unknown keys.
 */
package it.norsalio.adl.core.view.model;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.util.MmcMathUtils;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class AdcMeasureView {
    /**
     * This reads the default locale once, when the class is loaded. A later change of the default
     * locale does not change the separator shown until the process restarts.
     */
    private static final DecimalFormatSymbols LOCALE_SYMBOLS_FORMATTER = DecimalFormatSymbols.getInstance();
    private static final DecimalFormatSymbols US_SYMBOLS_FORMATTER = DecimalFormatSymbols.getInstance(Locale.US);

    public static String showValue(final AdcMeasure measure) {
        // The matching model measure is resolved from the engine measure, and then the measure's
        // own raw value string is formatted.
        return showValue(AdcMeasureModel.fromAdcMeasure(measure), measure.value);
    }

    public static String showValue(final AdcMeasureModel.Measure modelMeasure, String value) {
        // Precision comes from the default model's entry for the same type, not from the model
        // measure passed in, so two models with the same type round alike.
        return showValue(modelMeasure, value, AdcAppState.getMeasureModel().getMeasureFromDefaultModel(modelMeasure.type).precision);
    }

    public static String showValue(final AdcMeasureModel.Measure modelMeasure, String value, int precision) {
        // The value is first converted through the measure model, then rounded, and only then
        // given the locale separator. For example, if rounding yields "36.6" and the default
        // locale uses a comma, the user sees "36,6".
        return getLocaleFormattedValue(MmcMathUtils.round(AdcMeasureUtils.getMeasureValue(modelMeasure, value), precision));
    }

    /**
     * Replaces the US decimal separator of the value with the decimal separator of the current locale, as the value
     * is shown directly to the user. The digits grouping separator is left unchanged.
     *
     * @param digitalValue value as used by the engine
     * @return the value as shown to the user
     */
    private static String getLocaleFormattedValue(final String digitalValue) {
        // String.replace with chars swaps every occurrence. Where the default locale also uses
        // '.', the string comes back unchanged. A value with several dots would have all of them
        // swapped.
        return digitalValue.replace(US_SYMBOLS_FORMATTER.getDecimalSeparator(), LOCALE_SYMBOLS_FORMATTER.getDecimalSeparator());
    }

    /**
     * Mirrors the engine's unit set. Each constant pairs the engine unit key with the string
     * resource used as its display label.
     */
    public enum Unit {
        DimensionlessNumber(AdcMeasure.Unit.DimensionlessNumber.key, R.string.adc_measure_unit_dl),
        BeatsPerMinute(AdcMeasure.Unit.BeatsPerMinute.key, R.string.adc_measure_unit_bpm),
        MilligramsPerDecilitre(AdcMeasure.Unit.MilligramsPerDecilitre.key, R.string.adc_measure_unit_mgdl),
        CelsiusDegrees(AdcMeasure.Unit.CelsiusDegrees.key, R.string.adc_measure_unit_cel),
        Percentage(AdcMeasure.Unit.Percentage.key, R.string.adc_measure_unit_perc),
        MillimetresOfMercury(AdcMeasure.Unit.MillimetresOfMercury.key, R.string.adc_measure_unit_mmhg),
        KiloCalories(AdcMeasure.Unit.KiloCalories.key, R.string.adc_measure_unit_kcal),
        CaloriesPerDay(AdcMeasure.Unit.CaloriesPerDay.key, R.string.adc_measure_unit_cald),
        Metres(AdcMeasure.Unit.Metres.key, R.string.adc_measure_unit_m),
        BreathsPerMinute(AdcMeasure.Unit.BreathsPerMinute.key, R.string.adc_measure_unit_acm),
        ArcDegrees(AdcMeasure.Unit.ArcDegrees.key, R.string.adc_measure_unit_deg),
        Millivolts(AdcMeasure.Unit.Millivolts.key, R.string.adc_measure_unit_mv),
        StandardGravity(AdcMeasure.Unit.StandardGravity.key, R.string.adc_measure_unit_g),
        Milliseconds(AdcMeasure.Unit.Milliseconds.key, R.string.adc_measure_unit_ms),
        Kilograms(AdcMeasure.Unit.Kilograms.key, R.string.adc_measure_unit_kg),
        Centimeters(AdcMeasure.Unit.Centimeters.key, R.string.adc_measure_unit_cm),
        KilogramsPerSquaredMeters(AdcMeasure.Unit.KilogramsPerSquaredMeters.key, R.string.adc_measure_unit_kgmq),
        MilliMolesPerLitre(AdcMeasure.Unit.MilliMolesPerLitre.key, R.string.adc_measure_unit_mmol),
        Pounds(AdcMeasure.Unit.Pounds.key, R.string.adc_measure_unit_lb),
        Miles(AdcMeasure.Unit.Miles.key, R.string.adc_measure_unit_mi),
        FahrenheitDegrees(AdcMeasure.Unit.FahrenheitDegrees.key, R.string.adc_measure_unit_far),
        MilesPerHour(AdcMeasure.Unit.MilesPerHour.key, R.string.adc_measure_unit_mph),
        Feet(AdcMeasure.Unit.Feet.key, R.string.adc_measure_unit_ft),
        Inches(AdcMeasure.Unit.Inches.key, R.string.adc_measure_unit_in),
        KilometersPerHour(AdcMeasure.Unit.KilometersPerHour.key, R.string.adc_measure_unit_kmh),
        PoundsPerSquareInches(AdcMeasure.Unit.PoundsPerSquareInches.key, R.string.adc_measure_unit_lbin),
        Minutes(AdcMeasure.Unit.Minutes.key, R.string.adc_measure_unit_min),
        Litres(AdcMeasure.Unit.Litres.key, R.string.adc_measure_unit_l),
        LitresPerSecond(AdcMeasure.Unit.LitresPerSecond.key, R.string.adc_measure_unit_lsec),
        LitresPerMinute(AdcMeasure.Unit.LitresPerMinute.key, R.string.adc_measure_unit_lmin);

        /**
         * Reverse lookup from engine key to constant. If two constants shared a key, the one
         * declared later would win.
         */
        private final static HashMap<String, Unit> map = new HashMap<>();

        static {
            // An enum's static block runs only after all its constants are built, so values() is
            // complete here.
            for (Unit u : Unit.values()) {
                map.put(u.key, u);
            }
        }

        public final String key;
        public final int label;

        Unit(final String key, final int label) {
            this.key = key;
            this.label = label;
        }

        /**
         * Returns null for a key that matches no constant, so callers must check the result before
         * using its label.
         */
        public static Unit fromKey(final String key) {
            return map.get(key);
        }

        @Override
        public String toString() {
            // Returns the engine key rather than the constant name, so string concatenation and
            // logging show the key. Use name() to get the Java identifier.
            return key;
        }
    }

    /**
     * Mirrors the engine's measure types. Each constant carries the engine key, a full label, a
     * short label and an icon resource.
     */
    public enum Type {
        Ecg(AdcMeasure.Type.Ecg.key, R.string.adc_measure_ekg, R.string.adc_measure_ekg_short, R.drawable.adc_ic_measure_ekg),
        HeartRate(AdcMeasure.Type.HeartRate.key, R.string.adc_measure_heart_rate, R.string.adc_measure_heart_rate_short, R.drawable.adc_ic_measure_hrt),
        /**
         * Unlike the other types listed here, heart rate variability uses the generic default
         * icon.
         */
        HeartRateVariability(AdcMeasure.Type.HeartRateVariability.key, R.string.adc_measure_hrv, R.string.adc_measure_hrv_short, R.drawable.adc_ic_measure_default),
        OxygenPartialPressure(AdcMeasure.Type.OxygenPartialPressure.key, R.string.adc_measure_pulse_oximetry, R.string.adc_measure_pulse_oximetry_short, R.drawable.adc_ic_measure_oxy),
        BloodPressureSystolic(AdcMeasure.Type.BloodPressureSystolic.key, R.string.adc_measure_blood_pressure_systolic, R.string.adc_measure_blood_pressure_systolic_short, R.drawable.adc_ic_measure_pre_sys),
        BloodPressureDiastolic(AdcMeasure.Type.BloodPressureDiastolic.key, R.string.adc_measure_blood_pressure_diastolic, R.string.adc_measure_blood_pressure_diastolic_short, R.drawable.adc_ic_measure_pre_dia),
        VentilationRate(AdcMeasure.Type.VentilationRate.key, R.string.adc_measure_breath_rate, R.string.adc_measure_breath_rate_short, R.drawable.adc_ic_measure_brt),
        Temperature(AdcMeasure.Type.Temperature.key, R.string.adc_measure_temperature, R.string.adc_measure_temperature_short, R.drawable.adc_ic_measure_tmp),
        Glycemia(AdcMeasure.Type.Glycemia.key, R.string.adc_measure_glycemia, R.string.adc_measure_glycemia_short, R.drawable.adc_ic_measure_gly),
        BasalMetabolicRate(AdcMeasure.Type.BasalMetabolicRate.key, R.string.adc_measure_basal_metabolic_rate, R.string.adc_measure_basal_metabolic_rate_short, R.drawable.adc_ic_measure_bmr),
        BodyWeight(AdcMeasure.Type.BodyWeight.key, R.string.adc_measure_body_weight, R.string.adc_measure_body_weight_short, R.drawable.adc_ic_measure_wei),
        BodyMassIndex(AdcMeasure.Type.BodyMassIndex.key, R.string.adc_measure_body_mass_index, R.string.adc_measure_body_mass_index_short, R.drawable.adc_ic_measure_bmi),
        BodyFat(AdcMeasure.Type.BodyFat.key, R.string.adc_measure_body_fat_percentage, R.string.adc_measure_body_fat_short, R.drawable.adc_ic_measure_bfp),
        EnergyExpenditure(AdcMeasure.Type.EnergyExpenditure.key, R.string.adc_measure_energy_expenditure, R.string.adc_measure_energy_expenditure_short, R.drawable.adc_ic_measure_eex),
        Posture(AdcMeasure.Type.Posture.key, R.string.adc_measure_posture, R.string.adc_measure_posture_short, R.drawable.adc_ic_measure_pos),
        Speed(AdcMeasure.Type.Speed.key, R.string.adc_measure_speed, R.string.adc_measure_speed_short, R.drawable.adc_ic_measure_spd),
        Distance(AdcMeasure.Type.Distance.key, R.string.adc_measure_distance, R.string.adc_measure_distance_short, R.drawable.adc_ic_measure_dis),
        AccelerationPeak(AdcMeasure.Type.AccelerationPeak.key, R.string.adc_measure_peak_acceleration, R.string.adc_measure_peak_acceleration_short, R.drawable.adc_ic_measure_pac),
        Step(AdcMeasure.Type.Step.key, R.string.adc_measure_step, R.string.adc_measure_step_short, R.drawable.adc_ic_measure_stp),
        BatteryLevel(AdcMeasure.Type.BatteryLevel.key, R.string.adc_measure_battery, R.string.adc_measure_battery_short, R.drawable.adc_ic_measure_bat),
        Inr(AdcMeasure.Type.Inr.key, R.string.adc_measure_inr, R.string.adc_measure_inr_short, R.drawable.adc_ic_measure_inr),
        Fev1(AdcMeasure.Type.Fev1.key, R.string.adc_measure_fev1, R.string.adc_measure_fev1_short, R.drawable.adc_ic_measure_fev1),
        Fev6(AdcMeasure.Type.Fev6.key, R.string.adc_measure_fev6, R.string.adc_measure_fev6_short, R.drawable.adc_ic_measure_fev6),
        Fev1Fev6Ratio(AdcMeasure.Type.Fev1Fev6Ratio.key, R.string.adc_measure_fev1_fev6_ratio, R.string.adc_measure_fev1_fev6_ratio_short, R.drawable.adc_ic_measure_fev1_fev6_ratio),
        Pef(AdcMeasure.Type.Pef.key, R.string.adc_measure_pef, R.string.adc_measure_pef_short, R.drawable.adc_ic_measure_pef),
        Fef2575(AdcMeasure.Type.Fef2575.key, R.string.adc_measure_fef2575, R.string.adc_measure_fef2575_short, R.drawable.adc_ic_measure_fef2575),
        Creatinine(AdcMeasure.Type.Creatinine.key, R.string.adc_measure_crea, R.string.adc_measure_crea_short, R.drawable.adc_ic_measure_crea);

        /**
         * AdcMeasureTemplate.addMeasure relies on this map through fromKey to turn engine type
         * keys into the keys of its measure map.
         */
        private final static HashMap<String, Type> map = new HashMap<>();

        static {
            for (Type t : Type.values()) {
                map.put(t.key, t);
            }
        }

        /**
         * Shared empty array, handy as a toArray argument so no new zero-length array is allocated
         * for every call.
         */
        public static final Type[] EMPTY_ARRAY = new Type[0];

        public final String key;
        public final int label;
        public final int labelShort;
        public final int icon;

        Type(final String key, final int label, final int labelShort, final int icon) {
            this.key = key;
            this.label = label;
            this.labelShort = labelShort;
            this.icon = icon;
        }

        /**
         * A null return is the signal for an engine type that has no view counterpart. addMeasure
         * uses it to skip such measures.
         */
        public static Type fromKey(final String key) {
            return map.get(key);
        }

        @Override
        public String toString() {
            // As with Unit, toString gives the engine key, not the constant name.
            return key;
        }
    }
}
