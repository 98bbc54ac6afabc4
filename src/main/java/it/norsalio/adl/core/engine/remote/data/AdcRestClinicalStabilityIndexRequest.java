package it.norsalio.adl.core.engine.remote.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.AdcUserInfoPhysiological;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.math.BigDecimal;
import java.util.Objects;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AdcRestClinicalStabilityIndexRequest {

    @JsonProperty("General_Data")
    public final GeneralData generalData;
    @JsonProperty("Discriminant_Variables")
    public final DiscriminantVariables discriminantVariables;

    @JsonCreator
    public AdcRestClinicalStabilityIndexRequest(@JsonProperty("General_Data") GeneralData generalData,
                                                @JsonProperty("Discriminant_Variables") DiscriminantVariables discriminantVariables) {
        this.generalData = generalData;
        this.discriminantVariables = discriminantVariables;
    }

    /**
     * Builds the request from the current app state. A missing user profile throws
     * NullPointerException here, before any field is evaluated. A missing current target fails
     * later inside GeneralData when its remote id is read.
     */
    public AdcRestClinicalStabilityIndexRequest(AdcSurveyAnswer answer, AdcMeasure[] measures) {
        this(new GeneralData(answer, AdcAppState.getCurrentTarget()),
                new DiscriminantVariables(answer, Objects.requireNonNull(AdcAppState.getUserProfile()), measures));
    }

    /**
     * Returns 1 when the metadata equals "true" ignoring case, 0 for any other non-empty text, and
     * null when there are no measures, none of the given type, or empty metadata.
     */
    private static Integer evalMeta(AdcMeasure[] measures, AdcMeasure.Type type, AdcMeasure.Meta.Key key) {
        if (measures.length == 0)
            return null;

        AdcMeasure search = null;
        // The loop does not break, so the last matching measure in the array is the one inspected.
        for (AdcMeasure measure : measures)
            if (measure.type == type)
                search = measure;

        if (search == null)
            return null;

        final String meta = search.getMeta(key);
        if (TextUtils.isEmpty(meta))
            return null;

        // requireNonNull only satisfies nullness checks here; isEmpty has already rejected null.
        return Objects.requireNonNull(meta).equalsIgnoreCase(String.valueOf(true)) ? 1 : 0;
    }

    /**
     * Maps the app's clinical stability context to the admission flag. T2 gives 1, T3 and T4 give
     * 0, and every other context gives null, so the field is omitted-or-null rather than 0 for
     * those.
     */
    private static Integer evalAdmissionDischarge() {
        final AdcRestClinicalStabilityIndexState.Context context = AdcAppState.getClinicalStabilityIndexContext();
        // A null context throws NullPointerException at the switch.
        switch (context) {
            case T2:
                return 1; //1 indicates that it is admission
            case T3:
            case T4:
                return 0; //0 indicates that it is discharge
            default:
                return null;
        }
    }

    /**
     * An age of 0 is treated as unknown and yields null rather than 0. The threshold is inclusive,
     * so 65 gives 1 and 64 gives 0.
     */
    private static Integer evalAge(AdcUser user) {
        final int patientAge = user.getAge();
        if (patientAge == 0)
            return null;
        return patientAge >= 65 ? 1 : 0;
    }

    /**
     * Only Male gives 1. Any other defined gender gives 0, and Undefined gives null.
     */
    private static Integer evalGender(AdcUser user) {
        final AdcUserInfoPhysiological.Gender gender = user.getGender();
        if (gender == AdcUserInfoPhysiological.Gender.Undefined)
            return null;
        return gender == AdcUserInfoPhysiological.Gender.Male ? 1 : 0;
    }

    /**
     * A missing physiological record or a BMI of 0 is treated as unknown. The threshold is
     * inclusive, so a BMI of exactly 30 gives 1.
     */
    private static Integer evalBmi(AdcUser user) {
        final AdcUserInfoPhysiological physiological = user.physiological;
        if (physiological == null || physiological.bmi == 0)
            return null;
        return physiological.bmi >= 30 ? 1 : 0;
    }

    /**
     * Combines the type 1 and type 2 answers with a bitwise OR of two 0/1 values. For example, 0 |
     * 1 gives 1 and 0 | 0 gives 0. If either answer is missing, the result is null, even when the
     * other is yes.
     */
    private static Integer evalDiabetes(AdcSurveyAnswer answer) {
        final Integer diabT1 = evalBoolean(answer.getAnswer(7));
        if (diabT1 == null)
            return null;

        final Integer diabT2 = evalBoolean(answer.getAnswer(8));
        if (diabT2 == null)
            return null;

        // Both operands are unboxed here; they are known to be non-null because of the checks
        // above.
        return diabT1 | diabT2;
    }

    /**
     * Scales the answer down by 100 without rounding, and keeps the value as text. For example,
     * "250" becomes "2.50" and "5" becomes "0.05".
     */
    private static String evalSpikeS1(AdcSurveyAnswer.Answer answer) {
        final String value = getValue(answer);
        if (TextUtils.isEmpty(value))
            return null;

        // Text that is not a decimal number makes BigDecimal throw NumberFormatException.
        BigDecimal num = new BigDecimal(value);
        // BigDecimal.toString may use exponent notation for very small scaled values. For example,
        // "0.0000001" becomes "1E-9".
        return num
                .movePointLeft(2)
                .toString();
    }

    private static Integer evalBoolean(AdcSurveyAnswer.Answer answer) {
        return evalBoolean(answer, false);
    }

    /**
     * Any value other than "true" (case ignored) counts as false, including "yes" or "1". With
     * negate set, the result is flipped, so "true" gives 0. A missing answer gives null either
     * way.
     */
    private static Integer evalBoolean(AdcSurveyAnswer.Answer answer, boolean negate) {
        if (answer == null)
            return null;
        return Boolean.parseBoolean(answer.value) ^ negate ? 1 : 0;
    }

    /**
     * Returns 1 when the multi-select answer contains gateOption and 0 when it does not. Only an
     * absent answer yields null.
     */
    private static Integer evalMultiSelect(AdcSurveyAnswer.Answer answer, int gateOption) {
        if (answer == null)
            return null;

        return answer.hasValue(gateOption) ? 1 : 0;
    }

    /**
     * Without option values, returns the selected option number itself. With option values,
     * returns 1 if the selection is any of them and 0 otherwise. For example, selection 3 with
     * options (2, 4) gives 0.
     */
    private static Integer evalSelect(AdcSurveyAnswer.Answer answer, int... ovalues) {
        if (answer == null || TextUtils.isEmpty(answer.value))
            return null;

        // A non-numeric answer value throws NumberFormatException.
        final int source = Integer.parseInt(Objects.requireNonNull(answer.value));
        if (ovalues == null || ovalues.length == 0)
            return source;

        for (int target : ovalues)
            if (source == target)
                return 1;

        return 0;
    }

    /**
     * Normalises an empty answer value to null, so an empty string is never sent.
     */
    private static String getValue(AdcSurveyAnswer.Answer answer) {
        if (answer == null || TextUtils.isEmpty(answer.value))
            return null;
        return answer.value;
    }

    /**
     * Returns the raw text of the last measure of the given type, without parsing, so it can carry
     * values that compare() would reject.
     */
    private static String getMeasureValue(AdcMeasure[] measures, AdcMeasure.Type type) {
        if (measures.length == 0)
            return null;

        AdcMeasure search = null;
        for (AdcMeasure measure : measures) {
            if (measure.type == type)
                search = measure;
        }

        if (search == null)
            return null;

        return search.value;
    }

    /**
     * Unlike the other measure helpers, there is no early return on an empty array. An empty array
     * simply finds nothing and returns null.
     */
    private static Integer evalMeasure(AdcMeasure[] measures, AdcMeasure.Type type, Comparator comp, Number... bounds) {
        AdcMeasure search = null;
        for (AdcMeasure measure : measures) {
            if (measure.type == type) {
                search = measure;
            }
        }

        if (search == null)
            return null;

        return compare(search.value, comp, bounds);
    }

    /**
     * Option 1 always yields null, whatever options are passed. With no options, the result is the
     * selection minus one, so option 3 gives 2. With options, the result is evalSelect's 1/0
     * membership test.
     */
    private static Integer evalTest(AdcSurveyAnswer.Answer answer, int... posOptions) {
        if (answer == null || TextUtils.isEmpty(answer.value))
            return null;

        final int source = Integer.parseInt(Objects.requireNonNull(answer.value));
        switch (source) {
            case 1:
                return null;
            default:
                return posOptions == null || posOptions.length == 0
                        ? source - 1
                        : evalSelect(answer, posOptions);
        }
    }

    /**
     * A null value yields null, but missing bounds throw. The comparator decides how many bounds
     * are read: one for EqualTo, LesserThan and GreaterThan, where extra bounds are ignored, and
     * exactly two, strictly ascending, for Between and Outer.
     */
    private static Integer compare(String value, Comparator comp, Number... bounds) {
        if (value == null)
            return null;

        if (bounds == null || bounds.length == 0)
            throw new IllegalArgumentException("Bounds cannot be null or empty");

        final float val = Float.parseFloat(value);
        switch (comp) {
            case EqualTo:
                // This is an exact float equality check, so 37.0 equals bound 37, but two decimal
                // readings that differ only in their last digit beyond float precision also count
                // as equal.
                return val == bounds[0].floatValue() ? 1 : 0;
            case LesserThan:
                return val < bounds[0].floatValue() ? 1 : 0;
            case GreaterThan:
                return val > bounds[0].floatValue() ? 1 : 0;
            case Between:
                if (bounds.length != 2)
                    throw new IllegalArgumentException("With Between comparator, 2 bounds are required");

                final float lowBetween = bounds[0].floatValue();
                final float highBetween = bounds[1].floatValue();
                if (highBetween <= lowBetween)
                    throw new IllegalArgumentException("2nd bound must be greater than 1st bound");
                // Between includes both ends. With bounds 91 and 97, the values 91 and 97 both
                // give 1.
                return val <= highBetween && val >= lowBetween ? 1 : 0;
            case Outer:
                if (bounds.length != 2)
                    throw new IllegalArgumentException("With Outer comparator, 2 bounds are required");

                final float lowOuter = bounds[0].floatValue();
                final float highOuter = bounds[1].floatValue();
                if (highOuter <= lowOuter)
                    throw new IllegalArgumentException("2nd bound must be greater than 1st bound");
                // Outer excludes both ends, so it is the exact complement of Between. With bounds
                // 51 and 140, the values 51 and 140 give 0, while 50 and 141 give 1.
                return val < lowOuter || val > highOuter ? 1 : 0;
            default:
                return null;
        }
    }

    /**
     * Reads the app's own versionName. If the package lookup fails, it logs the error and reports
     * "1.0.0" so the request can still be built.
     */
    private static String getVersion() {
        String version;
        try {
            final Context context = AdcAppState.getContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.0.0";
            Timber.e(e, "Error while getting App version");
        }
        return version;
    }

    enum Comparator {
        EqualTo,
        LesserThan,
        GreaterThan,
        Between,
        Outer
    }

    /**
     * Request header: who the survey is about, when it was taken, the context and the UI language.
     * Dates are Joda DateTime values, and their JSON format depends on the ObjectMapper
     * configuration.
     */
    static public class GeneralData {
        @JsonProperty("App_Version")
        public final String appVersion;
        @JsonProperty("Patient_Id")
        public final String patientId;
        @JsonProperty("Symptom_onset_date")
        public final DateTime onsetSymptomsDate;
        @JsonProperty("Survey_Date")
        public final DateTime surveyDate;
        @JsonProperty("Context")
        public final String context;
        @JsonProperty("Language")
        public final String language;

        @JsonCreator
        public GeneralData(@JsonProperty("App_Version") String appVersion,
                           @JsonProperty("Patient_Id") String patientId,
                           @JsonProperty("Symptom_onset_date") DateTime onsetSymptomsDate,
                           @JsonProperty("Survey_Date") DateTime surveyDate,
                           @JsonProperty("Context") String context,
                           @JsonProperty("Language") String language) {
            this.appVersion = appVersion;
            this.patientId = patientId;
            this.onsetSymptomsDate = onsetSymptomsDate;
            this.surveyDate = surveyDate;
            this.context = context;
            this.language = language;
        }

        /**
         * Patient_Id is the target's remote id turned into text, so a null id would become the
         * string "null".
         */
        public GeneralData(AdcSurveyAnswer answer, AdcTarget target) {
            this(getVersion(),
                    String.valueOf(target.getRemoteId()),
                    getOnsetSymptomsDate(answer), answer.insertDate,
                    computeClinicalStabilityIndexContext(answer),
                    AdcAppState.getLanguageTag());
        }

        /**
         * Question 3 holds the symptom onset date. An empty answer gives null instead of going to
         * the parser. Dom2's Date_symptoms sends the same answer as raw text.
         */
        private static DateTime getOnsetSymptomsDate(AdcSurveyAnswer answer) {
            final AdcSurveyAnswer.Answer onsetSymptoms = answer.getAnswer(3);
            if (onsetSymptoms == null || TextUtils.isEmpty(onsetSymptoms.value))
                return null;
            return MmcTimeUtils.parseDateAsDateTime(onsetSymptoms.value);
        }

        /**
         * Contexts other than T0 and T1 pass through by name. T0 and T1 are recomputed from the
         * survey, so the stored T0 or T1 is only a hint.
         */
        private static String computeClinicalStabilityIndexContext(AdcSurveyAnswer answer) {
            final AdcRestClinicalStabilityIndexState.Context context = AdcAppState.getClinicalStabilityIndexContext();
            // A null context throws NullPointerException at context.name().
            if (context != AdcRestClinicalStabilityIndexState.Context.T0 && context != AdcRestClinicalStabilityIndexState.Context.T1)
                return context.name();

            // at this point, context is T0 or T1

            final boolean lessOf5Days = answer.checkCompiled(AdcSurveyAnswer.Comparator.GreaterThan, 5);
            // T1 is chosen when the survey's checkCompiled with GreaterThan and 5 is true,
            // otherwise T0.
            return lessOf5Days
                    ? AdcRestClinicalStabilityIndexState.Context.T1.name()
                    : AdcRestClinicalStabilityIndexState.Context.T0.name();
        }

        @Override
        public String toString() {
            // Omits App_Version.
            return "GeneralData{" +
                    "patientId: " + patientId +
                    ", onsetSymptomsDate: " + onsetSymptomsDate +
                    ", surveyDate: " + surveyDate +
                    ", context: " + context +
                    ", language: " + language +
                    '}';
        }
    }

    /**
     * Flat set of discriminant variables sent alongside GeneralData. Integer flags are 0, 1 or
     * null, where null means unanswered or unmeasured. Text fields carry raw answers or measure
     * values.
     */
    @SuppressWarnings({"DanglingJavadoc", "SpellCheckingInspection"})
    static public class DiscriminantVariables {
        //region Domains

        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Short_Of_Breath_degree_1")
        public final Integer shortOfBreathDegree1; //dom1
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Short_Of_Breath_degree_2")
        public final Integer shortOfBreathDegree2; //dom1
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Short_Of_Breath_degree_3")
        public final Integer shortOfBreathDegree3; //dom1
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Impaired_consciousness")
        public final Integer impairedConsciousness; //dom1


        /**
         * String of symptoms date
         */
        @JsonProperty("Date_symptoms")
        public final String dateSymptoms; //dom2

        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("cough_productive_degree_1")
        public final Integer coughProductiveDegree1; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("cough_productive_degree_2")
        public final Integer coughProductiveDegree2; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("cough_productive_degree_3")
        public final Integer coughProductiveDegree3; //dom2

        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Fatigue")
        public final Integer fatigue; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Sore_Throat")
        public final Integer soreThroat; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Headache")
        public final Integer headache; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Muscle_pain")
        public final Integer musclePain; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Nasal_congestion")
        public final Integer nasalCongestion; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Anosmia")
        public final Integer anosmia; //dom2
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Disgeusia")
        public final Integer disgeusia; //dom2


        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Pulmonary_disease")
        public final Integer pulmonaryDisease; //dom3
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Cardiac_disease")
        public final Integer cardiacDisease; //dom3
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Kidney_disease_non_dialisi")
        public final Integer kidneyDiseaseNonDialisi; //dom3
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Liver_disease")
        public final Integer liverDisease; //dom3
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Known_Tumor")
        public final Integer knownTumor; //dom3
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Metabolic_disease")
        public final Integer metabolicDisease; //dom3
        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Immune_system_disease")
        public final Integer immuneSystemDisease; //dom3

        /**
         * Indicates whether the condition is present
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Hypertension")
        public final Integer hypertension; //dom3
        /**
         * Indicates whether the patient has diabetes
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Diabetes")
        public final Integer diabetes; //dom3
        /**
         * Indicates whether the patient has diabetes type 1
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Diabetes_type1")
        public final Integer diabetesType1; //dom3
        /**
         * Indicates whether the patient has diabetes type 2
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Diabetes_type2")
        public final Integer diabetesType2; //dom3
        /**
         * Indicates whether the patient is smoking
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Smoking")
        public final Integer smoking; //dom3
        /**
         * Indicates whether the patient has hypertriglyceridemia
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Hypertriglyceridemia")
        public final Integer hypertriglyceridemia; //dom3
        /**
         * Indicates whether the patient has metabolic syndrome
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Metabolic_Syndrome")
        public final Integer metabolicSyndrome; //dom3

        /**
         * Indicates whether the patient is pregnant
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Pregnancy")
        public final Integer pregnancy; //dom3

        /**
         * Indicates whether the patient is in social isolation
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Social_isolation")
        public final Integer socialIsolation; //dom3
        /**
         * Indicates whether the patient is not self-sufficient
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Not_self_sufficient")
        public final Integer notSelfSufficient; //dom3
        /**
         * Indicates whether the patient is a health operator
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Health_operator")
        public final Integer healthOperator; //dom3
        /**
         * Indicates whether the patient is present in RSA
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("RSA")
        public final Integer rsa; //dom3
        /**
         * Indicates whether the patient comes from a closed community
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Closed_community")
        public final Integer closedCommunity; //dom3
        /**
         * Indicates whether the patient has had COVID-19 before
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Covid19_before")
        public final Integer covid19Before; //dom3
        /**
         * Indicates the date of the last COVID-19
         */
        @JsonProperty("Covid19_before_Date")
        public final String covid19BeforeDate; //dom3

        /**
         * Indicates whether the patient has a family of coronaropaths
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Family_Coronary_Artery_Disease")
        public final Integer familyCoronaryArteryDisease; //dom3
        /**
         * Indicates whether the patient has dyslipidemia
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Dyslipidemia")
        public final Integer dyslipidemia; //dom3

        /**
         * Indicates whether the patient has had the flu vaccine
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Flu_vaccination")
        public final Integer fluVaccination; //dom3
        /**
         * Indicates whether the patient has gotten the anti-pneumococcal vaccine
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Antipneumococcus_vaccination")
        public final Integer antipneumococcusVaccination; //dom3
        /**
         * Indicates whether the patient has received the vaccination against Covid-19
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Anticovid19_vaccination")
        public final Integer anticovid19Vaccination; //dom3
        /**
         * Indicates the date of vaccination against Covid-19
         */
        @JsonProperty("Anticovid19_Vaccination_Date")
        public final String anticovid19VaccinationDate; //dom3

        /**
         * Indicates the outcome of the test against COVID-19
         * <ul>
         * <li>1 if the second option is selected</li>
         * <li>0 otherwise</li>
         * </ul>
         */
        @JsonProperty("COVID_swab_test")
        public final Integer covidSwabTest; //dom3
        /**
         * Indicates the type of COVID-19 test performed, as the selected option minus one
         * (null when the first option is selected)
         */
        @JsonProperty("COVID_swab_test_type")
        public final Integer covidSwabTestType; //dom3
        /**
         * Indicates the date of the test performed against COVID-19
         */
        @JsonProperty("COVID_swab_test_date")
        public final String covidSwabTestDate; //dom3

        /**
         * Indicates whether the patient has interstitial x-ray of the lung on one side mild
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("CTX_interstitial_one_side_mild")
        public final Integer ctxInterstitialOneSideMild; //dom3
        /**
         * Indicates whether the patient has severe interstitial lung X-ray on one side
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("CTX_inter_one_side_severe")
        public final Integer ctxInterstitialOneSideSevere; //dom3
        /**
         * Indicates whether the patient has interstitial lung X-ray on one side modere
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("CTX_inter_one_side_modere")
        public final Integer ctxInterstitialOneSideModere; //dom3

        /**
         * Indicates whether the patient has an interstitial lung X-ray mild bilateral
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("CTX_inter_bilateral_mild")
        public final Integer ctxInterstitialBilateralMild; //dom3
        /**
         * Indicates whether the patient has interstitial bilateral X-ray moderate
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("CTX_inter_bilateral_modere")
        public final Integer ctxInterstitialBilateralModere; //dom3
        /**
         * Indicates whether the patient has severe bilateral interstitial lung X-ray
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("CTX_inter_bilateral_severe")
        public final Integer ctxInterstitialBilateralSevere; //dom3

        /**
         * Indicates whether the patient is a family member or close contact of confirmed cases of COVID-19
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Exposition_known_Covid_cases")
        public final Integer expositionKnownCovidCases; //dom3
        /**
         * Indicates whether the patient is close contact of suspected cases of COVID-19 cases
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Exposition_suspected_Covid_cases")
        public final Integer expositionSuspectedCovidCases; //dom3
        /**
         * Indicates whether the patient is a family member of the confirmed cases of COVID-19
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Contacts_family_known_cases")
        public final Integer contactsFamilyKnownCases; //dom3
        /**
         * Indicates whether the patient is health care cases of COVID-19
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Frequentation_healthcare_cases")
        public final Integer frequentationHealthcareCases; //dom3

        /**
         * Indicates whether the patient has had a serological test IGM
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("SierologicIGM")
        public final Integer sierologicIgm; //dom3
        /**
         * Indicates whether the patient has had a serological IGG test
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("SierologicIGG")
        public final Integer sierologicIgg; //dom3

        // Holds the question-49 answer divided by 100, as decimal text produced by evalSpikeS1.
        @JsonProperty("SierologicRBD")
        public final String sierologicRbd; //dom3

        /**
         * Indicates the type of serological test performed, as the selected option minus one
         * (null when the first option is selected)
         */
        @JsonProperty("Sierologic_type")
        public final Integer sierologicType; //dom3
        /**
         * Indicates the date of the serological test performed
         */
        @JsonProperty("Sierologic_date")
        public final String sierologicDate; //dom3

        /**
         * Indicates whether the patient has symptoms persisting for at least 3 days
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Persistent_symptoms_3_days")
        public final Integer persistentSymptoms3days; //dom3
        /**
         * Indicates whether the patient is not a responder to initial therapy
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Not_Responder_initial_therapy")
        public final Integer notResponderInitialTherapy; //dom3

        /**
         * Indicates the result of the D-Dimer laboratory test (null when the first option is selected)
         * <ul>
         * <li>1 if the second option is selected</li>
         * <li>0 otherwise</li>
         * </ul>
         */
        @JsonProperty("D_Dimero")
        public final Integer dDimero; //dom3
        /**
         * Indicates the result of the Troponin laboratory test (null when the first option is selected)
         * <ul>
         * <li>1 if the second option is selected</li>
         * <li>0 otherwise</li>
         * </ul>
         */
        @JsonProperty("Troponine")
        public final Integer troponine; //dom3
        /**
         * Indicates the result of the PCR laboratory test (null when the first option is selected)
         * <ul>
         * <li>1 if the second option is selected</li>
         * <li>0 otherwise</li>
         * </ul>
         */
        @JsonProperty("PCR")
        public final Integer pcr; //dom3
        /**
         * Indicates the neurological state, as the selected option minus one
         * (null when the first option is selected)
         */
        @JsonProperty("Neurologic_state")
        public final Integer neurologicState; //dom3

        //endregion

        /**
         * Indicates the context (AdL state when requesting this information)
         * <ul>
         * <li>1 admission</li>
         * <li>0 discharge</li>
         * </ul>
         */
        @JsonProperty("Admission_Discharge_Hospital")
        public final Integer admissionDischargeHospital; //dom3

        //region Sospetti
        /**
         * Indicates whether the patient has blood pressure value less than 100
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Systolic_Blood_Pressure_less_100")
        public final Integer systolicLess100; //dom3susp
        /**
         * Indicates if the patient has blood pressure value greater than 200
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Systolic_Blood_Pressure_over_200")
        public final Integer systolicOver200; //dom3susp
        /**
         * Indicates whether the patient has heart rates less than 51 or more than 140 heartbeats per minute
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Heart_Rate_beats_per_minute")
        public final Integer heartRateBeatsPerMinute; //dom3susp
        /**
         * Indicates whether the patient has a body temperature between 36.9 °C and 37.4 °C
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Body_Temperature_37")
        public final Integer bodyTemperature37; //dom3susp
        /**
         * Indicates whether the patient has a body temperature greater than 37.4 °C
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Body_Temperature_37e5")
        public final Integer bodyTemperature37e5; //dom3susp
        /**
         * Indicates whether the oxygen saturation is greater than 97%
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Sat_O2_over_97")
        public final Integer sat02over97; //dom3susp
        /**
         * Indicates whether the oxygen saturation is between 91%  and 97%
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Sat_O2_91_97")
        public final Integer sat029197; //dom3susp
        /**
         * Indicates whether the oxygen saturation is between 85% and 90%
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Sat_O2_85_90")
        public final Integer sat028590; //dom3susp
        /**
         * Indicates whether the oxygen saturation is less than 85
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Sat_O2_less_85")
        public final Integer sat02less85; //dom3susp

        /**
         * Indicates whether the respiratory rate is more than 29 or less than 10 breath per minute
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Breath_rate_per_minute")
        public final Integer breathRatePerMinute; //dom3susp
        //endregion

        //region dom3valori
        /**
         * Contains a numeric value for systolic blood pressure
         */
        @JsonProperty("Systolic_BP")
        public final String systolicBp; //dom3valori
        /**
         * Contains a numeric value for diastolic blood pressure
         */
        @JsonProperty("Diastolic_BP")
        public final String diastolicBp; //dom3valori
        /**
         * Contains a numeric value for the heart rate
         */
        @JsonProperty("Heart_rate")
        public final String heartRate; //dom3valori

        /**
         * Contains a numeric value for the breath rate
         */
        @JsonProperty("Breath_rate")
        public final String breathRate; //dom3valori
        /**
         * Contains a numeric value for body temperature
         */
        @JsonProperty("Body_temp")
        public final String bodyTemperature; //dom3valori
        /**
         * Contains a numeric value for the oxygen saturation
         */
        @JsonProperty("Oxygen_Saturation")
        public final String oxygenSaturation; //dom3valori
        //endregion

        //region Factors

        /**
         * Indicates whether the patient has age of at least 65
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Age_of_65")
        public final Integer ageOf65; //factors
        /**
         * Indicates whether the patient is male
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Sex_Male")
        public final Integer sexMale; //factors
        /**
         * Indicates whether the patient's body mass index is at least 30
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("BMI_30")
        public final Integer bmi30; //factors
        /**
         * Indicates whether the oxygen saturation was measured under oxygen therapy
         * <ul>
         * <li>0 if no</li>
         * <li>1 if yes</li>
         * </ul>
         */
        @JsonProperty("Oxygen_therapy")
        public final Integer oxygenTherapy; //factors
        //endregion

        @JsonCreator
        public DiscriminantVariables(@JsonProperty("Short_Of_Breath_degree_1") Integer shortOfBreathDegree1,
                                     @JsonProperty("Short_Of_Breath_degree_2") Integer shortOfBreathDegree2,
                                     @JsonProperty("Short_Of_Breath_degree_3") Integer shortOfBreathDegree3,
                                     @JsonProperty("Impaired_consciousness") Integer impairedConsciousness,
                                     @JsonProperty("Date_symptoms") String dateSymptoms,
                                     @JsonProperty("cough_productive_degree_1") Integer coughProductiveDegree1,
                                     @JsonProperty("cough_productive_degree_2") Integer coughProductiveDegree2,
                                     @JsonProperty("cough_productive_degree_3") Integer coughProductiveDegree3,
                                     @JsonProperty("Fatigue") Integer fatigue,
                                     @JsonProperty("Sore_Throat") Integer soreThroat,
                                     @JsonProperty("Headache") Integer headache,
                                     @JsonProperty("Muscle_pain") Integer musclePain,
                                     @JsonProperty("Nasal_congestion") Integer nasalCongestion,
                                     @JsonProperty("Anosmia") Integer anosmia,
                                     @JsonProperty("Disgeusia") Integer disgeusia,
                                     @JsonProperty("Hypertension") Integer hypertension,
                                     @JsonProperty("Diabetes") Integer diabetes,
                                     @JsonProperty("Diabetes_type1") Integer diabetesType1,
                                     @JsonProperty("Diabetes_type2") Integer diabetesType2,
                                     @JsonProperty("Smoking") Integer smoking,
                                     @JsonProperty("Hypertriglyceridemia") Integer hypertriglyceridemia,
                                     @JsonProperty("Dyslipidemia") Integer dyslipidemia,
                                     @JsonProperty("Metabolic_Syndrome") Integer metabolicSyndrome,
                                     @JsonProperty("Family_Coronary_Artery_Disease") Integer familyCoronaryArteryDisease,
                                     @JsonProperty("Pulmonary_disease") Integer pulmonaryDisease,
                                     @JsonProperty("Cardiac_disease") Integer cardiacDisease,
                                     @JsonProperty("Kidney_disease_non_dialisi") Integer kidneyDiseaseNonDialisi,
                                     @JsonProperty("Liver_disease") Integer liverDisease,
                                     @JsonProperty("Immune_system_disease") Integer immuneSystemDisease,
                                     @JsonProperty("Known_Tumor") Integer knownTumor,
                                     @JsonProperty("Metabolic_disease") Integer metabolicDisease,
                                     @JsonProperty("Pregnancy") Integer pregnancy,
                                     @JsonProperty("Social_isolation") Integer socialIsolation,
                                     @JsonProperty("Not_self_sufficient") Integer notSelfSufficient,
                                     @JsonProperty("Health_operator") Integer healthOperator,
                                     @JsonProperty("RSA") Integer rsa,
                                     @JsonProperty("Closed_community") Integer closedCommunity,
                                     @JsonProperty("Covid19_before") Integer covid19Before,
                                     @JsonProperty("Covid19_before_Date") String covid19BeforeDate,
                                     @JsonProperty("Flu_vaccination") Integer fluVaccination,
                                     @JsonProperty("Antipneumococcus_vaccination") Integer antipneumococcusVaccination,
                                     @JsonProperty("Anticovid19_vaccination") Integer anticovid19Vaccination,
                                     @JsonProperty("Anticovid19_Vaccination_Date") String anticovid19VaccinationDate,
                                     @JsonProperty("COVID_swab_test") Integer covidSwabTest,
                                     @JsonProperty("COVID_swab_test_type") Integer covidSwabTestType,
                                     @JsonProperty("COVID_swab_test_date") String covidSwabTestDate,
                                     @JsonProperty("CTX_interstitial_one_side_mild") Integer ctxInterstitialOneSideMild,
                                     @JsonProperty("CTX_inter_one_side_severe") Integer ctxInterstitialOneSideSevere,
                                     @JsonProperty("CTX_inter_one_side_modere") Integer ctxInterstitialOneSideModere,
                                     @JsonProperty("CTX_inter_bilateral_mild") Integer ctxInterstitialBilateralMild,
                                     @JsonProperty("CTX_inter_bilateral_modere") Integer ctxInterstitialBilateralModere,
                                     @JsonProperty("CTX_inter_bilateral_severe") Integer ctxInterstitialBilateralSevere,
                                     @JsonProperty("Exposition_known_Covid_cases") Integer expositionKnownCovidCases,
                                     @JsonProperty("Exposition_suspected_Covid_cases") Integer expositionSuspectedCovidCases,
                                     @JsonProperty("Contacts_family_known_cases") Integer contactsFamilyKnownCases,
                                     @JsonProperty("Frequentation_healthcare_cases") Integer frequentationHealthcareCases,
                                     @JsonProperty("SierologicIGM") Integer sierologicIgm,
                                     @JsonProperty("SierologicIGG") Integer sierologicIgg,
                                     @JsonProperty("SierologicRBD") String sierologicRbd,
                                     @JsonProperty("Sierologic_type") Integer sierologicType,
                                     @JsonProperty("Sierologic_date") String sierologicDate,
                                     @JsonProperty("Persistent_symptoms_3_days") Integer persistentSymptoms3days,
                                     @JsonProperty("Not_Responder_initial_therapy") Integer notResponderInitialTherapy,
                                     @JsonProperty("D_Dimero") Integer dDimero,
                                     @JsonProperty("Troponine") Integer troponine,
                                     @JsonProperty("PCR") Integer pcr,
                                     @JsonProperty("Neurologic_state") Integer neurologicState,
                                     @JsonProperty("Admission_Discharge_Hospital") Integer admissionDischargeHospital,
                                     @JsonProperty("Systolic_Blood_Pressure_less_100") Integer systolicLess100,
                                     @JsonProperty("Systolic_Blood_Pressure_over_200") Integer systolicOver200,
                                     @JsonProperty("Heart_Rate_beats_per_minute") Integer heartRateBeatsPerMinute,
                                     @JsonProperty("Body_Temperature_37") Integer bodyTemperature37,
                                     @JsonProperty("Body_Temperature_37e5") Integer bodyTemperature37e5,
                                     @JsonProperty("Sat_O2_over_97") Integer sat02over97,
                                     @JsonProperty("Sat_O2_91_97") Integer sat029197,
                                     @JsonProperty("Sat_O2_85_90") Integer sat028590,
                                     @JsonProperty("Sat_O2_less_85") Integer sat02less85,
                                     @JsonProperty("Breath_rate_per_minute") Integer breathRatePerMinute,
                                     @JsonProperty("Systolic_BP") String systolicBp,
                                     @JsonProperty("Diastolic_BP") String diastolicBp,
                                     @JsonProperty("Heart_rate") String heartRate,
                                     @JsonProperty("Breath_rate") String breathRate,
                                     @JsonProperty("Body_temp") String bodyTemperature,
                                     @JsonProperty("Oxygen_Saturation") String oxygenSaturation,
                                     @JsonProperty("Age_of_65") Integer ageOf65,
                                     @JsonProperty("Sex_Male") Integer sexMale,
                                     @JsonProperty("BMI_30") Integer bmi30,
                                     @JsonProperty("Oxygen_therapy") Integer oxygenTherapy) {
            // Plain assignment only; no field is checked for range or null.
            this.shortOfBreathDegree1 = shortOfBreathDegree1;
            this.shortOfBreathDegree2 = shortOfBreathDegree2;
            this.shortOfBreathDegree3 = shortOfBreathDegree3;
            this.impairedConsciousness = impairedConsciousness;
            this.dateSymptoms = dateSymptoms;
            this.coughProductiveDegree1 = coughProductiveDegree1;
            this.coughProductiveDegree2 = coughProductiveDegree2;
            this.coughProductiveDegree3 = coughProductiveDegree3;
            this.fatigue = fatigue;
            this.soreThroat = soreThroat;
            this.headache = headache;
            this.musclePain = musclePain;
            this.nasalCongestion = nasalCongestion;
            this.anosmia = anosmia;
            this.disgeusia = disgeusia;
            this.pulmonaryDisease = pulmonaryDisease;
            this.cardiacDisease = cardiacDisease;
            this.kidneyDiseaseNonDialisi = kidneyDiseaseNonDialisi;
            this.liverDisease = liverDisease;
            this.knownTumor = knownTumor;
            this.metabolicDisease = metabolicDisease;
            this.immuneSystemDisease = immuneSystemDisease;
            this.hypertension = hypertension;
            this.diabetes = diabetes;
            this.diabetesType1 = diabetesType1;
            this.diabetesType2 = diabetesType2;
            this.smoking = smoking;
            this.hypertriglyceridemia = hypertriglyceridemia;
            this.metabolicSyndrome = metabolicSyndrome;
            this.pregnancy = pregnancy;
            this.socialIsolation = socialIsolation;
            this.notSelfSufficient = notSelfSufficient;
            this.healthOperator = healthOperator;
            this.rsa = rsa;
            this.closedCommunity = closedCommunity;
            this.covid19Before = covid19Before;
            this.covid19BeforeDate = covid19BeforeDate;
            this.familyCoronaryArteryDisease = familyCoronaryArteryDisease;
            this.dyslipidemia = dyslipidemia;
            this.fluVaccination = fluVaccination;
            this.antipneumococcusVaccination = antipneumococcusVaccination;
            this.anticovid19Vaccination = anticovid19Vaccination;
            this.anticovid19VaccinationDate = anticovid19VaccinationDate;
            this.covidSwabTest = covidSwabTest;
            this.covidSwabTestType = covidSwabTestType;
            this.covidSwabTestDate = covidSwabTestDate;
            this.ctxInterstitialOneSideMild = ctxInterstitialOneSideMild;
            this.ctxInterstitialOneSideSevere = ctxInterstitialOneSideSevere;
            this.ctxInterstitialOneSideModere = ctxInterstitialOneSideModere;
            this.ctxInterstitialBilateralMild = ctxInterstitialBilateralMild;
            this.ctxInterstitialBilateralModere = ctxInterstitialBilateralModere;
            this.ctxInterstitialBilateralSevere = ctxInterstitialBilateralSevere;
            this.expositionKnownCovidCases = expositionKnownCovidCases;
            this.expositionSuspectedCovidCases = expositionSuspectedCovidCases;
            this.contactsFamilyKnownCases = contactsFamilyKnownCases;
            this.frequentationHealthcareCases = frequentationHealthcareCases;
            this.sierologicIgm = sierologicIgm;
            this.sierologicIgg = sierologicIgg;
            this.sierologicRbd = sierologicRbd;
            this.sierologicType = sierologicType;
            this.sierologicDate = sierologicDate;
            this.persistentSymptoms3days = persistentSymptoms3days;
            this.notResponderInitialTherapy = notResponderInitialTherapy;
            this.dDimero = dDimero;
            this.troponine = troponine;
            this.pcr = pcr;
            this.neurologicState = neurologicState;
            this.admissionDischargeHospital = admissionDischargeHospital;
            this.systolicLess100 = systolicLess100;
            this.systolicOver200 = systolicOver200;
            this.heartRateBeatsPerMinute = heartRateBeatsPerMinute;
            this.bodyTemperature37 = bodyTemperature37;
            this.bodyTemperature37e5 = bodyTemperature37e5;
            this.sat02over97 = sat02over97;
            this.sat029197 = sat029197;
            this.sat028590 = sat028590;
            this.sat02less85 = sat02less85;
            this.breathRatePerMinute = breathRatePerMinute;
            this.systolicBp = systolicBp;
            this.diastolicBp = diastolicBp;
            this.heartRate = heartRate;
            this.breathRate = breathRate;
            this.bodyTemperature = bodyTemperature;
            this.oxygenSaturation = oxygenSaturation;
            this.ageOf65 = ageOf65;
            this.sexMale = sexMale;
            this.bmi30 = bmi30;
            this.oxygenTherapy = oxygenTherapy;
        }

        public DiscriminantVariables(AdcSurveyAnswer answer, AdcUser userProfile, AdcMeasure[] measures) {
            // The positional arguments must match the order of the @JsonCreator constructor above,
            // which differs from the field declaration order (for example Hypertension comes
            // before Pulmonary_disease here). Inserting or moving one argument silently shifts
            // every later value into the wrong JSON property, since most neighbours share the type
            // Integer.
            this(/*dom1*/evalSelect(answer.getAnswer(1), 2), evalSelect(answer.getAnswer(1), 3), evalSelect(answer.getAnswer(1), 4), evalBoolean(answer.getAnswer(2)), /*dom2*/getValue(answer.getAnswer(3)), evalSelect(answer.getAnswer(4), 2), evalSelect(answer.getAnswer(4), 3), evalSelect(answer.getAnswer(4), 4), evalMultiSelect(answer.getAnswer(5), 1), evalMultiSelect(answer.getAnswer(5), 2), evalMultiSelect(answer.getAnswer(5), 3), evalMultiSelect(answer.getAnswer(5), 4), evalMultiSelect(answer.getAnswer(5), 5), evalMultiSelect(answer.getAnswer(5), 6), evalMultiSelect(answer.getAnswer(5), 7), /*dom3*/evalBoolean(answer.getAnswer(6)), evalDiabetes(answer), evalBoolean(answer.getAnswer(7)), evalBoolean(answer.getAnswer(8)), evalBoolean(answer.getAnswer(9)), evalBoolean(answer.getAnswer(10)), evalBoolean(answer.getAnswer(11)), evalBoolean(answer.getAnswer(12)), evalBoolean(answer.getAnswer(13)), evalBoolean(answer.getAnswer(14)), evalBoolean(answer.getAnswer(15)), evalBoolean(answer.getAnswer(16)), evalBoolean(answer.getAnswer(17)), evalBoolean(answer.getAnswer(18)), evalBoolean(answer.getAnswer(19)), evalBoolean(answer.getAnswer(20)), evalBoolean(answer.getAnswer(21)), evalBoolean(answer.getAnswer(22)), evalBoolean(answer.getAnswer(23)), evalBoolean(answer.getAnswer(24)), evalBoolean(answer.getAnswer(25)), evalBoolean(answer.getAnswer(26)), evalBoolean(answer.getAnswer(47)), getValue(answer.getAnswer(48)), evalBoolean(answer.getAnswer(27)), evalBoolean(answer.getAnswer(28)), evalBoolean(answer.getAnswer(29)), getValue(answer.getAnswer(46)), evalSelect(answer.getAnswer(30), 2), evalTest(answer.getAnswer(31)), getValue(answer.getAnswer(32)), evalTest(answer.getAnswer(33), 2), evalTest(answer.getAnswer(33), 3), evalTest(answer.getAnswer(33), 4), evalTest(answer.getAnswer(33), 5), evalTest(answer.getAnswer(33), 6), evalTest(answer.getAnswer(33), 7), evalBoolean(answer.getAnswer(34)), evalBoolean(answer.getAnswer(35)), evalBoolean(answer.getAnswer(36)), evalBoolean(answer.getAnswer(37)), /*dom3.1*/evalTest(answer.getAnswer(38), 2, 4), evalTest(answer.getAnswer(38), 3, 4), evalSpikeS1(answer.getAnswer(49)), evalTest(answer.getAnswer(39)), getValue(answer.getAnswer(50)), evalBoolean(answer.getAnswer(40)), evalBoolean(answer.getAnswer(41)), evalTest(answer.getAnswer(42), 2), evalTest(answer.getAnswer(43), 2), evalTest(answer.getAnswer(44), 2), evalTest(answer.getAnswer(45)), evalAdmissionDischarge(), /*dom3susp*/evalMeasure(measures, AdcMeasure.Type.BloodPressureSystolic, Comparator.LesserThan, 100), evalMeasure(measures, AdcMeasure.Type.BloodPressureSystolic, Comparator.GreaterThan, 200), evalMeasure(measures, AdcMeasure.Type.HeartRate, Comparator.Outer, 51, 140), evalMeasure(measures, AdcMeasure.Type.Temperature, Comparator.Between, 36.9, 37.4), evalMeasure(measures, AdcMeasure.Type.Temperature, Comparator.GreaterThan, 37.4), evalMeasure(measures, AdcMeasure.Type.OxygenPartialPressure, Comparator.GreaterThan, 97), evalMeasure(measures, AdcMeasure.Type.OxygenPartialPressure, Comparator.Between, 91, 97), evalMeasure(measures, AdcMeasure.Type.OxygenPartialPressure, Comparator.Between, 85, 90), evalMeasure(measures, AdcMeasure.Type.OxygenPartialPressure, Comparator.LesserThan, 85), evalMeasure(measures, AdcMeasure.Type.VentilationRate, Comparator.Outer, 10, 29), /*dom3valori*/getMeasureValue(measures, AdcMeasure.Type.BloodPressureSystolic), getMeasureValue(measures, AdcMeasure.Type.BloodPressureDiastolic), getMeasureValue(measures, AdcMeasure.Type.HeartRate), getMeasureValue(measures, AdcMeasure.Type.VentilationRate), getMeasureValue(measures, AdcMeasure.Type.Temperature), getMeasureValue(measures, AdcMeasure.Type.OxygenPartialPressure), /*factors*/evalAge(userProfile), evalGender(userProfile), evalBmi(userProfile), evalMeta(measures, AdcMeasure.Type.OxygenPartialPressure, AdcMeasure.Meta.Key.OxygenTherapy));
        }
    }
}
