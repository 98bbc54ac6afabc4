/*
 * Builds an AdcSurveyAnswer from JSON. The id, insert author, day and insert date are read first,
 * with both timestamps parsed by a fixed UTC pattern. Each element of "answers" is then converted
 * by answerFromJsonNode and added in array order. The input shape matches what
 * AdcSurveyAnswerSerializer writes, and the same answer conversion is repeated in
 * AdcSurveyDeserializer.
 */
package it.norsalio.adl.core.util.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AdcSurveyAnswerDeserializer extends StdDeserializer<AdcSurveyAnswer> {

    /**
     * The 'Z' is a quoted literal and the zone is forced to UTC, so text must have exactly
     * millisecond precision and a trailing Z. Offsets or missing millis make DateTime.parse throw
     * IllegalArgumentException.
     */
    private static final DateTimeFormatter tsFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZoneUTC();

    protected AdcSurveyAnswerDeserializer(Class<?> vc) {
        super(vc);
    }

    protected AdcSurveyAnswerDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected AdcSurveyAnswerDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    public AdcSurveyAnswerDeserializer() {
        this(AdcSurveyAnswer.class);
    }

    @Override
    public AdcSurveyAnswer deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        String id = node.get("_id").asText();
        String day = node.get("day").asText();
        DateTime dDay = DateTime.parse(day, tsFormatter);
        // The serializer writes insertBy as a string. asLong parses numeric text, so "42" becomes
        // 42, and it falls back to 0 when the text is not a number.
        long iBy = node.get("insertBy").asLong();
        String iDate = node.get("insertDate").asText();
        DateTime iDDate = DateTime.parse(iDate, tsFormatter);

        AdcSurveyAnswer answer = new AdcSurveyAnswer(id, dDay, iBy, iDDate);

        // "answers" is required: a missing field gives null, and the for-each over it throws
        // NullPointerException.
        ArrayNode answersNode = (ArrayNode) node.get("answers");
        for (JsonNode answerNode : answersNode) {
            AdcSurveyAnswer.Answer a = answerFromJsonNode(answerNode);
            if (a != null) answer.addAnswer(a);
        }

        return answer;
    }

    /**
     * Returns null only for a null node. The values list is never null: a missing or empty
     * "values" array yields an empty list. Each key is read with asInt, which also parses the
     * string keys the serializer writes, so "3" becomes 3.
     */
    private AdcSurveyAnswer.Answer answerFromJsonNode(final JsonNode answerNode) {
        if (answerNode == null) return null;
        ArrayNode vNode = (ArrayNode) answerNode.get("values");
        List<AdcSurveyAnswer.Answer.Value> vals;
        if (vNode != null && !vNode.isEmpty()) {
            vals = new ArrayList<>(vNode.size());
            for (JsonNode v : vNode) {
                vals.add(new AdcSurveyAnswer.Answer.Value(v.get("key").asInt(), v.get("_id").asText()));
            }
        } else {
            vals = new ArrayList<>();
        }
        JsonNode valueNode = answerNode.get("value");
        // A missing "value" stays null here, while the serializer always writes the field, empty
        // or not.
        return new AdcSurveyAnswer.Answer(answerNode.get("key").asInt(), valueNode != null ? valueNode.asText() : null, vals);
    }

}
