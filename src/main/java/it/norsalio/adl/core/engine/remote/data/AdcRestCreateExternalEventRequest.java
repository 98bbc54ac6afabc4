package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;

/**
 * Represents the REST request to create an external event remotely
 */
public class AdcRestCreateExternalEventRequest
{
    /**
     * Represents the JSON score object
     */
    static class Score
    {
        /**
         * The JSON label of the score
         */
        @JsonProperty("label_en")
        public final String label;

        /**
         * The JSON value of the score
         */
        @JsonProperty("value")
        public final String value;

        /**
         * The JSON key is "label_en" while the Java field is called label. Both annotations must
         * use the same key, or deserialization loses the label.
         */
        @JsonCreator
        Score(@JsonProperty("label_en") String label, @JsonProperty("value") String value)
        {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Represents the JSON object holding the score
     */
    static class JsonData
    {
        /**
         * The JSON score object
         */
        @JsonProperty("score")
        public final Score score;

        /**
         * Serializes as {"score": {"label_en": ..., "value": ...}} inside the request's jsonData
         * field.
         */
        @JsonCreator
        JsonData(@JsonProperty("score") Score score)
        {
            this.score = score;
        }
    }

    /**
     * The identifier of the user the event belongs to
     */
    public final long uid;

    /**
     * The event origin
     */
    public final String origin;

    /**
     * The event title
     */
    public final String title;

    /**
     * The event link
     */
    public final String link;

    /**
     * The event timestamp
     */
    public final DateTime when;

    /**
     * The event value
     */
    public final String value;

    /**
     * The event content type
     */
    public final String contentType;

    /**
     * The event optional threshold level
     */
    public final String thresholdLvl;

    /**
     * The event optional JSON data
     */
    public final JsonData jsonData;

    /**
     * Creates a new request
     * @param uid The identifier of the user the event belongs to
     * @param origin The event origin
     * @param title The event title
     * @param link The optional event link
     * @param when The event timestamp
     * @param value The event value
     * @param contentType The event content type
     * @param thresholdLvl The optional event threshold level
     * @param jsonData The optional JSON object
     */
    @JsonCreator
    public AdcRestCreateExternalEventRequest(@JsonProperty("uid") long uid,
                                             @JsonProperty("origin") String origin,
                                             @JsonProperty("title") String title,
                                             @JsonProperty("link") String link,
                                             @JsonProperty("when") DateTime when,
                                             @JsonProperty("value") String value,
                                             @JsonProperty("contentType") String contentType,
                                             @JsonProperty("thresholdLvl") String thresholdLvl,
                                             @JsonProperty("jsonData") JsonData jsonData)
    {
        // Every field is stored exactly as passed, with no null checks. Link, thresholdLvl and
        // jsonData are optional and may be null.
        this.uid = uid;
        this.origin = origin;
        this.title = title;
        this.link = link;
        this.when = when;
        this.value = value;
        this.contentType = contentType;
        this.thresholdLvl = thresholdLvl;
        this.jsonData = jsonData;
    }

    /**
     * This convenience constructor is left out of JSON binding so that only the annotated
     * constructor is used to deserialize.
     */
    @JsonIgnore
    public AdcRestCreateExternalEventRequest(String title, String origin, String value, String scoreLabel, String scoreValue)
    {
        // Takes the user id from the current target and the timestamp from the clock at build
        // time, so the request must be created when the event happens. It fixes the content type
        // to "text/html" and sends no link and no threshold level. It fails if there is no current
        // target.
        this(AdcAppState.getCurrentTarget().getRemoteId(), origin, title, null, MmcTimeUtils.nowAsDateTime(),
             value, "text/html", null, new JsonData(new Score(scoreLabel, scoreValue)));
    }
}
