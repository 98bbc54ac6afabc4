package it.norsalio.adl.core.engine.remote.data;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcIdentity;

import java.util.Arrays;

/**
 * Represents the REST response when querying the API about the current user
 */
public class AdcRestWhoAmIResponse
{
    /**
     * The server side account identifier
     */
    public final long uid;

    /**
     * The server side organization identifier
     */
    public final long oid;

    /**
     * The groups to which the user belongs
     */
    public final long[] groups;

    /**
     * The user role
     */
    public final AdcIdentity.Role role;

    /**
     * The video call URL
     */
    public final String videoCallURL;

    /**
     * The contact phone number assigned to the user
     */
    public final String contactPhoneNumber;

    /**
     * Creates a new self identification response
     * @param uid The server side account identifier
     * @param oid The server side organization identifier
     * @param groups Whatever group was associated with this user, otherwise null or empty
     * @param role The user role
     * @param callUrl The video call URL, nullable
     * @param phoneNumber The contact phone number assigned to the user
     */
    @JsonCreator
    public AdcRestWhoAmIResponse(@JsonProperty(value = "uid", required = true) long uid,
                                 @JsonProperty(value = "oid", required = true) long oid,
                                 @JsonProperty(value = "groups") long[] groups,
                                 @JsonProperty(value = "role", required = true) AdcIdentity.Role role,
                                 @JsonProperty(value = "videoCallURL") String callUrl,
                                 @JsonProperty(value = "contactPhoneNumber") String phoneNumber)
    {
        this.uid = uid;
        this.oid = oid;
        // A missing or null "groups" becomes AdcIdentity.NO_GROUPS, so groups is never null.
        this.groups = groups == null ? AdcIdentity.NO_GROUPS : groups;
        this.role = role;
        // The call URL and phone number are optional keys and may be null.
        this.videoCallURL = callUrl;
        this.contactPhoneNumber = phoneNumber;
    }

    @Override
    public String toString()
    {
        // Both a null and an empty URL or phone number print as "null".
        return "RestWhoAmIResponse{uid: " + uid + ", oid: " + oid +
               ", groups: " + Arrays.toString(groups) + ", role: " + role +
               ", videoCallUrl: " + (TextUtils.isEmpty(videoCallURL) ? "null" : videoCallURL) +
               ", contactPhoneNumber: " + (!TextUtils.isEmpty(contactPhoneNumber) ? contactPhoneNumber : "null") + '}';
    }
}
