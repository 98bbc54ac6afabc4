/*
 * Builds an AdcSurvey from a JSON object that holds a "survey" definition and a "surveyAnswer".
 * The survey takes its key, type and id from the JSON and the remote id of AdcAppState's current
 * target. Each section is built through sectionFromJsonNode, questionFromJsonNode and
 * valueFromJsonNode, and a question with a parent is nested under a question already added to the
 * same section. If surveyAnswer has content, it is parsed the same way as in
 * AdcSurveyAnswerDeserializer and attached.
 */
package it.norsalio.adl.core.util.serialization;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.state.AdcAppState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class AdcSurveyDeserializer extends StdDeserializer<AdcSurvey> {

    private static final DateTimeFormatter tsFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZoneUTC();

    protected AdcSurveyDeserializer(Class<?> vc) {
        super(vc);
    }

    protected AdcSurveyDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected AdcSurveyDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    public AdcSurveyDeserializer() {
        this(AdcSurvey.class);
    }

    @Override
    public AdcSurvey deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);

        JsonNode sNode = node.get("survey");
        int key = sNode.get("key").asInt();
        String id = sNode.get("_id").asText();
        String type = sNode.get("type").asText();

        // The target id comes from global app state, so a current target must be set before
        // parsing.
        AdcSurvey survey = new AdcSurvey(key, type, id, AdcAppState.getCurrentTarget().getRemoteId());

        // "sections" is required: iterating a missing field throws NullPointerException.
        ArrayNode sNodeArray = (ArrayNode) sNode.get("sections");
        for (JsonNode sNodeItem : sNodeArray) {
            AdcSurvey.Section se = sectionFromJsonNode(sNodeItem);
            // ArrayNode elements are never Java null, so sectionFromJsonNode always returns a
            // section here.
            survey.addSection(se);
        }

        JsonNode saNode = node.get("surveyAnswer");
        // isEmpty is true for {} and for JSON null, so both return the survey without an answer. A
        // missing "surveyAnswer" field is not handled and throws NullPointerException.
        if (saNode.isEmpty()) return survey;

        String sId = saNode.get("_id").asText();
        String day = saNode.get("day").asText();
        // The same UTC millisecond pattern as the answer serializer; other timestamp formats throw
        // IllegalArgumentException.
        DateTime dDay = DateTime.parse(day, tsFormatter);
        long iBy = saNode.get("insertBy").asLong();
        String iDate = saNode.get("insertDate").asText();
        DateTime iDDate = DateTime.parse(iDate, tsFormatter);

        AdcSurveyAnswer answer = new AdcSurveyAnswer(sId, dDay, iBy, iDDate);

        ArrayNode answersNode = (ArrayNode) saNode.get("answers");
        for (JsonNode answerNode : answersNode) {
            AdcSurveyAnswer.Answer a = answerFromJsonNode(answerNode);
            if (a != null) answer.addAnswer(a);
        }
        survey.setAnswer(answer);

        return survey;
    }

    /**
     * Questions are processed in array order, so a parent must come before its children. A child
     * whose parent key is not found through se.getQuestion is logged and kept at the top level
     * rather than dropped.
     */
    private AdcSurvey.Section sectionFromJsonNode(final JsonNode sNode) {
        if (sNode == null) return null;
        AdcSurvey.Section se = new AdcSurvey.Section(sNode.get("title").asText());
        ArrayNode qNodeArray = (ArrayNode) sNode.get("questions");
        if (qNodeArray != null && !qNodeArray.isEmpty()) {
            for (JsonNode qNodeItem : qNodeArray) {
                AdcSurvey.Question q = questionFromJsonNode(qNodeItem);
                if (q != null) {
                    if (q.hasParent()) {
                        AdcSurvey.Question parent = se.getQuestion(q.parentKey);
                        if (parent != null) {
                            parent.addChild(q);
                        } else {
                            Timber.w("Cannot retrieve parent question with key: %s", q.parentKey);
                            se.addQuestion(q);
                        }
                    } else {
                        se.addQuestion(q);
                    }
                }
            }
        }
        return se;
    }

    private AdcSurvey.Question questionFromJsonNode(final JsonNode qNode) {
        if (qNode == null) return null;
        // Empty min_value, max_value and parent_key become the sentinel -1; for example, "" gives
        // -1 and "5" gives 5. These three fields must exist, while parent_value may be absent,
        // which also gives -1.
        AdcSurvey.Question q =
                new AdcSurvey.Question(AdcSurvey.Question.Type.fromId(qNode.get("type").asText()),
                        qNode.get("key").asInt(),
                        TextUtils.isEmpty(qNode.get("min_value").asText()) ? -1 : qNode.get("min_value").asInt(),
                        TextUtils.isEmpty(qNode.get("max_value").asText()) ? -1 : qNode.get("max_value").asInt(),
                        TextUtils.isEmpty(qNode.get("parent_key").asText()) ? -1 : qNode.get("parent_key").asInt(),
                        qNode.has("parent_value") && !TextUtils.isEmpty(qNode.get("parent_value").asText()) ? qNode.get("parent_value").asInt() : -1,
                        qNode.get("description").asText());
        // "values" is optional. Each entry is converted and appended to the question's own values
        // list in array order.
        if (qNode.has("values")) {
            ArrayNode vNodeArray = (ArrayNode) qNode.get("values");
            if (vNodeArray != null && !vNodeArray.isEmpty()) {
                for (JsonNode vNodeItem : vNodeArray) {
                    AdcSurvey.Question.Value v = valueFromJsonNode(vNodeItem);
                    q.getValues().add(v);
                }
            }
        }
        return q;
    }

    private AdcSurvey.Question.Value valueFromJsonNode(final JsonNode vNode) {
        if (vNode == null) return null;
        // A missing description becomes "" rather than null.
        return new AdcSurvey.Question.Value(vNode.get("key").asInt(),
                vNode.get("value").asText(),
                vNode.has("description") ? vNode.get("description").asText() : "");
    }

    /**
     * This duplicates AdcSurveyAnswerDeserializer.answerFromJsonNode, so a change to the answer
     * format has to be made in both. A missing "values" array yields an empty list and a missing
     * "value" yields null.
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
        return new AdcSurveyAnswer.Answer(answerNode.get("key").asInt(), valueNode != null ? valueNode.asText() : null, vals);
    }

}
