/*
 * Converts model values to and from the strings stored in database columns. Identities and
 * thresholds are joined with "_" and split apart again, long arrays use Arrays.toString text, and
 * metadata maps go through JSON from the shared Jackson mapper. Most parse failures are logged and
 * replaced by a default, null or empty map rather than thrown.
 */
package it.norsalio.adl.core.engine.model.db;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.local.db.MmcTypeConverters;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;

import timber.log.Timber;

public class AdcTypeConverters extends MmcTypeConverters {

    public static long[] fromStringToLongs(String array) {
        return MmcStringUtils.fromStringToLongs(array);
    }

    public static String toStringFromLongs(long[] array) {
        // For example, {1, 2} becomes "[1, 2]", and a null array becomes "null".
        return Arrays.toString(array);
    }

    /**
     * A field containing "_" adds parts to the split, so the length checks below reject it.
     */
    private static final String SEPARATOR = "_";

    public static AdcIdentity fromStringToIdentity(String identity) {
        // For example, "5_7_[1, 2]_K" splits into four parts: remote id, org id, group list and
        // role key. Group text from Arrays.toString holds no "_", so the split stays correct. A
        // null string throws.
        String[] spl = identity.split(SEPARATOR);
        if (spl.length != 4) {
            Timber.e("Error while parsing identity %s", identity);
            return AdcIdentity.DEFAULT;
        }
        // Long.parseLong throws NumberFormatException on a non-numeric id, and this is not caught.
        return new AdcIdentity(Long.parseLong(spl[0]), Long.parseLong(spl[1]), fromStringToLongs(spl[2]), AdcIdentity.Role.fromKey(spl[3]));
    }

    public static String toStringFromIdentity(AdcIdentity identity) {
        // The part order must match fromStringToIdentity.
        return identity.getRemoteId() + SEPARATOR + identity.getOrgId() + SEPARATOR + Arrays.toString(identity.getGroups()) + SEPARATOR + AdcIdentity.Role.toKey(identity.getRole());
    }

    public static AdcMeasure.Threshold fromStringToThreshold(String thresh) {
        // Null or empty text gives null, mirroring toStringFromThreshold, which stores null as "".
        // This lets a missing threshold round-trip.
        if (TextUtils.isEmpty(thresh))
            return null;
        String[] spl = thresh.split(SEPARATOR);
        if (spl.length != 2) {
            Timber.e("Error while parsing threshold string %s", thresh);
            return null;
        }
        return new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.fromKey(spl[0]), spl[1]);
    }

    public static String toStringFromThreshold(AdcMeasure.Threshold thresh) {
        if (thresh == null)
            return "";
        // For example, level key L with value 12.5 gives "L_12.5".
        return thresh.thresholdLvl.key + SEPARATOR + thresh.thresholdValue;
    }

    public static String toStringFromEnumMap(EnumMap<AdcMeasure.Meta.Key, String> item) {
        // An empty map is stored as "", and fromStringToEnumMap turns "" back into an empty map. A
        // null map therefore reloads as empty, not null.
        if (item == null || item.isEmpty())
            return "";
        try {
            return MmcObjectMapper.getMapper().writeValueAsString(item);
        } catch (JsonProcessingException e) {
            Timber.e(e, "Error while converting EnumMap<AdcMeasure.Meta.Key, String> to string");
            e.printStackTrace();
            // If serialisation fails, the map's content is lost and "" is stored.
            return "";
        }

    }

    public static EnumMap<AdcMeasure.Meta.Key, String> fromStringToEnumMap(String data) {
        if (TextUtils.isEmpty(data))
            return new EnumMap<>(AdcMeasure.Meta.Key.class);
        // The anonymous TypeReference subclass keeps the generic type, so Jackson builds an
        // EnumMap keyed by Meta.Key.
        TypeReference<EnumMap<AdcMeasure.Meta.Key, String>> mapper = new TypeReference<EnumMap<AdcMeasure.Meta.Key, String>>() {
        };
        try {
            return MmcObjectMapper.getMapper().readValue(data, mapper);
        } catch (IOException e) {
            Timber.e(e, "Error while converting string to EnumMap<AdcMeasure.Meta.Key, String> %s", data);
            e.printStackTrace();
            // Malformed JSON yields an empty map instead of an exception.
            return new EnumMap<AdcMeasure.Meta.Key, String>(AdcMeasure.Meta.Key.class);
        }

    }
}
