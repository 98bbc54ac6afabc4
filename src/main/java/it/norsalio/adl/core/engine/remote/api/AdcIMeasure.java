/*
 * Declares Retrofit calls that read one user's measures: the latest values for a fixed type list,
 * and a history and a calendar, both filtered by type and range strings.
 */
package it.norsalio.adl.core.engine.remote.api;

import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdcIMeasure {

    /**
     * The query string is fixed in the annotation, so callers cannot choose which types are
     * returned.
     */
    @GET("./rest/measures/latest/{uid}?mt=TMP,HRT,SYS,DIA,BRT,OXY")
    Call<JsonNode> getLatestMeasures(@Path("uid") long uid);

    @GET("./rest/measures/history/{uid}")
    Call<JsonNode> getMeasuresInRange(@Path("uid") long uid,
                                      @Query("mt") String measureTypes,
                                      @Query("r") String range);

    @GET("./rest/measures/calendar/{uid}")
    Call<JsonNode> getMeasuresCalendar(@Path("uid") long uid,
                                       @Query("mt") String measureTypes,
                                       @Query("r") String range);
}
