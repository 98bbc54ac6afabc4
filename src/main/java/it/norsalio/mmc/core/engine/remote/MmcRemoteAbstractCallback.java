package it.norsalio.mmc.core.engine.remote;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Base for Retrofit callbacks that turns every outcome into exactly one forwarded result: either
 * onResponse(V) on HTTP 200, or one MmcCmdFailed event tagged with requestId. T is the Retrofit
 * body type, V is what subclasses receive.
 */
public abstract class MmcRemoteAbstractCallback<T, V> implements Callback<T> {

   /**
    * <p>
    * The object mapping instance
    * </p>
    */
   private final ObjectMapper mapper;

   /**
    * <p>
    * The id of the command which is the subject of the callback
    * </p>
    */
   private final int requestId;

   /**
    * <p>
    * Default Constructor
    * </p>
    *
    * @param requestId The id of the command which is the subject of the callback
    * @param mapper    The object mapping instance
    */
   public MmcRemoteAbstractCallback(int requestId, ObjectMapper mapper) {
      this.requestId = requestId;
      this.mapper = mapper;
   }

   /**
    * <p>
    * Called when a response is received
    * </p>
    *
    * @param data The value of the response
    */
   protected abstract void onResponse(V data);

   /**
    * <p>
    * Called when the response code is not OK. Special status codes which need to be handled differently
    * independently from the error are handled from this method.
    * </p>
    *
    * @param code  The status code of the response
    * @param error A problem of the request, which usually comes together with the status code of the response
    */
   void onError(final int code, final String error) {

      // Handle the unauthorized
      if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
         // 401 and 403 are checked before any parsing, so they never depend on the error body,
         // which may be null or not JSON.
         forwardUnauthorized();
         return;
      }

      // Handle the forbidden
      if (code == HttpURLConnection.HTTP_FORBIDDEN) {
         forwardForbidden();
         return;
      }

      // The error body is expected to be a JSON MmcAppError. A null body, or one that is not valid
      // JSON for MmcAppError, is reported as an internal server error rather than lost.
      MmcAppError commandError;
      try {
         commandError = mapper.readValue(error, MmcAppError.class);
         Timber.d(commandError.toString());
         forwardError(commandError);

      } catch (IOException | IllegalArgumentException e) {
         // A null or unreadable body is caught here; the raw body is logged with the code to help diagnose
         // what the server sent.
         Timber.e(e, "Error (Code=%d) while parsing Json Object %s", code, error);
         forwardInternalServerError();
      }
   }

   /**
    * Transport-level failure, meaning no HTTP response was received. Only a throwable whose
    * message is exactly "timeout" (ignoring case) maps to the timeout error; every other failure
    * becomes an internal server error.
    */
   @Override
   public void onFailure(Call<T> call, Throwable t) {
      Timber.e(t, "onFailure called");

      String message = t.getMessage();
      if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("timeout")) {
         forwardExceededTimeoutNetwork();
      } else {
         Timber.d("Request: %s", call.request().toString());
         forwardInternalServerError();
      }
   }

   /**
    * <p>
    * Forwards an event raised by the remote client to the messenger
    * </p>
    *
    * @param error The error occurred locally to the client
    */
   protected final void forwardError(MmcAppError error) {
      // All forward methods end here, so every failure reaches the bus as an MmcCmdFailed carrying
      // this callback's requestId.
      Timber.d("Remote callback error: %s", error);

      new MmcCmdFailed(error, requestId)
              .post();
   }

   /**
    * <p>
    * Forwards an error to the messenger
    * </p>
    */
   protected void forwardInternalServerError() {
      forwardError(MmcAppError.Error.InternalServer.value);
   }

   /**
    * <p>
    * Forwards an error to the messenger
    * </p>
    */
   protected void forwardExceededTimeoutNetwork() {
      forwardError(MmcAppError.Error.ExceededTimeoutNetwork.value);
   }

   /**
    * <p>
    * Forwards an error to the messenger
    * </p>
    */
   protected void forwardUnauthorized() {
      forwardError(MmcAppError.Error.Unauthorized.value);
   }

   /**
    * <p>
    * Forwards an error to the messenger
    * </p>
    */
   protected void forwardForbidden() {
      forwardError(MmcAppError.Error.Forbidden.value);
   }
}
