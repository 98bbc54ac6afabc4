// Stand-in for the app's server (its REST API can't be had): whoAmI, restBook, user profiles and the PDF report.
package stub.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** common/whoAmI, common/restBook, users/{uid}, pdf/glucoapp/{uid}/download. */
final class CommonApi extends Api {

    CommonApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.is("GET", "common/restBook")) return state.root.path("restBook");
        if (r.is("GET", "common/whoAmI")) {
            ObjectNode a = r.caller().data;
            ObjectNode me = Wire.obj().put("uid", a.path("uid").asLong()).put("oid", a.path("oid").asLong())
                    .put("role", a.path("role").asText());
            me.set("groups", a.withArray("groups"));
            me.set("videoCallURL", a.path("videoCallURL"));
            me.set("contactPhoneNumber", a.path("contactPhoneNumber"));
            return me;
        }
        if (r.is("GET", "users/*")) return profile(state.reach(r.caller(), r.segId(1)));
        if (r.is("GET", "pdf/glucoapp/*/download")) return pdf(state.reach(r.caller(), r.segId(2)), r.query.get("mt"), r.query.get("r"));
        throw r.notFound();
    }

    /** The user's profile as AdcUser reads it: uid plus the profile object of the data file. */
    static ObjectNode profile(State.Account user) {
        ObjectNode p = Wire.obj().put("uid", user.uid());
        p.setAll((ObjectNode) user.data.path("profile"));
        return p;
    }

    /** A PDF listing the stored measures of the types mt in the range r. */
    private byte[] pdf(State.Account user, String mt, String r) {
        List<String> lines = new ArrayList<>();
        lines.add("Measures report - " + user.fullName());
        lines.add("Types: " + (mt == null ? "all" : mt) + "   Range: " + (r == null ? "all" : r));
        lines.add("");
        int count = 0;
        for (ObjectNode m : MeasuresApi.select(user, mt, r)) {
            Instant when = Wire.parseTs(m.path("when"));
            String lvl = m.path("thresholdLvl").asText("");
            lines.add(Wire.ISO.format(when).substring(0, 16).replace('T', ' ') + "   " + m.path("type").asText() + "   "
                    + m.path("value").asText() + " " + m.path("unit").asText() + (lvl.isEmpty() ? "" : "   (" + lvl + ")"));
            count++;
        }
        if (count == 0) lines.add("No measures in this range.");
        return PdfReport.make(lines);
    }
}
