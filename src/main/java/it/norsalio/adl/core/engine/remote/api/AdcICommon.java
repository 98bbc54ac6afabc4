/*
 * Declares Retrofit calls for the caller's identity, the REST catalogue, and a PDF download for
 * one user.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdcICommon {

    @GET("./rest/common/whoAmI")
    Call<JsonNode> doWhoAmI();

    @GET("./rest/common/restBook")
    Call<JsonNode> getRestBook();

    /**
     * Returns the raw ResponseBody so the PDF bytes can be read as they are. Retrofit leaves a
     * null mt or r out of the query.
     */
    @GET("./rest/pdf/glucoapp/{uid}/download")
    Call<ResponseBody> downloadPdf(@Path("uid") long uid,
                                   @Query("mt") String measureTypes,
                                   @Query("r") String range);
}
