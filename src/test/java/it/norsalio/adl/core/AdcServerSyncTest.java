package it.norsalio.adl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.norsalio.adl.core.engine.eventbus.AdcCmdBootstrapStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCloseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetMeasuresInRange;
import it.norsalio.adl.core.engine.eventbus.AdcCmdRecoveryStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseMeasuresInRange;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetMeasuresInRangeRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.view.activity.AdlLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/** The agent service with the server stand-in: bootstrap, sync of single measures, recovery of continuous sessions. */
@RunWith(AppTestRunner.class)
public class AdcServerSyncTest {

    private static final long UID = 1001;
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    private AppFlow flow;

    @Before
    public void start() throws Exception {
        // no saved account yet: the first bootstrap ends at the login screen
        flow = new AppFlow().launch();
        flow.await(AdlLoginActivity.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        flow.close();
    }

    @Subscribe
    public void onBootstrapEnd(AdcEvtBootstrapEnd evt) { seen.add(evt); }

    @Subscribe
    public void onCompleted(MmcCmdCompleted cmd) { seen.add(cmd); }

    @Subscribe
    public void onLocalSession(AdcCmdUseLocalSession cmd) { seen.add(cmd); }

    @Subscribe
    public void onMeasuresInRange(AdcCmdUseMeasuresInRange cmd) { seen.add(cmd); }

    /** The first event of the type seen (a command's reply: the one with its id), the engine working meanwhile. */
    private <T> T await(Class<T> type, int id) throws Exception {
        Predicate<Object> match = o -> type.isInstance(o) && (!(o instanceof MmcICommand) || ((MmcICommand) o).getId() == id);
        flow.until(() -> seen.stream().anyMatch(match));
        return type.cast(seen.stream().filter(match).findFirst().get());
    }

    private MmcAppError bootstrapEnd() throws Exception {
        MmcAppError error = await(AdcEvtBootstrapEnd.class, 0).arg;
        seen.clear();
        return error;
    }

    /** Logs in as the login screen does. */
    private void login() throws Exception {
        new AdcCmdBootstrapStart(new AdcRestLoginRequest("patient01", "patient01pw")).post();
        assertNull(bootstrapEnd());
    }

    private static <T> T db(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void restartedServiceLogsInAgainWithTheSavedCredentials() throws Exception {
        login();
        // the token lives in memory only; the database keeps the credentials
        String firstToken = AdcAppState.getAccount().getToken();

        flow.restartService();
        assertNull(bootstrapEnd());
        AdcAccount account = AdcAppState.getAccount();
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
        MmcAppError error = bootstrapEnd();
        assertTrue(String.valueOf(error), error.description.startsWith("Invalid credentials"));
    }

    @Test
    public void storedSingleMeasureReachesTheServerAndTheSyncBringsItsData() throws Exception {
        login();
        AdcMeasure measure = new AdcMeasure(UID, MmcTimeUtils.nowAsDateTime(true),
                Measure.BloodPressureSystolicMmhg, "150");
        new AdcCmdStoreSingleMeasures(new AdcMeasure[]{measure}).post();

        // sent, cleared locally, then read back from the server as the latest measures
        flow.until(() -> Arrays.asList(AdcAppState.getLatestMeasures()).contains(measure));
        assertEquals(0, AdcAppState.getUnsentMeasures().length);
        AdcDatabase local = AdcDatabase.getAppDatabase(flow.app);
        assertEquals(0, (int) db(() -> local.measureDao().getUnsentSingle().length));
        assertEquals(6, db(() -> local.thresholdDao().getActive()).length);
        assertEquals(6, AdcAppState.getThresholds().length);
        assertEquals(2, db(() -> local.reminderDao().getActive()).length);
        assertEquals(2, AdcAppState.getReminders().length);
        AdcNotification[] notifications = AdcAppState.getNotifications();
        assertEquals(42, notifications[notifications.length - 1].nid);
        assertEquals(42, db(() -> local.syncStateDao().getSyncState()).notifications);
    }

    @Test
    public void closedContinuousSessionIsRecoveredAndItsMeasuresCleared() throws Exception {
        login();
        DateTime start = MmcTimeUtils.nowAsDateTime(true).minusMinutes(10);
        long meter = AdcDeviceModel.Meter.XYZlife_Bc1.id;
        AdcCmdCreateLocalSession create = new AdcCmdCreateLocalSession(new AdcSession(UID, meter, start));
        create.post();
        AdcSession session = await(AdcCmdUseLocalSession.class, create.getId()).getObj();
        AdcMeasure[] measures = new AdcMeasure[3];
        for (int i = 0; i < measures.length; i++) {
            measures[i] = new AdcMeasure(UID, session.getLocalId(), start.plusMinutes(i + 1), Measure.HeartRateBpm, String.valueOf(70 + i), meter);
        }
        new AdcCmdStoreContinuousMeasures(measures, 0).post();
        session.setWhenEnd(start.plusMinutes(5));
        new AdcCmdCloseLocalSession(session).post();

        AdcCmdRecoveryStart recovery = new AdcCmdRecoveryStart();
        recovery.post();
        await(MmcCmdCompleted.class, recovery.getId());
        AdcDatabase local = AdcDatabase.getAppDatabase(flow.app);
        assertEquals(0, (int) db(() -> local.measureDao().countContinuous(session.getLocalId())));
        assertTrue(db(() -> local.sessionDao().getSession(session.getLocalId())).hasRemoteId());

        AdcCmdGetMeasuresInRange read = new AdcCmdGetMeasuresInRange(new AdcRestGetMeasuresInRangeRequest(
                MmcTimeUtils.renderDateTime(start), MmcTimeUtils.renderDateTime(start.plusMinutes(5)), "HRT"));
        read.post();
        AdcMeasure[] onServer = await(AdcCmdUseMeasuresInRange.class, read.getId()).getObj();
        assertEquals(Arrays.asList(measures), Arrays.asList(onServer));
    }
}
