/*
 * Adapts a Retrofit callback whose body is converted to a Jackson JsonNode. On status 200 the tree
 * is written back out as a JSON string for the subclass; any other status has its error body read
 * as text and passed to onError, which maps it to a command failure event.
 */
package it.norsalio.mmc.core.engine.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public abstract class MmcRemoteCallbackWithBody extends MmcRemoteAbstractCallback<JsonNode, String> {

   public MmcRemoteCallbackWithBody(int requestId, ObjectMapper mapper) {
      super(requestId, mapper);
   }

   @Override
   public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
      Timber.d("onResponse called");
      Timber.d("Request: %s", call.request().toString());

      int responseCode = response.code();

      String error = null;

      if (responseCode == HttpURLConnection.HTTP_OK) {
         JsonNode body = response.body();
         // A 200 response with no body reaches the subclass as null rather than as JSON text.
         onResponse(body == null ? null : body.toString());

      } else {
         ResponseBody errorBody = response.errorBody();
         if (errorBody != null) {
            try {
               // string() reads the whole error body into memory; if it throws, error stays null
               // and onError reports an internal server error.
               error = errorBody.string();

            } catch (IOException e) {
               Timber.e(e, "An error has occurred while parsing the error response");
            }
         }

         onError(responseCode, error);
      }
   }
}
