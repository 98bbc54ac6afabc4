package it.norsalio.adl.core.engine.remote.data;

import android.text.TextUtils;
import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * REST state for the Clinical Stability Index
 */
public class AdcRestClinicalStabilityIndexState
{
    /**
     * The CSI context
     */
    public enum Context
    {
        /**
         * Each constant's index matches its ordinal, and fromIndex looks constants up by index.
         * Two constants sharing an index would make the later one overwrite the earlier in the
         * lookup array.
         */
        T0(0, R.string.adc_aimprove_t0_label),
        T1(1, R.string.adc_aimprove_t1_label),
        T2(2, R.string.adc_aimprove_t2_label),
        T3(3, R.string.adc_aimprove_t3_label),
        T4(4, R.string.adc_aimprove_t4_label);

        /**
         * Both lookup tables are filled once, in the static block below, and are never changed
         * afterwards. Keys are the exact constant names, so lookups are case sensitive.
         */
        private static final Map<String, Context> map = new HashMap<>(Context.values().length);
        private static final SparseArray<Context> sa = new SparseArray<>(Context.values().length);
        static
        {
           for (Context context : Context.values())
           {
               map.put(context.name(), context);
               sa.put(context.index, context);
           }
        }

        /**
         * The context index
         */
        public final int index;

        /**
         * The context label string resource
         */
        public final int label;

        /**
         * Creates a new context
         * @param index The corresponding index
         * @param labelRes The localized description label
         */
        Context(int index, int labelRes)
        {
            this.index = index;
            this.label = labelRes;
        }

        /**
         * Returns T0 for a null, empty or unknown name, so it never returns null and never throws
         * on bad input. For example, "t1" in lower case gives T0, not T1.
         */
        public static Context fromString(String contextName)
        {
            if (!TextUtils.isEmpty(contextName) && null != Context.map.get(contextName))
                return Objects.requireNonNull(map.get(contextName));
            else
                return T0;
        }

        /**
         * Any index with no constant, such as -1 or 5, falls back to T0 instead of returning null.
         */
        public static Context fromIndex(int index)
        {
            Context context = sa.get(index);
            return null == context ? T0 : context;
        }
    }

    /**
     * The timestamp of the CSI index
     */
    @JsonProperty("last_index_ts")
    public final DateTime lastIndexTs;

    /**
     * The current CSI data
     */
    @JsonProperty("csi")
    public final AdcRestClinicalStabilityIndexResponse response;

    /**
     * The optional survey answer
     */
    @JsonProperty("survey_answer")
    public final AdcSurveyAnswer surveyAnswer;

    /**
     * Creates a new REST CSI state
     * @param timestamp The timestamp of this CSI
     * @param response The CSI response object
     * @param surveyAnswer The optional survey answer object
     */
    public AdcRestClinicalStabilityIndexState(@JsonProperty("last_index_ts") DateTime timestamp,
                                              @JsonProperty("csi") AdcRestClinicalStabilityIndexResponse response,
                                              @JsonProperty("survey") AdcSurveyAnswer surveyAnswer)
    {
        // The survey answer is read from "survey" on creation but written under "survey_answer" by
        // the field annotation. A round trip through Jackson may therefore lose it.
        this.lastIndexTs = timestamp;
        this.response = response;
        this.surveyAnswer = surveyAnswer;
    }

    @Override
    public String toString()
    {
        // The response and the survey answer are printed without labels, and a null one prints as
        // "null".
        return "AdcRestClinicalStabilityIndexState{" + "lastIndexTs: " + lastIndexTs + ", " + response + ", " + surveyAnswer + '}';
    }
}
