/*
 * Jackson deserializer that turns a JSON token's text into a Joda DateTime via
 * MmcTimeUtils.parseDateTime; MmcObjectMapper registers it for DateTime.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.DateTime;

import timber.log.Timber;

public class MmcDateTimeDeserializer extends StdDeserializer<DateTime> {

    public MmcDateTimeDeserializer() {
        super(DateTime.class);
    }

    protected MmcDateTimeDeserializer(Class<?> vc) {
        super(vc);
    }

    protected MmcDateTimeDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected MmcDateTimeDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    @Override
    public DateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) {
        // text starts as the fallback literal so the error log still shows a value if getText
        // throws before assigning it. Only IOException is caught, and then the same literal is
        // parsed and returned instead of failing the read. Anything else thrown by parsing
        // propagates to Jackson.
        String text = "01011970T000000Z";
        try {
            text = jsonParser.getText();
            return MmcTimeUtils.parseDateTime(text);
        } catch (IOException e) {
            Timber.e(e, "Cannot parse DateTime %s", text);
            return MmcTimeUtils.parseDateTime("01011970T000000Z");
        }
    }
}
