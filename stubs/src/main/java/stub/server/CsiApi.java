// Stand-in for the app's server (its REST API can't be had): the clinical stability index (CSI) service.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Locale;

/**
 * POST /csi/ with an AdcRestClinicalStabilityIndexRequest ({"General_Data", "Discriminant_Variables"}):
 * answers an AdcRestClinicalStabilityIndexResponse computed from the flags sent. Five domain scores P1..P5
 * (0..1: breathing and consciousness, symptoms, conditions, vital signs, risk factors) are weighted into a
 * score 0..10, which picks one of four clusters and its actions; the swab index comes from the symptoms
 * and exposures that point to an infection. No token is needed (the app's CSI client sends none).
 */
final class CsiApi extends Api {
    private static final String[] CONDITIONS = {"Pulmonary_disease", "Cardiac_disease", "Kidney_disease_non_dialisi",
            "Liver_disease", "Known_Tumor", "Metabolic_disease", "Immune_system_disease", "Hypertension", "Diabetes",
            "Smoking", "Pregnancy", "Not_self_sufficient", "Social_isolation"};
    private static final String[] VITALS = {"Systolic_Blood_Pressure_less_100", "Systolic_Blood_Pressure_over_200",
            "Heart_Rate_beats_per_minute", "Body_Temperature_37e5", "Breath_rate_per_minute"};
    private static final String[][] CLUSTERS = {
            {"A", "Stable", "Keep the usual measurements.", "Keep measuring as planned."},
            {"B", "Mildly unstable", "Call the patient within 24 hours.", "Repeat your measurements tomorrow."},
            {"C", "Unstable", "Call the patient today and review the therapy.", "Your care team will call you today."},
            {"D", "Critical", "Consider hospital admission now.", "Call your doctor or the emergency number now."}};

    CsiApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (!r.method.equals("POST") || r.seg.length != 1 || !r.seg(0).equals("csi")) throw r.notFound();
        JsonNode req = r.body();
        JsonNode v = req.path("Discriminant_Variables");
        if (!req.has("General_Data") || !v.isObject()) throw new Fail(400, "General_Data and Discriminant_Variables are required");

        double p1 = (flag(v, "Short_Of_Breath_degree_1") + 2 * flag(v, "Short_Of_Breath_degree_2")
                + 3 * flag(v, "Short_Of_Breath_degree_3") + 3 * flag(v, "Impaired_consciousness")) / 6.0;
        double p2 = share(v, "cough_productive_degree_1", "cough_productive_degree_2", "cough_productive_degree_3",
                "Fatigue", "Sore_Throat", "Headache", "Muscle_pain", "Nasal_congestion", "Anosmia", "Disgeusia");
        double p3 = share(v, CONDITIONS);
        double p4 = Math.min(1, share(v, VITALS) + flag(v, "Sat_O2_85_90") * 0.5 + flag(v, "Sat_O2_less_85"));
        double p5 = share(v, "Age_of_65", "Sex_Male", "BMI_30", "Oxygen_therapy");
        double score = 10 * (0.35 * p1 + 0.15 * p2 + 0.15 * p3 + 0.25 * p4 + 0.10 * p5);
        String[] cluster = CLUSTERS[score < 2 ? 0 : score < 4 ? 1 : score < 6 ? 2 : 3];

        double swab = Math.min(0.95, 0.05 + 0.3 * flag(v, "Anosmia") + 0.2 * flag(v, "Disgeusia")
                + 0.2 * flag(v, "Exposition_known_Covid_cases") + 0.1 * flag(v, "Contacts_family_known_cases")
                + 0.1 * flag(v, "Body_Temperature_37e5") + 0.3 * flag(v, "COVID_swab_test"));
        String swabLevel = swab < 0.3 ? "LOW" : swab < 0.6 ? "MEDIUM" : "HIGH";

        ObjectNode out = Wire.obj();
        out.set("General_Data", req.path("General_Data"));
        out.putObject("Swab_Index").put("Negative_%", round(100 * (1 - swab))).put("Positive_%", round(100 * swab))
                .put("Level", swabLevel).put("Description", "Probability of a positive swab: " + swabLevel.toLowerCase(Locale.ROOT));
        out.putObject("Results").put("P1", round(p1)).put("P2", round(p2)).put("P3", round(p3)).put("P4", round(p4))
                .put("P5", round(p5)).put("AI_CLIN_STAB_INDEX_SCORE", String.format(Locale.ROOT, "%.2f", score))
                .put("AI_CLIN_STAB_INDEX_CLUSTER", cluster[0]).put("AI_CLIN_STAB_INDEX_CLUSTER_DESCRIPTION", cluster[1]);
        ObjectNode actions = out.putObject("Actions");
        action(actions.putArray("Medical").addObject(), "med", cluster[0], cluster[2]);
        action(actions.putArray("Patient").addObject(), "patient", cluster[0], cluster[3]);
        return out;
    }

    private static void action(ObjectNode a, String who, String cluster, String text) {
        a.put("actionKey", cluster + "." + who + ".action.1").put("noteKey", cluster + "." + who + ".note.1");
        a.putArray("actions").add(text);
        a.putArray("notes");
    }

    /** 1 when the variable is 1, 0 when it is 0 or unknown (null). */
    private static int flag(JsonNode v, String name) {
        return v.path(name).asInt(0) == 1 ? 1 : 0;
    }

    private static double share(JsonNode v, String... names) {
        int sum = 0;
        for (String n : names) sum += flag(v, n);
        return (double) sum / names.length;
    }

    private static double round(double d) {
        return Math.round(d * 1000) / 1000.0;
    }
}
