/*
 * Adapts a Retrofit callback that receives the raw ResponseBody. On status 200 the subclass gets
 * the body's byte stream to read incrementally; any other status has its error body read as text
 * and passed to onError, which maps it to a command failure event.
 */
package it.norsalio.mmc.core.engine.remote;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public abstract class MmcRemoteCallbackWithStream extends MmcRemoteAbstractCallback<ResponseBody, InputStream> {

   public MmcRemoteCallbackWithStream(int requestId, ObjectMapper mapper) {
      super(requestId, mapper);
   }

   @Override
   public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      Timber.d("onResponse called");
      Timber.d("Request: %s", call.request().toString());

      int responseCode = response.code();

      String error = null;

      if (responseCode == HttpURLConnection.HTTP_OK) {
         ResponseBody body = response.body();
         // The stream is passed on unread and is not closed here, so reading and closing it is
         // left to the subclass's onResponse; a missing body arrives as null.
         onResponse(body == null ? null : body.byteStream());

      } else {
         ResponseBody errorBody = response.errorBody();
         if (errorBody != null) {
            try {
               // If reading fails, error stays null and onError reports an internal server error.
               error = errorBody.string();

            } catch (IOException e) {
               Timber.e(e, "An error has occurred while parsing the error response");
            }
         }

         onError(responseCode, error);
      }
   }
}
