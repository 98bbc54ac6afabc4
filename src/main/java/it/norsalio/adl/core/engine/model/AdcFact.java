/*
 * Holds one detected or acquired value for a subject, with an optional unit, threshold, entity and
 * the operator who processed it. A fact with no operator is still open for handling, and the
 * mutable action tag records what to do with it next. Identity rests on the remote id, threshold
 * level and operator, while natural ordering sorts facts newest first by their time. The nested
 * Type enum maps short server keys to fact kinds and their display string resources.
 */
package it.norsalio.adl.core.engine.model;

import android.text.TextUtils;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import java.util.HashMap;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * A single FacT corresponding to the detection or acquisition of a certain useful information
 */
public class AdcFact implements Comparable<AdcFact> {

    /**
     * Shared zero-length array, usable as a return value when there are no facts.
     */
    public static final AdcFact[] EMPTY_ARRAY = new AdcFact[]{};

    /**
     * The remote Id for this fact
     */
    public final long id;

    /**
     * The identifier of the subject to which the fact pertains
     */
    public final long uid;

    /**
     * The date-time at which this fact was detected or acquired
     */
    public final DateTime when;

    /**
     * The type of detected fact
     */
    public final Type type;

    /**
     * The value related to (type) fact
     */
    public final String value;

    /**
     * An optional value unit
     */
    public final String unit;

    /**
     * An optional threshold level
     */
    public final AdcMeasure.Threshold.Level thresholdLvl;

    /**
     * An optional threshold value (min/max)
     */
    public final String thresholdValue;

    /**
     * The optional identifier of the agent
     * or bio-chemical entity where the fact was detected
     */
    public final String entityId;

    /**
     * The optional type of the agent
     * or bio-chemical entity where the fact was detected
     */
    public final String entityType;

    /**
     * An operator if fact processed
     */
    public final Operator operator;

    /**
     * Tag of action to do (Handle, Delete or Read)
     */
    private Action action;

    /**
     * Every field except action is fixed here; action stays null until setAction is called.
     */
    public AdcFact(
            long id,
            long uid, DateTime when, Type type, String value, String unit,
            AdcMeasure.Threshold.Level thresholdLvl, String thresholdValue,
            String entityId, String entityType,
            Operator operator
    ) {
        this.id = id;
        this.uid = uid;
        this.when = when;
        this.type = type;
        this.value = value;
        this.unit = unit;
        this.thresholdLvl = thresholdLvl;
        this.thresholdValue = thresholdValue;
        this.entityId = entityId;
        this.entityType = entityType;
        this.operator = operator;
    }

    /**
     * The action is the only mutable field and is not part of equals or hashCode, so changing it
     * keeps a fact in the same hash bucket.
     */
    public void setAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * A fact counts as handleable only while no operator is attached.
     */
    public boolean canBeHandled() {
        return operator == null;
    }

    public boolean hasThreshold() {
        return thresholdLvl != null;
    }

    /**
     * A threshold value is reported only when a level is present and the string is neither null
     * nor empty, so a value without a level is ignored.
     */
    public boolean hasThresholdValue() {
        return hasThreshold() && !TextUtils.isEmpty(thresholdValue);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final AdcFact fact = (AdcFact) o;

        // Value, unit, time and type are not compared: two facts with the same id, level and
        // operator are equal, and hashCode uses the same three fields.
        return id == fact.id && Objects.equals(thresholdLvl, fact.thresholdLvl) && Objects.equals(operator, fact.operator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, thresholdLvl, operator);
    }

    @Override
    public String toString() {
        // Threshold fields are printed only when their guards hold, so a value lacking a level
        // prints as null.
        return "Fact{" +
                "id: " + id +
                ", uid: " + uid +
                ", Type: " + type +
                ", value: " + value +
                ", unit: " + unit +
                ", thresholdLvl: " + (hasThreshold() ? thresholdLvl : null) +
                ", thresholdValue: " + (hasThresholdValue() ? thresholdValue : null) +
                ", action: " + action +
                ", operator: " + operator +
                "}";
    }

    @Override
    public int compareTo(AdcFact fact) {
        // The arguments are swapped to sort newest first: if the other fact is later the result is
        // positive and this fact goes after it. when must be non-null on both facts.
        return fact.when.compareTo(when);
    }

    /**
     * The operator who processed a fact
     */
    public static class Operator {

        public final long id;

        public final String label;

        public Operator(long id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public String toString() {
            return "Operator{" +
                    "id: " + id +
                    ", label: " + label + "}";
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            Operator operator = (Operator) o;

            // Operators match on id alone and the label is ignored; hashCode folds the high and
            // low 32 bits of the id to stay consistent with this.
            return id == operator.id;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }
    }

    /**
     * An action to do with a fact
     */
    public enum Action {
        Handle, Delete, Read
    }

    /**
     * The type of detected fact
     */
    public enum Type {
        Ecg("ECG", R.string.adc_measure_ekg),
        HeartRate("HRT", R.string.adc_measure_heart_rate),
        HeartRateVariability("HRV", R.string.adc_measure_hrv),
        OxygenPartialPressure("OXY", R.string.adc_measure_pulse_oximetry), // OXYgen partial pressure
        BloodPressureSystolic("SYS", R.string.adc_measure_blood_pressure_systolic),
        BloodPressureDiastolic("DIA", R.string.adc_measure_blood_pressure_diastolic),
        VentilationRate("BRT", R.string.adc_measure_breath_rate), // BReaTh
        Temperature("TMP", R.string.adc_measure_temperature),
        Glycemia("GLY", R.string.adc_measure_glycemia),
        BasalMetabolicRate("BMR", R.string.adc_measure_basal_metabolic_rate),
        BodyWeight("WEI", R.string.adc_measure_body_weight), // WEIght
        BodyMassIndex("BMI", R.string.adc_measure_body_mass_index),
        BodyFat("BOF", R.string.adc_measure_body_fat_percentage), // Body FAt
        EnergyExpenditure("EEX", R.string.adc_measure_energy_expenditure),
        Posture("POS", R.string.adc_measure_posture), // POSture
        LocationAccuracy("LAC", R.string.adc_measure_lac), // Location ACcuracy
        Latitude("LAT", R.string.adc_measure_latitude),
        Longitude("LON", R.string.adc_measure_longitude), // LONgitude
        Altitude("ALT", R.string.adc_measure_altitude), // ALTitude
        Speed("SPD", R.string.adc_measure_speed), // SPeeD
        Distance("DST", R.string.adc_measure_distance), // DiSTance
        AccelerationX("XAC", R.string.adc_measure_xac), // X-axis ACceleration
        AccelerationY("YAC", R.string.adc_measure_yac), // Y-axis ACceleration
        AccelerationZ("ZAC", R.string.adc_measure_zac), // Z-axis ACceleration
        AccelerationPeak("PAC", R.string.adc_measure_peak_acceleration),
        Step("STP", R.string.adc_measure_step), // STeP
        BatteryLevel("BAT", R.string.adc_measure_battery),
        Height("HEI", R.string.adc_measure_height), // HEIght
        Activity("ACT", R.string.adc_measure_activity), // ACTivity
        Inr("INR", R.string.adc_measure_inr),
        HomeDistance("HOME_DST", R.string.adc_fact_home_distance),
        Reminder("RMD", R.string.adc_fact_reminder),
        Note("NOTE", R.string.adc_fact_note),
        Survey("SRVY", R.string.adc_fact_survey), // SuRVeY
        GpsOff("GPS", R.string.adc_fact_gps_off),
        LocationPermissions("PRM", R.string.adc_fact_permissions),
        SideEffect("SIDE_EFFECT", R.string.adc_fact_side_effects),
        MissingAdministration("MISSING_ADMINISTRATION", R.string.adc_fact_missing_admin);

        private static final HashMap<String, Type> map = new HashMap<>();

        static {
            // Keys are stored exactly as given, so fromKey is case-sensitive and returns null for
            // an unknown or null key.
            for (final Type type : values()) {
                map.put(type.key, type);
            }
        }

        public final String key;

        /**
         * Android string resource id for the fact's display name.
         */
        public final int resId;

        Type(final String key, final int resId) {
            this.key = key;
            this.resId = resId;
        }

        public static Type fromKey(final String key) {
            return map.get(key);
        }

        /**
         * The argument must be non-null, since its key is read directly.
         */
        public static String toKey(final Type Type) {
            return Type.key;
        }

        @Override
        public String toString() {
            // Returns the server key rather than the constant name, so string concatenation and
            // logs show keys such as ECG.
            return key;
        }
    }
}
