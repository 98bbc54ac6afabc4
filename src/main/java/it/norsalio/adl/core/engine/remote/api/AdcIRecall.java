/*
 * Declares Retrofit calls that accept or reject a proposal whose string id fills the path. Neither
 * call returns a body.
 */
package it.norsalio.adl.core.engine.remote.api;

import retrofit2.Call;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AdcIRecall {
    @PUT("./rest/callme/proposal/{pid}/accept")
    Call<Void> acceptRecall(@Path("pid") String recallId);

    @PUT("./rest/callme/proposal/{pid}/reject")
    Call<Void> refuseRecall(@Path("pid") String recallId);
}
