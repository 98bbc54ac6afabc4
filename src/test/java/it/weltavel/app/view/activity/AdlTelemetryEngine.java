package it.weltavel.app.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.bootstrap.AdcBootstrapController;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.gathering.AdcGathererController;
import it.norsalio.adl.core.engine.local.AdcLocalController;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.remote.AdcRemoteController;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.base.MmcAbstractController;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The engine controllers the measuring screens talk to (local, remote, bootstrap), run as the
 * agent service runs them, with the server stand-in on the app's default URL; and the taps.
 */
public final class AdlTelemetryEngine {

    final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer(new File(StubServer.DEFAULT_ACCOUNTS));
    private AdcLocalController local;
    private AdcRemoteController remote;
    private AdcBootstrapController bootstrap;
    private AdcGathererController gatherer;
    private volatile AdcEvtBootstrapEnd bootstrapEnd;

    AdlTelemetryEngine start() throws Exception {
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
        // A new process reads its own phone's capabilities before the gatherer takes its adapter;
        // the ones kept from an earlier test hold that test's adapter and its scanner's shadow.
        readCapabilities();
        EventBus.getDefault().register(this);
        local = new AdcLocalController("AdcLocalController", app);
        local.resume();
        remote = new AdcRemoteController("AdcRemoteController", app);
        remote.resume();
        bootstrap = new AdcBootstrapController("AdcBootstrapController", app);
        gatherer = new AdcGathererController("AdcGathererController", app);
        gatherer.resume();
        await(() -> gatherer.getStatus() == MmcAbstractController.Status.Resumed);
        return this;
    }

    /**
     * A phone with GPS and Bluetooth LE whose user allowed location and turned GPS on; the
     * capabilities are read again, as at the start of the program on such a phone.
     */
    void phoneWithGpsAndBluetoothLe(boolean bluetoothOn) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        readCapabilities();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
    }

    void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
        try {
            for (MmcEngineController<?> c : new MmcEngineController<?>[]{gatherer, bootstrap, remote, local}) {
                if (c != null) c.stop(false);
            }
            forgetCapabilities();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            AdcDatabase.getAppDatabase(app).close();
            AdcDatabase.destroyInstance();
        }
    }

    /** The capabilities of this test's phone, read again as at the start of the program. */
    private void readCapabilities() throws ReflectiveOperationException {
        forgetCapabilities();
        MmcDeviceCapabilities.init(app);
    }

    /** Gone with the program, so that the next test's application reads its own. */
    private static void forgetCapabilities() throws ReflectiveOperationException {
        Field instance = MmcDeviceCapabilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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

    /** Runs the main looper (and its clock) until the condition holds. */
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

    /** A tap, then the main looper runs what it posted (and the debounce lets the next tap in). */
    static void tap(View view) {
        if (!view.performClick()) throw new AssertionError("Nothing handles a tap on " + view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a row of a laid out list. */
    static void tapRow(RecyclerView list, int position, int childId) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("Row " + position + " not laid out");
        tap(childId == 0 ? holder.itemView : holder.itemView.findViewById(childId));
    }
}
