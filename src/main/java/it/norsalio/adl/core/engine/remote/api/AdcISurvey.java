/*
 * Declares Retrofit calls that fetch a user's survey for a given type and date, and that post an
 * answered survey. Both return an untyped Jackson tree.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.model.AdcSurvey;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdcISurvey {
    /**
     * Retrofit leaves a null type or date out of the query string.
     */
    @GET("./rest/survey/user/{uid}")
    Call<JsonNode> getSurvey(@Path("uid") long uid,
                             @Query("type") String type,
                             @Query("date") String date);

    @POST("./rest/survey/answer")
    Call<JsonNode> sendSurvey(@Body AdcSurvey survey);
}
