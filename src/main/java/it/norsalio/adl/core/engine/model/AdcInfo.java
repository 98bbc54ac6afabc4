/*
 * Holds the info payload read from JSON: an ads string, a you-know-that string and an array of
 * news items, all marked required so a missing one makes Jackson deserialization fail.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Collection of InfO messages
 */
public class AdcInfo {

    @JsonProperty(required = true, value = "ads")
    public final String ads;

    @JsonProperty(required = true, value = "ykt")
    public final String ykt;

    @JsonProperty(required = true, value = "news")
    public final AdcNews[] news;

    @JsonCreator
    public AdcInfo(final @JsonProperty(required = true, value = "ads") String ads,
                   final @JsonProperty(required = true, value = "ykt") String ykt,
                   final @JsonProperty(required = true, value = "news") AdcNews[] news) {
        this.ads = ads;
        this.ykt = ykt;
        this.news = news;
    }

    @Override
    public String toString() {
        // The news array is printed through Arrays.toString, which also handles a null array.
        return "Info{"
                + "ads: " + ads
                + ", you know that...: " + ykt
                + ", news[" + Arrays.toString(news)
                + "]}";
    }
}
