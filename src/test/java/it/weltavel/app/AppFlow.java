package it.weltavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.norsalio.adl.core.engine.eventbus.AdcCmdBootstrapStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearAppStateAndDatabase;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.service.AdcAgentService;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.app.MmcApplication;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.weltavel.app.view.activity.AdlHomeActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleActivity;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.adapter.AdlHomeMenuMainAdapter;
import stub.server.StubServer;

/**
 * Runs the program as Android would under Robolectric: the server stand-in on the port the
 * settings name, the manifest's launcher activity (or the agent service alone, for the screens'
 * tests), the services and activities that the screens start, the main looper turned while the
 * engine's threads work; records every bus event.
 */
public class AppFlow implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    /**
     * The catch-all subscriber adds events from engine threads while the looper loop reads them on
     * the test thread.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private ServiceController<? extends Service> service;
    /**
     * Every screen built is kept so that it can later be finished or stopped.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public Activity current;
    /** Milliseconds of Robolectric's clock a turn of the main looper takes (about 20 ms of real time). */
    private long turn = 500;

    public AppFlow() throws Exception {
        this(new File(StubServer.DEFAULT_ACCOUNTS));
    }

    public AppFlow(File accounts) throws Exception {
        // The server starts before the bus registration, so a failed start leaves nothing
        // registered.
        server = new StubServer(accounts).start(StubServer.DEFAULT_PORT);
        EventBus.getDefault().register(this);
    }

    /**
     * An Object parameter receives every event posted on the bus.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The launcher activity of the merged manifest, started as the home screen starts it. */
    public AppFlow launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher activity found; with none, get(0) throws.
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    /**
     * The agent service alone, as the splash screen starts it, with the app in the background; with
     * no saved credentials its first bootstrap ends at once.
     */
    public AppFlow startService() throws Exception {
        AdcAppState.reset(app);
        // A new process reads its own phone's capabilities before the gatherer takes its adapter;
        // the ones kept from an earlier test hold that test's adapter and its scanner's shadow.
        readCapabilities();
        // The app is put in the background before the service is created, so the service starts
        // seeing it there.
        foreground(false);
        service = Robolectric.buildService(AdcAgentService.class).create().startCommand(0, 1);
        // Returns once the first bootstrap has ended; its events are cleared.
        bootstrapEnd();
        return this;
    }

    private AppFlow start(Intent intent) throws Exception {
        // The intent must name a component; implicit intents cannot be started here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Screens that finished are destroyed before the next one is created, as on a device.
        finishScreens();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        current = screen.get();
        // Builds the services that the new screen started.
        startServices();
        return this;
    }

    private void stopScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    /** Screens that finished go through the rest of their lifecycle, as on a device. */
    private void finishScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    private void startServices() throws Exception {
        Intent next;
        // Drains every recorded start. Only the first one builds a service, so the agent never has
        // two instances; later starts are consumed.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
        }
    }

    /**
     * A phone with GPS and Bluetooth LE whose user allowed location and turned GPS on; set up
     * before startService(), as the program starts on such a phone. Its clock goes on about as fast
     * as real time: the devices send in real time and the app stamps their measures with the
     * server's time (the drift of the last sync), the session start with its own.
     */
    public AppFlow phone(boolean bluetoothOn) throws Exception {
        // 50 ms per 20 ms turn brings Robolectric's clock close to real time for devices that send
        // in real time.
        turn = 50;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Read after the features are set, so the capabilities include GPS and Bluetooth LE.
        readCapabilities();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        return this;
    }

    /** The capabilities of this test's phone, read again as at the start of the program. */
    private void readCapabilities() throws ReflectiveOperationException {
        // The kept instance is cleared first, so the reading starts without the earlier test's
        // instance.
        forgetCapabilities();
        MmcDeviceCapabilities.init(app);
    }

    /** Gone with the program, so that the next test's application reads its own. */
    private static void forgetCapabilities() throws ReflectiveOperationException {
        // Reflection on the private static field "instance". Renaming that field makes this throw
        // NoSuchFieldException.
        Field instance = MmcDeviceCapabilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A measuring screen opened on the templates as the templates list opens it; without a kind,
     * the single screens run a SingleUi process and the continuous one a ContinuousUi process.
     */
    public static <T extends Activity> T measuring(Class<T> screen, int... templateIds) {
        // The template ids go under the single screen's key, for the continuous screen as well.
        Intent intent = new Intent().putExtra(AdlTelemetrySingleActivity.TAG_TEMPLATE_IDS, templateIds);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap, then the main looper runs what it posted (and the debounce lets the next tap in). */
    public static void tap(View view) {
        // performClick() returns false when the view has no click listener.
        assertTrue("Nothing handles a tap on " + view, view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a row of a laid out list (childId 0: the row itself). */
    public static void tapRow(RecyclerView list, int position, int childId) {
        // Idles first, so pending layout and adapter updates have run before the holder is looked
        // up.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("Row " + position + " not laid out", holder);
        tap(childId == 0 ? holder.itemView : holder.itemView.findViewById(childId));
    }

    /*
     * The process lifecycle (ProcessLifecycleOwner) is one for the whole test run and keeps what
     * earlier tests' screens left in it, so the tests tell the application its process came to the
     * foreground or went to the background as the lifecycle would.
     */
    public void foreground(boolean on) {
        if (on) ((MmcApplication) app).onResume(ProcessLifecycleOwner.get());
        else ((MmcApplication) app).onPause(ProcessLifecycleOwner.get());
    }

    /** Logs in as the login screen does; the bootstrap ends without error. */
    public AppFlow login(String user, String password) throws Exception {
        new AdcCmdBootstrapStart(new AdcRestLoginRequest(user, password)).post();
        assertNull(bootstrapEnd());
        return this;
    }

    /** The error (null: none) the bootstrap ends with, once it ends; the events seen so far are dropped. */
    public MmcAppError bootstrapEnd() throws Exception {
        // Clearing the events after the wait keeps an earlier bootstrap end from satisfying a
        // later wait.
        until(() -> last(AdcEvtBootstrapEnd.class) != null);
        MmcAppError error = last(AdcEvtBootstrapEnd.class).arg;
        events.clear();
        return error;
    }

    /** What an operator does on the caring proxies screen: a cared-for user becomes the target. */
    public void useTarget(long uid) throws Exception {
        AdcCmdUpdateTarget update = new AdcCmdUpdateTarget(new AdcTarget("Mario Rossi", uid, 1, AdcIdentity.Role.OrgUser));
        update.post();
        // The use-target reply carries the id of the update command.
        await(AdcCmdUseTarget.class, update.getId());
    }

    /** Picks the entry on the home menu, which must start the screen; returns the intent. */
    public static Intent fromHome(AdlHomeMenuMain entry, Class<? extends Activity> screen) {
        // A separate home screen, destroyed at once and never added to the screens list.
        ActivityController<AdlHomeActivity> home = Robolectric.buildActivity(AdlHomeActivity.class).setup();
        RecyclerView menu = home.get().findViewById(R.id.home_rv);
        // indexOf() gives -1 for an entry missing from the menu.
        home.get().onItemClicked(menu, ((AdlHomeMenuMainAdapter) menu.getAdapter()).getItems().indexOf(entry));
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    public <T> T last(Class<T> type) {
        // The newest match is returned.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    /** The reply of the type to the command with the id, if it came. */
    public <T extends MmcICommand> T reply(Class<T> type, int id) {
        for (Object o : events) {
            if (type.isInstance(o) && ((MmcICommand) o).getId() == id) return type.cast(o);
        }
        return null;
    }

    /** The reply of the type to the command with the id, once it comes. */
    public <T extends MmcICommand> T await(Class<T> type, int id) throws Exception {
        until(() -> reply(type, id) != null);
        return reply(type, id);
    }

    /** A request to the server's REST API with the app's token (body: JSON or null). */
    public HttpURLConnection request(String method, String path, String body) throws Exception {
        // The token comes from the saved account, so a request needs a logged-in account.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/rest/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + AdcAppState.getAccount().getToken());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /** The measures of the types (e.g. "SYS,DIA") that the server holds for patient 1001, as JSON. */
    public String heldOnServer(String types) {
        try {
            // Patient 1001 is the one that serverHolds() posts for.
            return MmcObjectMapper.getMapper().readTree(request("GET", "measures/history/1001?mt=" + types, null).getInputStream()).path("values").toString();
        } catch (Exception e) {
            // Wrapped so that callers can use this inside assertions without declaring exceptions.
            throw new AssertionError(e);
        }
    }

    /** The server keeps these measures of the logged-in patient, as if sent by another of their devices. */
    public void serverHolds(AdcMeasure... measures) throws Exception {
        ObjectNode message = MmcObjectMapper.getMapper().createObjectNode().put("uid", 1001);
        message.set("measures", MmcObjectMapper.getMapper().valueToTree(measures));
        HttpURLConnection c = request("POST", "message/sendOneShot", MmcObjectMapper.getMapper().writeValueAsString(message));
        // Any status below 300 counts as accepted.
        assertTrue("HTTP " + c.getResponseCode(), c.getResponseCode() < 300);
    }

    /** The current screen starts the given one, which then runs. */
    public <T extends Activity> T await(Class<T> screen) throws Exception {
        until(() -> screen.isInstance(current));
        return screen.cast(current);
    }

    /**
     * Turns the main looper for a while, so that queued engine replies reach the screen; the
     * screens that the current one starts run in turn. Robolectric's clock, on which the engine's
     * threads wait, goes on 25 times as fast as real time (the sync loop's minutes take seconds);
     * on a phone() with devices, which send in real time, about as fast as real time.
     */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(turn, TimeUnit.MILLISECONDS);
            // Started activities are taken from the queue here. A test that reads a started intent
            // must read it before settling. Intents without a component are dropped.
            Intent next = current == null ? null : shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            Thread.sleep(20);
        }
    }

    /** Turns the main looper as settle() does until the condition holds (30 s at most). */
    public void until(BooleanSupplier condition) throws Exception {
        // A limit of 30 s of real time, checked between turns of 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met" + (current == null ? "" : ", at " + current.getClass().getSimpleName()));
            }
            settle(20);
        }
    }

    /**
     * The process dies and Android recreates the sticky agent service in a new one: the screens and
     * the service stop, what was only in memory goes, the local database stays.
     */
    public void restartService() throws Exception {
        stopScreens();
        // The class is taken before destroy(), from the running instance.
        Class<? extends Service> type = service.get().getClass();
        service.destroy();
        // not closed: the stopped service's threads may still be in a transaction, whose lock a
        // close leaves on the file; the new process opens its own database
        AdcDatabase.destroyInstance();
        // Memory-only state goes, as with the dead process.
        AdcAppState.reset(app);
        // A null intent, as Android passes to a sticky service it recreates.
        service = Robolectric.buildService(type, null).create().startCommand(0, 1);
    }

    @Override
    public void close() {
        try {
            // The process ends here: what it saved goes (as a logout clears it), its screens stop.
            new AdcCmdClearAppStateAndDatabase(0).post();
            settle(500);
            EventBus.getDefault().unregister(this);
            stopScreens();
            if (service != null) {
                service.destroy();
            }
            // the next test's application opens its own database
            AdcDatabase.getAppDatabase(app).close();
            AdcDatabase.destroyInstance();
            // So that the next test's application reads its own phone.
            forgetCapabilities();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Stopped even when the teardown fails, so the next test can bind the same port.
            server.stop();
        }
    }
}
