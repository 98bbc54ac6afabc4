/*
 * A catalogue of known measures as an enum, where each constant fixes a type, unit, codec, shown
 * decimals, bounds and a default-value resource. A singleton maps each measure type to the variant
 * to display. The static lookups scan the enum in declaration order, so that order is part of the
 * contract: the first constant of a type is its metric variant and the second its imperial one.
 * getInstance creates the singleton with the first variant of each type. updateDefaultMeasureModel
 * must then be called to apply the unit preferences from AdcAppState. Both methods build a new map
 * and swap it into a volatile field, so readers never see a half-built model.
 */
package it.norsalio.adl.core.engine.model.metering;

import androidx.annotation.IntegerRes;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.state.AdcAppState;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The measures the engine knows (one constant per type and unit), and the user's default model:
 * for each measure type, the unit variant the measures are shown in (metric unless the user chose
 * the imperial one in the unit preferences).
 */
public class AdcMeasureModel {

    /**
     * An empty array of {@link Measure Measure}.
     */
    public static final Measure[] EMPTY_ARRAY = new Measure[0];

    /**
     * Created lazily by getInstance under the class lock and never replaced afterwards.
     */
    private static AdcMeasureModel instance;

    /**
     * Replaced as a whole on every init/update, so readers on other threads always see a complete
     * model.
     */
    private volatile EnumMap<AdcMeasure.Type, Measure> defaultModel = new EnumMap<>(AdcMeasure.Type.class);

    /**
     * Private, so getInstance is the only way to obtain a model.
     */
    private AdcMeasureModel() {
    }

    public static synchronized AdcMeasureModel getInstance() {
        // The check and the creation both happen under the synchronized class lock, so concurrent
        // first calls create one instance. initDefaultMeasureModel runs before the instance is
        // returned, so callers never see an empty model.
        if (instance == null) {
            instance = new AdcMeasureModel();
            instance.initDefaultMeasureModel();
        }
        return instance;
    }

    //--------------------------------------
    // Lookups
    //--------------------------------------

    /**
     * The first measure, in declaration order, with the given type and unit; null when there is none.
     */
    public static Measure from(AdcMeasure.Type type, AdcMeasure.Unit unit) {
        // Null arguments return null instead of matching a constant.
        if (type == null || unit == null)
            return null;
        // Linear scan in declaration order. EcgMv and EcgMvRaw share type Ecg and unit Millivolts,
        // so from(Ecg, Millivolts) always returns EcgMv and never EcgMvRaw.
        for (Measure m : Measure.values())
            if (m.type == type && m.unit == unit)
                return m;
        return null;
    }

    public static Measure fromAdcMeasure(AdcMeasure measure) {
        // measure must not be null, since reading its fields would throw NullPointerException; a
        // null type or unit inside it gives null through from. fromThreshold and fromGoal behave
        // the same way.
        return from(measure.type, measure.unit);
    }

    public static Measure fromThreshold(AdcThreshold threshold) {
        return from(threshold.type, threshold.unit);
    }

    public static Measure fromGoal(AdcGoal goal) {
        return from(goal.type, goal.unit);
    }

    /**
     * All the measures of one type in declaration order: index 0 is the metric variant, index 1 the
     * imperial one (when the type has one); further entries are stored-only units.
     */
    public static Measure[] getMeasures(AdcMeasure.Type type) {
        // For Speed this yields SpeedKmh, SpeedMph and SpeedMsec. For null or a type with no
        // constants the loop adds nothing and the result is empty.
        List<Measure> list = new ArrayList<>();
        for (Measure m : Measure.values())
            if (m.type == type)
                list.add(m);
        // Passing the zero-length EMPTY_ARRAY makes toArray allocate an array of the list's size;
        // with no matches the shared EMPTY_ARRAY itself is returned.
        return list.toArray(EMPTY_ARRAY);
    }

    //--------------------------------------
    // Default model
    //--------------------------------------

    /**
     * Every type starts with its metric variant.
     */
    public void initDefaultMeasureModel() {
        EnumMap<AdcMeasure.Type, Measure> model = new EnumMap<>(AdcMeasure.Type.class);
        // The first constant of each type wins, because later ones are skipped once the key
        // exists: Temperature gets TemperatureC, Speed gets SpeedKmh and Ecg gets EcgMv.
        for (Measure m : Measure.values())
            if (!model.containsKey(m.type))
                model.put(m.type, m);
        // The map is published only after it is complete, through the volatile write.
        defaultModel = model;
    }

    /**
     * Applies the unit preferences stored in AdcAppState (true = imperial).
     */
    public void updateDefaultMeasureModel() {
        // Starts from a copy of the current map, so types without a unit preference keep their
        // entry. Edits go to the copy and never to the map other threads may be reading.
        EnumMap<AdcMeasure.Type, Measure> model = new EnumMap<>(defaultModel);
        setPreferred(model, AdcMeasure.Type.Temperature, AdcAppState.PREF_TMP_IMP_KEY);
        setPreferred(model, AdcMeasure.Type.Glycemia, AdcAppState.PREF_GLY_IMP_KEY);
        setPreferred(model, AdcMeasure.Type.BodyWeight, AdcAppState.PREF_WEI_IMP_KEY);
        setPreferred(model, AdcMeasure.Type.BodyMassIndex, AdcAppState.PREF_BMI_IMP_KEY);
        setPreferred(model, AdcMeasure.Type.Distance, AdcAppState.PREF_DIS_IMP_KEY);
        setPreferred(model, AdcMeasure.Type.Speed, AdcAppState.PREF_SPD_IMP_KEY);
        defaultModel = model;
    }

    private static void setPreferred(EnumMap<AdcMeasure.Type, Measure> model, AdcMeasure.Type type, String prefKey) {
        Measure[] measures = getMeasures(type);
        // Index 1 when the preference is true, else 0. For example, with the Glycemia preference
        // set, getMeasures gives GlycemiaMgdl and GlycemiaMmolL, and the model gets GlycemiaMmolL.
        // Each of the six types passed in has at least two constants, so index 1 exists; a type
        // with only one would throw ArrayIndexOutOfBoundsException.
        model.put(type, measures[AdcAppState.getMeasurePreference(prefKey) ? 1 : 0]);
    }

    /**
     * The variant of the given type the user wants to see; null for a type without measures.
     */
    public Measure getMeasureFromDefaultModel(AdcMeasure.Type type) {
        // Reads the volatile field once, so the result comes from one complete map; until
        // updateDefaultMeasureModel runs, each type maps to its first, metric variant.
        return defaultModel.get(type);
    }

    @Override
    public String toString() {
        // EnumMap prints its entries in the declaration order of the Type constants.
        return "MeasureModel{default: " + defaultModel + '}';
    }

    //--------------------------------------
    // Measures
    //--------------------------------------

    /**
     * type, unit, codec, decimal digits shown, lower and upper bound (null when open), and the
     * integer resource a manual-entry picker starts from. For a type with unit variants the metric
     * one comes first and the imperial one second.
     */
    public enum Measure {
        /**
         * A new constant of an existing type must go after that type's metric and imperial
         * variants. initDefaultMeasureModel and setPreferred pick variants by position, and from
         * returns the first match.
         */
        EcgMv(AdcMeasure.Type.Ecg, AdcMeasure.Unit.Millivolts, AdcMeasure.Codec.ArrayOfShorts, 1, null, null, R.integer.adc_measure_default_ecg),
        EcgMvRaw(AdcMeasure.Type.Ecg, AdcMeasure.Unit.Millivolts, AdcMeasure.Codec.ArrayOfShorts, 1, null, null, R.integer.adc_measure_default_ecg),
        HeartRateBpm(AdcMeasure.Type.HeartRate, AdcMeasure.Unit.BeatsPerMinute, AdcMeasure.Codec.Int, 0, 30, 250, R.integer.adc_measure_default_hrt),
        HeartRateVariabilityMs(AdcMeasure.Type.HeartRateVariability, AdcMeasure.Unit.Milliseconds, AdcMeasure.Codec.Int, 0, 0, 2000, R.integer.adc_measure_default_hrv),
        OxygenPartialPressurePerc(AdcMeasure.Type.OxygenPartialPressure, AdcMeasure.Unit.Percentage, AdcMeasure.Codec.Int, 0, 70, 100, R.integer.adc_measure_default_oxy),
        BloodPressureSystolicMmhg(AdcMeasure.Type.BloodPressureSystolic, AdcMeasure.Unit.MillimetresOfMercury, AdcMeasure.Codec.Int, 0, 50, 250, R.integer.adc_measure_default_sys),
        BloodPressureDiastolicMmhg(AdcMeasure.Type.BloodPressureDiastolic, AdcMeasure.Unit.MillimetresOfMercury, AdcMeasure.Codec.Int, 0, 30, 150, R.integer.adc_measure_default_dia),
        VentilationRateBpm(AdcMeasure.Type.VentilationRate, AdcMeasure.Unit.BreathsPerMinute, AdcMeasure.Codec.Int, 0, 0, 60, R.integer.adc_measure_default_brt),
        TemperatureC(AdcMeasure.Type.Temperature, AdcMeasure.Unit.CelsiusDegrees, AdcMeasure.Codec.Float, 1, 32, 43, R.integer.adc_measure_default_tmp_c),
        TemperatureF(AdcMeasure.Type.Temperature, AdcMeasure.Unit.FahrenheitDegrees, AdcMeasure.Codec.Float, 1, 90, 109, R.integer.adc_measure_default_tmp_f),
        GlycemiaMgdl(AdcMeasure.Type.Glycemia, AdcMeasure.Unit.MilligramsPerDecilitre, AdcMeasure.Codec.Int, 0, 20, 600, R.integer.adc_measure_default_gly_mgdl),
        GlycemiaMmolL(AdcMeasure.Type.Glycemia, AdcMeasure.Unit.MilliMolesPerLitre, AdcMeasure.Codec.Float, 1, 1, 33, R.integer.adc_measure_default_gly_mmol),
        BasalMetabolicRateN(AdcMeasure.Type.BasalMetabolicRate, AdcMeasure.Unit.DimensionlessNumber, AdcMeasure.Codec.Int, 0, 0, 5000, R.integer.adc_measure_default_bmr),
        BodyWeightKg(AdcMeasure.Type.BodyWeight, AdcMeasure.Unit.Kilograms, AdcMeasure.Codec.Float, 1, 1, 300, R.integer.adc_measure_default_wei_kg),
        BodyWeightLbs(AdcMeasure.Type.BodyWeight, AdcMeasure.Unit.Pounds, AdcMeasure.Codec.Float, 1, 2, 660, R.integer.adc_measure_default_wei_lbs),
        BodyMassIndexKgmq(AdcMeasure.Type.BodyMassIndex, AdcMeasure.Unit.KilogramsPerSquaredMeters, AdcMeasure.Codec.Float, 1, 10, 60, R.integer.adc_measure_default_bmi_kgmq),
        // lb/in² values are small (BMI 25 kg/m² is about 0.0356), hence four decimals
        BodyMassIndexLbsIn(AdcMeasure.Type.BodyMassIndex, AdcMeasure.Unit.PoundsPerSquareInches, AdcMeasure.Codec.Float, 4, 0, 0.0853, R.integer.adc_measure_default_bmi_lbin),
        BodyFatPerc(AdcMeasure.Type.BodyFat, AdcMeasure.Unit.Percentage, AdcMeasure.Codec.Float, 1, 1, 75, R.integer.adc_measure_default_bof),
        EnergyExpenditureKcal(AdcMeasure.Type.EnergyExpenditure, AdcMeasure.Unit.KiloCalories, AdcMeasure.Codec.Int, 0, 0, 10000, R.integer.adc_measure_default_eex),
        PostureDeg(AdcMeasure.Type.Posture, AdcMeasure.Unit.ArcDegrees, AdcMeasure.Codec.Int, 0, -180, 180, R.integer.adc_measure_default_pos),
        /**
         * A null bound means no limit on that side: LocationAccuracyM is bounded below by 0 and
         * unbounded above.
         */
        LocationAccuracyM(AdcMeasure.Type.LocationAccuracy, AdcMeasure.Unit.Metres, AdcMeasure.Codec.Float, 1, 0, null, R.integer.adc_measure_default_lac),
        LatitudeDeg(AdcMeasure.Type.Latitude, AdcMeasure.Unit.ArcDegrees, AdcMeasure.Codec.Double, 6, -90, 90, R.integer.adc_measure_default_lat),
        LongitudeDeg(AdcMeasure.Type.Longitude, AdcMeasure.Unit.ArcDegrees, AdcMeasure.Codec.Double, 6, -180, 180, R.integer.adc_measure_default_lon),
        AltitudeM(AdcMeasure.Type.Altitude, AdcMeasure.Unit.Metres, AdcMeasure.Codec.Double, 1, null, null, R.integer.adc_measure_default_alt),
        // Speed is stored in m/s (SpeedMsec) and shown in km/h or mph (AdcMeasureUtils converts from m/s)
        SpeedKmh(AdcMeasure.Type.Speed, AdcMeasure.Unit.KilometersPerHour, AdcMeasure.Codec.Float, 1, null, null, R.integer.adc_measure_default_spd),
        SpeedMph(AdcMeasure.Type.Speed, AdcMeasure.Unit.MilesPerHour, AdcMeasure.Codec.Float, 1, null, null, R.integer.adc_measure_default_spd),
        /**
         * As the third Speed entry, this constant is never picked by initDefaultMeasureModel or
         * setPreferred, which use positions 0 and 1 only; from(Speed, MetresPerSecond) still finds
         * it.
         */
        SpeedMsec(AdcMeasure.Type.Speed, AdcMeasure.Unit.MetresPerSecond, AdcMeasure.Codec.Float, 1, null, null, R.integer.adc_measure_default_spd),
        DistanceM(AdcMeasure.Type.Distance, AdcMeasure.Unit.Metres, AdcMeasure.Codec.Float, 0, 0, null, R.integer.adc_measure_default_dis),
        DistanceFt(AdcMeasure.Type.Distance, AdcMeasure.Unit.Feet, AdcMeasure.Codec.Float, 0, 0, null, R.integer.adc_measure_default_dis),
        AccelerationXG(AdcMeasure.Type.AccelerationX, AdcMeasure.Unit.StandardGravity, AdcMeasure.Codec.Float, 2, -16, 16, R.integer.adc_measure_default_acc),
        AccelerationYG(AdcMeasure.Type.AccelerationY, AdcMeasure.Unit.StandardGravity, AdcMeasure.Codec.Float, 2, -16, 16, R.integer.adc_measure_default_acc),
        AccelerationZG(AdcMeasure.Type.AccelerationZ, AdcMeasure.Unit.StandardGravity, AdcMeasure.Codec.Float, 2, -16, 16, R.integer.adc_measure_default_acc),
        AccelerationPeakG(AdcMeasure.Type.AccelerationPeak, AdcMeasure.Unit.StandardGravity, AdcMeasure.Codec.Float, 2, 0, 16, R.integer.adc_measure_default_acc),
        StepN(AdcMeasure.Type.Step, AdcMeasure.Unit.DimensionlessNumber, AdcMeasure.Codec.Int, 0, 0, 100000, R.integer.adc_measure_default_stp),
        BatteryLevelPerc(AdcMeasure.Type.BatteryLevel, AdcMeasure.Unit.Percentage, AdcMeasure.Codec.Int, 0, 0, 100, R.integer.adc_measure_default_bat),
        InrN(AdcMeasure.Type.Inr, AdcMeasure.Unit.DimensionlessNumber, AdcMeasure.Codec.Float, 1, 0, 10, R.integer.adc_measure_default_inr),
        Fev1L(AdcMeasure.Type.Fev1, AdcMeasure.Unit.Litres, AdcMeasure.Codec.Float, 2, 0, 10, R.integer.adc_measure_default_fev1),
        Fev6L(AdcMeasure.Type.Fev6, AdcMeasure.Unit.Litres, AdcMeasure.Codec.Float, 2, 0, 10, R.integer.adc_measure_default_fev6),
        Fev1Fev6RatioN(AdcMeasure.Type.Fev1Fev6Ratio, AdcMeasure.Unit.DimensionlessNumber, AdcMeasure.Codec.Float, 2, 0, 1, R.integer.adc_measure_default_fev1_fev6),
        PefLmin(AdcMeasure.Type.Pef, AdcMeasure.Unit.LitresPerMinute, AdcMeasure.Codec.Int, 0, 0, 900, R.integer.adc_measure_default_pef),
        Fef2575Lsec(AdcMeasure.Type.Fef2575, AdcMeasure.Unit.LitresPerSecond, AdcMeasure.Codec.Float, 2, 0, 10, R.integer.adc_measure_default_fef2575),
        CreatinineMgdl(AdcMeasure.Type.Creatinine, AdcMeasure.Unit.MilligramsPerDecilitre, AdcMeasure.Codec.Float, 2, 0, 12, R.integer.adc_measure_default_crea);

        public final AdcMeasure.Type type;
        public final AdcMeasure.Unit unit;
        public final AdcMeasure.Codec codec;
        /**
         * Digits shown after the decimal point, for example 0 for HeartRateBpm, 1 for TemperatureC
         * and 6 for LatitudeDeg.
         */
        public final int precision;
        /**
         * Whole-number literals box to Integer and 0.0853 boxes to Double, so code reading the
         * bounds must handle either Number type as well as null.
         */
        public final Number lowerBound;
        public final Number upperBound;
        /**
         * An integer resource id rather than the value itself, such as
         * R.integer.adc_measure_default_hrt for HeartRateBpm; several constants share one id, as
         * the three Speed variants do.
         */
        @IntegerRes
        public final int defaultValue;

        Measure(AdcMeasure.Type type, AdcMeasure.Unit unit, AdcMeasure.Codec codec, int precision,
                Number lowerBound, Number upperBound, @IntegerRes int defaultValue) {
            this.type = type;
            this.unit = unit;
            this.codec = codec;
            this.precision = precision;
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.defaultValue = defaultValue;
        }
    }
}
