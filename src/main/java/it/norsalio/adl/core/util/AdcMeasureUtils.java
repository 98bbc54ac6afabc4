/*
 * Gathers static helpers for measures. They convert a value between the units of two measure
 * models and classify a value against four threshold bounds. They also pack ECG samples from
 * semicolon-separated text into Base64 binary and back, sort measures by time, and split decimal
 * text into integer and decimal parts. computeAndStoreEvent drives the classification path:
 * generateThreshold first converts each bound into the measure's unit with getMeasureValue, then
 * parses both sides with a US number format. The formatter and decimal-symbol fields are static
 * and read once when the class loads, so the locale separator reflects the default locale at that
 * moment.
 */
package it.norsalio.adl.core.util;

import android.text.TextUtils;
import android.util.Base64;

import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.model.metering.codec.EcgEncoder;
import it.norsalio.adl.core.engine.state.AdcAppState;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class AdcMeasureUtils {

    /*================================================================================================================*
    | Static Fields                                                                                                   |
    *=================================================================================================================*/

    private static EcgEncoder ecgEncoder = new EcgEncoder();
    /**
     * Parses the dot-separated strings that getMeasureValue produces; a US format reads '.' as the
     * decimal point and ',' as grouping.
     */
    private static final NumberFormat US_NUMBER_FORMATTER = NumberFormat.getInstance(Locale.US);
    /**
     * Decimal separator of the default locale at class load; getUsFormattedValue swaps it for the
     * US '.'.
     */
    public static final DecimalFormatSymbols LOCALE_SYMBOLS_FORMATTER = DecimalFormatSymbols.getInstance();
    private static final DecimalFormatSymbols US_SYMBOLS_FORMATTER = DecimalFormatSymbols.getInstance(Locale.US);

    /*================================================================================================================*
    | Public Static Methods                                                                                           |
    *=================================================================================================================*/

    public static AdcMeasure.Threshold generateThreshold(AdcMeasure measure, AdcThreshold ranges) {
        // rangesMeasure is the unit the thresholds are expressed in, and measureDefinition is the
        // unit of the measure. Each non-empty bound is converted from the first unit to the
        // second; empty bounds stay null.
        AdcMeasureModel.Measure rangesMeasure = AdcMeasureModel.fromThreshold(ranges);
        AdcMeasureModel.Measure measureDefinition = AdcMeasureModel.fromAdcMeasure(measure);
        String alarmLoRange = TextUtils.isEmpty(ranges.alertMin) ? null :
                getMeasureValue(rangesMeasure, measureDefinition, ranges.alertMin);
        String lowRange = TextUtils.isEmpty(ranges.notifyMin) ? null :
                getMeasureValue(rangesMeasure, measureDefinition, ranges.notifyMin);
        String highRange = TextUtils.isEmpty(ranges.notifyMax) ? null :
                getMeasureValue(rangesMeasure, measureDefinition, ranges.notifyMax);
        String alarmHiRange = TextUtils.isEmpty(ranges.alertMax) ? null :
                getMeasureValue(rangesMeasure, measureDefinition, ranges.alertMax);

        // Conversion output always uses '.', so parsing with the US formatter keeps the fraction.
        // A ParseException from any of the five strings ends the method with null.
        try {
            Number measureValue = US_NUMBER_FORMATTER.parse(measure.value);
            Number alarmLoLevel = TextUtils.isEmpty(alarmLoRange) ? null : US_NUMBER_FORMATTER.parse(alarmLoRange);
            Number lowLevel = TextUtils.isEmpty(lowRange) ? null : US_NUMBER_FORMATTER.parse(lowRange);
            Number highLevel = TextUtils.isEmpty(highRange) ? null : US_NUMBER_FORMATTER.parse(highRange);
            Number alarmHiLevel = TextUtils.isEmpty(alarmHiRange) ? null : US_NUMBER_FORMATTER.parse(alarmHiRange);

            // Both branches test the low alarm before the low notify bound, and the lows before
            // the highs, so the most severe matching level wins. With alertMin 50, notifyMin 70
            // and no upper bounds, a value of 60 gives NotifyLo and 40 gives AlarmLo. A value of
            // 70 gives nothing, since the comparisons are strict.
            switch (measure.codec) {
                case Int:
                    // Int measures compare truncated values: a bound of 70.9 acts as 70, and a
                    // value of 69.9 as 69.
                    int intMeasureValue = measureValue.intValue();
                    if (alarmLoLevel != null && intMeasureValue < alarmLoLevel.intValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.AlarmLo, alarmLoRange);
                    else if (lowLevel != null && intMeasureValue < lowLevel.intValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.NotifyLo, lowRange);
                    else if (alarmHiLevel != null && intMeasureValue > alarmHiLevel.intValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.AlarmHi, alarmHiRange);
                    else if (highLevel != null && intMeasureValue > highLevel.intValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.NotifyHi, highRange);
                    // Falling out of the switch means the value lies within every bound that is
                    // present, so null is returned.
                    break;
                case Double:
                case Float:
                    double doubleMeasureValue = measureValue.doubleValue();
                    if (alarmLoLevel != null && doubleMeasureValue < alarmLoLevel.doubleValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.AlarmLo, alarmLoRange);
                    else if (lowLevel != null && doubleMeasureValue < lowLevel.doubleValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.NotifyLo, lowRange);
                    else if (alarmHiLevel != null && doubleMeasureValue > alarmHiLevel.doubleValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.AlarmHi, alarmHiRange);
                    else if (highLevel != null && doubleMeasureValue > highLevel.doubleValue())
                        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.NotifyHi, highRange);
                    break;
                default:
                    // Any codec other than Int, Float or Double is logged and yields null.
                    Timber.w("Cannot set threshold -> unsupported codec %s", measure.codec);
            }
        } catch (ParseException e) {
            Timber.e(e, "Error while translating String value to Number");
        }
        return null;
    }

    /**
     * Joins samples with ';' and no trailing separator: {1, -2, 3} becomes "1;-2;3", and an empty
     * array becomes an empty string.
     */
    public static String wrap(short[] signal) {
        StringBuilder wrapped = new StringBuilder();
        for (int i = 0; i < signal.length; ++i) {
            wrapped.append(signal[i]);
            if (i < signal.length - 1)
                wrapped.append(";");
        }
        return wrapped.toString();
    }

    /**
     * ECG values are expected as the semicolon text made by wrap(short[]); every other type keeps
     * its codec and value. Samples are packed two bytes each, so 0x1234 becomes 0x34 then 0x12.
     */
    public static Measure wrap(AdcMeasure measure) {
        if (measure.type == AdcMeasure.Type.Ecg) {
            short[] signal = unwrap(measure.value);
            // little-endian packing of the samples
            byte[] buffer = new byte[signal.length * 2];
            int i = 0;
            for (short s : signal) {
                buffer[i++] = (byte) (s & 0xff);
                buffer[i++] = (byte) ((s >> 8) & 0xff);
            }

            // Only the two Zephyr BioHarness meters go through the shared EcgEncoder; for every
            // other meter the packed buffer is sent as ArrayOfShorts.
            AdcDeviceModel.Meter meter = AdcDeviceModel.Meter.fromId(measure.did);
            if (meter != AdcDeviceModel.Meter.Zephyr_BioHarness3 && meter != AdcDeviceModel.Meter.Zephyr_BioHarness3_Ble)
                return new Measure(AdcMeasure.Codec.ArrayOfShorts, Base64.encodeToString(buffer, Base64.NO_WRAP));

            // If the encoder returns null, the uncompressed buffer is used and the codec becomes
            // ArrayOfShorts to match it; otherwise the compressed bytes are sent as ArrayOfBytes.
            // Base64 NO_WRAP keeps the text on one line.
            byte[] compressed = ecgEncoder.encode(signal, 0, signal.length);
            AdcMeasure.Codec codec = (compressed == null) ? AdcMeasure.Codec.ArrayOfShorts : AdcMeasure.Codec.ArrayOfBytes;
            if (compressed == null) compressed = buffer;
            return new Measure(codec, Base64.encodeToString(compressed, Base64.NO_WRAP));
        }
        return new Measure(measure.codec, measure.value);
    }

    /**
     * Inverse of wrap(short[]): "1;-2;3" gives {1, -2, 3}. An empty string splits into one empty
     * token, so parseShort throws NumberFormatException, as it does for any token outside the
     * short range.
     */
    public static short[] unwrap(String signal) {
        String[] tokens = signal.split(";");
        short[] unwrapped = new short[tokens.length];
        for (int i = 0; i < unwrapped.length; ++i)
            unwrapped[i] = Short.parseShort(tokens[i]);
        return unwrapped;
    }

    /*================================================================================================================*
    | Private Static Methods                                                                                          |
    *=================================================================================================================*/

    private static String getUsFormattedValue(String candidate) {
        // Replaces every occurrence of the locale's decimal separator with '.'; in a locale that
        // already uses '.', the text is returned unchanged.
        return candidate.replace(LOCALE_SYMBOLS_FORMATTER.getDecimalSeparator(), US_SYMBOLS_FORMATTER.getDecimalSeparator());
    }

    /*================================================================================================================*
    | Public Static Methods                                                                                           |
    *=================================================================================================================*/

    public static AdcMeasure[] sortMeasures(AdcMeasure[] array, Sort order) {
        // Null and empty input come back as they are. Otherwise Arrays.asList is a view on the
        // caller's array, so sorting it also reorders that array in place. The returned array is a
        // new copy in the same order.
        if (array == null)
            return null;
        if (array.length == 0)
            return array;
        List<AdcMeasure> list = Arrays.asList(array);
        // The two branches differ only in the order of m0 and m1 in the comparison of when.
        if (order == Sort.Descending)
            Collections.sort(list, (m0, m1) -> m0.when.compareTo(m1.when));
        else Collections.sort(list, (m0, m1) -> m1.when.compareTo(m0.when));
        return list.toArray(AdcMeasure.EMPTY_ARRAY);
    }

    public static void computeAndStoreEvent(AdcMeasure measure, AdcThreshold threshold) {
        // ECG and quality-control measures are skipped and keep their threshold. For any other
        // measure the field is overwritten, with null when the value lies inside all bounds or
        // cannot be parsed.
        if (measure.type != AdcMeasure.Type.Ecg && !measure.isQualityCtrl())
            measure.threshold = generateThreshold(measure, threshold);
    }

    public static String getMeasureValue(AdcMeasure measure) {
        // Converts the measure's own value from its unit to the unit the default model returns for
        // its type.
        return getMeasureValue(AdcMeasureModel.fromAdcMeasure(measure), measure.value);
    }

    public static String getMeasureValue(AdcMeasureModel.Measure measurement, String defaultValue) {
        return getMeasureValue(measurement, AdcAppState.getMeasureModel().getMeasureFromDefaultModel(measurement.type), defaultValue);
    }

    public static String getMeasureValue(AdcMeasureModel.Measure measurement, AdcMeasureModel.Measure unit, String defaultValue) {
        // Commas are turned into dots first, so "5,5" and "5.5" convert alike. Units are compared
        // by identity. Non-numeric text throws NumberFormatException from Float.parseFloat in any
        // converting branch.
        String normalized = defaultValue.replace(",", ".");
        // speed is always converted, other types only when the units differ
        if (measurement.type != AdcMeasure.Type.Speed && unit == measurement)
            return normalized;
        // Each case checks whether the target unit is the alternative one and converts toward it;
        // otherwise it converts back the other way.
        switch (measurement.type) {
            case Glycemia:
                // Converting to mmol/L divides the mg/dL value; "90" gives 5.0. The other direction
                // multiplies: "5" gives 90.0.
                if (unit == AdcMeasureModel.Measure.GlycemiaMmolL)
                    return String.valueOf(Float.parseFloat(normalized) / 18.0f);
                else return String.valueOf(Float.parseFloat(normalized) * 18.0f);
            case BodyWeight:
                // Converting toward pounds multiplies, so "70" gives about 154.32; the else branch
                // divides, so "154.32" gives about 70.
                if (unit == AdcMeasureModel.Measure.BodyWeightLbs)
                    return String.valueOf(Float.parseFloat(normalized) * 2.20462f);
                else return String.valueOf(Float.parseFloat(normalized) / 2.20462f);
            case BodyMassIndex:
                // "25" becomes about 0.0356 toward BodyMassIndexLbsIn and about 17577 the other
                // way.
                if (unit == AdcMeasureModel.Measure.BodyMassIndexLbsIn)
                    return String.valueOf(Float.parseFloat(normalized) * 0.00142233f);
                else return String.valueOf(Float.parseFloat(normalized) / 0.00142233f);
            case Temperature:
                // Toward TemperatureF, "37" gives about 98.6; otherwise "98.6" gives about 37.
                if (unit == AdcMeasureModel.Measure.TemperatureF)
                    return String.valueOf(Float.parseFloat(normalized) * 1.8f + 32.0f);
                else return String.valueOf((Float.parseFloat(normalized) - 32.0f) / 1.8f);
            case Speed:
                // Both branches multiply, so the input is read in the same unit whichever target
                // applies: "10" gives about 22.37 toward SpeedMph and 36.0 otherwise.
                if (unit == AdcMeasureModel.Measure.SpeedMph)
                    return String.valueOf(Float.parseFloat(normalized) * 2.23694f);
                else return String.valueOf(Float.parseFloat(normalized) * 3.6f);
            case Distance:
                // Toward DistanceFt, "100" gives about 328.08; otherwise "100" gives about 30.48.
                if (unit == AdcMeasureModel.Measure.DistanceFt)
                    return String.valueOf(Float.parseFloat(normalized) * 3.28084f);
                else return String.valueOf(Float.parseFloat(normalized) / 3.28084f);
            default:
                // Types without a case return the normalized text unchanged.
                return normalized;
        }
    }

    /*================================================================================================================*
    | Inner Classes                                                                                                   |
    *=================================================================================================================*/

    public enum Sort {Ascending, Descending}

    /**
     * Result of wrap(AdcMeasure): the codec that describes how value is encoded, together with the
     * encoded text.
     */
    public static class Measure {

        /*============================================================================================================*
        | Public Fields                                                                                               |
        *=============================================================================================================*/

        public final AdcMeasure.Codec codec;
        public final String value;

        /*============================================================================================================*
        | Constructor / Destructor                                                                                    |
        *=============================================================================================================*/

        private Measure(AdcMeasure.Codec codec, String value) {
            this.codec = codec;
            this.value = value;
        }
    }

    /**
     * Holds a decimal number as two ints, split at the decimal separator.
     */
    @SuppressWarnings("unused")
    public static class Value {

        /*============================================================================================================*
        | Static Fields                                                                                               |
        *=============================================================================================================*/

        public static final Value[] EMPTY_ARRAY = new Value[0];

        /*============================================================================================================*
        | Static Builder                                                                                              |
        *=============================================================================================================*/

        public static AdcMeasureUtils.Value fromMeasureValue(String value) {
            // Null or empty text gives null. Otherwise the locale separator is swapped for '.' and
            // the text on each side of it is parsed. "12.05" gives intPart 12 and decimalPart 5,
            // with the leading zero dropped, and "7" gives 7 and 0.
            if (TextUtils.isEmpty(value))
                return null;
            String withDot = getUsFormattedValue(value);
            String[] tokens = withDot.split("\\.");
            return new AdcMeasureUtils.Value(Integer.parseInt(tokens[0]), tokens.length == 1 ? 0 : Integer.parseInt(tokens[1]));
        }

        /**
         * Array order is alertMin, notifyMin, notifyMax, alertMax; an empty bound leaves a null
         * slot.
         */
        public static AdcMeasureUtils.Value[] fromThreshold(AdcThreshold ranges) {
            return new AdcMeasureUtils.Value[]{
                    fromMeasureValue(ranges.alertMin), fromMeasureValue(ranges.notifyMin),
                    fromMeasureValue(ranges.notifyMax), fromMeasureValue(ranges.alertMax)};
        }

        /**
         * Returns the upper bound first, then the lower one, and a null bound gives a null slot. A
         * Double bound of 10.0 renders as "10.0" and becomes intPart 10, decimalPart 0.
         */
        public static AdcMeasureUtils.Value[] boundsFromMeasureModel(AdcMeasureModel.Measure measure) {
            Number high = measure.upperBound;
            Number low = measure.lowerBound;
            return new AdcMeasureUtils.Value[]{fromMeasureValue(high != null ? high.toString() : null),
                    fromMeasureValue(low != null ? low.toString() : null)};
        }

        /*============================================================================================================*
        | State Fields                                                                                                |
        *=============================================================================================================*/

        public final int intPart;
        public final int decimalPart;

        /*============================================================================================================*
        | Constructor / Destructor                                                                                    |
        *=============================================================================================================*/

        public Value(int intPart, int decimalPart) {
            this.intPart = intPart;
            this.decimalPart = decimalPart;
        }

        /*============================================================================================================*
        | Domain Helpers                                                                                              |
        *=============================================================================================================*/

        public String getString(int decimalDigits) {
            // A zero decimalPart prints the integer alone. Otherwise decimalPart is left-padded
            // with zeros to decimalDigits, so Value(12, 5) with 2 digits gives "12.05", restoring
            // what fromMeasureValue split.
            return decimalPart == 0 ? String.valueOf(intPart) :
                    String.valueOf(intPart) + US_SYMBOLS_FORMATTER.getDecimalSeparator() + String.format("%0" + decimalDigits + "d", decimalPart);
        }

        /*============================================================================================================*
        | Object Methods                                                                                              |
        *=============================================================================================================*/

        @Override
        public String toString() {
            return "Value{" +
                    "intPart: " + intPart +
                    ", decimalPart: " + decimalPart +
                    '}';
        }
    }
}
