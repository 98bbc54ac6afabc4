/*
 * Declares one Retrofit call that reads news as an untyped Jackson tree.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AdcINews {
    @GET("./rest/enelx/news")
    Call<JsonNode> getNews();
}
