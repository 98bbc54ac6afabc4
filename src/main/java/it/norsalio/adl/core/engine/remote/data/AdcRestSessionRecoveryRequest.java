package it.norsalio.adl.core.engine.remote.data;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import java.util.Arrays;

/**
 * Represents a REST request in order to recover an interrupted session
 */
public class AdcRestSessionRecoveryRequest
{
    /**
     * The system side session id
     */
    public final long sid;

    /**
     * The samples of this session
     */
    public final AdcMeasure[] measures;

    /**
     * Creates a new REST session recovery request
     * @param sessionId The server side session identifier
     * @param sessionMeasures The session measures
     */
    public AdcRestSessionRecoveryRequest(long sessionId, AdcMeasure[] sessionMeasures)
    {
        // The measures array is kept as passed, with no copy and no null check.
        this.sid = sessionId;
        this.measures = sessionMeasures;
    }

    /**
     * Returns a text description of this object
     * @return A String, non <code>null</code>
     */
    @Override
    public String toString()
    {
        // Prints every measure, so the output grows with the size of the session.
        return "RestSessionRecovery{" +
               "sid: " + sid +
               ", measures: " + Arrays.toString(this.measures) +
               '}';
    }
}
