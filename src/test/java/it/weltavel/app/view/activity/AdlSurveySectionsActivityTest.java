/*
 * Tests a survey section end to end against a stub server whose accounts file is rewritten so that
 * the efmSymptoms survey has one section. That section has seven questions, one of each answer
 * kind. The first test stores fresh vital signs and answers every question through its own widget.
 * It then sends the survey and checks the answers the server holds, the CSI state published after
 * the CSI controller's call, and the push notification that opens the AImprove screen. The second
 * test leaves the section incomplete and checks that the controller asks for the missing answers
 * and requests no index. Helpers lay out the recycler views so their rows exist, and they drive
 * dialogs and pickers as a user would.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.shawnlin.numberpicker.NumberPicker;

import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateExternalEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetClinicalStabilityIndex;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseSurveyAnswer;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewAImproveMessage;
import it.norsalio.adl.core.engine.model.AdcAImproveMessage;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.remote.data.AdcRestSurveyRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.eventbus.AdlEvtUpdateAnswers;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * A patient answers the survey's section (one question of each kind) and sends it; the CSI
 * controller then asks the CSI service, publishes the state and leaves the AImprove message.
 */
@RunWith(AppTestRunner.class)
public class AdlSurveySectionsActivityTest {
    /**
     * The select question gets its choices by replacing the closing brace of its JSON; this works
     * because `q` produces exactly one "}", at the end.
     */
    private static final String SECTION = "[{\"title\": \"Today\", \"questions\": ["
            + q("select", 1, "", "Short of breath?").replace("}", ", \"values\": [{\"key\": 1, \"value\": \"No\"},"
            + " {\"key\": 2, \"value\": \"A little\"}]}") + ","
            + q("boolean", 2, "", "Confused or drowsy?") + "," + q("date", 3, "", "Since when?") + ","
            + q("number", 4, "0", "Phlegm (0-10)?") + "," + q("time", 48, "", "Hours of sleep?") + ","
            + q("smiley", 50, "0", "How do you feel (0-10)?") + "," + q("text", 51, "", "Anything else?") + "]}]";
    /**
     * The positions of the rows follow the order of the questions in SECTION, and are not the
     * questions' keys.
     */
    private static final int SELECT = 0, BOOLEAN = 1, DATE = 2, NUMBER = 3, TIME = 4, SMILEY = 5, TEXT = 6;

    private AppFlow flow;

    /**
     * An empty minimum also leaves the maximum empty; otherwise the range is min to "10".
     */
    private static String q(String type, int key, String min, String text) {
        return "{\"type\": \"" + type + "\", \"key\": " + key + ", \"min_value\": \"" + min + "\", \"max_value\": \""
                + (min.isEmpty() ? "" : "10") + "\", \"parent_key\": \"\", \"description\": \"" + text + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        // the efmSymptoms survey with this section
        ObjectMapper json = new ObjectMapper();
        // `path` on a missing node yields a missing node, so the default accounts file must
        // already contain `surveys.efmSymptoms` for the cast to ObjectNode to succeed.
        ObjectNode data = (ObjectNode) json.readTree(new File(StubServer.DEFAULT_ACCOUNTS));
        ((ObjectNode) data.path("surveys").path("efmSymptoms")).set("sections", json.readTree(SECTION));
        // A temporary copy carries the changed survey, which leaves the default accounts file
        // untouched.
        File accounts = File.createTempFile("accounts", ".json");
        accounts.deleteOnExit();
        json.writeValue(accounts, data);
        // The flow's stub server is started with the rewritten accounts, then the patient logs in.
        flow = new AppFlow(accounts).startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void sendsTheAnsweredSectionAndGetsTheIndex() throws Exception {
        // The vital signs are stored before the survey opens, so the CSI call that follows the
        // sending has data to use.
        storeVitals();
        ActivityController<AdlSurveySectionsActivity> sections = openSurvey();
        AdlQuestionsActivity questions = openSection(sections.get());

        // Option position 1 is "A little", whose key 2 is the value the server is later expected
        // to hold.
        click(row(questions, SELECT).findViewById(R.id.question_rv), 1, R.id.question_select_item);
        row(questions, BOOLEAN).findViewById(R.id.question_answer_yes).performClick();
        // The date dialog's calendar marks each day view with its CalendarDay tag, so today's cell
        // is found by that tag and then confirmed.
        row(questions, DATE).findViewById(R.id.question_date).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarDay.today()).performClick();
        confirm();
        // The number and smiley questions each open a picker dialog; the integer part is set and
        // then confirmed with the positive button.
        row(questions, NUMBER).findViewById(R.id.question_value).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_int_part)).setValue(3);
        confirm();
        // The time question's hour picker has no dialog, so its value is set on the picker itself;
        // hour 7 is later held as "07:00:00".
        scroll(row(questions, TIME).findViewById(R.id.question_number_value_hh), 7);
        row(questions, SMILEY).findViewById(R.id.question_value).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_int_part)).setValue(8);
        confirm();
        ((EditText) row(questions, TEXT).findViewById(R.id.question_text_area)).setText("Slept badly");
        // Sending the section completes it asynchronously, and the test waits until the first
        // row's status shows the completed text.
        questions.findViewById(R.id.section_button).performClick();
        flow.until(() -> status(sections.get()).equals(RuntimeEnvironment.getApplication().getString(R.string.survey_section_completed)));

        sections.get().findViewById(R.id.survey_button).performClick();
        flow.until(() -> sections.get().isFinishing());

        // the server holds the answers
        AdcCmdGetSurvey get = new AdcCmdGetSurvey(new AdcRestSurveyRequest("efmSymptoms", LocalDate.now().toString("yyyy-MM-dd")));
        get.post();
        AdcSurveyAnswer held = flow.await(AdcCmdUseSurvey.class, get.getId()).getObj().getAnswer();
        assertEquals("2", held.getAnswer(1).value);
        assertEquals("true", held.getAnswer(2).value);
        assertEquals(MmcTimeUtils.renderDate(LocalDate.now()), held.getAnswer(3).value);
        assertEquals("3", held.getAnswer(4).value);
        assertEquals("07:00:00", held.getAnswer(48).value);
        assertEquals("8", held.getAnswer(50).value);
        assertEquals("Slept badly", held.getAnswer(51).value);

        // the CSI service's answer is the AImprove message; the state is stored and published
        flow.until(() -> AdcAppState.getAImproveMessage() != null && AdcAppState.getAImproveMessage().results != null);
        AdcAImproveMessage message = AdcAppState.getAImproveMessage();
        assertNotNull(message.results.cluster);
        // The state update, the external event and that event's completion reply must all be seen
        // before the stored state is read back.
        flow.until(() -> flow.last(AdcCmdUpdateClinicalStabilityIndexState.class) != null && flow.last(AdcCmdCreateExternalEvent.class) != null
                && flow.reply(MmcCmdCompleted.class, flow.last(AdcCmdCreateExternalEvent.class).getId()) != null);
        AdcCmdGetClinicalStabilityIndexState state = new AdcCmdGetClinicalStabilityIndexState();
        state.post();
        // The stored CSI state carries the same score as the AImprove message.
        assertEquals(message.results.score, flow.await(AdcCmdUseClinicalStabilityIndexState.class, state.getId()).getObj().response.results.score);

        // its push notification opens the screen that shows it
        Notification pushed = null;
        // The loop keeps the last notification in the recommendation category, which is the
        // AImprove push.
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (Notification.CATEGORY_RECOMMENDATION.equals(n.category)) pushed = n;
        }
        // `requireNonNull` fails the test with a clear error if no such notification was posted.
        Intent open = shadowOf(Objects.requireNonNull(pushed).contentIntent).getSavedIntent();
        assertEquals(AdlAImproveActivity.class.getName(), open.getComponent().getClassName());
        AdlAImproveActivity aimprove = Robolectric.buildActivity(AdlAImproveActivity.class, open).setup().get();
        String shown = ((TextView) aimprove.findViewById(R.id.aimprove_message)).getText().toString();
        // The message screen must show both the score and the first action for the patient.
        assertTrue(shown, shown.contains(message.results.score) && shown.contains(message.actions.patient[0].actions[0]));
    }

    @Test
    public void anIncompleteSectionGetsNoIndex() throws Exception {
        // No vital signs are stored here, and only the text question is touched.
        ActivityController<AdlSurveySectionsActivity> sections = openSurvey();
        AdlQuestionsActivity questions = openSection(sections.get());
        EditText text = row(questions, TEXT).findViewById(R.id.question_text_area);
        // Typing a text and then clearing it must leave no answer for key 51.
        text.setText("Slept badly");
        text.setText("");
        questions.findViewById(R.id.section_button).performClick();
        flow.until(questions::isFinishing);
        // the text deleted again is no answer
        assertNull(flow.last(AdlEvtUpdateAnswers.class).arg.answers.get(51));
        sections.get().findViewById(R.id.survey_button).performClick();
        // The survey button does not send an incomplete section; the status shows "not completed"
        // instead.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.survey_section_not_completed), status(sections.get()));

        // question 1 unanswered: the CSI controller asks for Q1 and Q2 and calls no CSI service
        flow.until(() -> flow.last(AdcCmdUseSurveyAnswer.class) != null);
        // The wait is for a new AImprove event posted after the answers reply, so an earlier
        // message cannot satisfy the check.
        int answered = flow.events.indexOf(flow.last(AdcCmdUseSurveyAnswer.class));
        flow.until(() -> flow.events.indexOf(flow.last(AdcEvtNewAImproveMessage.class)) > answered);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.adc_aimprove_dialog_compile_Q1_Q2_patient),
                flow.last(AdcEvtNewAImproveMessage.class).arg.actions.patient[0].actions[0]);
        // `last` finds no index request among the recorded events, which shows that the CSI
        // service was never called.
        assertNull(flow.last(AdcCmdGetClinicalStabilityIndex.class));
    }

    /** Fresh vital signs of the patient on the server: the CSI index needs them. */
    private void storeVitals() throws Exception {
        // The measures are dated five minutes back, which makes them recent for the index.
        DateTime when = MmcTimeUtils.nowAsDateTime(true).minusMinutes(5);
        AdcMeasureModel.Measure[] kinds = {AdcMeasureModel.Measure.TemperatureC, AdcMeasureModel.Measure.BloodPressureSystolicMmhg,
                AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, AdcMeasureModel.Measure.HeartRateBpm,
                AdcMeasureModel.Measure.OxygenPartialPressurePerc, AdcMeasureModel.Measure.VentilationRateBpm};
        String[] values = {"36.8", "128", "84", "72", "97", "16"};
        AdcMeasure[] measures = new AdcMeasure[kinds.length];
        // Kinds and values are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < kinds.length; i++) measures[i] = new AdcMeasure(1001, when, kinds[i], values[i]);
        new AdcCmdStoreSingleMeasures(measures, 8001).post();
        // The wait ends when the forward reply for request 8001 has arrived and no measure is left
        // unsent.
        flow.until(() -> flow.reply(AdcCmdForwardSingleMeasures.class, 8001) != null && AdcAppState.getUnsentMeasures().length == 0);
    }

    private ActivityController<AdlSurveySectionsActivity> openSurvey() throws Exception {
        ActivityController<AdlSurveySectionsActivity> sections = Robolectric.buildActivity(AdlSurveySectionsActivity.class, AppFlow.fromHome(AdlHomeMenuMain.Survey, AdlSurveySectionsActivity.class)).setup();
        RecyclerView list = sections.get().findViewById(R.id.survey_sections_rv);
        // The section list fills after the survey loads, and the wait is for its single section.
        flow.until(() -> list.getAdapter().getItemCount() == 1);
        return sections;
    }

    private AdlQuestionsActivity openSection(AdlSurveySectionsActivity sections) {
        click(sections.findViewById(R.id.survey_sections_rv), 0, R.id.section_btn_compile);
        // The compile button starts the questions screen, which is then built from that intent.
        Intent intent = shadowOf(sections).getNextStartedActivity();
        return Robolectric.buildActivity(AdlQuestionsActivity.class, intent).setup().get();
    }

    private String status(AdlSurveySectionsActivity sections) {
        return ((TextView) row(sections.findViewById(R.id.survey_sections_rv), 0).findViewById(R.id.section_status)).getText().toString();
    }

    private static View row(AdlQuestionsActivity questions, int position) {
        return row(questions.findViewById(R.id.section_questions_rv), position);
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the recycler view has no holders; the tall exact
        // height lays out every row, so each position gets a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The picker's own path when the user scrolls it to a value: the value changes and listeners hear it. */
    private static void scroll(NumberPicker picker, int value) throws Exception {
        // Reflection finds the private method by its name and its int and boolean parameters.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    /**
     * Depth-first search that returns the first view whose tag equals the given one; `tag.equals`
     * tolerates views with no tag, and null comes back when nothing matches.
     */
    private static View find(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
