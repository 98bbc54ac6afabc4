/*
 * Drives AdcLocalController only through EventBus. Each test posts commands, and the test object,
 * registered as a subscriber, collects the four reply types it listens for into a shared list that
 * await searches by type and command id. setUp resets AdcAppState, registers the subscriber and
 * creates and resumes the controller before any test posts. tearDown stops the controller,
 * unregisters and releases the database with close and destroyInstance. awaitIdle gives an
 * ordering barrier for commands that post no reply of their own, and database rows are read back
 * on a separate executor thread rather than on the test thread.
 */
package it.norsalio.adl.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAcknowledge;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateMeasurePreferences;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSyncState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAccount;
import it.norsalio.adl.core.engine.local.AdcLocalController;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcCommand;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.remote.data.AdcRestServerMessage;
import it.norsalio.adl.core.engine.remote.data.AdcRestSyncState;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.security.MmcSecureProvider;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.weltavel.app.AppTestRunner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The local controller on its own thread, driven by the EventBus commands the other controllers send. */
@RunWith(AppTestRunner.class)
public class AdcLocalControllerTest {

    /**
     * Replies are added from whichever thread posts them while await iterates on the test thread;
     * a copy-on-write list lets that iteration run over a snapshot without a
     * ConcurrentModificationException.
     */
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private Application app;
    private AdcLocalController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before the controller exists, so the counts asserted on AdcAppState start from a
        // reset state.
        AdcAppState.reset(app);
        // Registered before any command is posted, so no reply can arrive while the list is not
        // yet listening.
        EventBus.getDefault().register(this);
        controller = new AdcLocalController("AdcLocalController", app);
        controller.resume();
    }

    @After
    public void tearDown() {
        controller.stop(true);
        EventBus.getDefault().unregister(this);
        AdcDatabase.getAppDatabase(app).close();
        AdcDatabase.destroyInstance();
    }

    /**
     * Only these four reply types are recorded, so await can find nothing else and would time out
     * waiting on any other type.
     */
    @Subscribe
    public void onForwardMeasures(AdcCmdForwardSingleMeasures cmd) { received.add(cmd); }

    @Subscribe
    public void onUseAccount(AdcCmdUseAccount cmd) { received.add(cmd); }

    @Subscribe
    public void onForwardAction(AdcCmdForwardNotificationAction cmd) { received.add(cmd); }

    @Subscribe
    public void onCompleted(MmcCmdCompleted cmd) { received.add(cmd); }

    /** Messages run in order on the controller's looper: once this one completes, all before it have. */
    private void awaitIdle() throws InterruptedException {
        // The empty map gives the barrier no preference to apply; its only use is the
        // MmcCmdCompleted that carries its id.
        AdcCmdUpdateMeasurePreferences barrier = new AdcCmdUpdateMeasurePreferences(Collections.<String, Boolean>emptyMap());
        barrier.post();
        await(MmcCmdCompleted.class, barrier.getId());
    }

    /**
     * Rescans the recorded replies every 20 ms and returns the first one, in arrival order, that
     * is an instance of type with the given id. After 20 seconds, measured with the monotonic
     * System.nanoTime, it fails with an AssertionError naming the type and id. A match must
     * implement MmcICommand, since it is cast to read getId.
     */
    private <T> T await(Class<T> type, int id) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            for (Object o : received) {
                if (type.isInstance(o) && ((MmcICommand) o).getId() == id) {
                    return type.cast(o);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(type.getSimpleName() + " " + id + " not received");
    }

    @Test
    public void storesSingleMeasuresAndForwardsThem() throws Exception {
        DateTime when = MmcTimeUtils.nowAsDateTime(true);
        AdcMeasure[] measures = {
                new AdcMeasure(5, when, AdcMeasureModel.Measure.BloodPressureSystolicMmhg, "128"),
                new AdcMeasure(5, when, AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, "84")};
        // 4242 is given as the store command's id, and the forwarded reply is found under the same
        // id, so the controller carries the id over to what it forwards.
        AdcCmdStoreSingleMeasures store = new AdcCmdStoreSingleMeasures(measures, 4242);
        store.post();

        AdcMeasure[] forwarded = await(AdcCmdForwardSingleMeasures.class, 4242).getObj();
        assertEquals(2, forwarded.length);
        // A positive id shows the measures were assigned ids before being forwarded.
        assertTrue(forwarded[0].getId() > 0);
        assertEquals(AdcMeasureModel.Measure.BloodPressureSystolicMmhg, AdcMeasureModel.fromAdcMeasure(forwarded[0]));
        assertEquals("84", forwarded[1].value);
        // Compared in milliseconds because Joda's DateTime.equals also compares chronology and
        // zone, which the round trip need not keep.
        assertEquals(when.getMillis(), forwarded[1].when.getMillis());
        // Both measures stay listed as unsent; nothing in this test sends them on.
        assertEquals(2, AdcAppState.getUnsentMeasures().length);
    }

    @Test
    public void updatesAndReadsTheAccount() throws Exception {
        AdcAccount account = new AdcAccount("mario.rossi", "secret12", AdcAccount.SessionType.Standard,
                AdcAccount.Action.Default, "tok-1", new AdcIdentity(31, 2, new long[]{4}, AdcIdentity.Role.OrgUser));
        // 77 is the command id, and the AdcCmdUseAccount reply is matched under that same id.
        new AdcCmdUpdateAccount(account, 77).post();

        AdcAccount used = await(AdcCmdUseAccount.class, 77).getObj();
        assertEquals("mario.rossi", used.identifier);
        assertEquals("secret12", used.secret);
        assertEquals("tok-1", used.getToken());
        assertEquals(31, used.getRemoteId());
        assertEquals(used, AdcAppState.getAccount());

        // The stored row: encrypted where the host offers the Android keystore, in clear where it does not.
        AdcAccount stored = Executors.newSingleThreadExecutor().submit(
                () -> AdcDatabase.getAppDatabase(app).userAccountDao().getAccount()).get();
        assertNotNull(stored);
        // Worked through: when loadKeyPair returns true, the stored identifier must not read
        // "mario.rossi"; when it returns false, it must.
        assertEquals(!MmcSecureProvider.loadKeyPair(), "mario.rossi".equals(stored.identifier));
    }

    @Test
    public void storesAndClearsNotificationAcknowledgesAndActions() throws Exception {
        // A fixed UTC instant keeps the rendered timestamp compared at the end independent of the
        // host's clock and zone.
        DateTime now = new DateTime(2024, 3, 5, 9, 30, 0, DateTimeZone.UTC);
        // Two acknowledges share id 501 and one has 502; the count of 2 below shows that a
        // repeated id does not add a second unsent entry.
        new AdcCmdStoreNotificationAcknowledge(new AdcNotificationAcknowledge(501, now)).post();
        new AdcCmdStoreNotificationAcknowledge(new AdcNotificationAcknowledge(501, now.plusMinutes(1))).post();
        new AdcCmdStoreNotificationAcknowledge(new AdcNotificationAcknowledge(502, now)).post();
        AdcCmdStoreNotificationAction action = new AdcCmdStoreNotificationAction(new AdcNotificationAction(601, 9, "accept", "p-1"));
        action.post();
        // The four posts run in order, so once the barrier completes, the stored acknowledges and
        // action can be read.
        awaitIdle();

        assertEquals(2, AdcAppState.getUnsentNotificationAcknowledges().length);
        assertEquals(1, AdcAppState.getUnsentNotificationActions().length);
        // The forwarded action carries the store command's id and remote id 601.
        assertEquals(601, await(AdcCmdForwardNotificationAction.class, action.getId()).getObj().remoteId);

        // a second choice on the same notification is neither stored nor forwarded
        AdcCmdStoreNotificationAction again = new AdcCmdStoreNotificationAction(new AdcNotificationAction(601, 9, "refuse", "p-1"));
        again.post();
        // Posted with 9, the second value given to the stored action, and with 0; afterwards no
        // unsent action is left.
        new AdcCmdClearNotificationAction(9, 0).post();
        // the server confirms acknowledge 501 and sends a reminder
        AdcReminder reminder = new AdcReminder(70, 5, "Pills", new LocalDate(2024, 3, 1), null, null,
                new LocalTime[]{new LocalTime(8, 0), new LocalTime(20, 0)}, 0, false, false, now);
        // Only the reminders array is filled; thresholds, goals, notifications and commands are
        // empty.
        AdcRestServerMessage message = new AdcRestServerMessage(5, now, new AdcThreshold[0], new AdcReminder[]{reminder},
                new AdcGoal[0], new AdcNotification[0], new AdcCommand[0]);
        new AdcCmdUpdateSyncState(new AdcRestSyncState(message, false, new long[0], new long[]{501})).post();
        awaitIdle();

        // Every recorded reply is checked: none may be a forwarded action carrying the id of the
        // second choice.
        for (Object o : received) {
            assertTrue(!(o instanceof AdcCmdForwardNotificationAction) || ((AdcCmdForwardNotificationAction) o).getId() != again.getId());
        }
        assertEquals(0, AdcAppState.getUnsentNotificationActions().length);
        AdcNotificationAcknowledge[] left = AdcAppState.getUnsentNotificationAcknowledges();
        assertEquals(1, left.length);
        // Only 502 is left, so the single stored entry for 501 was removed by the confirmation.
        assertEquals(502, left[0].id);
        AdcReminder[] reminders = AdcAppState.getReminders();
        assertEquals(1, reminders.length);
        assertEquals("Pills", reminders[0].getTitle());
        assertArrayEquals(reminder.getTimes(), reminders[0].getTimes());
        // The sync state's reminders field matches now rendered as text, and now is carried by
        // both the message and the reminder.
        assertEquals(MmcTimeUtils.renderDateTime(now), AdcAppState.getSyncState().reminders);
    }
}
