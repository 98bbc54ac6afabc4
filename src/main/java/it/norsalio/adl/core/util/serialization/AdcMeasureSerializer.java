/*
 * Writes an AdcMeasure as a JSON object with the same field names that AdcMeasureDeserializer
 * reads: when, type, unit, did, codec, value, then an optional threshold pair and an optional
 * measureMetadata array. Codec and value are taken from the AdcMeasureUtils.wrap result rather
 * than straight from the measure, so what is sent can differ from the fields the measure holds.
 */
package it.norsalio.adl.core.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;

public class AdcMeasureSerializer extends StdSerializer<AdcMeasure> {


    protected AdcMeasureSerializer(Class<AdcMeasure> t) {
        super(t);
    }

    protected AdcMeasureSerializer(JavaType type) {
        super(type);
    }

    protected AdcMeasureSerializer(Class<?> t, boolean dummy) {
        super(t, dummy);
    }

    protected AdcMeasureSerializer(StdSerializer<?> src) {
        super(src);
    }

    /**
     * The no-argument form binds the serializer to AdcMeasure, which is the form a Jackson module
     * can instantiate directly.
     */
    public AdcMeasureSerializer() {
        this(AdcMeasure.class);
    }


    @Override
    public void serialize(AdcMeasure value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {

        jgen.writeStartObject();

        jgen.writeStringField("when", MmcTimeUtils.renderDateTime(value.when));

        jgen.writeStringField("type", value.type.key);

        jgen.writeStringField("unit", value.unit.key);

        // writeObjectField writes JSON null for a null did, which the deserializer reads back as 0
        // and then as null.
        jgen.writeObjectField("did", value.did);

        // Codec and value must come from the same wrapped Measure so that the pair stays
        // consistent.
        AdcMeasureUtils.Measure m = AdcMeasureUtils.wrap(value);

        jgen.writeObjectField("codec", m.codec.key);

        jgen.writeObjectField("value", m.value);

        if (value.threshold != null) {
            jgen.writeStringField("thresholdLvl", value.threshold.thresholdLvl.key);
            // The threshold value is stored as a string but written as a JSON number through
            // BigDecimal, so non-numeric text throws NumberFormatException here. The deserializer
            // reads it back with asText.
            jgen.writeNumberField("thresholdValue", new BigDecimal(value.threshold.thresholdValue));
        }

        EnumMap<AdcMeasure.Meta.Key, String> measureMetadataEnumMap = value.measureMetadata;

        // The array is left out entirely when the map is empty. The deserializer treats a missing
        // array as an empty map, so a round trip keeps it empty.
        if (measureMetadataEnumMap.values().size() > 0) {
            jgen.writeArrayFieldStart("measureMetadata");

            for (Map.Entry<AdcMeasure.Meta.Key, String> entry : measureMetadataEnumMap.entrySet()) {
                jgen.writeStartObject();

                jgen.writeStringField("key", entry.getKey().key);
                jgen.writeStringField("value", entry.getValue());

                jgen.writeEndObject();
            }


            jgen.writeEndArray();
        }

        jgen.writeEndObject();
    }

}
