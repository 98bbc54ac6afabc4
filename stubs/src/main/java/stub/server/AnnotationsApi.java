// Stand-in for the app's server (its REST API can't be had): operators' annotations (contact notes) on a user.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * phr/{uid}/scheda_contatto: POST creates, GET ?max= lists ({"data","totalCount"}); .../{aid}: GET, PUT, DELETE.
 * Each annotation is also a NOTE fact on the events dashboard.
 */
final class AnnotationsApi extends Api {
    private static final String TYPE = "scheda_contatto";

    AnnotationsApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.seg.length < 3 || !r.seg(2).equals(TYPE)) throw r.notFound();
        State.Account me = r.caller();
        State.Account user = state.reach(me, r.segId(1));
        if (!r.method.equals("GET") && !me.isOperator()) throw new Fail(403, "Only operators write annotations");
        if (r.is("POST", "phr/*/" + TYPE)) {
            JsonNode body = r.body();
            String id = String.format("%024x", state.nextId());
            ObjectNode a = Wire.obj().put("_id", id).put("__type", TYPE).put("user", user.uid()).put("userName", user.fullName())
                    .put("insertDate", Wire.ISO.format(insertDate(body))).put("note", note(body))
                    .put("operator", me.uid()).put("operatorName", me.fullName()).put("__v", 0);
            user.annotations.put(id, a);
            ObjectNode fact = state.newFact(user, "NOTE", Instant.now(), Wire.obj().put("operatore", me.fullName()).toString());
            fact.put("entityId", id).put("entityType", TYPE);
            return null;
        }
        if (r.is("GET", "phr/*/" + TYPE)) {
            List<ObjectNode> all = new ArrayList<>(user.annotations.values());
            all.sort((x, y) -> y.path("insertDate").asText().compareTo(x.path("insertDate").asText()));
            int max = Integer.parseInt(r.query.getOrDefault("max", String.valueOf(all.size())));
            ObjectNode out = Wire.obj();
            out.putArray("data").addAll(all.subList(0, Math.min(max, all.size())));
            return out.put("totalCount", all.size());
        }
        ObjectNode a = user.annotations.get(r.seg(3));
        if (r.seg.length != 4 || a == null) throw r.notFound();
        if (r.method.equals("GET")) return a;
        if (r.method.equals("PUT")) {
            JsonNode body = r.body();
            a.put("note", note(body)).put("insertDate", Wire.ISO.format(insertDate(body))).put("__v", a.path("__v").asInt() + 1);
            return null;
        }
        if (r.method.equals("DELETE")) {
            user.annotations.remove(r.seg(3));
            state.facts.values().removeIf(f -> r.seg(3).equals(f.path("entityId").asText(null)));
            return null;
        }
        throw r.notFound();
    }

    private static String note(JsonNode body) {
        if (!body.hasNonNull("note")) throw new Fail(400, "note is required");
        return body.path("note").asText();
    }

    /** The request's "data" day (yyyy-MM-dd) at the current time of day (UTC). */
    private static Instant insertDate(JsonNode body) {
        String day = body.path("data").asText("");
        try {
            return LocalDate.parse(day.replace("-", ""), Wire.DAY).atTime(LocalTime.now(ZoneOffset.UTC)).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw new Fail(400, "data must be a day (yyyy-MM-dd): " + day);
        }
    }
}
