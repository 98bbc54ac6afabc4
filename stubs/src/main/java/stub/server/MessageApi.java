// Stand-in for the app's server (its REST API can't be had): the sync messages of the agent service.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;

/**
 * message/sendOneShot and message/send: stores the measures and notification acknowledgements of the
 * AdcRestClientMessage and answers an AdcRestServerMessage with what is newer than its "synced" state.
 */
final class MessageApi extends Api {

    MessageApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (!r.is("POST", "message/sendOneShot") && !r.is("POST", "message/send")) throw r.notFound();
        JsonNode msg = r.body();
        State.Account user = state.reach(r.caller(), msg.path("uid").asLong());
        State.checkMeasures(msg.path("measures"));
        for (JsonNode m : msg.path("measures")) state.storeMeasure(user, (ObjectNode) m.deepCopy());
        for (JsonNode ack : msg.path("notificationAcks")) user.ackedNotifications.add(ack.path("nid").asLong());

        JsonNode synced = msg.path("synced");
        ObjectNode answer = Wire.obj().put("uid", user.uid()).put("now", Wire.ts(Instant.now()));
        answer.set("thresholds", changedSince(user.list("thresholds"), synced.path("thresholds")));
        answer.set("reminders", changedSince(user.list("reminders"), synced.path("reminders")));
        answer.set("goals", changedSince(user.list("goals"), synced.path("goals")));
        ArrayNode notifications = answer.putArray("notifications");
        for (JsonNode n : user.list("notifications")) {
            long nid = n.path("nid").asLong();
            if (nid > synced.path("notifications").asLong() && !user.ackedNotifications.contains(nid) && !answered(user, n)) {
                notifications.add(n);
            }
        }
        ArrayNode commands = answer.putArray("commands");
        for (JsonNode c : user.list("commands")) {
            if (c.path("cid").asLong() > synced.path("commands").asLong()) commands.add(c);
        }
        return answer;
    }

    /** Items whose lastChange is after the client's timestamp. */
    private static ArrayNode changedSince(ArrayNode items, JsonNode since) {
        Instant from = Wire.parseTs(since);
        ArrayNode out = Wire.arr();
        for (JsonNode item : items) {
            if (Wire.parseTs(item.path("lastChange")).isAfter(from)) out.add(item);
        }
        return out;
    }

    /** A recall proposal the user has already accepted or refused is not offered again. */
    private static boolean answered(State.Account user, JsonNode notification) {
        for (JsonNode meta : notification.path("metadata")) {
            if ("enelx.gluco.proposalId".equals(meta.path("key").asText())
                    && user.proposalAnswers.containsKey(meta.path("value").asText())) return true;
        }
        return false;
    }
}
