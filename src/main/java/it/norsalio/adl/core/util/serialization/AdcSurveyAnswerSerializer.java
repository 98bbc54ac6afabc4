/*
 * Writes an AdcSurveyAnswer as a JSON object with _id, day, insertBy, insertDate and nested
 * answers/values arrays. Timestamps use the same UTC millisecond pattern that the survey
 * deserializers parse, and numeric keys and insertBy are written as strings, which the
 * deserializers turn back into numbers with asInt and asLong.
 */
package it.norsalio.adl.core.util.serialization;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;

import java.io.IOException;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AdcSurveyAnswerSerializer extends StdSerializer<AdcSurveyAnswer> {

    private static final DateTimeFormatter tsFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZoneUTC();

    protected AdcSurveyAnswerSerializer(Class<AdcSurveyAnswer> t) {
        super(t);
    }

    protected AdcSurveyAnswerSerializer(JavaType type) {
        super(type);
    }

    protected AdcSurveyAnswerSerializer(Class<?> t, boolean dummy) {
        super(t, dummy);
    }

    protected AdcSurveyAnswerSerializer(StdSerializer<?> src) {
        super(src);
    }

    public AdcSurveyAnswerSerializer() {
        this(AdcSurveyAnswer.class);
    }

    @Override
    public void serialize(AdcSurveyAnswer value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeStartObject();
        // A null answer still produces a well-formed empty object {} instead of a JSON null.
        if (value != null) {
            jgen.writeStringField("_id", value.id);
            // withZoneUTC converts the instant to UTC before formatting, so the literal Z in the
            // pattern matches the actual zone.
            jgen.writeStringField("day", value.day.toString(tsFormatter));
            jgen.writeStringField("insertBy", String.valueOf(value.insertBy));
            jgen.writeStringField("insertDate", value.insertDate.toString(tsFormatter));
            // The answers array is always written, even as [] when empty, because the
            // deserializers iterate it without a null check.
            jgen.writeArrayFieldStart("answers");
            AdcSurveyAnswer.Answer[] aas = value.getAnswers();
            if (aas.length > 0) {
                for (AdcSurveyAnswer.Answer a : aas) {
                    jgen.writeStartObject();
                    jgen.writeStringField("key", String.valueOf(a.key));
                    // A null or empty value is written as "", so the field is always present. On
                    // reading back it becomes "" rather than null.
                    jgen.writeStringField("value", TextUtils.isEmpty(a.value) ? "" : a.value);
                    // Each answer always carries a values array, possibly empty, matching the
                    // empty list the deserializers build when it has no entries.
                    jgen.writeArrayFieldStart("values");
                    AdcSurveyAnswer.Answer.Value[] vas = a.getValues();
                    if (vas.length > 0) {
                        for (AdcSurveyAnswer.Answer.Value av : vas) {
                            jgen.writeStartObject();
                            // The key is written as text, and answerFromJsonNode reads it back
                            // with asInt.
                            jgen.writeStringField("key", String.valueOf(av.key));
                            jgen.writeStringField("_id", av.id);
                            jgen.writeEndObject();
                        }
                    }
                    jgen.writeEndArray();
                    jgen.writeEndObject();
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeEndObject();
    }
}
