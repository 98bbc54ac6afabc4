// Stand-in for the app's server (its REST API can't be had): continuous monitoring sessions and their recovery.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;

/** sessions/add, sessions/{sid} (PUT), sessions?u=&r=, session/recovery/{sid}. Sessions are AdcRestSession objects. */
final class SessionsApi extends Api {

    SessionsApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.is("POST", "sessions/add")) {
            ObjectNode s = session(r, r.body());
            s.put("sid", state.nextId());
            state.remoteSessions.put(s.path("sid").asLong(), s);
            return s;
        }
        if (r.is("PUT", "sessions/*")) {
            ObjectNode s = stored(r, r.segId(1));
            ObjectNode updated = session(r, r.body());
            if (updated.path("uid").asLong() != s.path("uid").asLong()) throw new Fail(400, "A session keeps its user");
            s.set("whenStart", updated.path("whenStart"));
            s.set("whenEnd", updated.path("whenEnd"));
            return s;
        }
        if (r.is("GET", "sessions")) {
            long uid;
            try {
                uid = Long.parseLong(r.query.getOrDefault("u", ""));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Query parameter u (user id) is required");
            }
            state.reach(r.caller(), uid);
            // sessions of the user that overlap the range
            Instant[] range = Wire.range(r.query.get("r"));
            ArrayNode out = Wire.arr();
            for (ObjectNode s : state.remoteSessions.values()) {
                Instant start = Wire.parseTs(s.path("whenStart"));
                Instant end = s.path("whenEnd").isNull() ? Instant.MAX : Wire.parseTs(s.path("whenEnd"));
                if (s.path("uid").asLong() == uid && start.isBefore(range[1]) && !end.isBefore(range[0])) out.add(s);
            }
            return out;
        }
        if (r.is("POST", "session/recovery/*")) {
            ObjectNode s = stored(r, r.segId(2));
            State.Account user = state.account(s.path("uid").asLong());
            JsonNode measures = r.body();
            if (!measures.isArray()) throw new Fail(400, "An array of measures is expected");
            State.checkMeasures(measures);
            for (JsonNode m : measures) state.storeMeasure(user, ((ObjectNode) m.deepCopy()).put("sid", s.path("sid").asLong()));
            return null;
        }
        throw r.notFound();
    }

    /** A session body from the app, checked: {"uid", "whenStart", "whenEnd"} of a user in the caller's reach. */
    private ObjectNode session(Req r, JsonNode body) {
        if (!body.hasNonNull("whenStart") || !body.has("whenEnd")) throw new Fail(400, "whenStart and whenEnd are required");
        long uid = body.path("uid").asLong();
        state.reach(r.caller(), uid);
        ObjectNode s = Wire.obj().put("uid", uid);
        s.set("whenStart", body.path("whenStart"));
        s.set("whenEnd", body.path("whenEnd"));
        return s;
    }

    private ObjectNode stored(Req r, long sid) {
        ObjectNode s = state.remoteSessions.get(sid);
        if (s == null) throw new Fail(404, "No session " + sid);
        state.reach(r.caller(), s.path("uid").asLong());
        return s;
    }
}
