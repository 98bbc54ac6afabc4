package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reminder notifications, their push and the recall proposal's accept action,
 * with the agent service syncing against the server stand-in.
 */
@RunWith(AppTestRunner.class)
public class AdlNotificationsActivityTest {

    private AppFlow flow;
    /**
     * Shadow of the app's notification manager, taken once the service is running. pushed() reads
     * the notifications currently posted through it.
     */
    private ShadowNotificationManager shade;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService();
        shade = shadowOf((NotificationManager) flow.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        flow.close();
    }

    /**
     * Returns the first active notification with the given category, or null when there is none.
     */
    private Notification pushed(String category) {
        for (Notification n : shade.getAllNotifications()) {
            if (category.equals(n.category)) return n;
        }
        return null;
    }

    @Test
    public void aSwipedReminderNotificationIsAcknowledgedAtTheServer() throws Exception {
        flow.login("patient01", "patient01pw");
        flow.until(() -> AdcAppState.getReminderNotifications().length == 1);
        // in the background the reminder is pushed, opening the notifications screen
        flow.until(() -> pushed(Notification.CATEGORY_REMINDER) != null);
        // The first saved intent of the notification's content intent shows which screen a tap on
        // it opens.
        Intent open = shadowOf(pushed(Notification.CATEGORY_REMINDER).contentIntent).getSavedIntents()[0];
        assertEquals(AdlNotificationsActivity.class.getName(), open.getComponent().getClassName());

        // The screen is set up before foreground(true), and the test then expects the reminder
        // push to be withdrawn.
        ActivityController<AdlNotificationsActivity> screen = Robolectric.buildActivity(AdlNotificationsActivity.class).setup();
        flow.foreground(true);
        AdlNotificationsActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.list_view_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(AdlThresholdsActivityTest.text(row.itemView, R.id.notification_description).contains("Measure your blood pressure"));
        // with the app in the foreground the reminder push is withdrawn
        flow.until(() -> pushed(Notification.CATEGORY_REMINDER) == null);

        // swipe() calls the list's swipe callback directly, as the helper would after a left
        // swipe.
        swipe(list, row);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_view_empty_label).getVisibility());
        // The acknowledge is first queued as unsent and then cleared once the next sync has sent
        // it. The two waits together show it passing through the queue.
        flow.until(() -> AdcAppState.getUnsentNotificationAcknowledges().length == 1);
        // sent with the next sync, then cleared
        flow.until(() -> AdcAppState.getUnsentNotificationAcknowledges().length == 0);
        // Notification 41 is no longer among those the server would send, so the server has
        // recorded the acknowledge.
        assertFalse(serverNotificationIds().contains(41L));
        assertEquals(0, AdcAppState.getReminderNotifications().length);
        screen.pause().stop().destroy();
        // The foreground flag is set back to false only after the screen is destroyed.
        flow.foreground(false);
    }

    /** What the server would send now to a client of user 1001 that has synced nothing, with the app's token. */
    private List<Long> serverNotificationIds() throws Exception {
        // The synced markers are set to their lowest values, so the reply lists every notification
        // still pending for user 1001.
        String body = "{\"uid\":1001,\"now\":\"20260101T000000Z\",\"synced\":{\"commands\":0,\"notifications\":0,"
                + "\"thresholds\":\"19700101T000000Z\",\"reminders\":\"19700101T000000Z\",\"goals\":\"19700101T000000Z\"}}";
        List<Long> ids = new ArrayList<>();
        // Only the nid of each entry under notifications is kept. If the reply has no such array,
        // path yields a missing node and the loop adds nothing.
        for (JsonNode n : new ObjectMapper().readTree(flow.request("POST", "message/sendOneShot", body).getInputStream()).path("notifications")) {
            ids.add(n.path("nid").asLong());
        }
        return ids;
    }

    /** The swipe the list's ItemTouchHelper reports once the row has left the screen. */
    private static void swipe(RecyclerView list, RecyclerView.ViewHolder row) throws Exception {
        // ItemTouchHelper is attached as an item decoration, so the list's decorations are
        // searched for it. Its private mCallback field is then read by reflection to reach the
        // callback.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(row, ItemTouchHelper.LEFT);
                return;
            }
        }
        // Fails the test when no ItemTouchHelper is attached to the list.
        throw new AssertionError("No swipe on the list");
    }

    @Test
    public void acceptingTheRecallProposalReachesTheServer() throws Exception {
        flow.login("patient01", "patient01pw");
        flow.until(() -> pushed(Notification.CATEGORY_CALL) != null);
        Notification recall = pushed(Notification.CATEGORY_CALL);
        assertEquals("Your nurse proposes to call you at 15:00", recall.extras.getString(Notification.EXTRA_TEXT));

        // Sending the first action's PendingIntent triggers the accept as a tap on that button
        // would. The push is then expected to go, and the action to leave the unsent queue once
        // synced.
        recall.actions[0].actionIntent.send();
        flow.until(() -> pushed(Notification.CATEGORY_CALL) == null);
        flow.until(() -> AdcAppState.getUnsentNotificationActions().length == 0);
        // Notification 42 is no longer pending at the server, and a later reject of the same
        // proposal is expected to answer 409.
        assertFalse(serverNotificationIds().contains(42L));
        // accepted, so a refusal now conflicts
        assertEquals(409, flow.request("PUT", "callme/proposal/p-1001-1/reject", null).getResponseCode());
    }

    @Test
    public void remindersArriveWithoutAPushWhileTheAppIsInTheForeground() throws Exception {
        // The intent from the home menu's Reminders entry is built and discarded; the screen below
        // is built without it.
        AppFlow.fromHome(AdlHomeMenuMain.Reminders, AdlRemindersActivity.class);
        ActivityController<AdlRemindersActivity> screen = Robolectric.buildActivity(AdlRemindersActivity.class).setup();
        // Foreground is set before login, so the first sync already finds the app in the
        // foreground.
        flow.foreground(true);
        flow.login("patient01", "patient01pw");

        RecyclerView list = screen.get().findViewById(R.id.list_view_rv);
        // The list must hold two reminders while one reminder notification is in state.
        flow.until(() -> list.getAdapter().getItemCount() == 2);
        flow.until(() -> AdcAppState.getReminderNotifications().length == 1);
        // once the notification controller has come to the reminders' push, there is none
        flow.until(() -> ShadowLog.getLogsForTag("AdcNotificationController").stream()
                .anyMatch(log -> log.msg.startsWith("App in foreground, notification reminders not shown")));
        // The null check means something only after the log wait above shows the controller has
        // reached its push decision.
        assertEquals(null, pushed(Notification.CATEGORY_REMINDER));
        screen.pause().stop().destroy();
        flow.foreground(false);
    }

    @Test
    public void theOperatorsEventsArePushedInTheBackground() throws Exception {
        // An operator logging in while the app is in the background gets an event push whose tap
        // opens the events screen.
        flow.login("operator01", "operator01pw");
        flow.until(() -> pushed(Notification.CATEGORY_EVENT) != null);
        Intent open = shadowOf(pushed(Notification.CATEGORY_EVENT).contentIntent).getSavedIntents()[0];
        assertEquals(AdlEventsActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void theOperatorsEventsAreNotPushedWhileTheAppIsInTheForeground() throws Exception {
        // With the foreground set before login, the controller's log shows events are not shown,
        // and no event notification is posted.
        flow.foreground(true);
        flow.login("operator01", "operator01pw");
        flow.until(() -> ShadowLog.getLogsForTag("AdcNotificationController").stream()
                .anyMatch(log -> log.msg.startsWith("App in foreground, notification events not shown")));
        assertEquals(null, pushed(Notification.CATEGORY_EVENT));
        flow.foreground(false);
    }
}
