/*
 * Declares one Retrofit call that reads a user's profile by numeric id as an untyped Jackson tree.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AdcIUser {

    @GET("./rest/users/{uid}")
    Call<JsonNode> getUserProfile(@Path("uid") long uid);

}
