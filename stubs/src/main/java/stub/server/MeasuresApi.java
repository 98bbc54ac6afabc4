// Stand-in for the app's server (its REST API can't be had): the stored measures of a user.
package stub.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** measures/latest/{uid}?mt=, measures/history/{uid}?mt=&r=, measures/calendar/{uid}?mt=&r=. */
final class MeasuresApi extends Api {

    MeasuresApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.seg.length != 3 || !r.method.equals("GET") || !r.seg(0).equals("measures")) throw r.notFound();
        State.Account user = state.reach(r.caller(), r.segId(2));
        String mt = r.query.get("mt");
        switch (r.seg(1)) {
            case "latest": {
                // the newest measure of each type asked for
                Map<String, ObjectNode> latest = new LinkedHashMap<>();
                for (ObjectNode m : select(user, mt, null)) latest.put(m.path("type").asText(), m);
                return response(user, latest.values());
            }
            case "history":
                return response(user, select(user, mt, r.query.get("r")));
            case "calendar": {
                // the days (yyyyMMdd, UTC) that have measures
                TreeSet<String> days = new TreeSet<>();
                for (ObjectNode m : select(user, mt, r.query.get("r"))) {
                    days.add(Wire.DAY.format(Wire.parseTs(m.path("when")).atZone(ZoneOffset.UTC)));
                }
                ArrayNode out = Wire.arr();
                days.forEach(out::add);
                return out;
            }
            default:
                throw r.notFound();
        }
    }

    /** The user's measures, oldest first, of the types in mt (comma separated; all if null) inside the range r. */
    static List<ObjectNode> select(State.Account user, String mt, String r) {
        List<String> types = mt == null || mt.isEmpty() ? null : Arrays.asList(mt.split(","));
        Instant[] range = Wire.range(r);
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode m : user.measures) {
            Instant when = Wire.parseTs(m.path("when"));
            if ((types == null || types.contains(m.path("type").asText())) && !when.isBefore(range[0]) && when.isBefore(range[1])) {
                out.add(m);
            }
        }
        return out;
    }

    /** AdcRestMeasuresResponse: {"user": AdcUser, "values": AdcMeasure[]}. */
    private static ObjectNode response(State.Account user, Iterable<ObjectNode> measures) {
        ObjectNode out = Wire.obj();
        out.set("user", CommonApi.profile(user));
        ArrayNode values = out.putArray("values");
        measures.forEach(values::add);
        return out;
    }
}
