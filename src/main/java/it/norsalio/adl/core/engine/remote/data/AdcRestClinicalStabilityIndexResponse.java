/*
 * Maps the answer of the index computation into immutable objects: general data reused from the
 * request type, a swab index, numeric results with a score and a cluster, and medical and patient
 * action lists. Jackson fills every level through annotated constructors, matching the exact keys
 * shown, such as Negative_% or AI_CLIN_STAB_INDEX_SCORE. No key is marked required, so a missing
 * object stays null and a missing number becomes 0.0. The toString methods nest into one another,
 * so printing the response prints every level.
 */
package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * NON_NULL leaves out any of the four parts that is null when this object is written back to JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcRestClinicalStabilityIndexResponse {
    /**
     * General data reuses the nested type from the request class, so both directions share its
     * shape.
     */
    @JsonProperty(value = "General_Data") public final AdcRestClinicalStabilityIndexRequest.GeneralData generalData;
    @JsonProperty(value = "Swab_Index") public final SwabIndex swabIndex;
    @JsonProperty(value = "Results") public final Results results;
    @JsonProperty(value = "Actions") public final Actions actions;

    @JsonCreator
    public AdcRestClinicalStabilityIndexResponse(@JsonProperty(value = "General_Data") AdcRestClinicalStabilityIndexRequest.GeneralData generalData,
                                                 @JsonProperty(value = "Swab_Index") SwabIndex swabIndex,
                                                 @JsonProperty(value = "Results") Results results,
                                                 @JsonProperty(value = "Actions") Actions actions) {
        this.generalData = generalData;
        this.swabIndex = swabIndex;
        this.results = results;
        this.actions = actions;
    }

    //### to string implementations ###

    @Override
    public String toString() {
        // The parts are joined without labels and mostly without separators; only results and
        // actions are split by a comma.
        return "RestClinicalStabilityIndexResponse{" +
                this.generalData +
                this.results + ", " +
                this.actions +
                this.swabIndex +
                '}';
    }

    //### inner classes ###

    public static class Action {
        /**
         * A key with its list of action texts, plus a key with its list of notes. Any of these
         * stays null when its key is absent.
         */
        @JsonProperty(value = "actionKey") public final String actionKey;
        @JsonProperty(value = "actions") public final String[] actions;
        @JsonProperty(value = "noteKey") public final String noteKey;
        @JsonProperty(value = "notes") public final String[] notes;

        @JsonCreator
        public Action(@JsonProperty(value = "actionKey") String actionKey,
                      @JsonProperty(value = "actions") String[] actions,
                      @JsonProperty(value = "noteKey") String noteKey,
                      @JsonProperty(value = "notes") String[] notes) {
            this.actionKey = actionKey;
            this.actions = actions;
            this.noteKey = noteKey;
            this.notes = notes;
        }

        //### to string implementations ###

        @Override
        public String toString() {
            // Arrays.toString prints null for a null array, so a missing list shows as null
            // instead of throwing.
            return "Action{" +
                    "actionKey: " + this.actionKey +
                    ", actions: " + Arrays.toString(this.actions) +
                    ", noteKey: " + this.noteKey +
                    ", notes: " + Arrays.toString(this.notes) +
                    '}';
        }
    }

    public static class Actions {
        /**
         * Action lists are grouped under the keys Medical and Patient, and either array is null
         * when its key is missing.
         */
        @JsonProperty(value = "Medical") public final Action[] medical;
        @JsonProperty(value = "Patient") public final Action[] patient;

        @JsonCreator
        public Actions(@JsonProperty(value = "Medical") Action[] medical,
                       @JsonProperty(value = "Patient") Action[] patient) {
            this.medical = medical;
            this.patient = patient;
        }

        //### to string implementations ###

        @Override
        public String toString() {
            return "Actions{" +
                    "medical: " + Arrays.toString(this.medical) +
                    ", patient: " + Arrays.toString(this.patient) +
                    '}';
        }
    }

    public static class SwabIndex {
        @JsonProperty(value = "Negative_%") public final double negativePerc;
        @JsonProperty(value = "Positive_%") public final double positivePerc;
        @JsonProperty(value = "Level") public final String level;
        @JsonProperty(value = "Description") public final String description;

        public SwabIndex(@JsonProperty(value = "Negative_%") double negativePerc,
                         @JsonProperty(value = "Positive_%") double positivePerc,
                         @JsonProperty(value = "Level") String level,
                         @JsonProperty(value = "Description") String description) {
            this.negativePerc = negativePerc;
            this.positivePerc = positivePerc;
            this.level = level;
            this.description = description;
        }

        //### to string implementations ###

        @Override
        public String toString() {
            return "SwabIndex{" +
                    "negative_%: " + this.negativePerc +
                    ", positive_%: " + this.positivePerc +
                    ", level: " + this.level +
                    ", description: " + this.description +
                    '}';
        }
    }

    public static class Results {
        @JsonProperty(value = "P1") public final double p1;
        @JsonProperty(value = "P2") public final double p2;
        @JsonProperty(value = "P3") public final double p3;
        @JsonProperty(value = "P4") public final double p4;
        @JsonProperty(value = "P5") public final double p5;
        /**
         * Score, cluster and description arrive as strings, not numbers, so any numeric use needs
         * parsing by the caller.
         */
        @JsonProperty(value = "AI_CLIN_STAB_INDEX_SCORE") public final String score;
        @JsonProperty(value = "AI_CLIN_STAB_INDEX_CLUSTER") public final String cluster;
        @JsonProperty(value = "AI_CLIN_STAB_INDEX_CLUSTER_DESCRIPTION") public final String description;

        @JsonCreator
        Results(@JsonProperty(value = "P1") double p1,
                @JsonProperty(value = "P2") double p2,
                @JsonProperty(value = "P3") double p3,
                @JsonProperty(value = "P4") double p4,
                @JsonProperty(value = "P5") double p5,
                @JsonProperty(value = "AI_CLIN_STAB_INDEX_SCORE") String score,
                @JsonProperty(value = "AI_CLIN_STAB_INDEX_CLUSTER") String cluster,
                @JsonProperty(value = "AI_CLIN_STAB_INDEX_CLUSTER_DESCRIPTION") String description) {
            this.p1 = p1;
            this.p2 = p2;
            this.p3 = p3;
            this.p4 = p4;
            this.p5 = p5;
            this.score = score;
            this.cluster = cluster;
            this.description = description;
        }

        //### to string implementations ###

        @Override
        public String toString() {
            // The doubles print with Java's default formatting, so a missing P value appears as
            // 0.0.
            return "Results{" +
                    "p1: " + this.p1 +
                    ", p2: " + this.p2 +
                    ", p3: " + this.p3 +
                    ", p4: " + this.p4 +
                    ", p5: " + this.p5 +
                    ", score: " + this.score +
                    ", cluster: " + this.cluster +
                    ", description: " + this.description +
                    '}';
        }
    }
}
