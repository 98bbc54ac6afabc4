package it.weltavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import it.norsalio.adl.core.engine.eventbus.AdcCmdClearAppStateAndDatabase;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.state.AdcAppState;
import stub.server.StubServer;

/**
 * Runs the program as Android would under Robolectric: the server stand-in on the port the
 * settings name, the manifest's launcher activity, the services and activities that the screens
 * start, the main looper turned while the engine's threads work.
 */
public class AppFlow implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    private ServiceController<? extends Service> service;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public Activity current;

    public AppFlow() throws Exception {
        server = new StubServer(new File("stubs/server/accounts.json"));
        server.start(18080);
    }

    /** The launcher activity of the merged manifest, started as the home screen starts it. */
    public AppFlow launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    private AppFlow start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        finishScreens();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        current = screen.get();
        startServices();
        return this;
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
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Turns the main looper, moving Robolectric's clock on as real time goes (the engine's threads
     * wait on that clock), until the current screen starts the given one, which then runs. */
    public <T extends Activity> T await(Class<T> screen) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    start(next);
                    return screen.cast(current);
                }
                start(next);
                continue;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("never reached " + screen.getSimpleName() + ", at " + current.getClass().getSimpleName());
    }

    /**
     * Turns the main looper for a while, so that queued engine replies reach the screen; the
     * screens it starts run in turn.
     */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(shadowOf(app).getNextStartedActivity());
            }
            Thread.sleep(20);
        }
    }

    /** Turns the main looper as settle() does until the condition holds (20 s at most). */
    public void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met, at " + current.getClass().getSimpleName());
            settle(20);
        }
    }

    /**
     * The process dies and Android recreates the sticky agent service in a new one: the screens and
     * the service stop, what was only in memory goes, the local database stays.
     */
    public void restartService() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        Class<? extends Service> type = service.get().getClass();
        service.destroy();
        AdcDatabase.getAppDatabase(app).close();
        AdcDatabase.destroyInstance();
        AdcAppState.reset(app);
        service = Robolectric.buildService(type, null).create().startCommand(0, 1);
    }

    @Override
    public void close() {
        try {
            // The process ends here: what it saved goes (as a logout clears it), its screens stop.
            new AdcCmdClearAppStateAndDatabase(0).post();
            settle(500);
            for (ActivityController<? extends Activity> screen : screens) {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            if (service != null) {
                service.destroy();
            }
            // the next test's application opens its own database
            AdcDatabase.getAppDatabase(app).close();
            AdcDatabase.destroyInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }
}
