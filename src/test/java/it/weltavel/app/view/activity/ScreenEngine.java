package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.norsalio.adl.core.engine.bootstrap.AdcBootstrapController;
import it.norsalio.adl.core.engine.csi.AdcClinicalStabilityIndexController;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.local.AdcLocalController;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.remote.AdcRemoteController;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.service.notification.AdcNotificationController;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.eventbus.base.MmcICommand;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.adapter.AdlHomeMenuMainAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * For the screens' tests: the engine controllers the agent service runs (local, remote, CSI, notifications, and
 * bootstrap for the log-in) on their own threads, against the server stand-in on a free port;
 * records every bus event and idles the main looper (the screens' messages) while waiting.
 */
public final class ScreenEngine {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MmcEngineController<?>> controllers = new ArrayList<>();
    private final StubServer server;
    final List<Object> events = new CopyOnWriteArrayList<>();
    /** Held here: controllers keep their context weakly. */
    private final Context remoteContext;

    /** sections: the efmSymptoms survey's sections, in the server's JSON; null keeps the data file's. */
    ScreenEngine(String sections) throws IOException {
        File accounts = new File(StubServer.DEFAULT_ACCOUNTS);
        if (sections != null) {
            ObjectMapper json = new ObjectMapper();
            ObjectNode data = (ObjectNode) json.readTree(accounts);
            ((ObjectNode) data.path("surveys").path("efmSymptoms")).set("sections", json.readTree(sections));
            accounts = File.createTempFile("accounts", ".json");
            accounts.deleteOnExit();
            json.writeValue(accounts, data);
        }
        server = new StubServer(accounts).start(0);
        AdcAppState.reset(app);
        EventBus.getDefault().register(this);
        controllers.add(new AdcLocalController("AdcLocalController", app));
        remoteContext = onServerPort(server.port());
        controllers.add(new AdcRemoteController("AdcRemoteController", remoteContext));
        controllers.add(new AdcClinicalStabilityIndexController("AdcClinicalStabilityIndexController", app));
        controllers.add(new AdcNotificationController("AdcNotificationController", app));
        for (MmcEngineController<?> c : controllers) c.resume();
    }

    /**
     * The app as the remote controller reads it (adc_default_server_url, adc_csi_server_url), with
     * the server on the given port instead of 18080, which other test runs on this host may hold.
     */
    private Context onServerPort(int port) {
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                String value = super.getString(id);
                boolean url = id == R.string.adc_default_server_url || id == R.string.adc_csi_server_url;
                return url ? value.replace(":" + StubServer.DEFAULT_PORT + "/", ":" + port + "/") : value;
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    void login(String user, String password) {
        AdcBootstrapController bootstrap = new AdcBootstrapController("AdcBootstrapController", app);
        controllers.add(bootstrap);
        bootstrap.startBootstrap(new AdcRestLoginRequest(user, password), 7001);
        until(() -> last(AdcEvtBootstrapEnd.class) != null);
        assertNull(last(AdcEvtBootstrapEnd.class).arg);
    }

    /** What an operator does on the caring proxies screen: a cared-for user becomes the target. */
    void useTarget(long uid) {
        AdcCmdUpdateTarget update = new AdcCmdUpdateTarget(new AdcTarget("Mario Rossi", uid, 1, AdcIdentity.Role.OrgUser));
        update.post();
        until(() -> reply(AdcCmdUseTarget.class, update.getId()) != null);
    }

    /** Picks the entry on the home menu, which must start the screen; returns the intent. */
    static Intent fromHome(AdlHomeMenuMain entry, Class<?> screen) {
        AdlHomeActivity home = Robolectric.buildActivity(AdlHomeActivity.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.home_rv);
        home.onItemClicked(null, ((AdlHomeMenuMainAdapter) menu.getAdapter()).getItems().indexOf(entry));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    <T extends MmcICommand> T reply(Class<T> type, int id) {
        for (Object o : events) {
            if (type.isInstance(o) && ((MmcICommand) o).getId() == id) return type.cast(o);
        }
        return null;
    }

    /** Runs the main looper in 100 ms steps (also the clock of the controllers' delays) until the condition holds. */
    void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Condition not met in time; events: " + names());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (Object o : events) {
            sb.append(o.getClass().getSimpleName()).append(o instanceof MmcICommand ? "#" + ((MmcICommand) o).getId() : "").append(' ');
        }
        return sb.toString();
    }

    void stop() {
        for (MmcEngineController<?> c : controllers) c.stop(true);
        EventBus.getDefault().unregister(this);
        server.stop();
        AdcDatabase.getAppDatabase(app).close();
        AdcDatabase.destroyInstance();
    }
}
