package it.norsalio.adl.core.engine.remote.data;

import java.util.Arrays;

/**
 * Represents the REST request to download a measures report for the currently logged in user
 */
public class AdcRestDownloadPdfRequest
{
    /**
     * The date range of the measures
     */
    public final String[] dates;

    /**
     * The measure types
     */
    public final String measures;

    /**
     * Creates a new request
     * @param from The start date
     * @param to The end date
     * @param types The measure types
     */
    public AdcRestDownloadPdfRequest(String from, String to, String types)
    {
        // Sent as a two-element array holding [from, to] in that order. Nulls are kept as null
        // elements.
        this.dates = new String[]{from, to};
        this.measures = types;
    }

    @Override
    public String toString()
    {
        // Prints both range ends, for example "[2020-01-01, 2020-01-31]", together with the raw
        // measure types string.
        return "RestDownloadPdfRequest{" + "dates: " + Arrays.toString(dates) + ", measures: " + measures +
               '}';
    }
}
