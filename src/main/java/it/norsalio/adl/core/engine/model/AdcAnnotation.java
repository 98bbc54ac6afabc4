/*
 * Maps a JSON annotation record to an object through Jackson. The annotated constructor receives
 * each property, a custom deserializer parses the insert timestamp in UTC, and a calendar date is
 * derived from that timestamp during construction. Every field except note is final. note has its
 * own JSON getter and setter, so it can be edited after reading and written back out under the
 * same name.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class AdcAnnotation {

    @SuppressWarnings("unused")
    public static class InsertDateDeserializer extends StdDeserializer<DateTime> {

        public InsertDateDeserializer() {
            super(DateTime.class);
        }

        protected InsertDateDeserializer(Class<?> vc) {
            super(vc);
        }

        protected InsertDateDeserializer(JavaType valueType) {
            super(valueType);
        }

        protected InsertDateDeserializer(StdDeserializer<?> src) {
            super(src);
        }

        @Override
        public DateTime deserialize(JsonParser parser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Reads the whole node and takes its text, so the property is expected to be a JSON
            // string.
            JsonNode node = parser.getCodec().readTree(parser);
            String dt = node.asText();
            // The pattern needs exactly three fraction digits and a literal Z. Text without
            // milliseconds, or with a numeric offset, makes DateTime.parse throw
            // IllegalArgumentException, and deserialization fails. The result is fixed to UTC, not
            // the device zone.
            return DateTime.parse(dt, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC());
        }

    }

    @JsonProperty(required = true, value = "_id")
    public final String id;
    @JsonProperty(required = true, value = "__type")
    public final String type;
    /**
     * user, operator and __v are optional; when one is absent, Jackson passes 0 into the primitive
     * parameter.
     */
    @JsonProperty(value = "user")
    public final long userId;
    @JsonProperty(value = "userName")
    public final String userName;
    @JsonProperty(required = true, value = "insertDate")
    @JsonDeserialize(using = InsertDateDeserializer.class)
    public final DateTime insertDt;
    /**
     * Not read from JSON; it is derived from insertDt in the constructor.
     */
    @JsonIgnore
    public final LocalDate date;
    @JsonProperty(required = true, value = "note")
    private String note;
    @JsonProperty(value = "operator")
    public final long operatorId;
    @JsonProperty(required = true, value = "operatorName")
    public final String operatorName;
    @JsonProperty(value = "__v")
    public final int version;

    @SuppressWarnings("unused")
    @JsonCreator
    public AdcAnnotation(@JsonProperty(required = true, value = "_id") String id, @JsonProperty(required = true, value = "__type") String type, @JsonProperty(value = "user") long userId, @JsonProperty(value = "userName") String userName, @JsonProperty(required = true, value = "insertDate") DateTime insertDt, @JsonProperty(required = true, value = "note") String note, @JsonProperty(value = "operator") long operatorId, @JsonProperty(required = true, value = "operatorName") String operatorName, @JsonProperty(value = "__v") int version) {
        this.id = id;
        this.type = type;
        this.userId = userId;
        this.userName = userName;
        this.insertDt = insertDt;
        // Computed once, and because insertDt is final, date and insertDt always agree.
        this.date = MmcTimeUtils.toLocalDate(insertDt);
        this.note = note;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.version = version;
    }

    @JsonGetter("note")
    public String getNote() {
        return note;
    }

    @JsonSetter("note")
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Renders date and insertDt through MmcTimeUtils rather than their own toString, and
        // prints userId under the label uid.
        return "Annotation{" +
                "id: " + id +
                ", type: " + type +
                ", uid: " + userId +
                ", userName: " + userName +
                ", date: " + MmcTimeUtils.renderDate(date) +
                ", insertDateTime: " + MmcTimeUtils.renderDateTime(insertDt) +
                ", note: " + note +
                ", operatorId: " + operatorId +
                ", operatorName: " + operatorName +
                ", version: " + version +
                '}';
    }
}
