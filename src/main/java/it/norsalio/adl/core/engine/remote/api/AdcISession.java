/*
 * Declares Retrofit calls that create and update sessions, list one user's sessions over a range,
 * and post an array of measures to recover a session.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.remote.data.AdcRestSession;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdcISession {

    @POST("./rest/sessions/add")
    Call<JsonNode> createRemoteSession(@Body AdcRestSession restSession);

    @PUT("./rest/sessions/{sid}")
    Call<JsonNode> updateSession(@Path("sid") long sid,
                                 @Body AdcRestSession restSession);

    /**
     * Unlike the other calls here, the user id travels as the u query parameter rather than in the
     * path.
     */
    @GET("./rest/sessions")
    Call<JsonNode> getRemoteSessions(@Query("u") long uid,
                                     @Query("r") String range);

    @POST("./rest/session/recovery/{sid}")
    Call<Void> recoverRemoteSession(@Path("sid") long sessionId,
                                    @Body AdcMeasure[] measures);
}
