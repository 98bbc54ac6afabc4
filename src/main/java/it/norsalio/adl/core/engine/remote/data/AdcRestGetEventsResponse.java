package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcEvent;

import java.util.Arrays;

/**
 * Represents the REST response carrying a list of events
 */
public class AdcRestGetEventsResponse
{
    /**
     * The found events
     */
    @JsonProperty(value = "usersState", required = true)
    public final AdcEvent[] events;

    /**
     * The event count reported by the remote system
     */
    public final int totalCount;

    /**
     * Creates a new response
     * @param events The found events
     * @param totalCount The total count
     */
    @JsonCreator
    public AdcRestGetEventsResponse(@JsonProperty(value = "usersState", required = true) AdcEvent[] events,
                                    @JsonProperty(value = "totalCount", required = true) int totalCount)
    {
        // The events come from the JSON key "usersState", not "events". Both "usersState" and
        // "totalCount" must be present, or deserialization fails.
        this.events = events;
        this.totalCount = totalCount;
    }

    @Override
    public String toString()
    {
        // Prints every event in the array, so the output grows with the number of results.
        return "RestGetEventsResponse{events: " + Arrays.toString(events) + ", totalCount: " + totalCount + '}';
    }
}
