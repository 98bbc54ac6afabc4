/*
 * Checks that the test application is an AdcApplication and that the shared Jackson mapper
 * serialises the engine's model: a measure with threshold and meta, a survey with its answers, a
 * survey answer and an event with facts. Each test starts from app state reset in setUp, and the
 * measure test takes its user id from the current target of that state.
 */
package it.norsalio.adl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.norsalio.adl.core.app.AdcApplication;
import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.weltavel.app.AppTestRunner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application is the engine's, and its Jackson module reads and writes the engine's model. */
@RunWith(AppTestRunner.class)
public class AdcApplicationTest {

    private ObjectMapper mapper;

    @Before
    public void setUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdcApplication);
        // Resetting before each test gives every test the same fresh engine state, whatever
        // earlier tests changed.
        AdcAppState.reset(RuntimeEnvironment.getApplication());
        mapper = MmcObjectMapper.getMapper();
    }

    @Test
    public void measureRoundTrip() throws Exception {
        DateTime when = new DateTime(2024, 3, 5, 9, 30, 15, DateTimeZone.UTC);
        // The value is kept as a string; the GlycemiaMgdl model decides the type, unit and codec
        // checked below.
        AdcMeasure measure = new AdcMeasure(AdcAppState.getCurrentTarget().getRemoteId(), when, AdcMeasureModel.Measure.GlycemiaMgdl, "182");
        measure.threshold = new AdcMeasure.Threshold(AdcMeasure.Threshold.Level.AlarmHi, "180");
        measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.PreMeal, "true"));

        // The written JSON is checked field by field through a tree, then read back into a new
        // AdcMeasure.
        String json = mapper.writeValueAsString(measure);
        JsonNode node = mapper.readTree(json);
        assertEquals("GLY", node.get("type").asText());
        assertEquals("MGDL", node.get("unit").asText());
        assertEquals("int", node.get("codec").asText());

        AdcMeasure back = mapper.readValue(json, AdcMeasure.class);
        // Times are compared as milliseconds, so only the instant matters, not the zone of the
        // parsed DateTime.
        assertEquals(when.getMillis(), back.when.getMillis());
        assertEquals(measure.userId, back.userId);
        // The model is recovered from the read-back measure, so the written fields must identify
        // GlycemiaMgdl again.
        assertEquals(AdcMeasureModel.Measure.GlycemiaMgdl, AdcMeasureModel.fromAdcMeasure(back));
        assertEquals("182", back.value);
        assertEquals(AdcMeasure.Threshold.Level.AlarmHi, back.threshold.thresholdLvl);
        assertEquals("true", back.getMeta(AdcMeasure.Meta.Key.PreMeal));
    }

    @Test
    public void surveyReadAnsweredAndWritten() throws Exception {
        // The input holds the survey's sections and questions beside a stored answer set: the
        // boolean answered true and the multiselect with option key 2 chosen.
        String json = "{\"survey\":{\"key\":3,\"_id\":\"s1\",\"type\":\"efmSymptoms\",\"sections\":[{\"title\":\"Breath\",\"questions\":["
                + "{\"type\":\"boolean\",\"key\":1,\"min_value\":\"\",\"max_value\":\"\",\"parent_key\":\"\",\"description\":\"Short of breath?\"},"
                + "{\"type\":\"multiselect\",\"key\":2,\"min_value\":\"\",\"max_value\":\"\",\"parent_key\":\"\",\"description\":\"When?\","
                + "\"values\":[{\"key\":1,\"value\":\"day\"},{\"key\":2,\"value\":\"night\"}]}]}]},"
                + "\"surveyAnswer\":{\"_id\":\"a1\",\"day\":\"2024-03-05T00:00:00.000Z\",\"insertBy\":7,\"insertDate\":\"2024-03-05T10:00:00.000Z\","
                + "\"answers\":[{\"key\":1,\"value\":\"true\"},{\"key\":2,\"values\":[{\"key\":2,\"_id\":\"v2\"}]}]}}";
        AdcSurvey survey = mapper.readValue(json, AdcSurvey.class);
        assertEquals(2, survey.getAllQuestions().size());
        // applyAnswers moves the stored answers into the questions, which getQuestion then
        // reports.
        survey.applyAnswers();
        assertEquals("true", survey.getQuestion(1).getAnswer());

        // The written survey carries its key and type at the top level and its answers as a flat
        // array, a multiselect answer as values holding the chosen keys.
        JsonNode written = mapper.readTree(mapper.writeValueAsString(survey));
        // Fields are compared through asText, so a key written as the number 3 passes as "3".
        assertEquals("3", written.get("key").asText());
        assertEquals("efmSymptoms", written.get("type").asText());
        JsonNode answers = written.get("answers");
        assertEquals(2, answers.size());
        assertEquals("true", answers.get(0).get("value").asText());
        assertEquals("2", answers.get(1).get("values").get(0).get("key").asText());
    }

    @Test
    public void surveyAnswerRoundTrip() throws Exception {
        String json = "{\"_id\":\"a1\",\"day\":\"2024-03-05T00:00:00.000Z\",\"insertBy\":7,\"insertDate\":\"2024-03-05T10:00:00.000Z\","
                + "\"answers\":[{\"key\":4,\"value\":\"37.5\"},{\"key\":5,\"values\":[{\"key\":1,\"_id\":\"x\"}]}]}";
        // Read, written and read again, so the checks below cover the writer as well as the
        // reader.
        AdcSurveyAnswer answer = mapper.readValue(mapper.writeValueAsString(mapper.readValue(json, AdcSurveyAnswer.class)), AdcSurveyAnswer.class);
        assertEquals("a1", answer.id);
        assertEquals(7, answer.insertBy);
        assertEquals(new DateTime(2024, 3, 5, 10, 0, DateTimeZone.UTC).getMillis(), answer.insertDate.getMillis());
        assertEquals("37.5", answer.getAnswer(4).value);
        // hasValue matches on the option key, so 1 is present and 2 is not.
        assertTrue(answer.getAnswer(5).hasValue(1));
        assertFalse(answer.getAnswer(5).hasValue(2));
    }

    @Test
    public void eventRead() throws Exception {
        // Timestamps here use the compact basic form, and eventsCount holds an UNKNOWN key beside
        // GLY; the single fact has null entity and operator ids.
        String json = "{\"lastChange\":\"20240305T093015Z\",\"user\":{\"uid\":12,\"registry\":{\"name\":\"Anna\",\"surname\":\"Bianchi\"}},"
                + "\"eventsCount\":{\"GLY\":1,\"UNKNOWN\":4},"
                + "\"facts\":[{\"id\":99,\"when\":\"20240305T090000Z\",\"type\":\"GLY\",\"value\":\"250\",\"unit\":\"MGDL\","
                + "\"thresholdLvL\":\"alarm-hi\",\"thresholdValue\":\"200\",\"entityId\":null,\"operatorId\":null}]}";
        AdcEvent event = mapper.readValue(json, AdcEvent.class);
        assertEquals(12, event.uid);
        assertEquals("Bianchi", event.surname);
        // Only the one entry in the facts array comes back, whatever eventsCount says.
        assertEquals(1, event.getAllFacts().length);
        AdcFact fact = event.getFacts(AdcFact.Type.Glycemia).get(0);
        assertEquals("250", fact.value);
        assertEquals(AdcMeasure.Threshold.Level.AlarmHi, fact.thresholdLvl);
        // A null operatorId leaves the fact's operator null.
        assertNull(fact.operator);
    }
}
