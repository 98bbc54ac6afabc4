// Stand-in for the app's server (its REST API can't be had): a small working server on the JDK's HttpServer,
// with accounts from a data file and what the app sends kept in memory.
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The app's REST API (paths ./rest/... of its base URL, e.g. http://localhost:18080/) and its CSI service
 * (POST to http://localhost:18080/csi/). Usable from tests: new StubServer(file).start(0), port(), stop().
 */
public final class StubServer {
    public static final String DEFAULT_ACCOUNTS = "stubs/server/accounts.json";
    public static final int DEFAULT_PORT = 18080;

    private final File accountsFile;
    private HttpServer server;

    public StubServer() {
        this(new File(DEFAULT_ACCOUNTS));
    }

    public StubServer(File accountsFile) {
        this.accountsFile = accountsFile;
    }

    /** Starts with fresh state from the accounts file; port 0 takes a free port (see port()). */
    public synchronized StubServer start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("Already started");
        State state = new State(accountsFile);
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Api auth = new AuthApi(state);
        Api common = new CommonApi(state);
        Api caring = new CaringApi(state);
        Api events = new EventsApi(state);
        Api survey = new SurveyApi(state);
        Api sessions = new SessionsApi(state);
        s.createContext("/rest/auth/", auth);
        s.createContext("/rest/accounts/", auth);
        s.createContext("/rest/common/", common);
        s.createContext("/rest/users/", common);
        s.createContext("/rest/pdf/", common);
        s.createContext("/rest/message/", new MessageApi(state));
        s.createContext("/rest/measures/", new MeasuresApi(state));
        s.createContext("/rest/sessions", sessions);
        s.createContext("/rest/session/", sessions);
        s.createContext("/rest/caring/", caring);
        s.createContext("/rest/groups/", caring);
        s.createContext("/rest/dashboards/", events);
        s.createContext("/rest/events/", events);
        s.createContext("/rest/state/publish", events);
        s.createContext("/rest/state/", survey);
        s.createContext("/rest/survey/", survey);
        s.createContext("/rest/phr/", new AnnotationsApi(state));
        s.createContext("/rest/callme/", new RecallApi(state));
        s.createContext("/csi/", new CsiApi(state));
        s.createContext("/", exchange -> {
            byte[] body = Wire.JSON.writeValueAsBytes(Wire.error("WARNING", "Error 404", "Not found: " + exchange.getRequestURI().getPath()));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        s.start();
        server = s;
        return this;
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** main([accountsFile [port]]): defaults stubs/server/accounts.json and 18080. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args.length > 0 ? args[0] : DEFAULT_ACCOUNTS))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("Server stand-in on http://localhost:" + s.port() + "/ (CSI: /csi/), accounts from "
                + s.accountsFile.getAbsolutePath());
    }
}
