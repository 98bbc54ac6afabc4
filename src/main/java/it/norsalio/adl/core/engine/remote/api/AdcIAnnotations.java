/*
 * Declares the Retrofit calls that create, list, read, replace and delete annotations held under
 * one numeric user id. Each method returns a Call that does nothing until it is executed or
 * enqueued. Write calls return no body, and reads come back as untyped Jackson trees for the
 * caller to map.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdcIAnnotations {

    /**
     * The leading ./ resolves each path against the path of the configured base URL, not against
     * the host root.
     */
    @POST("./rest/phr/{uid}/scheda_contatto")
    Call<Void> createAnnotation(@Path("uid") long uid,
                                @Body AdcRestAnnotationRequest annotation);

    @GET("./rest/phr/{uid}/scheda_contatto")
    Call<JsonNode> getAnnotations(@Path("uid") long uid,
                                  @Query("max") int max);

    @GET("./rest/phr/{uid}/scheda_contatto/{aid}")
    Call<JsonNode> getAnnotation(@Path("uid") long uid,
                                 @Path("aid") String aid);

    @PUT("./rest/phr/{uid}/scheda_contatto/{aid}")
    Call<Void> updateAnnotation(@Path("uid") long uid,
                                @Path("aid") String aid,
                                @Body AdcRestAnnotationRequest annotation);

    @DELETE("./rest/phr/{uid}/scheda_contatto/{aid}")
    Call<Void> deleteAnnotation(@Path("uid") long uid,
                                @Path("aid") String aid);
}
