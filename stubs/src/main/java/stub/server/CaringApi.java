// Stand-in for the app's server (its REST API can't be had): the users and groups an operator cares for.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/** caring/directlyCaredBy/me and groups/{gid}/membersProxies, as AdcCaringProxy arrays. */
final class CaringApi extends Api {

    CaringApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.is("GET", "caring/directlyCaredBy/me")) {
            State.Account me = r.caller();
            ArrayNode out = Wire.arr();
            for (JsonNode uid : me.data.path("caresFor")) out.add(user(state.account(uid.asLong())));
            for (JsonNode gid : me.data.path("caresForGroups")) {
                ObjectNode g = group(gid.asLong());
                out.addObject().put("id", gid.asLong()).put("type", "OUG").put("label", g.path("label").asText())
                        .put("title", g.path("title").asText(null));
            }
            return out;
        }
        if (r.is("GET", "groups/*/membersProxies")) {
            long gid = r.segId(1);
            ObjectNode g = group(gid);
            boolean mine = false;
            for (JsonNode mg : r.caller().data.path("caresForGroups")) mine |= mg.asLong() == gid;
            if (!mine) throw new Fail(403, "Group " + gid + " is not in your care");
            ArrayNode out = Wire.arr();
            for (JsonNode uid : g.path("members")) out.add(user(state.account(uid.asLong())));
            return out;
        }
        throw r.notFound();
    }

    private ObjectNode group(long gid) {
        ObjectNode g = state.groups.get(gid);
        if (g == null) throw new Fail(404, "No group " + gid);
        return g;
    }

    private static ObjectNode user(State.Account a) {
        ObjectNode p = Wire.obj().put("id", a.uid()).put("type", a.data.path("role").asText()).put("label", a.fullName());
        return p.put("title", a.registry().path("title").asText(null));
    }
}
