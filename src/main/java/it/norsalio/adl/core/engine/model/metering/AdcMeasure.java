/*
 * Holds one measurement reading for a user, along with the vocabularies it is built from: measure
 * types, units, codecs, threshold levels and metadata keys. Each of these is an enum mapped to and
 * from a short string key. Every constructor overload ends in the ten-argument one, which starts
 * the sent flag at false. The overloads that take an AdcMeasureModel.Measure copy its type, unit
 * and codec into the reading. After construction, the id and sent flag are set as bookkeeping, and
 * the threshold and metadata can still change through removeThreshold and addMetas. Each of the
 * five enums fills a static map from key to constant when it loads, so fromKey can resolve
 * incoming strings, and @JsonValue makes Jackson write each constant as its key.
 */
package it.norsalio.adl.core.engine.model.metering;

import com.fasterxml.jackson.annotation.JsonValue;

import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * A single reading of one measure type for one user. Equality covers userId, when, type, unit,
 * codec and value only; id, session, device, threshold, metadata and the sent flag are ignored, so
 * two readings differing only there compare equal. hashCode uses the same fields.
 */
public class AdcMeasure {

    /**
     * An empty array of {@link AdcMeasure AdcMeasure}.
     */
    public static final AdcMeasure[] EMPTY_ARRAY = new AdcMeasure[0];

    /**
     * No constructor sets this, so it stays 0 until setId is called. It plays no part in equals or
     * hashCode.
     */
    private long id;

    /**
     * Identifier of the user.
     */
    public final long userId;

    /**
     * Id of the session.
     */
    public final Long sessionId;

    /**
     * Time of the measurement.
     */
    public final DateTime when;

    /**
     * Type of the measure.
     * Enumeration, see {@link AdcMeasure.Type}.
     * Example: Body Mass Index
     */
    public final Type type;

    /**
     * Unit of the measurement.
     * Enumeration, see {@link AdcMeasure.Unit}.
     * Example: kg/mq.
     */
    public final Unit unit;

    /**
     * Codec of the measure.
     * Enumeration, see {@link AdcMeasure.Codec}.
     * Example: float.
     */
    public final Codec codec;

    /**
     * Identifier of the device that produced the measure.
     */
    public final Long did;

    /**
     * Value of the measurement, coded according to field <code>codec</code>.
     */
    public final String value;

    /**
     * Optional. Indicates if the measure violates some threshold.
     * Example: if the measure value is over a threshold.
     */
    public Threshold threshold;

    /**
     * Optional. Additional metadata.
     */
    public EnumMap<Meta.Key, String> measureMetadata;

    /**
     * The main constructor sets this to false, and after that only setSent changes it.
     */
    private boolean sent;

    /**
     * Every other overload reaches this constructor. The metadata map is stored by reference, so
     * addMetas writes into the caller's map. A null map here makes addMetas, getMeta and
     * isQualityCtrl throw NullPointerException.
     */
    public AdcMeasure(long userId, Long sid, DateTime when, Type type, Unit unit,
                      Codec codec, String value, Long did, Threshold threshold,
                      EnumMap<Meta.Key, String> measureMetadata) {
        this.sent = false;

        this.userId = userId;
        this.sessionId = sid;
        this.when = when;
        this.type = type;
        this.unit = unit;
        this.codec = codec;
        this.did = did;
        this.value = value;
        this.threshold = threshold;
        this.measureMetadata = measureMetadata;
    }

    /**
     * Same as the main constructor, with a null session id.
     */
    public AdcMeasure(long userId, DateTime when, Type type, Unit unit,
                      Codec codec, String value, Long did, Threshold threshold,
                      EnumMap<Meta.Key, String> measureMetadata) {
        this(userId, null, when, type, unit, codec, value, did, threshold, measureMetadata);
    }

    /**
     * Unpacks type, unit and codec from the model measure, which must not be null.
     */
    public AdcMeasure(long userId, Long sid, DateTime when, AdcMeasureModel.Measure measure, String value, Long did, Threshold threshold, EnumMap<Meta.Key, String> measureMetadata) {
        this(userId, sid, when, measure.type, measure.unit, measure.codec, value, did, threshold, measureMetadata);
    }

    /**
     * Supplies a new empty EnumMap so that metadata can still be added later through addMetas.
     */
    public AdcMeasure(long userId, Long sid, DateTime when, AdcMeasureModel.Measure measure, String value, Long did, Threshold threshold) {
        this(userId, sid, when, measure, value, did, threshold, new EnumMap<Meta.Key, String>(Meta.Key.class));
    }

    /**
     * Leaves the reading without a threshold, and through the previous overload with an empty
     * metadata map.
     */
    public AdcMeasure(long userId, Long sid, DateTime when, AdcMeasureModel.Measure measure, String value, Long did) {
        this(userId, sid, when, measure, value, did, null);
    }

    /**
     * Leaves both the device id and the threshold null.
     */
    public AdcMeasure(long userId, Long sid, DateTime when, AdcMeasureModel.Measure measure, String value) {
        this(userId, sid, when, measure, value, null);
    }

    /**
     * The shortest form: session, device and threshold are all null and the metadata map starts
     * empty.
     */
    public AdcMeasure(long userId, DateTime when, AdcMeasureModel.Measure measure, String value) {
        this(userId, null, when, measure, value);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Each Meta is put into the metadata map in argument order. A key that is already present is
     * overwritten, so the last Meta with a given key wins. Called with no arguments, it changes
     * nothing.
     */
    public void addMetas(Meta ... meta) {

        for (Meta m: meta) {
            measureMetadata.put(m.key, m.value);
        }
    }

    public String getMeta(Meta.Key key) {
        return measureMetadata.get(key);
    }

    /**
     * True only when a QualityControl entry exists and equals exactly "true". The match is
     * case-sensitive, so "TRUE" or "1" give false.
     */
    public boolean isQualityCtrl() {
        return     measureMetadata.containsKey(Meta.Key.QualityControl)
                && measureMetadata.get(Meta.Key.QualityControl).equals(String.valueOf(true));
    }

    public void removeThreshold() {
        this.threshold = null;
    }

    public boolean hasThreshold() {
        return threshold != null;
    }

    /**
     * The start bound is inclusive, and an open session has no upper bound. For a closed session
     * the end is inclusive too. Example: with start 10:00 and end 10:30, a reading at 10:00 or
     * 10:30 returns true and one at 09:59 returns false. When the session is open, getWhenEnd is
     * never read.
     */
    public boolean withinSession(AdcSession session) {

        DateTime start = session.getWhenStart();

        // This condition holds only when the reading falls strictly before the start.
        if ( !when.isAfter(start) && !when.isEqual(start) )
            return false;

        if (session.isOpen())
            return true;

        DateTime end = session.getWhenEnd();

        if ( when.isBefore(end) || when.isEqual(end) )
            return true;

        return false;
    }

    /**
     * Device id, session id and threshold are appended only when they are non-null. The id and
     * sent flag are never printed.
     */
    public String toString() {

        String result;

        result = "Measure{when: "   + MmcTimeUtils.renderDateTime(when) +
                  ", type: "  + type +
                  ", unit: "  + unit +
                  ", codec: " + codec;

        if (did != null)
            result+= ", did: " + did;

        if (sessionId != null)
            result+= ", sid: " + sessionId;

        result+= ", value: " + value;

        if (threshold != null)
            result+= ", " + threshold;

        result+= ", Metas:[" + MmcStringUtils.mapToString(measureMetadata) + "]}";

        return result;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        final AdcMeasure that = (AdcMeasure) o;

        // Enum fields are compared with == and when and value with equals, so this reading's when
        // and value must be non-null. Joda's DateTime.equals also compares chronology and time
        // zone, so the same instant expressed in two zones does not count as equal.
        return !(userId != that.userId
                 || !when.equals(that.when)
                 || type != that.type
                 || unit != that.unit
                 || codec != that.codec
                 || !value.equals(that.value));
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so hashing does not fail where equals would.
        return Objects.hash(userId, when, type, unit, codec, value);
    }

    /**
     * Class that models a threshold that could have been overcome by a measure.
     */
    public static class Threshold {

        public final Level thresholdLvl;
        public final String thresholdValue;

        public Threshold(Level thresholdLvl, String thresholdValue) {
            this.thresholdLvl = thresholdLvl;
            this.thresholdValue = thresholdValue;
        }

        /**
         * Only the two alarm levels return true; the notify levels return false.
         */
        public boolean isAlarm() {
            return thresholdLvl == Level.AlarmLo || thresholdLvl == Level.AlarmHi;
        }

        public String toString() {
            return "Threshold{"
                    + "level: "
                    + thresholdLvl
                    + ", value: "
                    + thresholdValue
                    + "}";
        }

        public enum Level {
            AlarmLo("alarm-lo"),
            AlarmHi("alarm-hi"),
            NotifyLo("notify-lo"),
            NotifyHi("notify-hi");

            /**
             * Maps each key string to its constant. fromKey returns null for any string not in
             * this map, for example "alarm" or "ALARM-HI".
             */
            private static final HashMap<String, Level> map;
            static {
                map = new HashMap<>();
                for (Level l : values()) {
                    map.put(l.key, l);
                }
            }

            /**
             * Jackson serializes the constant as this string, so AlarmHi is written as "alarm-hi".
             */
            @JsonValue
            public final String key;

            Level(String k) {
                key = k;
            }

            public static Level fromKey(String k) {
                return map.get(k);
            }

            public static String toKey(Level k) {
                return k.key;
            }

            public String toString() {
                return key;
            }
        }
    }

    /**
     * Pairs one metadata key with its string value so it can be passed to addMetas. The string
     * constants below are plain values a Meta may carry.
     */
    public static class Meta {
        public static final String THERMO_TRADITIONAL = "thermo_traditional";
        public static final String THERMO_IR_TYMPANIC = "thermo_ir_tympanic";
        public static final String THERMO_IR_DISTANCE = "thermo_ir_distance";

        public static final String UNDEFINED = "undefined";
        public static final String LOW = "low";
        public static final String MEDIUM = "medium";
        public static final String HI = "hi";

        public final Key key;
        public final String value;

        public Meta(Key k, String value) {
            this.key = k;
            this.value = value;
        }

        public String toString() {
            return    "Meta{key: "
                    + this.key
                    + ", value: "
                    + this.value
                    + "}";
        }

        public enum Key {

            QualityControl("it.weltavel.meta.control"),
            MotionActivity("enelx.gluco.activity"),
            PreMeal("enelx.gluco.prefeed"),
            PostMeal("enelx.gluco.postfeed"),
            PostMedication("enelx.gluco.postdrug"),
            Mood("enelx.gluco.mood"),
            Notes("enelx.gluco.notes"),
            ThermoType("it.weltavel.thermo.type"),
            ValidValue("it.weltavel.meta.valid"),
            OxygenTherapy("it.weltavel.meta.oxygentherapy");

            /**
             * Keys must stay distinct. If two constants shared a key, the later one in declaration
             * order would replace the earlier one here, and fromKey could never return the earlier
             * constant.
             */
            private static final Map<String, Key> map;
            static {
                map = new HashMap<>();
                for (Key k : values()) {
                    map.put(k.key, k);
                }
            }

            @JsonValue
            public final String key;

            Key(String k) {
                key = k;
            }

            /**
             * Returns null rather than throwing for an unknown string, so callers must check the
             * result.
             */
            public static Key fromKey(String k) {
                return map.get(k);
            }

            public static String toKey(Key k) {
                return k.key;
            }

            public String toString() {
                return key;
            }
        }
    }

    /**
     * Codec types.
     */
    public enum Codec {
        Int("int"),
        Float("float"),
        Double("double"),
        Short("short"),
        ArrayOfShorts("b64"),
        ArrayOfBytes("c64");


        /**
         * Built from the key strings, so fromKey("float") gives Float, while fromKey("Float")
         * gives null.
         */
        private static final HashMap<String, Codec> map;
        static {
            map = new HashMap<>();
            for (Codec c : values()) {
                map.put(c.key, c);
            }
        }

        @JsonValue
        public final String key;

        Codec(String k) {
            key = k;
        }

        public static Codec fromKey(String k) {
            return map.get(k);
        }

        public static String toKey(Codec k) {
            return k.key;
        }

        public String toString() {
            return key;
        }
    }

    /**
     * Enumeration of measure units.
     */
    public enum Unit {
        DimensionlessNumber("NUM"),
        BeatsPerMinute("BPM"),
        MilligramsPerDecilitre("MGDL"),
        CelsiusDegrees("CEL"),
        MetresPerSecond("MSEC"),
        Percentage("PERC"),
        MillimetresOfMercury("MMHG"),
        KiloCalories("KCAL"),
        CaloriesPerDay("CALD"),
        Metres("MET"),
        BreathsPerMinute("ACM"),
        ArcDegrees("DEG"),
        Millivolts("MVT"),
        StandardGravity("G"),
        Milliseconds("MS"),

        Kilograms("KG"),
        Centimeters("CM"),
        KilogramsPerSquaredMeters("KGMQ"),
        MilliMolesPerLitre("MMOL"),
        Pounds("LB"),
        Miles("ML"),
        FahrenheitDegrees("FA"),
        MilesPerHour("MPH"),
        Feet("FT"),
        Inches("IN"),
        KilometersPerHour("KMH"),
        PoundsPerSquareInches("LBIN"),
        /**
         * fromKey matches case-sensitively, so this unit resolves only from lowercase "m".
         * Uppercase "M" returns null.
         */
        Minutes("m"),
        Litres("L"),
        LitresPerSecond("LSEC"),
        LitresPerMinute("LMIN");

        /**
         * An unknown unit key yields null from fromKey, not an exception.
         */
        private static final HashMap<String, Unit> map;
        static {
            map = new HashMap<>();
            for (Unit u : values()) {
                map.put(u.key, u);
            }
        }

        @JsonValue
        public final String key;

        Unit(String k) {
            key = k;
        }

        public static Unit fromKey(String k) {
            return map.get(k);
        }

        public static String toKey(Unit k) {
            return k.key;
        }

        public String toString() {
            return key;
        }
    }

    /**
     * Enumeration of measure types.
     */
    public enum Type {
        Ecg("ECG"),
        HeartRate("HRT"),
        HeartRateVariability("HRV"),
        OxygenPartialPressure("OXY"),
        BloodPressureSystolic("SYS"),
        BloodPressureDiastolic("DIA"),
        VentilationRate("BRT"),
        Temperature("TMP"),
        Glycemia("GLY"),
        BasalMetabolicRate("BMR"),
        BodyWeight("WEI"),
        BodyMassIndex("BMI"),
        BodyFat("BOF"),
        EnergyExpenditure("EEX"),
        Posture("POS"),
        LocationAccuracy("LAC"),
        Latitude("LAT"),
        Longitude("LON"),
        Altitude("ALT"),
        Speed("SPD"),
        Distance("DST"),
        AccelerationX("XAC"),
        AccelerationY("YAC"),
        AccelerationZ("ZAC"),
        AccelerationPeak("PAC"),
        Step("STP"),
        BatteryLevel("BAT"),
        Height("HEI"),
        Activity("ACT"),
        Inr("INR"),
        HomeDistance("HOME_DST"),
        Fev1("FEV1"),
        Fev6("FEV6"),
        Pef("PEF"),
        Fev1Fev6Ratio("F1F6"),
        Fef2575("FEF2575"),
        Creatinine("CREA");

        /**
         * The same key-to-constant lookup as in the other enums. Renaming a key changes both what
         * fromKey accepts and what Jackson writes.
         */
        private static final HashMap<String, Type> map;
        static {
            map = new HashMap<>();
            for (Type t : values()) {
                map.put(t.key, t);
            }
        }

        @JsonValue
        public final String key;

        Type(String k) {
            key = k;
        }

        public static Type fromKey(String k) {
            return map.get(k);
        }

        public static String toKey(Type k) {
            return k.key;
        }

        public String toString() {
            return key;
        }
    }
}
