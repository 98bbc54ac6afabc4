/*
 * Declares the Retrofit calls for logging in and out and for changing the password or the PIN. The
 * login answer is an untyped Jackson tree, and the other three calls return no body.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.remote.data.AdcRestChangeSecretRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AdcIAuth {

    @POST("./rest/auth/login")
    Call<JsonNode> doLogin(@Body AdcRestLoginRequest loginRequest);

    @POST("./rest/auth/logout")
    Call<Void> doLogout();

    /**
     * Password and PIN changes share one request type, whose toString masks both values.
     */
    @PUT("./rest/accounts/password/change")
    Call<Void> doChangePassword(@Body AdcRestChangeSecretRequest changePassword);

    @PUT("./rest/accounts/pin/change")
    Call<Void> doChangePin(@Body AdcRestChangeSecretRequest changePin);

}
