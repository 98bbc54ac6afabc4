/*
 * Jackson serializer that writes a boolean array as one JSON string built by
 * MmcTypeConverters.toStringFromBooleans, the inverse direction of MmcDaysOfWeekDeserializer.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.mmc.core.engine.local.db.MmcTypeConverters;

import java.io.IOException;

public class MmcDaysOfWeekSerializer extends StdSerializer<boolean[]> {
    public MmcDaysOfWeekSerializer() {
        // The handled type is the plain boolean[] class, so a mapper cannot tell day flags apart
        // from other boolean arrays by type alone.
        super(boolean[].class);
    }

    protected MmcDaysOfWeekSerializer(Class<boolean[]> t) {
        super(t);
    }

    @Override
    public void serialize(boolean[] value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(MmcTypeConverters.toStringFromBooleans(value));
    }
}
