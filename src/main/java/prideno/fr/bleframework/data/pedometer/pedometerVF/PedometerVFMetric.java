/*
 * Holds the watch's display and unit settings: distance, weight and temperature units, a stride
 * value, the interface language and the 12/24-hour clock. Each setting except stride is a nested
 * enum. Each enum pairs its constants with one-byte codes: getValue reads a constant's code, and
 * the enum's static lookup turns a code back into a constant. The class only stores what callers
 * set. Enum fields stay null and stride stays 0 until a setter runs, so readers must handle unset
 * values.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Utilisé pour la montre pedometerVF
 */

public class PedometerVFMetric {
    /**
     * Null until setDistanceMetric is called. The other enum-typed fields below start null in the
     * same way.
     */
    private PedoVFDistanceMetric distanceMetric;
    private PedoVFWeightMetric weightMetric;
    private PedoVFTemperatureMetric temperatureMetric;
    /**
     * Plain int that defaults to 0. It is stored as given, and no unit or range is applied to it
     * in this class.
     */
    private int stride;
    private PedoVFLanguage language;
    private PedoVFTimeMode timeMode;

    public PedoVFDistanceMetric getDistanceMetric() {return distanceMetric;}
    public void setDistanceMetric(PedoVFDistanceMetric distanceMetric) {this.distanceMetric = distanceMetric;}

    public PedoVFWeightMetric getWeightMetric() {return weightMetric;}
    public void setWeightMetric(PedoVFWeightMetric weightMetric) {this.weightMetric = weightMetric;}

    public PedoVFTemperatureMetric getTemperatureMetric() {return temperatureMetric;}
    public void setTemperatureMetric(PedoVFTemperatureMetric temperatureMetric) {this.temperatureMetric = temperatureMetric;}

    public int getStride() {return stride;}
    public void setStride(int stride) {this.stride = stride;}

    public PedoVFLanguage getLanguage() {return language;}
    public void setLanguage(PedoVFLanguage language) {this.language = language;}

    public PedoVFTimeMode getTimeMode() {return timeMode;}
    public void setTimeMode(PedoVFTimeMode timeMode) {this.timeMode = timeMode;}


    /*** DistanceMetric **/
    public enum PedoVFDistanceMetric{
        /**
         * Each constant carries its byte code. Invalid uses 0x00, which is also Java's default
         * value for an unset byte.
         */
        PedoVFDistanceMetricInvalid((byte)0x00),
        PedoVFDistanceMetricKm((byte)0x01),
        PedoVFDistanceMetricMi((byte)0x02);

        private byte value;

        PedoVFDistanceMetric(byte value){this.value = value;}
        public byte getValue() {return value;}
        /**
         * Maps a byte back to a constant. 0x00 gives Invalid and 0x01 gives Km; every other byte,
         * for example 0x02 or 0x7F, falls through to Mi, so the lookup never returns null.
         */
        public static PedoVFDistanceMetric metricOf(byte value){
            if (value == 0x00) {return PedoVFDistanceMetricInvalid;}
            if (value == 0x01) {return PedoVFDistanceMetricKm;}
            return PedoVFDistanceMetricMi;
        }
    }

    /** WeightMetric **/
    public enum PedoVFWeightMetric {
        PedoVFWeightMetricInvalid((byte)0x00),
        PedoVFWeightMetricKg((byte)0x01),
        PedoVFWeightMetricLb((byte)0x02);

        private byte value;

        PedoVFWeightMetric(byte value){this.value = value;}
        public byte getValue() {return value;}
        /**
         * Uses the same fallback rule as the distance lookup: 0x00 gives Invalid, 0x01 gives Kg,
         * and any other byte gives Lb.
         */
        public static PedoVFWeightMetric metricOf(byte value){
            if (value == 0x00) {return PedoVFWeightMetricInvalid;}
            if (value == 0x01) {return PedoVFWeightMetricKg;}
            return PedoVFWeightMetricLb;
        }
    }

    /*** TemperatureMetric **/
    public enum PedoVFTemperatureMetric{
        PedoVFTemperatureMetricInvalid((byte)0x00),
        PedoVFTemperatureMetricCelsius((byte)0x01),
        PedoVFTemperatureMetricFahrenheit((byte)0x02);

        private byte value;
        PedoVFTemperatureMetric(byte value) {this.value = value;}
        public byte getValue() {return value;}
        /**
         * 0x00 gives Invalid and 0x01 gives Celsius; any other byte, such as 0x05, gives
         * Fahrenheit.
         */
        public static PedoVFTemperatureMetric metricOf(byte value){
            if (value == 0x00) {return PedoVFTemperatureMetricInvalid;}
            if (value == 0x01) {return PedoVFTemperatureMetricCelsius;}
            return PedoVFTemperatureMetricFahrenheit;
        }
    }

    /*** Language **/
    public enum PedoVFLanguage{
        PedoVFLanguageInvalid((byte)0x00),
        PedoVFLanguageChinese((byte)0x01),
        PedoVFLanguageEnglish((byte)0x02),
        PedoVFLanguageFrench((byte)0x03);

        private byte value;
        PedoVFLanguage(byte value) {this.value = value;}
        public byte getValue() {return value;}
        /**
         * Unlike the unit lookups, this one checks each of the four codes explicitly. An unknown
         * byte such as 0x04 falls back to English rather than to Invalid.
         */
        public static PedoVFLanguage languageOf(byte value){
            if (value == 0x00) {return PedoVFLanguageInvalid;}
            if (value == 0x01) {return PedoVFLanguageChinese;}
            if (value == 0x02) {return PedoVFLanguageEnglish;}
            if (value == 0x03) {return PedoVFLanguageFrench;}
            return PedoVFLanguageEnglish;
        }
    }

    /*** TimeMode **/
    public enum PedoVFTimeMode{
        PedoVFTimeModeInvalid((byte)0x00),
        PedoVFTimeMode24Hours((byte)0x01),
        PedoVFTimeMode12Hours((byte)0x02);

        private byte value;
        PedoVFTimeMode(byte value) {this.value = value;}
        public byte getValue() {return value;}
        /**
         * 0x00 gives Invalid and 0x01 gives 24-hour; every other byte gives 12-hour. As with the
         * unit lookups, the result is never null.
         */
        public static PedoVFTimeMode modeOf(byte value){
            if (value == 0x00) {return PedoVFTimeModeInvalid;}
            if (value == 0x01) {return PedoVFTimeMode24Hours;}
            return PedoVFTimeMode12Hours;
        }
    }
}
