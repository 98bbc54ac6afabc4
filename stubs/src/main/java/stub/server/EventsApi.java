// Stand-in for the app's server (its REST API can't be had): the operator's events dashboard.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * dashboards/events?lastDays=&max=, events/{fid}/takeInCharge, events/{fid} (DELETE), state/publish.
 * Facts come from measures outside thresholds, annotations and published analyses (see State).
 */
final class EventsApi extends Api {

    EventsApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.is("GET", "dashboards/events")) return events(operator(r), r.query.get("lastDays"), r.query.get("max"));
        if (r.is("PUT", "events/*/takeInCharge")) {
            State.Account me = operator(r);
            ObjectNode fact = fact(r, me);
            fact.put("operatorId", me.uid()).put("operatorName", me.registry().path("name").asText())
                    .put("operatorSurname", me.registry().path("surname").asText());
            return null;
        }
        if (r.is("DELETE", "events/*")) {
            state.facts.remove(fact(r, operator(r)).path("id").asLong());
            return null;
        }
        if (r.is("POST", "state/publish")) {
            // an AdcRestCreateExternalEventRequest: kept as a survey fact of the user, answered with its id
            JsonNode body = r.body();
            State.Account user = state.reach(r.caller(), body.path("uid").asLong());
            Instant when = body.hasNonNull("when") ? Wire.parseTs(body.path("when")) : Instant.now();
            ObjectNode fact = state.newFact(user, "SRVY", when, body.path("value").asText());
            fact.put("thresholdLvL", body.path("thresholdLvl").asText(""))
                    .put("thresholdValue", body.path("jsonData").path("score").path("value").asText(""));
            ObjectNode out = ((ObjectNode) body.deepCopy()).put("id", fact.path("id").asLong());
            out.put("when", Wire.ts(when));
            return out;
        }
        throw r.notFound();
    }

    /** The dashboard is the operators': 403 for a user account. */
    private static State.Account operator(Req r) {
        State.Account me = r.caller();
        if (!me.isOperator()) throw new Fail(403, "Only operators see the events dashboard");
        return me;
    }

    private ObjectNode fact(Req r, State.Account me) {
        ObjectNode fact = state.facts.get(r.segId(1));
        if (fact == null) throw new Fail(404, "No event " + r.seg(1));
        state.reach(me, fact.path("uid").asLong());
        return fact;
    }

    /** AdcRestGetEventsResponse: the newest facts (at most max) of the last days, grouped per user in "usersState". */
    private ObjectNode events(State.Account me, String lastDays, String max) {
        Instant since = lastDays == null ? Instant.EPOCH : Instant.now().minus(Duration.ofDays(Long.parseLong(lastDays)));
        Set<Long> reach = state.reachable(me);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode f : state.facts.values()) {
            if (reach.contains(f.path("uid").asLong()) && !Wire.parseTs(f.path("when")).isBefore(since)) found.add(f);
        }
        found.sort((a, b) -> Wire.parseTs(b.path("when")).compareTo(Wire.parseTs(a.path("when"))));
        int cap = max == null ? found.size() : Math.min(found.size(), Integer.parseInt(max));
        Map<Long, ObjectNode> perUser = new LinkedHashMap<>();
        for (ObjectNode f : found.subList(0, cap)) {
            State.Account user = state.account(f.path("uid").asLong());
            ObjectNode us = perUser.computeIfAbsent(user.uid(), uid -> {
                ObjectNode n = Wire.obj().put("lastChange", f.path("when").asText());
                ObjectNode u = n.putObject("user").put("uid", uid);
                u.set("registry", user.registry());
                n.putObject("eventsCount");
                n.putArray("facts");
                return n;
            });
            ObjectNode counts = (ObjectNode) us.path("eventsCount");
            counts.put(f.path("type").asText(), counts.path(f.path("type").asText()).asInt() + 1);
            ((ArrayNode) us.path("facts")).add(f);
        }
        ObjectNode out = Wire.obj();
        out.putArray("usersState").addAll(perUser.values());
        return out.put("totalCount", found.size());
    }
}
