// Stand-in for the app's server (its REST API can't be had): the base of the resource handlers.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One handler per resource group. serve() answers a JsonNode (JSON body), a byte[] (PDF) or null
 * (empty 200, for the app's Call&lt;Void&gt; endpoints); a Fail gives an error reply.
 */
abstract class Api implements HttpHandler {

    /** What the handler needs of one request. */
    final class Req {
        final HttpExchange ex;
        final String method;
        /** Path segments after /rest/, e.g. ["pdf", "glucoapp", "1001", "download"]. */
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        private JsonNode body;

        Req(HttpExchange ex) {
            this.ex = ex;
            method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+(rest/+)?|/+$", "");
            seg = path.isEmpty() ? new String[0] : path.split("/+");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        /** True for this method and path pattern ("*" stands for one segment), e.g. is("GET", "users/*"). */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            }
            return true;
        }

        String seg(int i) {
            return i < seg.length ? seg[i] : "";
        }

        long segId(int i) {
            try {
                return Long.parseLong(seg(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found: " + ex.getRequestURI().getPath());
            }
        }

        JsonNode body() throws IOException {
            if (body == null) {
                body = Wire.JSON.readTree(ex.getRequestBody());
                if (body == null || body.isMissingNode()) throw new Fail(400, "A JSON body is required");
            }
            return body;
        }

        /** The logged-in account of the bearer token (401 without a valid one; 403 while only a secret change is allowed). */
        State.Account caller() {
            return session(false).account;
        }

        State.Session session(boolean secretChange) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            State.Session s = auth == null || !auth.startsWith("Bearer ") ? null : state.sessions.get(auth.substring(7).trim());
            if (s == null) throw new Fail(401, "Missing or unknown bearer token");
            if (s.changeOnly && !secretChange) throw new Fail(403, "The secret must be changed first");
            return s;
        }

        Fail notFound() {
            return new Fail(404, "Not found: " + method + " " + ex.getRequestURI().getPath());
        }
    }

    final State state;

    Api(State state) {
        this.state = state;
    }

    abstract Object serve(Req r) throws IOException;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            out = serve(new Req(ex));
        } catch (Fail f) {
            code = f.code;
            out = Wire.error(code == 500 ? "ALERT" : "WARNING", "Error " + code, f.getMessage());
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            code = 400;
            out = Wire.error("WARNING", "Error 400", "Unreadable JSON: " + e.getOriginalMessage());
        } catch (IllegalArgumentException e) {
            code = 400;
            out = Wire.error("WARNING", "Error 400", "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = Wire.error("ALERT", "Error 500", String.valueOf(e));
        }
        byte[] bytes = out == null ? null
                : out instanceof byte[] ? (byte[]) out : Wire.JSON.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/pdf" : "application/json");
        ex.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }
}
