/*
 * Declares two read-only Retrofit calls that return untyped Jackson trees: the users cared for by
 * the caller, and the members of a group given by its id.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AdcICaring {
    @GET("./rest/caring/directlyCaredBy/me")
    Call<JsonNode> getCaredByOp();

    @GET("./rest/groups/{gid}/membersProxies")
    Call<JsonNode> getCaringGroupMembers(@Path("gid") long gid);
}
