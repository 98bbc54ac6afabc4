package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import java.util.Arrays;

/**
 * Represents the REST response data carrying the values of a user
 */
public class AdcRestMeasuresResponse
{
    /**
     * Represents the owner of the values
     */
    public final AdcUser user;

    /**
     * Represents the measures associated to this user
     */
    public final AdcMeasure[] values;

    /**
     * Creates a new measures response object
     * @param user The owner of the values
     * @param values The values associated to this user
     */
    @JsonCreator
    public AdcRestMeasuresResponse(@JsonProperty(value = "user", required = true) AdcUser user,
                                   @JsonProperty(value = "values", required = true) AdcMeasure[] values)
    {
        // Deserialization fails if "user" or "values" is missing. The array is stored without
        // copying.
        this.user = user;
        this.values = values;
    }

    @Override
    public String toString()
    {
        // Prints every measure, so the output grows with the number of values.
        return "RestMeasuresResponse{" + "user: " + user + ", values: " + Arrays.toString(values) + '}';
    }
}
