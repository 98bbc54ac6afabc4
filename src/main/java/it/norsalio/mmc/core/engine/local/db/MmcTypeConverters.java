/*
 * Static converters between stored strings and Joda dates and times, seven-flag boolean arrays and
 * string maps, each pair writing and reading one string format. Date parsers and the boolean
 * parser turn empty input into null, while the map parser turns it into an empty map. Maps are
 * written and read as JSON through the shared object mapper, and JSON failures are logged, then
 * answered with an empty result instead of an exception.
 */
package it.norsalio.mmc.core.engine.local.db;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import timber.log.Timber;

public class MmcTypeConverters {

    /**
     * Null or empty input gives null, matching toStringFromDateTime, which writes "" for a null
     * value.
     */
    public static DateTime fromStringToDateTime(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        return MmcTimeUtils.parseDateTime(input);
    }

    public static String toStringFromDateTime(DateTime time) {
        return time == null ? "" : MmcTimeUtils.renderDateTime(time);
    }

    /**
     * The input is a sequence of 6-character time values.
     */
    public static LocalTime[] fromStringToLocalTimes(String input) {
        // Each 6-character chunk is parsed as one time, so a 12-character input yields two
        // LocalTimes.
        String[] values = MmcStringUtils.splitStringEvery(input, 6);
        LocalTime[] arr = new LocalTime[values.length];
        for (int i = 0; i < values.length; i++) {
            arr[i] = MmcTimeUtils.parseTime(values[i]);
        }
        return arr;
    }

    public static String toStringFromLocalTimes(LocalTime[] input) {
        // Rendered times are joined with no separator, so reading them back depends on each one
        // taking the 6 characters fromStringToLocalTimes expects.
        StringBuilder b = new StringBuilder(input.length);
        for (LocalTime time : input) {
            b.append(MmcTimeUtils.renderTime(time));
        }
        return b.toString();
    }

    public static LocalDate fromStringToLocalDate(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        return MmcTimeUtils.parseDate(input);
    }

    public static String toStringFromLocalDate(LocalDate date) {
        return date == null ? "" : MmcTimeUtils.renderDate(date);
    }

    private static final String BOOLEANS_STRING_NONE = "0000000";
    private static final String BOOLEANS_STRING_ALL = "1111111";
    private static final boolean[] BOOLEANS_ALL = {true, true, true, true, true, true, true};

    public static boolean[] fromStringToBooleans(String input) {
        // Empty or all-zero input gives null rather than an all-false array, so an all-false array
        // written as "0000000" reads back as null; all-ones returns the shared BOOLEANS_ALL
        // instance, so writing into it changes later results.
        if (TextUtils.isEmpty(input) || input.equalsIgnoreCase(BOOLEANS_STRING_NONE))
            return null;
        else if (input.equalsIgnoreCase(BOOLEANS_STRING_ALL))
            return BOOLEANS_ALL;
        // Characters past the seventh are ignored and short input leaves the rest false, e.g.
        // "101" gives true, false, true and four false; any character but '1' reads as false.
        int length = input.length();
        if (length > 7)
            length = 7;
        boolean[] b = new boolean[7];
        for (int i = 0; i < length; i++) {
            b[i] = input.charAt(i) == '1';
        }
        return b;
    }

    public static String toStringFromBooleans(boolean[] input) {
        // Null becomes "", which fromStringToBooleans reads back as null.
        if (input == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(input.length);
        for (boolean value : input) {
            b.append(value ? '1' : '0');
        }
        return b.toString();
    }

    /**
     * The anonymous subclass keeps the generic HashMap<String, String> type so Jackson can build
     * the right map.
     */
    private static TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {
    };

    public static Map<String, String> fromStringToMap(String input) {
        if (TextUtils.isEmpty(input))
            return new HashMap<>();
        try {
            return MmcObjectMapper.getMapper().readValue(input, typeRef);
        } catch (IOException e) {
            // Logs and falls through, so malformed JSON reads as a map with no entries.
            Timber.e(e.getCause(), "Error while converting string to map: %s", input);
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    public static String toStringFromMap(Map<String, String> input) {
        // Input must not be null; an empty map is written as "", which fromStringToMap turns back
        // into an empty map.
        if (input.size() == 0)
            return "";
        try {
            return MmcObjectMapper.getMapper().writeValueAsString(input);
        } catch (JsonProcessingException e) {
            Timber.e(e.getCause(), "Error while converting map to string: %s", MmcStringUtils.mapToString(input));
            e.printStackTrace();
        }
        return "";
    }
}
