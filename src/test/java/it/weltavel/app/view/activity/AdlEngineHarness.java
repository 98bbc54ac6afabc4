package it.weltavel.app.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import it.norsalio.adl.core.engine.bootstrap.AdcBootstrapController;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.local.AdcLocalController;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.remote.AdcRemoteController;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.base.MmcEngineController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The engine controllers the screens talk to (local, remote, bootstrap), run as the agent
 * service runs them, with the server stand-in on the app's default URL (localhost:18080).
 */
public final class AdlEngineHarness {

    final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer(new File(StubServer.DEFAULT_ACCOUNTS));
    private AdcLocalController local;
    private AdcRemoteController remote;
    private AdcBootstrapController bootstrap;
    private volatile AdcEvtBootstrapEnd bootstrapEnd;

    AdlEngineHarness start() throws Exception {
        // Another build on this machine may hold the port for a while.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (true) {
            try {
                server.start(StubServer.DEFAULT_PORT);
                break;
            } catch (BindException e) {
                if (System.nanoTime() > end) throw e;
                Thread.sleep(500);
            }
        }
        AdcAppState.reset(app);
        EventBus.getDefault().register(this);
        local = new AdcLocalController("AdcLocalController", app);
        local.resume();
        remote = new AdcRemoteController("AdcRemoteController", app);
        remote.resume();
        bootstrap = new AdcBootstrapController("AdcBootstrapController", app);
        return this;
    }

    void stop() {
        EventBus.getDefault().unregister(this);
        for (MmcEngineController<?> c : new MmcEngineController<?>[]{bootstrap, remote, local}) {
            if (c != null) c.stop(false);
        }
        server.stop();
        AdcDatabase.getAppDatabase(app).close();
        AdcDatabase.destroyInstance();
    }

    @Subscribe
    public void onBootstrapEnd(AdcEvtBootstrapEnd event) {
        bootstrapEnd = event;
    }

    /** Logs in as the login screen does and waits for the bootstrap to end without error. */
    void login(String user, String password) {
        bootstrapEnd = null;
        bootstrap.startBootstrap(new AdcRestLoginRequest(user, password), 0);
        await(() -> bootstrapEnd != null);
        if (bootstrapEnd.arg != null) throw new AssertionError("Bootstrap failed: " + bootstrapEnd.arg);
    }

    /**
     * Runs the main looper (the screens' handlers) until the condition holds; the clock moves on
     * with it, so the controllers' delayed messages come due.
     */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Condition not met in time");
    }
}
