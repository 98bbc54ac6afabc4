package it.weltavel.app.view.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;

import it.norsalio.adl.core.engine.eventbus.AdcCmdBootstrapStart;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.service.AdcAgentService;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The program as the diary tests need it: the server stand-in at the app's URL (localhost:18080), the
 * agent service started as Android starts it, and patient01 logged in through the bootstrap.
 */
public final class AdlDiaryTestProgram {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AdcEvtBootstrapEnd> ends = new CopyOnWriteArrayList<>();
    private StubServer server;
    private ServiceController<AdcAgentService> service;

    AdlDiaryTestProgram start() throws Exception {
        server = startServer();
        AdcAppState.reset(app);
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(AdcAgentService.class).create().startCommand(0, 1);
        // no saved credentials: the first bootstrap ends without a user, then the patient logs in
        await(() -> ends.size() == 1);
        new AdcCmdBootstrapStart(new AdcRestLoginRequest("patient01", "patient01pw")).post();
        await(() -> ends.size() == 2);
        assertNull(ends.get(1).arg);
        return this;
    }

    /** Another run of the tests may hold the port for a while. */
    private static StubServer startServer() throws Exception {
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(3);
        while (true) {
            try {
                return new StubServer(new File(StubServer.DEFAULT_ACCOUNTS)).start(StubServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.nanoTime() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    void stop() {
        if (service != null) service.destroy();
        EventBus.getDefault().unregister(this);
        if (server != null) server.stop();
        AdcDatabase.getAppDatabase(app).close();
        AdcDatabase.destroyInstance();
    }

    @Subscribe
    public void onBootstrapEnd(AdcEvtBootstrapEnd evt) {
        ends.add(evt);
    }

    /** The server keeps these measures of the logged-in patient, as if sent by another of their devices. */
    void serverHolds(AdcMeasure... measures) throws Exception {
        ObjectNode message = MmcObjectMapper.getMapper().createObjectNode().put("uid", 1001);
        message.set("measures", MmcObjectMapper.getMapper().valueToTree(measures));
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/rest/message/sendOneShot").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + AdcAppState.getAccount().getToken());
        try (OutputStream out = c.getOutputStream()) {
            out.write(MmcObjectMapper.getMapper().writeValueAsString(message).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue("HTTP " + c.getResponseCode(), c.getResponseCode() < 300);
        c.disconnect();
    }

    /** Runs the main looper, with Robolectric's clock following real time, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
