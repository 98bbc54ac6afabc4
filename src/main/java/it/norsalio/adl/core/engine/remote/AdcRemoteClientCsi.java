package it.norsalio.adl.core.engine.remote;

import android.content.Context;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.remote.api.AdcIClinicalStabilityIndex;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.remote.MmcRemoteClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This remote client is dedicated to consume the Clinical Stability Index api services,
 * which requires a different REST api client since it differs from the ADC client in some aspects,
 * such as not adding the authorization header and having only ONE api
 */
public class AdcRemoteClientCsi extends MmcRemoteClient<AdcRemoteMessenger> {

    /**
     * Only the clinical stability index API is created here. This client sends protocol version
     * 1.0 and never adds an Authorization header.
     */
    private AdcIClinicalStabilityIndex clinicalStabilityIndexApi;
    /**
     * @param context is the context used to read the client configuration
     * @param uri is the resource locator
     */
    public AdcRemoteClientCsi(Context context, String uri) {
        super(context, uri);
    }

    @Override
    protected OkHttpClient createHttpClient() {
        final int restClientTimeout = context.getResources().getInteger(R.integer.adc_rest_client_timeout);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(restClientTimeout, TimeUnit.SECONDS)
                .readTimeout(restClientTimeout, TimeUnit.SECONDS)
                .writeTimeout(restClientTimeout, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        String languageTag = AdcAppState.getLanguageTag();

                        // Apart from the version value and the missing token, these headers are
                        // the same as those in AdcRemoteClient.
                        Request request = original.newBuilder()
                                .header(Headers.Accept.toString(), "application/json")
                                .header(Headers.ProtocolVersion.toString(), "1.0")
                                .header(Headers.ContentType.toString(), "application/json")
                                .header(Headers.CacheControl.toString(), "no-cache")
                                .method(original.method(), original.body())
                                .header(Headers.Locale.toString(), languageTag)
                                .header(Headers.AcceptLanguage.toString(), languageTag)
                                .build();

                        return chain.proceed(request);
                    }
                });

        return builder.build();

    }

    @Override
    protected void createApis() {
        // Initialize APIs for REST endpoints
        clinicalStabilityIndexApi = retrofit.create(AdcIClinicalStabilityIndex.class);
    }

    AdcIClinicalStabilityIndex getClinicalStabilityIndexApi() { return clinicalStabilityIndexApi; }

    private enum Headers {

        UserAgent("User-Agent"),
        Accept("Accept"),
        ProtocolVersion("Accept-version"),
        Locale("Locale"),
        ContentType("Content-Type"),
        AcceptLanguage("Accept-Language"),
        CacheControl("Cache-Control"),
        Authorization("Authorization");

        public final String key;

        Headers(final String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

}
