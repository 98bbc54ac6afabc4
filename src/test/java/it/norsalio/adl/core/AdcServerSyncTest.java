/*
 * Runs the whole app through AppFlow against the server and checks what reaches the local database
 * and AdcAppState. Each test starts from a launched app whose first bootstrap, with no account
 * saved, has already ended at the login screen. Tests then log in, restart the service or post
 * commands, and wait through AppFlow for the result. The counts asserted, six thresholds, two
 * reminders and notification 42, are the data the server returns for patient01. Database queries
 * go through db, which runs each one on a new single-thread executor and blocks until it finishes.
 */
package it.norsalio.adl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.norsalio.adl.core.engine.eventbus.AdcCmdCloseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetMeasuresInRange;
import it.norsalio.adl.core.engine.eventbus.AdcCmdRecoveryStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseMeasuresInRange;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetMeasuresInRangeRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.view.activity.AdlLoginActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The agent service with the server stand-in: bootstrap, sync of single measures, recovery of continuous sessions. */
@RunWith(AppTestRunner.class)
public class AdcServerSyncTest {

    /**
     * The remote id the server gives patient01, as the restart test asserts after login.
     */
    private static final long UID = 1001;
    private AppFlow flow;

    @Before
    public void start() throws Exception {
        // no saved account yet: the first bootstrap ends at the login screen
        flow = new AppFlow().launch();
        flow.await(AdlLoginActivity.class);
        // bootstrapEnd yields null after a successful bootstrap and an MmcAppError after a refused
        // one, as the tests below expect.
        flow.bootstrapEnd();
    }

    @After
    public void stop() {
        flow.close();
    }

    private static <T> T db(Callable<T> query) throws Exception {
        // get blocks until the query finishes; an exception thrown by the query comes back wrapped
        // in an ExecutionException and fails the test.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void restartedServiceLogsInAgainWithTheSavedCredentials() throws Exception {
        flow.login("patient01", "patient01pw");
        // the token lives in memory only; the database keeps the credentials
        String firstToken = AdcAppState.getAccount().getToken();

        // No one logs in after the restart: the null from bootstrapEnd shows the service logged in
        // by itself with the stored credentials.
        flow.restartService();
        assertNull(flow.bootstrapEnd());
        AdcAccount account = AdcAppState.getAccount();
        // The new login gives a different token, since the first one was not kept across the
        // restart.
        assertNotEquals(firstToken, account.getToken());
        assertEquals(UID, account.getRemoteId());
        assertEquals("Mario", AdcAppState.getUserProfile().getName());
        assertEquals("Mario Rossi", AdcAppState.getCurrentTarget().getLabel());
    }

    @Test
    public void savedCredentialsThatTheServerRefusesEndTheBootstrapWithTheError() throws Exception {
        // stored as after a login; the agent then bootstraps with the saved account
        new AdcCmdUpdateAccount(new AdcAccount("patient01", "wrongpassword",
                AdcAccount.SessionType.Standard, AdcAccount.Action.Default, ""), 0).post();
        // String.valueOf(error) is the assertion message, so a failure prints the error that was
        // received.
        MmcAppError error = flow.bootstrapEnd();
        assertTrue(String.valueOf(error), error.description.startsWith("Invalid credentials"));
    }

    @Test
    public void storedSingleMeasureReachesTheServerAndTheSyncBringsItsData() throws Exception {
        flow.login("patient01", "patient01pw");
        AdcMeasure measure = new AdcMeasure(UID, MmcTimeUtils.nowAsDateTime(true),
                Measure.BloodPressureSystolicMmhg, "150");
        new AdcCmdStoreSingleMeasures(new AdcMeasure[]{measure}).post();

        // sent, cleared locally, then read back from the server as the latest measures
        flow.until(() -> Arrays.asList(AdcAppState.getLatestMeasures()).contains(measure));
        assertEquals(0, AdcAppState.getUnsentMeasures().length);
        AdcDatabase local = AdcDatabase.getAppDatabase(flow.app);
        assertEquals(0, (int) db(() -> local.measureDao().getUnsentSingle().length));
        // Six thresholds and two reminders, in both the database and AdcAppState, show the sync
        // stored the server's data in both places.
        assertEquals(6, db(() -> local.thresholdDao().getActive()).length);
        assertEquals(6, AdcAppState.getThresholds().length);
        assertEquals(2, db(() -> local.reminderDao().getActive()).length);
        assertEquals(2, AdcAppState.getReminders().length);
        AdcNotification[] notifications = AdcAppState.getNotifications();
        assertEquals(42, notifications[notifications.length - 1].nid);
        // The sync state keeps the nid of the last notification received, 42, the same as the last
        // entry in AdcAppState.
        assertEquals(42, db(() -> local.syncStateDao().getSyncState()).notifications);
    }

    @Test
    public void closedContinuousSessionIsRecoveredAndItsMeasuresCleared() throws Exception {
        flow.login("patient01", "patient01pw");
        // Starting ten minutes ago puts the measures at start+1 to start+3 minutes, and the
        // session end at start+5, all before now.
        DateTime start = MmcTimeUtils.nowAsDateTime(true).minusMinutes(10);
        long meter = AdcDeviceModel.Meter.XYZlife_Bc1.id;
        AdcCmdCreateLocalSession create = new AdcCmdCreateLocalSession(new AdcSession(UID, meter, start));
        create.post();
        // The create command is answered with AdcCmdUseLocalSession under the same id, carrying
        // the session with its local id.
        AdcSession session = flow.await(AdcCmdUseLocalSession.class, create.getId()).getObj();
        AdcMeasure[] measures = new AdcMeasure[3];
        for (int i = 0; i < measures.length; i++) {
            // Heart rates 70, 71 and 72, one a minute, tied to the session's local id and the
            // meter.
            measures[i] = new AdcMeasure(UID, session.getLocalId(), start.plusMinutes(i + 1), Measure.HeartRateBpm, String.valueOf(70 + i), meter);
        }
        new AdcCmdStoreContinuousMeasures(measures, 0).post();
        session.setWhenEnd(start.plusMinutes(5));
        // The end time is set before closing, so the session spans start to start+5 minutes, the
        // same range read back below.
        new AdcCmdCloseLocalSession(session).post();

        AdcCmdRecoveryStart recovery = new AdcCmdRecoveryStart();
        recovery.post();
        // Recovery is waited on through the MmcCmdCompleted that carries its id.
        flow.await(MmcCmdCompleted.class, recovery.getId());
        AdcDatabase local = AdcDatabase.getAppDatabase(flow.app);
        assertEquals(0, (int) db(() -> local.measureDao().countContinuous(session.getLocalId())));
        assertTrue(db(() -> local.sessionDao().getSession(session.getLocalId())).hasRemoteId());

        AdcCmdGetMeasuresInRange read = new AdcCmdGetMeasuresInRange(new AdcRestGetMeasuresInRangeRequest(
                MmcTimeUtils.renderDateTime(start), MmcTimeUtils.renderDateTime(start.plusMinutes(5)), "HRT"));
        read.post();
        AdcMeasure[] onServer = flow.await(AdcCmdUseMeasuresInRange.class, read.getId()).getObj();
        // The server's answer for the session's range must hold the same three measures in the
        // same order.
        assertEquals(Arrays.asList(measures), Arrays.asList(onServer));
    }
}
