// Stand-in for the app's server (its REST API can't be had): surveys, their answers and the stored CSI state.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * survey/user/{uid}?type=&date= ({"survey", "surveyAnswer"}), survey/answer (an AdcSurvey in, an
 * AdcSurveyAnswer out), state/{uid} GET/PUT (AdcRestClinicalStabilityIndexState; JSON null while none).
 */
final class SurveyApi extends Api {

    SurveyApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.is("GET", "survey/user/*")) {
            State.Account user = state.reach(r.caller(), r.segId(2));
            String type = r.query.getOrDefault("type", "");
            JsonNode survey = state.root.path("surveys").path(type);
            if (survey.isMissingNode()) throw new Fail(404, "No survey of type " + type);
            ObjectNode out = Wire.obj();
            out.set("survey", survey);
            out.set("surveyAnswer", answerOf(user, type, day(r.query.getOrDefault("date", LocalDate.now(ZoneOffset.UTC).toString()))));
            return out;
        }
        if (r.is("POST", "survey/answer")) return answer(r.caller(), r.body());
        if (r.is("GET", "state/*")) {
            JsonNode s = state.reach(r.caller(), r.segId(1)).csiState;
            return s == null ? NullNode.getInstance() : s;
        }
        if (r.is("PUT", "state/*")) {
            State.Account user = state.reach(r.caller(), r.segId(1));
            ObjectNode s = (ObjectNode) r.body().deepCopy();
            if (!s.hasNonNull("last_index_ts") || !s.hasNonNull("csi")) throw new Fail(400, "last_index_ts and csi are required");
            // the app writes the answer as "survey_answer" and reads it back as "survey": keep both
            JsonNode answer = s.hasNonNull("survey_answer") ? s.path("survey_answer") : s.path("survey");
            s.set("survey_answer", answer);
            s.set("survey", answer);
            user.csiState = s;
            return s;
        }
        throw r.notFound();
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.replace("-", ""), Wire.DAY);
        } catch (RuntimeException e) {
            throw new Fail(400, "A day yyyy-MM-dd is expected: " + text);
        }
    }

    /** The user's answer to the survey type on that day, or {} when there is none. */
    private static ObjectNode answerOf(State.Account user, String type, LocalDate day) {
        String dayText = Wire.ISO.format(day.atStartOfDay(ZoneOffset.UTC));
        for (ObjectNode a : user.surveyAnswers) {
            if (a.path("type").asText().equals(type) && a.path("day").asText().equals(dayText)) return a;
        }
        return Wire.obj();
    }

    /**
     * Stores the answers of an AdcSurvey ({"key","type","user","date","answers"}) as the user's answer of that
     * day (replacing an earlier one) and returns it as AdcSurveyAnswer reads it.
     */
    private ObjectNode answer(State.Account me, JsonNode survey) {
        State.Account user = state.reach(me, survey.path("user").asLong());
        String type = survey.path("type").asText();
        JsonNode def = state.root.path("surveys").path(type);
        if (def.isMissingNode()) throw new Fail(404, "No survey of type " + type);
        LocalDate day = day(survey.path("date").asText(""));
        ObjectNode out = Wire.obj().put("_id", String.format("%024x", state.nextId()))
                .put("day", Wire.ISO.format(day.atStartOfDay(ZoneOffset.UTC))).put("insertBy", me.uid())
                .put("insertDate", Wire.ISO.format(Instant.now())).put("type", type);
        ArrayNode answers = out.putArray("answers");
        for (JsonNode a : survey.path("answers")) {
            if (!hasQuestion(def, a.path("key").asInt())) throw new Fail(400, "No question " + a.path("key").asText() + " in " + type);
            ObjectNode stored = answers.addObject().put("key", a.path("key").asInt()).put("value", a.path("value").asText(""));
            ArrayNode values = stored.putArray("values");
            for (JsonNode v : a.path("values")) values.addObject().put("key", v.path("key").asInt()).put("_id", String.format("%024x", state.nextId()));
        }
        user.surveyAnswers.removeIf(a -> a.path("type").asText().equals(type) && a.path("day").asText().equals(out.path("day").asText()));
        user.surveyAnswers.add(out);
        return out;
    }

    private static boolean hasQuestion(JsonNode survey, int key) {
        for (JsonNode section : survey.path("sections")) {
            for (JsonNode q : section.path("questions")) {
                if (q.path("key").asInt() == key) return true;
            }
        }
        return false;
    }
}
