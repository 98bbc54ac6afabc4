package it.weltavel.app.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.norsalio.adl.core.engine.eventbus.AdcCmdBootstrapStart;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.service.AdcAgentService;
import it.norsalio.adl.core.engine.state.AdcAppState;

import it.norsalio.mmc.core.app.MmcApplication;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.adapter.AdlHomeMenuMainAdapter;

import org.greenrobot.eventbus.EventBus;
import it.norsalio.mmc.core.app.MmcApplication;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.adapter.AdlHomeMenuMainAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The agent service with its engine controllers, as the splash screen starts it, and the server
 * stand-in on the app's default URL (localhost:18080).
 */
public final class AdlEngineHarness {

    private static final String SERVER = "http://localhost:" + StubServer.DEFAULT_PORT + "/rest/";

    final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = new StubServer(new File(StubServer.DEFAULT_ACCOUNTS));
    private ServiceController<AdcAgentService> service;
    private volatile AdcEvtBootstrapEnd bootstrapEnd;

    AdlEngineHarness start() throws Exception {
        // Another build on this machine may hold the port for a while.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(300);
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
        // the app starts in the background
        toBackground(app);
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(AdcAgentService.class).create().startCommand(0, 1);
        // with no saved credentials the automatic bootstrap ends at once
        await(() -> bootstrapEnd != null);
        return this;
    }

    void stop() {
        // the process lifecycle reports the app in the background some time after the last screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EventBus.getDefault().unregister(this);
        service.destroy();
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
        new AdcCmdBootstrapStart(new AdcRestLoginRequest(user, password)).post();
        await(() -> bootstrapEnd != null);
        if (bootstrapEnd.arg != null) throw new AssertionError("Bootstrap failed: " + bootstrapEnd.arg);
    }

    /*
     * The process lifecycle (ProcessLifecycleOwner) is one for the whole test run and keeps what
     * earlier tests' screens left in it, so the tests tell the application its process came to the
     * foreground or went to the background as the lifecycle would.
     */
    static void toForeground(Application app) {
        ((MmcApplication) app).onResume(ProcessLifecycleOwner.get());
    }

    static void toBackground(Application app) {
        ((MmcApplication) app).onPause(ProcessLifecycleOwner.get());
    }

    /** Clicks a home menu entry and returns the screen it opens. */
    static String openFromHome(AdlHomeMenuMain entry) {
        ActivityController<AdlHomeActivity> home = Robolectric.buildActivity(AdlHomeActivity.class).setup();
        RecyclerView menu = home.get().findViewById(R.id.home_rv);
        home.get().onItemClicked(menu, ((AdlHomeMenuMainAdapter) menu.getAdapter()).getItems().indexOf(entry));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        return next.getComponent().getClassName();
    }

    /** What the server would send now to a client that has synced nothing, with the app's token. */
    List<Long> serverNotificationIds(long uid) throws Exception {
        String body = "{\"uid\":" + uid + ",\"now\":\"20260101T000000Z\",\"synced\":{\"commands\":0,\"notifications\":0,"
                + "\"thresholds\":\"19700101T000000Z\",\"reminders\":\"19700101T000000Z\",\"goals\":\"19700101T000000Z\"}}";
        HttpURLConnection c = request("POST", "message/sendOneShot", body);
        JsonNode answer = new ObjectMapper().readTree(c.getInputStream());
        List<Long> ids = new ArrayList<>();
        for (JsonNode n : answer.path("notifications")) ids.add(n.path("nid").asLong());
        return ids;
    }

    /** The status the server answers to a request with the app's token. */
    int serverStatus(String method, String path) throws Exception {
        return request(method, path, null).getResponseCode();
    }

    private HttpURLConnection request(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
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

    /**
     * Runs the main looper (the screens' handlers) until the condition holds; the clock moves on
     * with it, so the controllers' delayed messages (and the sync loop) come due.
     */
    static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
