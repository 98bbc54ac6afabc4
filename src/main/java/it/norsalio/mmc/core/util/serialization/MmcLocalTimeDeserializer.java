/*
 * Jackson deserializer that parses a token's text into a Joda LocalTime with
 * MmcTimeUtils.parseTime; MmcObjectMapper registers it for LocalTime.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.LocalTime;

import timber.log.Timber;

public class MmcLocalTimeDeserializer extends StdDeserializer<LocalTime> {

    public MmcLocalTimeDeserializer() {
        super(LocalTime.class);
    }

    protected MmcLocalTimeDeserializer(Class<?> vc) {
        super(vc);
    }

    protected MmcLocalTimeDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected MmcLocalTimeDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    @Override
    public LocalTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) {
        // Starting from the fallback literal keeps the log message meaningful if getText throws
        // first. An IOException is logged and replaced by the parsed fallback literal rather than
        // aborting deserialization. Other exceptions from parsing are not caught.
        String text = "000000";
        try {
            text = jsonParser.getText();
            return MmcTimeUtils.parseTime(text);
        } catch (IOException e) {
            Timber.e(e, "Cannot parse LocalTime %s", text);
            return MmcTimeUtils.parseTime("000000");
        }
    }
}
