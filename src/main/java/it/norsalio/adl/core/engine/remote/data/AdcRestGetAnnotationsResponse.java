package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcAnnotation;

import java.util.Arrays;

/**
 * Represents the REST response carrying a list of annotations
 */
public class AdcRestGetAnnotationsResponse
{
    /**
     * The found annotations
     */
    @JsonProperty(value = "data", required = true)
    public final AdcAnnotation[] annotations;

    /**
     * The annotation count reported by the remote system
     */
    public final int totalCount;

    /**
     * Creates a new response
     * @param annotations The found annotations
     * @param totalCount The total annotation count
     */
    public AdcRestGetAnnotationsResponse(@JsonProperty(value = "data", required = true) AdcAnnotation[] annotations,
                                         @JsonProperty(value = "totalCount", required = true) int totalCount)
    {
        // Both "data" and "totalCount" are required, so deserialization fails if either is
        // missing. The array is not copied.
        this.annotations = annotations;
        this.totalCount = totalCount;
    }

    @Override
    public String toString()
    {
        // Printing the array prints every annotation, so the output grows with the page size.
        return "RestGetAnnotationsResponse{annotations: " + Arrays.toString(annotations) + ", totalCount: " + totalCount + '}';
    }
}
