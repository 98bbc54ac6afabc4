/*
 * Jackson serializer that writes a Joda LocalTime as a JSON string produced by
 * MmcTimeUtils.renderTime. It is the writing side of the LocalTime pair in MmcObjectMapper.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.LocalTime;

public class MmcLocalTimeSerializer extends StdSerializer<LocalTime> {

    /**
     * MmcObjectMapper constructs it through this public constructor; the protected ones forward to
     * StdSerializer unchanged.
     */
    public MmcLocalTimeSerializer() {
        super(LocalTime.class);
    }

    protected MmcLocalTimeSerializer(Class<LocalTime> t) {
        super(t);
    }

    protected MmcLocalTimeSerializer(JavaType valueType) {
        super(valueType);
    }

    /**
     * dummy exists only to reach the StdSerializer constructor that takes an untyped Class.
     */
    protected MmcLocalTimeSerializer(Class<?> t, boolean dummy) {
        super(t, dummy);
    }

    protected MmcLocalTimeSerializer(StdSerializer<?> src) {
        super(src);
    }

    @Override
    public void serialize(LocalTime dateTime, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(MmcTimeUtils.renderTime(dateTime));
    }
}
