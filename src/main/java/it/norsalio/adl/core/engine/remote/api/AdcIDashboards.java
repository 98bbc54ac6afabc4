/*
 * Declares one Retrofit call that reads dashboard events, passing lastDays and max as query
 * parameters and returning an untyped Jackson tree.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdcIDashboards {

    @GET("./rest/dashboards/events")
    Call<JsonNode> getEvents(@Query("lastDays") int lastDays,
                             @Query("max") int max);
}
