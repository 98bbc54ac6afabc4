/*
 * Declares Retrofit calls that post a request for an index computation and that read or store the
 * index state of one user. Every answer is an untyped Jackson tree.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AdcIClinicalStabilityIndex {

    /**
     * Posts to the base URL itself, so the computation endpoint is wherever the client's base URL
     * points.
     */
    @POST("./")
    Call<JsonNode> computeClinicalStabilityIndex(
            @Body AdcRestClinicalStabilityIndexRequest request
    );

    @GET("./rest/state/{uid}")
    Call<JsonNode> getClinicalStabilityIndexState(
            @Path("uid") long uid
    );

    @PUT("./rest/state/{uid}")
    Call<JsonNode> storeClinicalStabilityIndexState(
            @Path("uid") long uid,
            @Body AdcRestClinicalStabilityIndexState state
    );

}
