/*
 * Declares two Retrofit calls that post the same client message, one to the send endpoint and one
 * to the one-shot endpoint, and each returns an untyped Jackson tree.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.remote.data.AdcRestClientMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdcIMessage {

    @POST("./rest/message/send")
    Call<JsonNode> doLiveStreaming(@Body AdcRestClientMessage clientMessage);

    @POST("./rest/message/sendOneShot")
    Call<JsonNode> doSync(@Body AdcRestClientMessage clientMessage);

}
