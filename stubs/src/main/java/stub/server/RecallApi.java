// Stand-in for the app's server (its REST API can't be had): the answers to "call me" (recall) proposals.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * callme/proposal/{pid}/accept and .../reject: records the answer to a RECALL notification of a user in the
 * caller's reach whose metadata carries that proposal id; an answered proposal is not sent again at sync.
 */
final class RecallApi extends Api {

    RecallApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        boolean accept = r.is("PUT", "callme/proposal/*/accept");
        if (!accept && !r.is("PUT", "callme/proposal/*/reject")) throw r.notFound();
        String pid = r.seg(2);
        for (long uid : state.reachable(r.caller())) {
            State.Account user = state.account(uid);
            for (JsonNode n : user.list("notifications")) {
                if (!"RECALL".equals(n.path("type").asText())) continue;
                for (JsonNode meta : n.path("metadata")) {
                    if ("enelx.gluco.proposalId".equals(meta.path("key").asText()) && pid.equals(meta.path("value").asText())) {
                        String previous = user.proposalAnswers.putIfAbsent(pid, accept ? "ACCEPTED" : "REJECTED");
                        if (previous != null && !previous.equals(accept ? "ACCEPTED" : "REJECTED")) {
                            throw new Fail(409, "Proposal " + pid + " was already " + previous.toLowerCase());
                        }
                        return null;
                    }
                }
            }
        }
        throw new Fail(404, "No proposal " + pid);
    }
}
