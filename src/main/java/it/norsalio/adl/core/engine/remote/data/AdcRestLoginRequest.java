package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcAccount;

/**
 * Represents the REST login request payload
 */
public class AdcRestLoginRequest
{
    /**
     * The remote account identifier
     */
    public final String uid;

    /**
     * The remote account secret
     */
    public final String password;

    /**
     * The requesting client
     */
    public final String client;

    /**
     * Creates a new login request
     * @param uid The remote account identifier
     * @param password The remote account secret
     * @param client The requesting client
     */
    @JsonCreator
    public AdcRestLoginRequest(@JsonProperty(value = "uid", required = true) String uid,
                               @JsonProperty(value = "password", required = true) String password,
                               @JsonProperty(value = "client", required = true) String client)
    {
        // Deserialization requires all three keys. The convenience constructors below do not check
        // for nulls.
        this.uid = uid;
        this.password = password;
        this.client = client;
    }

    /**
     * Creates a new login request
     * @param uid The remote account identifier
     * @param password The remote account secret
     */
    public AdcRestLoginRequest(String uid, String password)
    {
        //for login requests the submitting client is just "app"
        this(uid, password, "app");
    }

    /**
     * Creates a new login request
     * @param account The source account
     */
    public AdcRestLoginRequest(AdcAccount account)
    {
        // Throws a NullPointerException if account is null. The client is fixed to "app" by the
        // two-argument constructor.
        this(account.identifier, account.secret);
    }

    @Override
    public String toString()
    {
        // The password is masked as "***" whenever it is non-null, so the secret never appears in
        // logs.
        return "RestLoginRequest{" + "uid: " + uid + ", password: " + (password == null ? "null" : "***") + ", client: " + client + '}';
    }
}
