package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Objects;

import org.joda.time.DateTime;

/**
 * Represents a REST session object
 */
public class AdcRestSession
{
    /**
     * The system side unique session id, could be <code>null</code> when not yet assigned
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final Long sid;

    /**
     * The identifier of the user the session belongs to
     */
    public final long uid;

    /**
     * The date the session was started
     */
    public final DateTime whenStart;

    /**
     * The session end date, could be <code>null</code> for an ongoing session
     */
    public final DateTime whenEnd;

    /**
     * Creates a new REST session object
     * @param sessionId The session unique identifier, could be <code>null</code>
     * @param userId The identifier of the user the session belongs to
     * @param startTime The session start date
     * @param endTime The session end date, could be <code>null</code> for ongoing sessions
     */
    @JsonCreator
    public AdcRestSession(@JsonProperty(value = "sid") Long sessionId,
                          @JsonProperty(value = "uid", required = true) long userId,
                          @JsonProperty(value = "whenStart", required = true) DateTime startTime,
                          @JsonProperty(value = "whenEnd", required = true) DateTime endTime)
    {
        // "whenEnd" must be present in JSON, but it may be an explicit null for an ongoing
        // session. "sid" may be absent.
        this.sid = sessionId;
        this.uid = userId;
        this.whenStart = startTime;
        this.whenEnd = endTime;
    }

    /**
     * Creates a new REST session object whose remote identifier is not available yet
     * @param userId The identifier of the user the session belongs to
     * @param startTime The session start date
     * @param endTime The session end date, could be <code>null</code> for ongoing sessions
     */
    public AdcRestSession(Long userId, DateTime startTime, DateTime endTime)
    {
        // A null sid is left out of serialization by the NON_NULL rule on its field. Unboxing
        // throws if userId is null.
        this(null, userId, startTime, endTime);
    }

    /**
     * Returns a REST DTO representing the input {@link AdcSession} object
     * @param adcSession The ADC session
     * @return A remote session object, non <code>null</code>
     * @throws NullPointerException When <code>adcSession</code> is <code>null</code> or when its end
     *                              time is <code>null</code>
     */
    public static AdcRestSession fromAdcSession(AdcSession adcSession)
    {
        // Only sessions that have ended can be converted; requireNonNull throws while the end time
        // is unset. The session id is always left unassigned here.
        return new AdcRestSession(adcSession.userId, adcSession.getWhenStart(), Objects.requireNonNull(adcSession.getWhenEnd()));
    }

    /**
     * Returns true whenever this object represents an ended session
     * @return <code>true</code> if this session has an end time
     */
    public boolean isEnded()
    {
        // An absent end time means the session is still ongoing.
        return null != whenEnd;
    }

    @Override
    public String toString()
    {
        // A missing sid prints as "not set". Unlike the other classes, the output has no closing
        // brace.
        return "RestSession{" +
               "sid: " + (null != sid ? sid : "not set") +
               ", uid: " + uid +
               ", whenStart: " + MmcTimeUtils.renderDateTime(this.whenStart) +
               ", whenEnd: " + MmcTimeUtils.renderDateTime(this.whenEnd);
    }
}
