/*
 * Writes a survey as one JSON object with its key, type, user id, the current UTC date and an
 * "answers" array. Questions without answers are left out. Multi-select questions write a "values"
 * array of {"key": answer} objects, and every other question writes a single "value" string.
 * Jackson calls serialize once per survey, and the public no-argument constructor binds the
 * serializer to AdcSurvey.
 */
package it.norsalio.adl.core.util.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import it.norsalio.adl.core.engine.model.AdcSurvey;

import java.io.IOException;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class AdcSurveySerializer extends StdSerializer<AdcSurvey> {

	protected AdcSurveySerializer(Class<AdcSurvey> t) {
		super(t);
	}

    protected AdcSurveySerializer(JavaType type) {
        super(type);
    }

    protected AdcSurveySerializer(Class<?> t, boolean dummy) {
        super(t, dummy);
    }

	protected AdcSurveySerializer(StdSerializer<?> src) {
		super(src);
	}

	public AdcSurveySerializer() {
		this(AdcSurvey.class);
	}

	@Override
	public void serialize(AdcSurvey value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		gen.writeStartObject();

		// String.valueOf writes the key and the user id as JSON strings whatever their Java type.
		gen.writeStringField("key", String.valueOf(value.key));
		gen.writeStringField("type", value.type);
		gen.writeStringField("user", String.valueOf(value.uid));
		// The date is the day of serialization in UTC, not a date stored on the survey, so the
		// same survey written on two different days gives different output.
		gen.writeStringField("date", LocalDate.now(DateTimeZone.UTC).toString("yyyy-MM-dd"));

		gen.writeArrayFieldStart("answers");
		for (AdcSurvey.Question question : value.getAllQuestions()) {
			// A question with no answers produces no entry at all, so "answers" can be an empty
			// array.
			if (question.hasAnswers()) {
				gen.writeStartObject();
				gen.writeStringField("key", String.valueOf(question.key));
				// Only MultiSelect questions read the list of answers; every other type reads the
				// single answer.
				if (question.type == AdcSurvey.Question.Type.MultiSelect) {
					gen.writeArrayFieldStart("values");
					for (String answer : question.getAnswers()) {
						gen.writeStartObject();
						gen.writeStringField("key", answer);
						gen.writeEndObject();
					}
					gen.writeEndArray();
				} else {
					gen.writeStringField("value", question.getAnswer());
				}

				gen.writeEndObject();
			}
		}
		gen.writeEndArray();
		gen.writeEndObject();
	}
}
