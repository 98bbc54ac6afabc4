/*
 * Holds an annotation sent to the server as JSON under the keys _id, data and note. The
 * one-argument constructor stamps today's date from MmcTimeUtils and leaves the id null, which
 * drops _id from the output. The nested serializer writes the day as a yyyy-MM-dd string.
 */
package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.LocalDate;

public class AdcRestAnnotationRequest {

    @JsonInclude(JsonInclude.Include.NON_NULL) //annotation id: omitted when null, e.g. for a new annotation
    @JsonProperty(value = "_id")
    public final String id;

    @JsonProperty(value = "data", required = true)
    @JsonSerialize(using = AdcRestAnnotationRequest.DateSerializer.class)
    public final LocalDate date;

    @JsonProperty(value = "note", required = true)
    public final String note;

    /**
     * Jackson reads through this constructor. Because data and note are marked required, input
     * that lacks either key fails to deserialize instead of producing a null field.
     */
    @JsonCreator
    public AdcRestAnnotationRequest(@JsonProperty(value = "_id") String id,
                                    @JsonProperty(value = "data", required = true) LocalDate date,
                                    @JsonProperty(value = "note", required = true) String note) {

        this.id = id;
        this.date = date;
        this.note = note;
    }

    /**
     * Marked ignored so that Jackson never considers it as a creator; reading always goes through
     * the annotated three-argument constructor.
     */
    @JsonIgnore
    public AdcRestAnnotationRequest(String note) {
        this(null, MmcTimeUtils.nowAsLocalDate(), note);
    }

    @Override
    public String toString() {
        // renderDate formats the date for the log text only; the JSON output uses DateSerializer.
        return "RestAnnotationRequest{" +
                "id: " + this.id +
                ", date: " + MmcTimeUtils.renderDate(this.date) +
                ", note: " + this.note +
                '}';
    }

    // writes the date only, as yyyy-MM-dd
    public static class DateSerializer extends StdSerializer<LocalDate> {
        protected DateSerializer(Class<LocalDate> t) {
            super(t);
        }

        protected DateSerializer(JavaType type) {
            super(type);
        }

        protected DateSerializer(Class<?> t, boolean dummy) {
            super(t, dummy);
        }

        protected DateSerializer(StdSerializer<?> src) {
            super(src);
        }

        public DateSerializer() {
            super(LocalDate.class);
        }

        @Override
        public void serialize(LocalDate value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            // Jackson writes null dates itself without calling this method, so value is not null
            // here. Month and day are zero-padded, so month 3, day 5 ends the string with -03-05.
            jgen.writeString(value.toString("yyyy-MM-dd"));
        }
    }
}
