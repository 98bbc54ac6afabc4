/*
 * Jackson serializer that writes a Joda DateTime as one JSON string rendered by
 * MmcTimeUtils.renderDateTime. It pairs with MmcDateTimeDeserializer inside MmcObjectMapper.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.DateTime;

public class MmcDateTimeSerializer extends StdSerializer<DateTime> {

    /**
     * MmcObjectMapper uses this no-argument constructor; the protected ones only forward to the
     * matching StdSerializer constructors.
     */
    public MmcDateTimeSerializer() {
        super(DateTime.class);
    }

    protected MmcDateTimeSerializer(Class<DateTime> t) {
        super(t);
    }

    protected MmcDateTimeSerializer(JavaType valueType) {
        super(valueType);
    }

    /**
     * dummy only selects the StdSerializer constructor that takes an untyped Class.
     */
    protected MmcDateTimeSerializer(Class<?> t, boolean dummy) {
        super(t, dummy);
    }

    protected MmcDateTimeSerializer(StdSerializer<?> src) {
        super(src);
    }

    @Override
    public void serialize(DateTime dateTime, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(MmcTimeUtils.renderDateTime(dateTime));
    }
}
