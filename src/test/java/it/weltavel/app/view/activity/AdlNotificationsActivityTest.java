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

import it.norsalio.adl.core.engine.state.AdcAppState;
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

/**
 * Reminder notifications (J19), their push (J28) and the recall proposal's accept action (J20),
 * with the agent service syncing against the server stand-in.
 */
@RunWith(AppTestRunner.class)
public class AdlNotificationsActivityTest {

    private AdlEngineHarness engine;
    private ShadowNotificationManager shade;

    @Before
    public void setUp() throws Exception {
        engine = new AdlEngineHarness().start();
        shade = shadowOf((NotificationManager) engine.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        engine.stop();
    }

    private Notification pushed(String category) {
        for (Notification n : shade.getAllNotifications()) {
            if (category.equals(n.category)) return n;
        }
        return null;
    }

    @Test
    public void aSwipedReminderNotificationIsAcknowledgedAtTheServer() throws Exception {
        engine.login("patient01", "patient01pw");
        AdlEngineHarness.await(() -> AdcAppState.getReminderNotifications().length == 1);
        // in the background the reminder is pushed, opening the notifications screen
        AdlEngineHarness.await(() -> pushed(Notification.CATEGORY_REMINDER) != null);
        Intent open = shadowOf(pushed(Notification.CATEGORY_REMINDER).contentIntent).getSavedIntents()[0];
        assertEquals(AdlNotificationsActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<AdlNotificationsActivity> screen = Robolectric.buildActivity(AdlNotificationsActivity.class).setup();
        AdlEngineHarness.toForeground(engine.app);
        AdlNotificationsActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.list_view_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(AdlThresholdsActivityTest.text(row.itemView, R.id.notification_description).contains("Measure your blood pressure"));
        // with the app in the foreground the reminder push is withdrawn
        AdlEngineHarness.await(() -> pushed(Notification.CATEGORY_REMINDER) == null);

        swipe(list, row);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_view_empty_label).getVisibility());
        AdlEngineHarness.await(() -> AdcAppState.getUnsentNotificationAcknowledges().length == 1);
        // sent with the next sync, then cleared
        AdlEngineHarness.await(() -> AdcAppState.getUnsentNotificationAcknowledges().length == 0);
        assertFalse(engine.serverNotificationIds(1001).contains(41L));
        assertEquals(0, AdcAppState.getReminderNotifications().length);
        screen.pause().stop().destroy();
        AdlEngineHarness.toBackground(engine.app);
    }

    /** The swipe the list's ItemTouchHelper reports once the row has left the screen. */
    private static void swipe(RecyclerView list, RecyclerView.ViewHolder row) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(row, ItemTouchHelper.LEFT);
                return;
            }
        }
        throw new AssertionError("No swipe on the list");
    }

    @Test
    public void acceptingTheRecallProposalReachesTheServer() throws Exception {
        engine.login("patient01", "patient01pw");
        AdlEngineHarness.await(() -> pushed(Notification.CATEGORY_CALL) != null);
        Notification recall = pushed(Notification.CATEGORY_CALL);
        assertEquals("Your nurse proposes to call you at 15:00", recall.extras.getString(Notification.EXTRA_TEXT));

        recall.actions[0].actionIntent.send();
        AdlEngineHarness.await(() -> pushed(Notification.CATEGORY_CALL) == null);
        AdlEngineHarness.await(() -> AdcAppState.getUnsentNotificationActions().length == 0);
        assertFalse(engine.serverNotificationIds(1001).contains(42L));
        // accepted, so a refusal now conflicts
        assertEquals(409, engine.serverStatus("PUT", "callme/proposal/p-1001-1/reject"));
    }

    @Test
    public void remindersArriveWithoutAPushWhileTheAppIsInTheForeground() {
        assertEquals(AdlRemindersActivity.class.getName(), AdlEngineHarness.openFromHome(AdlHomeMenuMain.Reminders));
        ActivityController<AdlRemindersActivity> screen = Robolectric.buildActivity(AdlRemindersActivity.class).setup();
        AdlEngineHarness.toForeground(engine.app);
        engine.login("patient01", "patient01pw");

        RecyclerView list = screen.get().findViewById(R.id.list_view_rv);
        AdlEngineHarness.await(() -> list.getAdapter().getItemCount() == 2);
        AdlEngineHarness.await(() -> AdcAppState.getReminderNotifications().length == 1);
        // once the notification controller has come to the reminders' push, there is none
        AdlEngineHarness.await(() -> ShadowLog.getLogsForTag("AdcNotificationController").stream()
                .anyMatch(log -> log.msg.startsWith("App in foreground, notification reminders not shown")));
        assertEquals(null, pushed(Notification.CATEGORY_REMINDER));
        screen.pause().stop().destroy();
        AdlEngineHarness.toBackground(engine.app);
    }

    @Test
    public void theOperatorsEventsArePushedInTheBackground() throws Exception {
        engine.login("operator01", "operator01pw");
        AdlEngineHarness.await(() -> pushed(Notification.CATEGORY_EVENT) != null);
        Intent open = shadowOf(pushed(Notification.CATEGORY_EVENT).contentIntent).getSavedIntents()[0];
        assertEquals(AdlEventsActivity.class.getName(), open.getComponent().getClassName());
    }
}
