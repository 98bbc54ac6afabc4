/*
 * Jackson deserializer that reads the current token's text and converts it to a boolean array with
 * MmcTypeConverters.fromStringToBooleans.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import it.norsalio.mmc.core.engine.local.db.MmcTypeConverters;

import java.io.IOException;

public class MmcDaysOfWeekDeserializer extends StdDeserializer<boolean[]>{
    public MmcDaysOfWeekDeserializer() {
        super(boolean[].class);
    }

    protected MmcDaysOfWeekDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public boolean[] deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // Unlike the date and time deserializers there is no fallback value, so an IOException
        // from getText propagates to the caller.
        return MmcTypeConverters.fromStringToBooleans(jsonParser.getText());
    }
}
