/*
 * Reads one AdcMeasure from a JSON tree: the timestamp, the type, unit and codec enum keys, the
 * raw value string, an optional device id, an optional threshold and a metadata list. The result
 * is stamped with the remote id of AdcAppState's current target, so a current target must be set
 * before parsing. The field names match those written by AdcMeasureSerializer.
 */
package it.norsalio.adl.core.util.serialization;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;
import java.util.EnumMap;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AdcMeasureDeserializer extends StdDeserializer<AdcMeasure> {


    protected AdcMeasureDeserializer(Class<?> vc) {
        super(vc);
    }

    protected AdcMeasureDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected AdcMeasureDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    public AdcMeasureDeserializer() {
        this(AdcMeasure.class);
    }

    @Override
    public AdcMeasure deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException {

        ObjectCodec oc = jp.getCodec();
        JsonNode node = oc.readTree(jp);


        DateTime when = MmcTimeUtils.parseDateTime(node.get("when").asText());
        AdcMeasure.Type type = AdcMeasure.Type.fromKey(node.get("type").asText());
        AdcMeasure.Unit unit = AdcMeasure.Unit.fromKey(node.get("unit").asText());
        AdcMeasure.Codec codec = AdcMeasure.Codec.fromKey(node.get("codec").asText());
        String value = node.get("value").asText();

        // A value of 0 means "no device". A JSON null leaves it at 0, and the constructor call
        // below turns 0 into a null Long.
        long did = 0;

        final JsonNode didNode = node.get("did");
        if (didNode.getNodeType() != JsonNodeType.NULL) {
            // asLong(0) returns 0 for non-numeric text, so unparsable ids also end up as "no
            // device".
            did = didNode.asLong(0);
        }

        // The threshold is built only when "thresholdLvl" is present, not JSON null and not empty.
        // In that case "thresholdValue" must also exist, because it is read without a check.
        String thresholdLvl = null;
        final JsonNode thresholdLvlNode = node.get("thresholdLvl");
        if (thresholdLvlNode != null && thresholdLvlNode.getNodeType() != JsonNodeType.NULL) {
            thresholdLvl = thresholdLvlNode.asText();
        }

        AdcMeasure.Threshold threshold = TextUtils.isEmpty(thresholdLvl) ?
                null
                :
                new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.fromKey(thresholdLvl),
                        node.get("thresholdValue").asText());

        ArrayNode metaDataArrayNode = (ArrayNode) node.get("measureMetadata");

        // EnumMap keeps its entries in enum declaration order. If a key appears twice in the
        // array, the later value overwrites the earlier one.
        EnumMap<AdcMeasure.Meta.Key, String> meta = new EnumMap<>(AdcMeasure.Meta.Key.class);

        if (metaDataArrayNode != null && metaDataArrayNode.size() > 0) {
            for (JsonNode cn : metaDataArrayNode) {
                String key = cn.get("key").asText();
                String metaValue = cn.get("value").asText();

                AdcMeasure.Meta.Key metaKey = AdcMeasure.Meta.Key.fromKey(key);
                if (metaKey != null) {
                    meta.put(metaKey, metaValue);
                } else {
                    // Unknown metadata keys are dropped with a log line instead of failing the
                    // whole measure.
                    Timber.e("Unknown metadata key %s", key);
                }
            }
        }

        // The target id comes from global app state, not from the JSON. The ternary maps did 0 to
        // null, so the constructor receives a nullable Long.
        AdcMeasure measure = new AdcMeasure(AdcAppState.getCurrentTarget().getRemoteId(),
                when,
                type,
                unit,
                codec,
                value,
                did == 0 ? null : did,
                threshold,
                meta);

        return measure;
    }
}
