/*
 * Adapts a Retrofit callback for calls whose success carries no body. A 200 status reaches the
 * subclass as onResponse(null), while any other status has its error body read as text and handed
 * to onError, which turns it into a command failure event; network failures go through the
 * inherited onFailure.
 */
package it.norsalio.mmc.core.engine.remote;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public abstract class MmcRemoteCallbackEmpty extends MmcRemoteAbstractCallback<Void, Void> {

   public MmcRemoteCallbackEmpty(int requestId, ObjectMapper mapper) {
      super(requestId, mapper);
   }

   @Override
   public void onResponse(Call<Void> call, Response<Void> response) {
      Timber.d("onResponse called");
      Timber.d("Request: %s", call.request().toString());

      int responseCode = response.code();

      // Only status 200 takes the success path; any other code, including other 2xx codes, is
      // passed to onError.
      if (responseCode == HttpURLConnection.HTTP_OK) {
         onResponse(null);

      } else {
         // Stays null when there is no error body or reading it throws; onError then logs the
         // parse failure and reports an internal server error.
         String error = null;

         ResponseBody errorBody = response.errorBody();
         if (errorBody != null) {
            try {
               error = errorBody.string();

            } catch (IOException e) {
               Timber.e(e, "An error has occurred while parsing the error response");
            }
         }

         onError(responseCode, error);
      }
   }
}
