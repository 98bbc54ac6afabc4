/*
 * REST client that builds an OkHttp client and one Retrofit proxy per remote API, for use within
 * this package. Each request passes through a network interceptor that sets JSON,
 * protocol-version, no-cache and locale headers. It also adds a bearer token when the signed-in
 * account has one. The language and account are read from app state on every request, so changes
 * take effect without rebuilding the client. createApis uses the inherited retrofit instance, so
 * that instance must exist by the time createApis runs. The client also holds a RestBook of three
 * endpoint addresses, set separately and read through the getters.
 */
package it.norsalio.adl.core.engine.remote;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.remote.api.AdcIAnnotations;
import it.norsalio.adl.core.engine.remote.api.AdcIAuth;
import it.norsalio.adl.core.engine.remote.api.AdcICaring;
import it.norsalio.adl.core.engine.remote.api.AdcIClinicalStabilityIndex;
import it.norsalio.adl.core.engine.remote.api.AdcICommon;
import it.norsalio.adl.core.engine.remote.api.AdcIDashboards;
import it.norsalio.adl.core.engine.remote.api.AdcIEvents;
import it.norsalio.adl.core.engine.remote.api.AdcIMeasure;
import it.norsalio.adl.core.engine.remote.api.AdcIMessage;
import it.norsalio.adl.core.engine.remote.api.AdcINews;
import it.norsalio.adl.core.engine.remote.api.AdcIRecall;
import it.norsalio.adl.core.engine.remote.api.AdcISession;
import it.norsalio.adl.core.engine.remote.api.AdcISurvey;
import it.norsalio.adl.core.engine.remote.api.AdcIUser;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.remote.MmcRemoteClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdcRemoteClient extends MmcRemoteClient<AdcRemoteMessenger> {

    private AdcIAuth authApi;
    private AdcICommon commonApi;
    private AdcIUser userApi;
    private AdcIMeasure measureApi;
    private AdcISession sessionApi;
    private AdcIMessage messageApi;
    private AdcIRecall recallApi;
    private AdcINews newsApi;
    private AdcICaring caringApi;
    private AdcIDashboards dashboardsApi;
    private AdcIEvents eventsApi;
    private AdcIAnnotations annotationsApi;
    private AdcISurvey surveyApi;
    private AdcIClinicalStabilityIndex clinicalStabilityIndexApi;

    private RestBook restBook;

    /**
     * The context passed up to the superclass is the one createHttpClient later reads the timeout
     * resource from.
     */
    AdcRemoteClient(Context context, String restbookUri) {
        super(context, restbookUri);
    }

    @Override
    protected OkHttpClient createHttpClient() {
        // One resource value, in seconds, bounds connect, read and write separately; a value of 30
        // allows up to 30 s for each phase.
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

                        // header() replaces any header of the same name already on the request.
                        // method() with the original verb and body keeps the call itself
                        // unchanged.
                        Request.Builder requestBuilder = original.newBuilder()
                                .header(Headers.Accept.toString(), "application/json")
                                .header(Headers.ProtocolVersion.toString(), "3.0")
                                .header(Headers.ContentType.toString(), "application/json")
                                .header(Headers.CacheControl.toString(), "no-cache")
                                .method(original.method(), original.body())
                                .header(Headers.Locale.toString(), languageTag)
                                .header(Headers.AcceptLanguage.toString(), languageTag);

                        AdcAccount account = AdcAppState.getAccount();
                        // With no account or no token, the request goes out without Authorization,
                        // as happens for calls made before sign-in.
                        if (account != null && account.hasToken()) {
                            requestBuilder.header(Headers.Authorization.toString(), "Bearer " + account.getToken());
                        }

                        return chain.proceed(requestBuilder.build());
                    }
                });

        return builder.build();

    }

    @Override
    protected void createApis() {
        // Initialize APIs for REST endpoints
        commonApi = retrofit.create(AdcICommon.class);
        // Every proxy shares the same Retrofit instance, so all of them use the HTTP client and
        // header interceptor built above.
        authApi = retrofit.create(AdcIAuth.class);
        userApi = retrofit.create(AdcIUser.class);
        messageApi = retrofit.create(AdcIMessage.class);
        measureApi = retrofit.create(AdcIMeasure.class);
        sessionApi = retrofit.create(AdcISession.class);
        recallApi = retrofit.create(AdcIRecall.class);
        newsApi = retrofit.create(AdcINews.class);
        caringApi = retrofit.create(AdcICaring.class);
        dashboardsApi = retrofit.create(AdcIDashboards.class);
        eventsApi = retrofit.create(AdcIEvents.class);
        annotationsApi = retrofit.create(AdcIAnnotations.class);
        surveyApi = retrofit.create(AdcISurvey.class);
        clinicalStabilityIndexApi = retrofit.create(AdcIClinicalStabilityIndex.class);
    }

    /**
     * These getters return null until createApis has run, because the fields are only assigned
     * there.
     */
    AdcIAuth getAuthApi() {
        return authApi;
    }

    AdcICommon getCommonApi() {
        return commonApi;
    }

    AdcIMeasure getMeasureApi() {
        return measureApi;
    }

    AdcISession getSessionApi() {
        return sessionApi;
    }

    AdcIMessage getMessageApi() {
        return messageApi;
    }

    AdcIRecall getRecallApi() {
        return recallApi;
    }

    AdcIUser getUserApi() {
        return userApi;
    }

    AdcINews getNewsApi() { return newsApi; }

    AdcICaring getCaringApi() { return caringApi; }

    AdcIDashboards getDashboardsApi() { return dashboardsApi; }

    AdcIEvents getEventsApi() { return eventsApi; }

    AdcIAnnotations getAnnotationsApi() { return annotationsApi; }

    AdcISurvey getSurveyApi() { return surveyApi; }

    AdcIClinicalStabilityIndex getClinicalStabilityIndexApi() { return clinicalStabilityIndexApi; }

    void setRestBook(RestBook restBook) {
        this.restBook = restBook;
    }

    /**
     * restBook stays null until setRestBook is called; callers should check this before using
     * getRestBook.
     */
    boolean hasRestbook() {
        return restBook != null;
    }

    RestBook getRestBook() {
        return restBook;
    }

    /**
     * With required = true, Jackson fails deserialization if any of the keys front-api, auth-api
     * or gate-api is missing.
     */
    public static class RestBook {
        @JsonProperty(value="front-api")
        final String frontApi;
        @JsonProperty(value="auth-api")
        final String authApi;
        @JsonProperty(value="gate-api")
        final String gateApi;

        @JsonCreator
        public RestBook(@JsonProperty(value="front-api", required = true) String front,
                        @JsonProperty(value="auth-api", required = true) String auth,
                        @JsonProperty(value="gate-api", required = true) String gate) {
            this.frontApi = front;
            this.authApi = auth;
            this.gateApi = gate;
        }

        @Override
        public String toString() {
            return "RestBook{front-api: " + frontApi + ", auth-api: " + authApi + ", gate-api: " + gateApi + "}";
        }
    }

    /**
     * toString returns the header name sent on the wire, so ProtocolVersion is sent as
     * Accept-version.
     */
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
