// Stand-in for the app's server (its REST API can't be had): the accounts read from the data file and
// everything the app has sent, kept in memory.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The server's state. Handlers run one at a time (one dispatcher thread), so nothing here locks. */
final class State {

    /** One account of the data file with what the server stores for its user. */
    static final class Account {
        final ObjectNode data;
        final List<ObjectNode> measures = new ArrayList<>();
        final Set<Long> ackedNotifications = new HashSet<>();
        final Map<String, String> proposalAnswers = new HashMap<>();
        final Map<String, ObjectNode> annotations = new LinkedHashMap<>();
        final List<ObjectNode> surveyAnswers = new ArrayList<>();
        JsonNode csiState;

        Account(ObjectNode data) {
            this.data = data;
        }

        long uid() {
            return data.path("uid").asLong();
        }

        boolean isOperator() {
            return !"OU".equals(data.path("role").asText());
        }

        ObjectNode registry() {
            return (ObjectNode) data.path("profile").path("registry");
        }

        String fullName() {
            return registry().path("name").asText() + " " + registry().path("surname").asText();
        }

        ArrayNode list(String key) {
            return data.withArray(key);
        }
    }

    /** A logged-in session: the account and whether it may only change its secret. */
    static final class Session {
        final Account account;
        final boolean changeOnly;

        Session(Account account, boolean changeOnly) {
            this.account = account;
            this.changeOnly = changeOnly;
        }
    }

    final ObjectNode root;
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, ObjectNode> groups = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Dashboard facts (events) by id, in creation order. */
    final Map<Long, ObjectNode> facts = new LinkedHashMap<>();
    /** Continuous sessions by sid. */
    final Map<Long, ObjectNode> remoteSessions = new LinkedHashMap<>();
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    State(File accountsFile) throws IOException {
        root = (ObjectNode) Wire.JSON.readTree(accountsFile);
        for (JsonNode g : root.withArray("groups")) groups.put(g.path("gid").asLong(), (ObjectNode) g);
        for (JsonNode a : root.withArray("accounts")) {
            Account account = new Account((ObjectNode) a);
            // the items of the data file belong to their account: give each its user id
            for (String key : new String[]{"thresholds", "reminders", "goals", "notifications", "commands"}) {
                for (JsonNode item : account.list(key)) ((ObjectNode) item).put("uid", account.uid());
            }
            accounts.put(account.uid(), account);
        }
    }

    long nextId() {
        return nextId++;
    }

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    Account byLogin(String login) {
        for (Account a : accounts.values()) {
            if (a.data.path("login").asText().equals(login) || String.valueOf(a.uid()).equals(login)) return a;
        }
        return null;
    }

    Account account(long uid) {
        Account a = accounts.get(uid);
        if (a == null) throw new Fail(404, "No such user " + uid);
        return a;
    }

    /** Users the account may act for: itself, the users it cares for and the members of its groups. */
    Set<Long> reachable(Account caller) {
        Set<Long> uids = new HashSet<>();
        uids.add(caller.uid());
        for (JsonNode u : caller.data.path("caresFor")) uids.add(u.asLong());
        for (JsonNode g : caller.data.path("caresForGroups")) {
            for (JsonNode m : groups.getOrDefault(g.asLong(), Wire.obj()).path("members")) uids.add(m.asLong());
        }
        return uids;
    }

    /** The account of uid, if the caller may act for it (403 otherwise). */
    Account reach(Account caller, long uid) {
        Account target = account(uid);
        if (!reachable(caller).contains(uid)) throw new Fail(403, "User " + uid + " is not in your care");
        return target;
    }

    /** Stores a measure the app sent (the newest copy wins for the same time and type) and checks it against the thresholds. */
    /** 400 unless every measure has the fields the app's AdcMeasureDeserializer needs. */
    static void checkMeasures(JsonNode measures) {
        for (JsonNode m : measures) {
            for (String key : new String[]{"when", "type", "unit", "codec", "value", "did"}) {
                if (!m.has(key)) throw new Fail(400, "A measure needs \"" + key + "\": " + m);
            }
        }
    }

    void storeMeasure(Account user, ObjectNode measure) {
        String when = measure.path("when").asText();
        String type = measure.path("type").asText();
        Iterator<ObjectNode> it = user.measures.iterator();
        while (it.hasNext()) {
            ObjectNode m = it.next();
            if (m.path("when").asText().equals(when) && m.path("type").asText().equals(type)) {
                it.remove();
                facts.values().removeIf(f -> f.path("uid").asLong() == user.uid() && f.path("type").asText().equals(type)
                        && f.path("when").asText().equals(Wire.ts(Wire.parseTs(when))));
            }
        }
        if (!measure.hasNonNull("thresholdLvl")) rate(user, measure);
        user.measures.add(measure);
        user.measures.sort((a, b) -> Wire.parseTs(a.path("when")).compareTo(Wire.parseTs(b.path("when"))));
        if (measure.hasNonNull("thresholdLvl")) {
            ObjectNode fact = newFact(user, measure.path("type").asText(), Wire.parseTs(measure.path("when")), measure.path("value").asText());
            fact.put("unit", measure.path("unit").asText())
                    .put("thresholdLvL", measure.path("thresholdLvl").asText())
                    .put("thresholdValue", measure.path("thresholdValue").asText());
        }
    }

    /** Puts thresholdLvl/thresholdValue on a measure outside the user's active threshold of its type and unit. */
    private void rate(Account user, ObjectNode measure) {
        double value;
        try {
            value = Double.parseDouble(measure.path("value").asText());
        } catch (NumberFormatException e) {
            return;
        }
        for (JsonNode th : user.list("thresholds")) {
            if (th.path("archived").asBoolean() || !th.path("type").asText().equals(measure.path("type").asText())
                    || !th.path("unit").asText().equals(measure.path("unit").asText())) continue;
            String[][] checks = {{"alertMin", "alarm-lo"}, {"alertMax", "alarm-hi"}, {"notifyMin", "notify-lo"}, {"notifyMax", "notify-hi"}};
            for (String[] check : checks) {
                String bound = th.path(check[0]).asText("");
                if (bound.isEmpty()) continue;
                double b = Double.parseDouble(bound);
                if (check[0].endsWith("Min") ? value < b : value > b) {
                    measure.put("thresholdLvl", check[1]).put("thresholdValue", Double.parseDouble(bound));
                    return;
                }
            }
        }
    }

    /** A new dashboard fact about a user, in the shape AdcEventDeserializer reads. */
    ObjectNode newFact(Account user, String type, Instant when, String value) {
        long id = nextId();
        ObjectNode fact = Wire.obj().put("id", id).put("uid", user.uid()).put("when", Wire.ts(when)).put("type", type)
                .put("value", value).put("unit", "").put("thresholdLvL", "").put("thresholdValue", "");
        fact.putNull("entityId").putNull("entityType").putNull("operatorId");
        facts.put(id, fact);
        return fact;
    }
}
