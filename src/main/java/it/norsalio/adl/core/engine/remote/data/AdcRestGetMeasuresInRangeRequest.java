package it.norsalio.adl.core.engine.remote.data;

/**
 * Represents the REST request to read the measures in a date range
 */
public class AdcRestGetMeasuresInRangeRequest
{
    /**
     * The dates to be queried
     */
    public final String[] dates;

    /**
     * The measure types
     */
    public final String measures;

    /**
     * Create a new request
     * @param startDate The start date
     * @param endDate The end date
     * @param measures The measure types
     */
    public AdcRestGetMeasuresInRangeRequest(String startDate, String endDate, String measures)
    {
        // Sent as a two-element array holding [startDate, endDate], in this order.
        this.dates = new String[]{startDate, endDate};
        this.measures = measures;
    }
}
