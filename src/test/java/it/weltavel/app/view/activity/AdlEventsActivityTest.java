/*
 * Checks the operator's events dashboard against two contact notes created on the server before
 * the screen opens. setUp logs in and picks patient 1001. It then posts two create-annotation
 * commands and a get-events command. After each post it awaits the reply command carrying the same
 * id, so AppState already holds the events when the activity is built. The test acts on the notes'
 * facts through onEventAction and reads the results back from AdcAppState, where facts() flattens
 * the fact lists of every event.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAnnotations;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseEvents;
import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The operator's events dashboard on what the server holds (here: the facts of two contact notes). */
@RunWith(AppTestRunner.class)
public class AdlEventsActivityTest {
    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService().login("operator01", "operator01pw");
        flow.useTarget(1001);
        // The notes are created one at a time and each is awaited, so the server holds both before
        // the events are fetched.
        for (String note : new String[]{"First call", "Second call"}) {
            AdcCmdCreateAnnotation create = new AdcCmdCreateAnnotation(new AdcRestAnnotationRequest(note));
            create.post();
            flow.await(AdcCmdUseAnnotations.class, create.getId());
        }
        AdcCmdGetEvents get = new AdcCmdGetEvents();
        get.post();
        // Waiting on the reply with this command's id puts the events in AdcAppState before the
        // activity is built, so its list is filled at creation.
        flow.await(AdcCmdUseEvents.class, get.getId());
    }

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void takesInChargeDeletesAndReadsTheNote() throws Exception {
        AdlEventsActivity activity = Robolectric.buildActivity(AdlEventsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view_rv);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Both notes concern one patient, so they form a single event row whose badge counts the
        // two facts.
        assertEquals(1, adapter.getItemCount());
        // Measuring and laying out at a fixed 1080x1920 size makes RecyclerView create the row
        // holders. Without a layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mario Rossi", ((TextView) row.findViewById(R.id.event_item_label)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.event_item_badge_count)).getText().toString());
        List<AdcFact> facts = facts();
        assertEquals(2, facts.size());
        // facts() keeps AdcAppState's order: the first fact stays and the second is deleted.
        AdcFact kept = facts.get(0);
        AdcFact deleted = facts.get(1);

        // The action is set on the fact before it is passed in, and onEventAction acts on that
        // action.
        kept.setAction(AdcFact.Action.Handle);
        activity.onEventAction(kept);
        // Handling keeps both facts, but the handled one can no longer be handled and now carries
        // operator 3001.
        flow.until(() -> facts().size() == 2 && !find(kept.id).canBeHandled());
        assertEquals(3001, find(kept.id).operator.id);

        deleted.setAction(AdcFact.Action.Delete);
        activity.onEventAction(deleted);
        // Deleting removes that fact from state, while the event row stays because the kept fact
        // remains.
        flow.until(() -> facts().size() == 1);
        assertEquals(kept.id, facts().get(0).id);
        assertEquals(1, adapter.getItemCount());

        AdcFact read = find(kept.id);
        read.setAction(AdcFact.Action.Read);
        activity.onEventAction(read);
        // The wait also requires the annotation_content view, so a dialog without it does not end
        // the wait.
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.annotation_content) != null);
        TextView note = ShadowDialog.getLatestDialog().findViewById(R.id.annotation_content);
        assertTrue(note.getText().toString().endsWith("call"));
        // The progress spinner is expected hidden once the read's dialog is up.
        assertFalse(activity.findViewById(R.id.progress_spinner).isShown());
    }

    /**
     * Flattens the facts of every event in AdcAppState into one list. It rebuilds the list on each
     * call, so the polling waits see the current state.
     */
    private static List<AdcFact> facts() {
        List<AdcFact> all = new ArrayList<>();
        for (AdcEvent event : AdcAppState.getEvents()) {
            for (List<AdcFact> list : event.getAllFacts()) all.addAll(list);
        }
        return all;
    }

    /**
     * Returns null when no fact has the id, so a caller dereferencing the result then fails with a
     * NullPointerException.
     */
    private static AdcFact find(long id) {
        for (AdcFact f : facts()) {
            if (f.id == id) return f;
        }
        return null;
    }
}
