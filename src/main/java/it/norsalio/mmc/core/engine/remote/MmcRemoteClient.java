/*
 * Base for a REST client bound to one server URL. The constructor builds the OkHttp client through
 * a subclass hook; init then registers a connectivity listener and builds a single Retrofit
 * instance that converts with the shared Jackson mapper and runs every callback on the messenger's
 * queue. Subclasses create their API services in createApis, which runs right after a new Retrofit
 * instance is built. destroy unregisters the listener and drops Retrofit, so a later init builds a
 * fresh one; loss and return of connectivity are posted as availability events.
 */
package it.norsalio.mmc.core.engine.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtNetworkAvailable;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import timber.log.Timber;

public abstract class MmcRemoteClient<T extends MmcAbstractMessenger> {

   /**
    * <p>
    * The application context
    * </p>
    */
   protected final Context context;

   /**
    * <p>
    * The default server URL of the client
    * </p>
    */
   private final String serverUrl;

   /**
    * <p>
    * The Retrofit client used to communicate with the remote service
    * </p>
    */
   protected Retrofit retrofit;

   /**
    * <p>
    * The HTTP client used by Retrofit
    * </p>
    */
   private final OkHttpClient httpClient;

   /**
    * <p>
    * Listener of Network connection state change
    * </p>
    */
   @Nullable
   private MmcNetworkCallback networkCallback;

   public MmcRemoteClient(final Context context, final String serverUrl) {

      this.context = context;
      this.serverUrl = serverUrl;

      // createHttpClient runs inside this constructor, before any subclass field initializer or
      // constructor body, so an override must not rely on subclass fields.
      httpClient = createHttpClient();
   }

   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
   private void registerNetworkCallback() {
      // The null check keeps repeated init calls from registering a second listener.
      if (networkCallback == null) {
         networkCallback = new MmcNetworkCallback();
         // Only networks with the internet capability match the request, so the callback hears
         // about those alone.
         MmcDeviceCapabilities.getConnectivityManager()
                 .registerNetworkCallback(new NetworkRequest.Builder()
                                 .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                 .build(),
                         networkCallback);
      }
   }

   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
   private void unregisterNetworkCallback() {
      if (networkCallback != null) {
         MmcDeviceCapabilities.getConnectivityManager().unregisterNetworkCallback(networkCallback);
         // Clearing the field lets a later init register a listener again.
         networkCallback = null;
      }
   }

   private void initRetrofit(T messenger) {

      // Only the first init after construction or destroy builds Retrofit; later calls keep the
      // existing instance, whose executor stays bound to the first messenger passed in.
      if (retrofit == null) {

         retrofit = new Retrofit.Builder()
                 .baseUrl(serverUrl)
                 .addConverterFactory(JacksonConverterFactory.create(MmcObjectMapper.getMapper()))
                 .callbackExecutor(new RestExecutor(messenger))
                 .client(httpClient)
                 .build();

         Timber.d("New Retrofit instance created. Default server URL: %s", serverUrl);
         // createApis runs only when a new instance was built, so the services are rebuilt after
         // each destroy and init cycle.
         createApis();

      } else {
         Timber.d("An instance of Retrofit already exists");
      }
   }

   /**
    * <p>
    * Create all the API services needed for the application
    * </p>
    */
   protected abstract void createApis();

   /**
    * <p>
    * Creates a new HTTP client, used by Retrofit to perform all the REST API calls
    * </p>
    *
    * @return A new OkHttpClient for Retrofit
    */
   protected abstract OkHttpClient createHttpClient();

   public void init(T messenger) {
      registerNetworkCallback();
      initRetrofit(messenger);
   }

   public void destroy() {
      unregisterNetworkCallback();

      if (retrofit != null) {
         retrofit = null;
      }
   }

   /**
    * Queues each callback runnable on the messenger; the weak reference lets the messenger be
    * collected, after which callbacks are dropped with only an error log.
    */
   private static final class RestExecutor implements Executor {

      private final WeakReference<MmcAbstractMessenger> messengerRef;

      private RestExecutor(MmcAbstractMessenger messenger) {
         messengerRef = new WeakReference<>(messenger);
      }

      @Override
      public void execute(Runnable command) {
         MmcAbstractMessenger messenger = messengerRef.get();
         if (messenger != null) {
            messenger.queueMessage(command);
         } else {
            Timber.e("Messenger is null");
         }
      }
   }

   /**
    * wasNetworkAvailable starts false, so the first onAvailable always posts true; afterwards true
    * is posted only when onLost has seen no connectivity in between.
    */
   private static class MmcNetworkCallback extends ConnectivityManager.NetworkCallback {

      private boolean wasNetworkAvailable;

      @Override
      public void onLost(Network network) {
         super.onLost(network);
         Timber.d("onLost called");

         // Losing one network need not mean losing connectivity, so false is posted only when the
         // device-wide check finds none, which also re-arms the next true event.
         if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcEvtNetworkAvailable(false).post();
            wasNetworkAvailable = false;
         } else {
            Timber.d("Network is available");
         }
      }

      @Override
      public void onUnavailable() {
         super.onUnavailable();
         Timber.d("onUnavailable called");
      }

      @Override
      public void onAvailable(Network network) {
         super.onAvailable(network);
         Timber.d("onAvailable called");

         if (!wasNetworkAvailable) {
            new MmcEvtNetworkAvailable(true).post();
         } else {
            Timber.d("Network was available");
         }
         // Set after the check so repeated onAvailable calls for several networks post at most one
         // event.
         wasNetworkAvailable = true;
      }
   }
}
