/*
 * Holds one news item that Jackson builds from the required id, date, title and content
 * properties.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.LocalDate;

public class AdcNews {

    @JsonProperty(required = true, value = "id")
    public final long id;

    /**
     * A calendar date with no time of day or zone.
     */
    @JsonProperty(required = true, value = "when")
    public final LocalDate when;

    @JsonProperty(required = true, value = "title")
    public final String title;

    @JsonProperty(required = true, value = "content")
    public final String content;

    @JsonCreator
    public AdcNews(
            final @JsonProperty(required = true, value = "id") long id,
            final @JsonProperty(required = true, value = "when") LocalDate when,
            final @JsonProperty(required = true, value = "title") String title,
            final @JsonProperty(required = true, value = "content") String content
    ) {
        this.id = id;
        this.when = when;
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        // The id is left out of the text, and when must be non-null since toString is called on it
        // directly.
        return "News{"
                + "when: " + when.toString()
                + ", title: " + title
                + ", content: " + content + "}";
    }
}
