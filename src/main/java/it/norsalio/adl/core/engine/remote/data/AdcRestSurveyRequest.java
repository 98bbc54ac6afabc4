package it.norsalio.adl.core.engine.remote.data;

/**
 * Represents a REST request in order to get a survey
 */
public class AdcRestSurveyRequest
{
    /**
     * The requested survey type
     */
    public final String type;

    /**
     * The survey date
     */
    public final String date;

    /**
     * Creates a new REST survey request
     * @param type The survey type
     * @param date The survey date
     */
    public AdcRestSurveyRequest(String type, String date)
    {
        // Both values are sent exactly as given, with no format check.
        this.type = type;
        this.date = date;
    }
}
