/*
 * Declares Retrofit calls that publish an externally created event, and that take charge of or
 * delete an event by its numeric id.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.remote.data.AdcRestCreateExternalEventRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AdcIEvents {
    @POST("./rest/state/publish")
    Call<JsonNode> createExternalEvent(@Body AdcRestCreateExternalEventRequest externalSessionRequest);

    /**
     * The eventId argument fills the {fid} segment of the path.
     */
    @PUT("./rest/events/{fid}/takeInCharge")
    Call<Void> handleEvent(@Path("fid") long eventId);

    @DELETE("./rest/events/{fid}")
    Call<Void> deleteEvent(@Path("fid") long eventId);
}
