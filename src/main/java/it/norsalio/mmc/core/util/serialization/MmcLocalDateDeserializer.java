/*
 * Jackson deserializer that parses a token's text into a Joda LocalDate with
 * MmcTimeUtils.parseDate; MmcObjectMapper registers it for LocalDate.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.LocalDate;

import timber.log.Timber;

public class MmcLocalDateDeserializer extends StdDeserializer<LocalDate> {

    public MmcLocalDateDeserializer() {
        super(LocalDate.class);
    }

    protected MmcLocalDateDeserializer(Class<?> vc) {
        super(vc);
    }

    protected MmcLocalDateDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected MmcLocalDateDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    @Override
    public LocalDate deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) {
        // The variable is preset to the fallback literal so the log line has something to print
        // when getText itself fails. On IOException the read does not fail: the fallback literal
        // is parsed and returned. Exceptions other than IOException pass through to Jackson.
        String text = "01011970";
        try {
            text = jsonParser.getText();
            return MmcTimeUtils.parseDate(text);
        } catch (IOException e) {
            Timber.e(e, "Cannot parse LocalDate %s", text);
            return MmcTimeUtils.parseDate("01011970");
        }
    }
}
