/*
 * Starts the agent service the way the splash activity does and waits for the bootstrap to finish.
 * It checks the order in which the engine's controllers announce readiness and the error the
 * bootstrap ends with. The test registers itself on the default EventBus to record both kinds of
 * event and turns Robolectric's main looper in step with real time while it waits. In tearDown it
 * destroys the service and the database instance so that later tests start from scratch.
 */
package it.norsalio.adl.core.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import it.norsalio.adl.core.engine.bootstrap.AdcBootstrapController;
import it.norsalio.adl.core.engine.csi.AdcClinicalStabilityIndexController;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.gathering.AdcGathererController;
import it.norsalio.adl.core.engine.local.AdcLocalController;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.service.notification.AdcNotificationController;
import it.norsalio.adl.core.engine.remote.AdcRemoteController;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerReady;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.view.activity.AdlSplashScreenActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The splash starts the agent service, which brings the engine up and runs the bootstrap.
 * Nothing may listen at the app's server URL (localhost:18080) while this runs.
 */
@RunWith(AppTestRunner.class)
public class AdcAgentServiceTest {

    /**
     * Written by the bus subscribers on whatever thread posts the event and read by the waiting
     * loop, hence copy-on-write lists.
     */
    private final List<String> ready = new CopyOnWriteArrayList<>();
    private final List<AdcEvtBootstrapEnd> ends = new CopyOnWriteArrayList<>();
    private Application app;
    /**
     * Stays null until the test builds the service, which is why tearDown checks it.
     */
    private ServiceController<AdcAgentService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdcAppState.reset(app);
        // Registering before the service starts means no readiness or end event can be missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        EventBus.getDefault().unregister(this);
        // Closing the database and dropping the singleton make the next test's application open
        // its own database.
        AdcDatabase.getAppDatabase(app).close();
        AdcDatabase.destroyInstance();
    }

    @Subscribe
    public void onReady(MmcEvtControllerReady evt) { ready.add(evt.arg); }

    @Subscribe
    public void onBootstrapEnd(AdcEvtBootstrapEnd evt) { ends.add(evt); }

    @Test
    public void startsTheControllersInOrderAndEndsTheBootstrap() throws Exception {
        Robolectric.buildActivity(AdlSplashScreenActivity.class).setup();
        // Robolectric only records the intent the splash sent, so the test checks its target and
        // then builds the service itself from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(AdcAgentService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(AdcAgentService.class, started).create().startCommand(0, 1);

        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // Gives up after 30 s of real time; the assertion below then fails because no end event
        // arrived.
        while (ends.isEmpty() && System.nanoTime() < end) {
            // The controllers' delayed steps wait on Robolectric's clock: let it move with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Exactly one bootstrap end must have been posted.
        assertEquals(1, ends.size());
        // The list holds the simple name carried by each readiness event, in arrival order.
        assertEquals(Arrays.asList(
                AdcLocalController.class.getSimpleName(),
                AdcNotificationController.class.getSimpleName(),
                AdcRemoteController.class.getSimpleName(),
                AdcGathererController.class.getSimpleName(),
                AdcClinicalStabilityIndexController.class.getSimpleName(),
                AdcBootstrapController.class.getSimpleName()), new ArrayList<>(ready));
        // No server answers at the default URL: the restbook request fails at transport level,
        // which the remote callback reports as an internal server error, and the bootstrap ends
        // with it before it looks for an account.
        assertSame(MmcAppError.Error.InternalServer.value, ends.get(0).arg);
    }
}
