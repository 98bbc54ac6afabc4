/*
 * Jackson serializer that emits a Joda LocalDate as a single JSON string from
 * MmcTimeUtils.renderDate. It is the writing half of the LocalDate pair registered in
 * MmcObjectMapper.
 */
package it.norsalio.mmc.core.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.LocalDate;

public class MmcLocalDateSerializer extends StdSerializer<LocalDate> {

    /**
     * Public no-argument form used when the module is built; the protected constructors just
     * delegate to StdSerializer.
     */
    public MmcLocalDateSerializer() {
        super(LocalDate.class);
    }

    protected MmcLocalDateSerializer(Class<LocalDate> t) {
        super(t);
    }

    protected MmcLocalDateSerializer(JavaType valueType) {
        super(valueType);
    }

    /**
     * The boolean is ignored apart from choosing the StdSerializer overload that accepts a raw
     * Class.
     */
    protected MmcLocalDateSerializer(Class<?> t, boolean dummy) {
        super(t, dummy);
    }

    protected MmcLocalDateSerializer(StdSerializer<?> src) {
        super(src);
    }

    @Override
    public void serialize(LocalDate dateTime, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(MmcTimeUtils.renderDate(dateTime));
    }
}
