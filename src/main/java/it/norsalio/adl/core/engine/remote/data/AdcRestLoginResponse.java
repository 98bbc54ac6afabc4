package it.norsalio.adl.core.engine.remote.data;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcAccount;

/**
 * Represents the REST login response payload
 */
public class AdcRestLoginResponse
{
    /**
     * The session type available to the account
     */
    public final AdcAccount.SessionType sessionType;

    /**
     * The action to be performed by the account
     */
    public final AdcAccount.Action action;

    /**
     * The session token
     */
    public final String token;

    /**
     * Creates a new login response
     * @param sessionType The session type available to the account
     * @param action The action to be performed by the account
     * @param token The session token
     */
    @JsonCreator
    public AdcRestLoginResponse(@JsonProperty(value = "sessionType", required = true) AdcAccount.SessionType sessionType,
                                @JsonProperty(value = "action", required = true) AdcAccount.Action action,
                                @JsonProperty(value = "token", required = true) String token)
    {
        // Deserialization requires all three keys. A present but empty token is still accepted,
        // which is why hasToken exists.
        this.sessionType = sessionType;
        this.action = action;
        this.token = token;
    }

    /**
     * True whenever a token is available for this session
     * @return True if {@link #token} is not <code>null</code> nor empty
     * @see #token
     */
    public boolean hasToken()
    {
        // Both null and "" count as having no token.
        return !TextUtils.isEmpty(token);
    }

    @Override
    public String toString()
    {
        // The token is masked as "***" whenever it is non-null, so it never appears in logs.
        return "RestLoginResponse{" + "sessionType: " + sessionType + ", action: " + action + ", token: " + (token == null ? "null" : "***") + '}';
    }
}
