/*
 * Turns command events from the app's event bus into calls against the remote REST services, and
 * reports each outcome back on the same bus. Each @Subscribe handler only queues a numbered
 * message on the messenger, with the command's id as request id and its payload as object.
 * handleMessage later runs on the controller's looper, casts the payload and calls the matching
 * do* method. Most do* methods check the network, then the stored account token, and many also
 * check the current target, posting MmcCmdFailed with a specific error code at the first failing
 * check. Surviving requests are enqueued asynchronously; their callbacks parse the body with the
 * shared mapper and post a result command, or MmcCmdFailed with the same request id. Sync, live
 * send and event polling reschedule themselves through the messenger at randomized intervals until
 * their pending messages are removed.
 */
package it.norsalio.adl.core.engine.remote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcCmdChangePassword;
import it.norsalio.adl.core.engine.eventbus.AdcCmdChangePin;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearAppStateAndDatabase;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearRecoveredMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateExternalEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateRemoteSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdDeleteAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdDeleteEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetAnnotations;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetCaredByOp;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetClinicalStabilityIndex;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetGroupMembers;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetMeasuresCalendar;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetMeasuresInRange;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetRemoteSessions;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetRestbook;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetUserProfile;
import it.norsalio.adl.core.engine.eventbus.AdcCmdHandleEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdHideAImproveNotification;
import it.norsalio.adl.core.engine.eventbus.AdcCmdLogin;
import it.norsalio.adl.core.engine.eventbus.AdcCmdLogout;
import it.norsalio.adl.core.engine.eventbus.AdcCmdMessageStop;
import it.norsalio.adl.core.engine.eventbus.AdcCmdPdfDownload;
import it.norsalio.adl.core.engine.eventbus.AdcCmdPdfOpen;
import it.norsalio.adl.core.engine.eventbus.AdcCmdRecoverRemoteSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdSendSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccountIdentity;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateContacts;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSurveyAnswer;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSyncState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateUserProfile;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAnnotation;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAnnotations;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseCaredByOp;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseClinicalStabilityIndex;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseGroupMembers;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseMeasuresCalendar;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseMeasuresInRange;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseRemoteSessions;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseRestbook;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdWhoAmI;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.model.metering.AdcSessions;
import it.norsalio.adl.core.engine.remote.api.AdcICommon;
import it.norsalio.adl.core.engine.remote.api.AdcIMeasure;
import it.norsalio.adl.core.engine.remote.api.AdcIMessage;
import it.norsalio.adl.core.engine.remote.api.AdcIRecall;
import it.norsalio.adl.core.engine.remote.api.AdcIUser;
import it.norsalio.adl.core.engine.remote.data.AdcRestAnnotationRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestChangeSecretRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestClientMessage;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.remote.data.AdcRestCreateExternalEventRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestDownloadPdfRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetAnnotationsResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetEventsResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetMeasuresInRangeRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestMeasuresResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestServerMessage;
import it.norsalio.adl.core.engine.remote.data.AdcRestSession;
import it.norsalio.adl.core.engine.remote.data.AdcRestSessionRecoveryRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestSurveyRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestSyncState;
import it.norsalio.adl.core.engine.remote.data.AdcRestWhoAmIResponse;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.remote.MmcRemoteCallbackEmpty;
import it.norsalio.mmc.core.engine.remote.MmcRemoteCallbackWithBody;
import it.norsalio.mmc.core.engine.remote.MmcRemoteCallbackWithStream;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.MmcUtils;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Engine controller typed on AdcRemoteMessenger, whose message enum supplies the ids that the
 * subscribers queue and handleMessage switches on; every remote operation below is reached only
 * through such a message.
 */
public class AdcRemoteController extends MmcEngineController<AdcRemoteMessenger> {

    /**
     * Field initializers run after super(name, context) has returned, so getContext() is already
     * usable here. This client serves every call except the clinical stability index computation,
     * and its base URL comes from the adc_default_server_url string resource.
     */
    private final AdcRemoteClient remoteClient = new AdcRemoteClient(getContext(),
            getContext().getString(R.string.adc_default_server_url));

    /**
     * Second client, built like remoteClient but on the adc_csi_server_url resource; only
     * doGetClinicalStabilityIndex sends through it, and only while csiSendRequest is true.
     */
    private final AdcRemoteClientCsi remoteClientCsi = new AdcRemoteClientCsi(getContext(),
            getContext().getString(R.string.adc_csi_server_url));

    /**
     * One mapper shared by every callback for parsing response bodies and by the debug logging
     * that serializes outgoing requests.
     */
    private final ObjectMapper mapper = MmcObjectMapper.getMapper();

    /**
     * Spread and floor of the delay before the next sync. doSyncStart and doSendStart both draw
     * Random.nextInt(syncTimeRndInterval) + syncTimeMinInterval, so this resource must be positive
     * or nextInt throws IllegalArgumentException.
     */
    private final int syncTimeRndInterval;
    private final int syncTimeMinInterval;
    /**
     * Same spread-plus-floor pair, used by doGetEvents to reschedule the next events poll; the
     * random part must likewise be positive for nextInt.
     */
    private final int getEventsTimeRndInterval;
    private final int getEventsTimeMinInterval;
    /**
     * Query values passed unchanged to the events endpoint on every poll, whether the poll comes
     * from the timer or from the refresh after handling or deleting an event.
     */
    private final int getEventsLastDaysParam;
    private final int getEventsMaxCountParam;
    /**
     * Upper count passed to the annotations endpoint by doGetAnnotations, including the refreshes
     * that follow a create, update or delete.
     */
    private final int getAnnotationsMaxCountParam;
    /**
     * When false, doGetClinicalStabilityIndex makes no network call and posts no result command
     * for the request.
     */
    private final boolean csiSendRequest;

    /**
     * Reads every timing and limit value once from resources; the fields are final, so the values
     * stay fixed for the controller's lifetime.
     */
    public AdcRemoteController(String name, Context context) {
        super(name, context);

        Resources res = getContext().getResources();
        syncTimeRndInterval = res.getInteger(R.integer.adc_sync_time_rnd_interval);
        syncTimeMinInterval = res.getInteger(R.integer.adc_sync_time_min_interval);

        getEventsTimeRndInterval = res.getInteger(R.integer.adc_get_events_time_rnd_interval);
        getEventsTimeMinInterval = res.getInteger(R.integer.adc_get_events_time_min_interval);
        getEventsLastDaysParam = res.getInteger(R.integer.adc_get_events_last_days_param);
        getEventsMaxCountParam = res.getInteger(R.integer.adc_get_events_max_count_param);

        getAnnotationsMaxCountParam = res.getInteger(R.integer.adc_get_annotations_max_count_param);

        csiSendRequest = context.getResources().getBoolean(R.bool.adc_csi_send_request);
    }

    @Override
    protected AdcRemoteMessenger createMessenger() {
        // The Handler is bound to this controller's looper with the controller itself as callback,
        // so each queued message arrives in handleMessage on that looper's thread and the do*
        // methods run there one after another.
        return new AdcRemoteMessenger(new Handler(getLooper(), this));
    }

    @Override
    protected void init() {
        // Both REST clients get the same messenger; pause below destroys them again after the base
        // class pause has run.
        remoteClient.init(messenger);
        remoteClientCsi.init(messenger);
    }

    @Override
    public void pause() {
        super.pause();
        remoteClient.destroy();
        remoteClientCsi.destroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case reads the request id from arg1 and casts obj to the payload type its
        // subscriber queued; a mismatched payload throws ClassCastException on the looper thread.
        final AdcRemoteMessenger.Message message = AdcRemoteMessenger.Message.fromId(msg.what);
        // An id with no enum constant is thrown as an error, unlike a known constant without a
        // case, which only logs a warning further down.
        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        switch (message) {
            case DoGetRestbook:
                doGetRestbook(msg.arg1);
                break;
            case DoLogin:
                doLogin((AdcRestLoginRequest) msg.obj, msg.arg1);
                break;
            case DoWhoAmI:
                doWhoAmI(msg.arg1);
                break;
            case DoGetUserProfile:
                doGetUserProfile(msg.arg1);
                break;
            case DoGetLatestMeasures:
                doGetLatestMeasures(msg.arg1);
                break;
            case DoLogout:
                doLogout(msg.arg1);
                break;
            case DoSyncStart:
                doSyncStart((AdcMeasure[]) msg.obj, msg.arg1);
                break;
            case DoMessageStop:
                doMessageStop(msg.arg1);
                break;
            case DoSendStart:
                doSendStart((AdcMeasure[]) msg.obj, msg.arg1);
                break;
            case DoChangePassword:
                doChangePassword((AdcRestChangeSecretRequest) msg.obj, msg.arg1);
                break;
            case DoChangePin:
                doChangePin((AdcRestChangeSecretRequest) msg.obj, msg.arg1);
                break;
            case DoGetCaredByOp:
                doGetCaredByOp(msg.arg1);
                break;
            case DoGetCaringGroupMembers:
                // msg.obj is unboxed into the long parameter, so a null group id throws
                // NullPointerException here.
                doGetCaringGroupMembers((Long) msg.obj, msg.arg1);
                break;
            case DoGetMeasuresCalendar:
                doGetMeasuresCalendar((AdcRestGetMeasuresInRangeRequest) msg.obj, msg.arg1);
                break;
            case DoGetMeasuresInRange:
                doGetMeasuresInRange((AdcRestGetMeasuresInRangeRequest) msg.obj, msg.arg1);
                break;
            case DoDownloadPdf:
                doDownloadPdf((AdcRestDownloadPdfRequest) msg.obj, msg.arg1);
                break;
            case DoGetRemoteSessions:
                doGetRemoteSessions((AdcSession) msg.obj, msg.arg1);
                break;
            case DoCreateRemoteSession:
                doCreateRemoteSession((AdcSession) msg.obj, msg.arg1);
                break;
            case DoRecoverRemoteSession:
                doRecoverRemoteSession((AdcRestSessionRecoveryRequest) msg.obj, msg.arg1);
                break;
            case DoSendNotificationAction:
                doSendNotificationAction((AdcNotificationAction) msg.obj, msg.arg1);
                break;
            case DoGetEvents:
                doGetEvents(msg.arg1);
                break;
            case DoHandleEvent:
                doHandleEvent((AdcFact) msg.obj, msg.arg1);
                break;
            case DoDeleteEvent:
                doDeleteEvent((AdcFact) msg.obj, msg.arg1);
                break;
            case DoGetAnnotations:
                doGetAnnotations((Long) msg.obj, msg.arg1);
                break;
            case DoGetAnnotation:
                doGetAnnotation((AdcFact) msg.obj, msg.arg1);
                break;
            case DoCreateAnnotation:
                doCreateAnnotation((AdcRestAnnotationRequest) msg.obj, msg.arg1);
                break;
            case DoUpdateAnnotation:
                doUpdateAnnotation((AdcRestAnnotationRequest) msg.obj, msg.arg1);
                break;
            case DoDeleteAnnotation:
                doDeleteAnnotation((AdcRestAnnotationRequest) msg.obj, msg.arg1);
                break;
            case DoGetSurvey:
                doGetSurvey((AdcRestSurveyRequest) msg.obj, msg.arg1);
                break;
            case DoSendSurvey:
                doSendSurvey((AdcSurvey) msg.obj, msg.arg1);
                break;
            case DoGetClinicalStabilityIndex:
                doGetClinicalStabilityIndex((AdcRestClinicalStabilityIndexRequest) msg.obj, msg.arg1);
                break;
            case DoGetClinicalStabilityIndexState:
                doGetClinicalStabilityIndexState(msg.arg1);
                break;
            case DoSendClinicalStabilityIndexState:
                doSendClinicalStabilityIndexState((AdcRestClinicalStabilityIndexState) msg.obj, msg.arg1);
                break;
            case DoCreateExternalEvent:
                doCreateExternalEvent((AdcRestCreateExternalEventRequest) msg.obj, msg.arg1);
                break;
            default:
                // Reached for enum constants that have no case above; the message still counts as
                // handled.
                Timber.w("Unhandled message: %s", message);
        }

        // Returning true tells the Handler the message was consumed, so its own handleMessage is
        // not called.
        return true;
    }

    /**
     * Answers from the cached restbook when the client already holds one; otherwise fetches it,
     * stores it in remoteClient and checks hasRestbook again, so a body that parses but leaves
     * hasRestbook false ends as a CommunicationServer failure rather than a success.
     */
    private void doGetRestbook(int requestId) {
        Timber.d("doGetRestbook called");
        // The cache is consulted before the network check, so a stored restbook is returned even
        // offline.
        if (remoteClient.hasRestbook()) {
            new AdcCmdUseRestbook(remoteClient.getRestBook(), requestId).post();
            return;
        }

        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        // No token is needed for the restbook, so connectivity is the only check before the call.
        Call<JsonNode> getRestbookCall = remoteClient.getCommonApi().getRestBook();
        getRestbookCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    AdcRemoteClient.RestBook restBook = mapper.readValue(body, AdcRemoteClient.RestBook.class);
                    // Stored first so that hasRestbook judges the book the client now holds, which
                    // is also what the cached branch returns on the next request.
                    remoteClient.setRestBook(restBook);

                    if (remoteClient.hasRestbook()) {
                        Timber.d("New restbook available %s", restBook);
                        new AdcCmdUseRestbook(restBook, requestId).post();
                    } else {
                        Timber.e("The restbook is null (Json Object: %s)", body);
                        new MmcCmdFailed(MmcAppError.Error.CommunicationServer.value, requestId).post();
                    }
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    // An unparseable body is reported as InternalServer, while a parsed but
                    // unusable book is CommunicationServer.
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Only the network is checked, since no account token exists before login. Success means the
     * response carries a token; the account is then built from both the request and the response
     * and handed on through AdcCmdUpdateAccount.
     */
    private void doLogin(final AdcRestLoginRequest restRequest, int requestId) {
        Timber.d("doLogin called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        Call<JsonNode> loginCall = remoteClient.getAuthApi().doLogin(restRequest);
        loginCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestLoginResponse restResponse = mapper.readValue(body, AdcRestLoginResponse.class);

                    if (restResponse.hasToken()) {
                        Timber.d("Login response received");
                        new AdcCmdUpdateAccount(AdcAccount.fromRestLogin(restRequest, restResponse), requestId).post();
                    } else {
                        Timber.e("Token is null -> Json Object %s", body);
                        // A well-formed reply without a token is reported the same way as a parse
                        // error, as InternalServer.
                        new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                    }
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Requires a stored account with a token. Identity and contacts are derived from one response
     * and posted as two separate commands.
     */
    private void doWhoAmI(int requestId) {
        Timber.d("doWhoAmI called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        // Token check repeated by most calls below: a missing account and an account without a
        // token both end as ExpiredSession before any request is built.
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        Call<JsonNode> whoAmICall = remoteClient.getCommonApi().doWhoAmI();
        whoAmICall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    // The same parsed response feeds both AdcIdentity.fromWhoAmI and the contacts
                    // command.
                    final AdcRestWhoAmIResponse restResponse = mapper.readValue(body, AdcRestWhoAmIResponse.class);
                    Timber.d("WhoAmI response: %s", restResponse);

                    new AdcCmdUpdateAccountIdentity(AdcIdentity.fromWhoAmI(restResponse), requestId).post();
                    // Posted after the identity update and without a request id, so it is not tied
                    // to the requester's id.
                    new AdcCmdUpdateContacts(restResponse).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Fetches the profile of the current target, not of the logged-in account, by passing the
     * target's remote id.
     */
    private void doGetUserProfile(int requestId) {
        Timber.d("doGetUserProfile called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcIUser userApi = remoteClient.getUserApi();

        // AdcTarget.DEFAULT marks that no target is selected. The value is compared with equals,
        // so getCurrentTarget must not return null at this point.
        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        // The user API is obtained before the target check, but the call is only built once a real
        // target exists.
        final Call<JsonNode> userCall = userApi.getUserProfile(target.getRemoteId());
        userCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcUser userProfile = mapper.readValue(body, AdcUser.class);
                    Timber.d("User profile: %s", userProfile);
                    new AdcCmdUpdateUserProfile(userProfile, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Same guard chain as the profile call: network, token, then target.
     */
    private void doGetLatestMeasures(int requestId) {
        Timber.d("doGetLatestMeasures called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcIMeasure measureApi = remoteClient.getMeasureApi();

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> latestMeasuresCall = measureApi.getLatestMeasures(target.getRemoteId());
        latestMeasuresCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestMeasuresResponse measuresResponse =
                            mapper.readValue(body, AdcRestMeasuresResponse.class);
                    // Only the values array is forwarded; the rest of the parsed response is
                    // dropped.
                    new AdcCmdUpdateLatestMeasures(measuresResponse.values, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Only the network is checked. After the server confirms, local teardown follows a fixed
     * order: pending sync and send messages are removed first so none fires while state is being
     * cleared, then the notification is hidden, then app state and database are cleared.
     */
    private void doLogout(int requestId) {
        Timber.d("doLogout called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        Call<Void> logoutCall = remoteClient.getAuthApi().doLogout();
        logoutCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Logout successfully");
                // stop any scheduled data exchange
                doMessageStop(-1);
                // hide notification
                new AdcCmdHideAImproveNotification(requestId).post();
                // clear appState and database
                new AdcCmdClearAppStateAndDatabase(requestId).post();
            }
        });
    }

    /**
     * Removes every pending DoSyncStart and DoSendStart from the messenger. This ends the
     * rescheduling loop, since doSyncStart and doSendStart only ever queue DoSyncStart. A
     * requestId of -1 marks an internal call from another handler; only a real request gets
     * MmcCmdCompleted.
     */
    private void doMessageStop(int requestId) {
        Timber.d("doMessageStop called");
        messenger.removeMessages(AdcRemoteMessenger.Message.DoSyncStart.id);
        messenger.removeMessages(AdcRemoteMessenger.Message.DoSendStart.id);

        if (requestId != -1) {
            new MmcCmdCompleted(requestId).post();
        }
    }

    /**
     * One round of the periodic sync. It sends the client message built from app state plus the
     * given measures through doSync, posts the resulting sync state, and then queues the next
     * DoSyncStart. The pending DoSyncStart is removed first, so repeated triggers from onUseTarget
     * or onForwardSingleMeasures do not pile up scheduled syncs.
     */
    private void doSyncStart(final AdcMeasure[] toSentForwardMeasures, int requestId) {
        Timber.d("doSyncStart called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        // Done only after the network and token checks pass, so a round that stops at those checks
        // leaves any already pending sync queued.
        messenger.removeMessages(AdcRemoteMessenger.Message.DoSyncStart.id);

        // Unsent notification actions are queued before the target check, so they go out even when
        // this round then fails with NoTargetSet. Each one is sent later by its own queued task.
        doSendNotificationActions(requestId);

        final AdcIMessage messageApi = remoteClient.getMessageApi();

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        // build client message from the app state
        final AdcRestClientMessage clientMessage = AdcRestClientMessage.fromAppState(toSentForwardMeasures);
        // A null client message is reported with the same NoTargetSet code as the explicit target
        // check above.
        if (clientMessage == null) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        }

        final Call<JsonNode> messageCall = messageApi.doSync(clientMessage);

        try {
            // Debug log of the outgoing body; a serialization failure here is only logged and does
            // not stop the call, which was already built.
            Timber.d("Client message Json: %s", mapper.writeValueAsString(clientMessage));
        } catch (IOException e) {
            Timber.e(e, "Error while creating Json Object %s", clientMessage);
        }

        messageCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    // The raw server body is logged only after a successful parse, so an
                    // unparseable body shows up only in the error log.
                    final AdcRestServerMessage serverMessage = mapper.readValue(body, AdcRestServerMessage.class);
                    Timber.d("Server message Json: %s", body);

                    // false marks this state as coming from a regular sync, while doSendStart
                    // passes true. The measures and notification acknowledgements taken from
                    // clientMessage are bundled with the server reply, giving the receiver both
                    // what was sent and what came back.
                    final AdcRestSyncState syncState = new AdcRestSyncState(
                            serverMessage,
                            false,
                            clientMessage.getSentMeasures(),
                            clientMessage.getSentNotificationAcknowledges()
                    );

                    // Posted without the request id, unlike the failure paths in this callback.
                    new AdcCmdUpdateSyncState(syncState).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });

        // define interval for sending next message
        long millis = new Random().nextInt(syncTimeRndInterval) + syncTimeMinInterval;
        // With, say, syncTimeRndInterval 30000 and syncTimeMinInterval 60000, nextInt gives
        // 0..29999, so millis falls in 60000..89999. The next round is queued right after enqueue
        // returns, before the server answers, so it is scheduled whether or not this round
        // succeeds. An early return above schedules nothing.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSyncStart.id, millis);
        Timber.d("New sync message will be sent in %d milliseconds", millis);
    }

    /**
     * Live-streaming counterpart of doSyncStart: the same guards and message building, but it
     * calls doLiveStreaming, queues no notification actions and marks the state with true. It
     * reschedules a DoSyncStart rather than a DoSendStart, so after one live send the periodic
     * cycle continues as regular syncs.
     */
    private void doSendStart(final AdcMeasure[] toSentForwardMeasures, int requestId) {
        Timber.d("doSendStart called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        // Clears the pending periodic sync, which is queued again at the end of this method once
        // the call is enqueued.
        messenger.removeMessages(AdcRemoteMessenger.Message.DoSyncStart.id);

        final AdcIMessage messageApi = remoteClient.getMessageApi();

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        // build client message from the app state
        final AdcRestClientMessage clientMessage = AdcRestClientMessage.fromAppState(toSentForwardMeasures);
        if (clientMessage == null) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        }

        // Here the outgoing body is serialized for the log inside the response callback, so a JSON
        // failure while logging is reported as InternalServer, just like a parse failure of the
        // reply.
        final Call<JsonNode> messageCall = messageApi.doLiveStreaming(clientMessage);
        messageCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    Timber.d("Client message Json: %s", mapper.writeValueAsString(clientMessage));
                    final AdcRestServerMessage serverMessage = mapper.readValue(body, AdcRestServerMessage.class);
                    Timber.d("Server message Json: %s", body);

                    final AdcRestSyncState meteringState = new AdcRestSyncState(
                            serverMessage,
                            true,
                            clientMessage.getSentMeasures(),
                            clientMessage.getSentNotificationAcknowledges()
                    );

                    new AdcCmdUpdateSyncState(meteringState).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });

        // define interval for sending next message
        long millis = new Random().nextInt(syncTimeRndInterval) + syncTimeMinInterval;
        // Uses the same sync intervals as doSyncStart, not the events ones; for example, 30000 and
        // 60000 again give a delay in 60000..89999 ms.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSyncStart.id, millis);
        Timber.d("New sync message will be sent in %d milliseconds", millis);
    }

    /**
     * After the server accepts the new password, doMessageStop(-1) removes any queued sync or send
     * before app state and database are cleared, and it posts no completion of its own for the
     * internal call.
     */
    private void doChangePassword(final AdcRestChangeSecretRequest restRequest, int requestId) {
        Timber.d("doChangePassword called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        Call<Void> changePasswordCall = remoteClient.getAuthApi().doChangePassword(restRequest);
        changePasswordCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Password changed successfully");
                // stop any scheduled data exchange
                doMessageStop(-1);
                // clear appState and database
                new AdcCmdClearAppStateAndDatabase(requestId).post();
            }
        });
    }

    /**
     * Same guards and request type as doChangePassword, but sent to the pin endpoint. On success
     * it posts only the clear command and does not call doMessageStop, so pending DoSyncStart and
     * DoSendStart messages stay queued.
     */
    private void doChangePin(AdcRestChangeSecretRequest restRequest, int requestId) {
        Timber.d("doChangePassword called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        Call<Void> changePinCall = remoteClient.getAuthApi().doChangePin(restRequest);
        changePinCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Pin changed successfully");
                // clear appState and database
                new AdcCmdClearAppStateAndDatabase(requestId).post();
            }
        });
    }

    /**
     * Lists the proxies cared for by the operator. The body is parsed straight into an array, so
     * it must be a top-level JSON array; an empty JSON array gives an empty array, not a failure.
     */
    private void doGetCaredByOp(final int requestId) {
        Timber.d("doGetCaredByOp called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<JsonNode> getCaredByOpCall = remoteClient.getCaringApi().getCaredByOp();
        getCaredByOpCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcCaringProxy[] getCaredByOpResponse = mapper.readValue(body, AdcCaringProxy[].class);
                    Timber.d("Cared by op: %s", Arrays.toString(getCaredByOpResponse));

                    new AdcCmdUseCaredByOp(getCaredByOpResponse, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * groupId is captured for the log line in the callback. The members are parsed as a top-level
     * array and forwarded unchanged.
     */
    private void doGetCaringGroupMembers(final long groupId, final int requestId) {
        Timber.d("doGetCaringGroupMembers called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<JsonNode> getCaringGroupMembersCall = remoteClient.getCaringApi().getCaringGroupMembers(groupId);
        getCaringGroupMembersCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcCaringProxy[] getCaringGroupMembersResponse = mapper.readValue(body, AdcCaringProxy[].class);
                    Timber.d("Members of group %d: %s", groupId, Arrays.toString(getCaringGroupMembersResponse));

                    new AdcCmdUseGroupMembers(getCaringGroupMembersResponse, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * The dates list is joined with commas into one query value: dates {d1, d2} become "d1,d2",
     * and an empty list becomes an empty string. The reply is parsed as a plain JSON array of
     * strings.
     */
    private void doGetMeasuresCalendar(final AdcRestGetMeasuresInRangeRequest restRequest, final int requestId) {
        Timber.d("doGetMeasuresCalendar called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcIMeasure measureApi = remoteClient.getMeasureApi();

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        // Target remote id, the requested measures and the joined dates are passed in that order.
        final Call<JsonNode> getMeasuresCalendarCall = measureApi.getMeasuresCalendar(
                target.getRemoteId(),
                restRequest.measures,
                TextUtils.join(",", restRequest.dates));
        getMeasuresCalendarCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final String[] restResponse = mapper.readValue(body, String[].class);
                    Timber.d("Measures calendar dates: %s", Arrays.toString(restResponse));

                    new AdcCmdUseMeasuresCalendar(restResponse, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Takes the same request type as doGetMeasuresCalendar and builds the query the same way; here
     * the body is parsed as a measures response and only its values array is forwarded.
     */
    private void doGetMeasuresInRange(AdcRestGetMeasuresInRangeRequest restRequest, final int requestId) {
        Timber.d("doGetMeasuresInRange called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcIMeasure measureApi = remoteClient.getMeasureApi();

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> getMeasuresInRangeCall = measureApi.getMeasuresInRange(
                target.getRemoteId(),
                restRequest.measures,
                TextUtils.join(",", restRequest.dates));
        getMeasuresInRangeCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestMeasuresResponse restResponse = mapper.readValue(body, AdcRestMeasuresResponse.class);
                    Timber.d("Measures in range: %s", Arrays.toString(restResponse.values));

                    new AdcCmdUseMeasuresInRange(restResponse.values, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Streams the PDF for the current target, writes it to a file through MmcUtils.exportPdf and
     * asks for it to be opened with AdcCmdPdfOpen. The target object is captured before the call,
     * so the file name takes its label from that same object when the response arrives.
     */
    private void doDownloadPdf(AdcRestDownloadPdfRequest restRequest, final int requestId) {
        Timber.d("doDownloadPdf called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcICommon commonApi = remoteClient.getCommonApi();

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        commonApi.downloadPdf(
                target.getRemoteId(),
                restRequest.measures,
                TextUtils.join(",", restRequest.dates)
        ).enqueue(new MmcRemoteCallbackWithStream(requestId, mapper) {
            @Override
            protected void onResponse(InputStream stream) {
                // A null stream only logs a warning; neither AdcCmdPdfOpen nor MmcCmdFailed is
                // posted in that case.
                if (stream != null) {
                    final String userLabel = target.getLabel();
                    // The file name is the current time, formatted with adc_date_time_format_pdf,
                    // then a space, then the label. The ".pdf" suffix is appended whether the
                    // target label or adc_user_label is used.
                    String fileName = DateTime.now().toString(getContext().getString(
                            R.string.adc_date_time_format_pdf))
                            + " "
                            + (TextUtils.isEmpty(userLabel)
                            ? getContext().getString(R.string.adc_user_label)
                            : userLabel) + ".pdf";
                    // exportPdf returns the written path; TextUtils.isEmpty treats both null and
                    // "" as a failure, which is reported as InternalServer.
                    String filePath = MmcUtils.exportPdf(stream, getContext(), fileName);

                    if (!TextUtils.isEmpty(filePath)) {
                        new AdcCmdPdfOpen(filePath, requestId).post();
                    } else {
                        new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                    }
                } else {
                    Timber.w("The stream retrieved for %s is null", restRequest);
                }
            }
        });
    }

    /**
     * The local session supplies both the user id and the range for the query, so it must not be
     * null. AdcSessions pairs that same local session with the remote sessions returned.
     */
    private void doGetRemoteSessions(final AdcSession localSession, final int requestId) {
        Timber.d("doGetRemoteSessions called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<JsonNode> getRemoteSessionsCall =
                remoteClient.getSessionApi().getRemoteSessions(localSession.userId, localSession.getRange());
        getRemoteSessionsCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestSession[] remoteSessions = mapper.readValue(body, AdcRestSession[].class);
                    final AdcSessions sessions = new AdcSessions(localSession, remoteSessions);
                    Timber.d("Local session - Remote sessions mapping: %s", sessions);

                    new AdcCmdUseRemoteSessions(sessions, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * The local session is converted to its REST form for the request. On success, the object
     * passed in is itself given the server's sid before being posted in AdcCmdUpdateSession, so
     * the caller's instance changes too.
     */
    private void doCreateRemoteSession(final AdcSession localSession, final int requestId) {
        Timber.d("doCreateRemoteSession called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<JsonNode> createRemoteSessionCall =
                remoteClient.getSessionApi().createRemoteSession(AdcRestSession.fromAdcSession(localSession));
        createRemoteSessionCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    // Only the sid of the reply is used; the other fields of the parsed session
                    // are dropped.
                    final AdcRestSession resp = mapper.readValue(body, AdcRestSession.class);
                    localSession.setRemoteId(resp.sid);
                    Timber.d("Updated local session: %s", localSession);

                    new AdcCmdUpdateSession(localSession, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Sends the measures for the remote session identified by sid. Once the server confirms, their
     * ids, taken in array order by idsFromMeasures, are posted so that exactly those measures are
     * cleared locally.
     */
    private void doRecoverRemoteSession(final AdcRestSessionRecoveryRequest restRequest, final int requestId) {
        Timber.d("doRecoverRemoteSession called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<Void> recoverRemoteSessionCall =
                remoteClient.getSessionApi().recoverRemoteSession(restRequest.sid, restRequest.measures);
        recoverRemoteSessionCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Measures successfully recovered -> clearing them from db");
                new AdcCmdClearRecoveredMeasures(idsFromMeasures(restRequest.measures), requestId).post();
            }
        });
    }

    /**
     * Sends one recall answer with action.extra as argument and, on success, clears the action by
     * its notificationId, which is separate from the extra value sent to the server.
     */
    private void doSendNotificationAction(final AdcNotificationAction action, final int requestId) {
        Timber.d("doSendNotificationAction called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcIRecall recallApi = remoteClient.getRecallApi();

        // Exact, case-sensitive match on the full literal: only an identical action string goes to
        // acceptRecall, and every other value takes the refuse branch. action.action must not be
        // null, because equals is called on it.
        final Call<Void> sendNotificationActionCall = action.action.equals("it.weltavel.notification.recall.action.ACCEPT")
                ? recallApi.acceptRecall(action.extra)
                : recallApi.refuseRecall(action.extra)
        ;
        sendNotificationActionCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Notification action %s sent -> clearing it from db", action);
                new AdcCmdClearNotificationAction(action.notificationId, requestId).post();
            }
        });
    }

    /**
     * Queues every unsent notification action, each one with a growing delay.
     *
     * @param requestId request id forwarded to {@link AdcRemoteController#doSendNotificationAction(AdcNotificationAction, int)}
     */
    private void doSendNotificationActions(final int requestId) {
        Timber.d("doSendNotificationActions called");
        // Snapshot taken once per sync round; actions that become unsent later are picked up by
        // the next round.
        final AdcNotificationAction[] actions = AdcAppState.getUnsentNotificationActions();
        // An empty array queues nothing, and the calling sync continues without actions.
        if (actions.length == 0) {
            Timber.d("No unsent notification actions");
        } else {
            Timber.d("Unsent notification actions %s", Arrays.toString(actions));
            for (int i = 0; i < actions.length; i++) {
                // Copy of i, because the lambda can only capture effectively final locals.
                int finalI = i;
                // The delay grows by 500 ms per action: three actions are queued at 500, 1000 and
                // 1500 ms, so the calls are spaced out instead of fired together. Each task
                // carries the caller's requestId, so its failures are reported under the sync's
                // id, and each runs the full network and token checks again.
                messenger.queueMessage(() -> doSendNotificationAction(actions[finalI], requestId), (i + 1) * 500L);
            }
        }
    }

    /**
     * Polls the events endpoint and reschedules itself. The pending DoGetEvents is removed first,
     * and the next one is queued once the call has been enqueued. doHandleEvent and doDeleteEvent
     * call this directly after a success, which refreshes the list at once and restarts the
     * polling timer from that moment.
     */
    private void doGetEvents(int requestId) {
        Timber.d("doGetEvents called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        // remove already scheduled get events messages
        messenger.removeMessages(AdcRemoteMessenger.Message.DoGetEvents.id);

        // get events list
        final Call<JsonNode> eventsCall = remoteClient.getDashboardsApi().getEvents(
                getEventsLastDaysParam,
                getEventsMaxCountParam
        );


        eventsCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    // The whole parsed events response, not only a list, goes to
                    // AdcCmdUpdateEvents.
                    final AdcRestGetEventsResponse response = mapper.readValue(body, AdcRestGetEventsResponse.class);
                    Timber.d(response.toString());
                    new AdcCmdUpdateEvents(response, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }

        });


        // define interval for sending next message
        long millis = new Random().nextInt(getEventsTimeRndInterval) + getEventsTimeMinInterval;
        // The delay lies in M..M+R-1 ms for getEventsTimeMinInterval M and
        // getEventsTimeRndInterval R; for example, M 5000 and R 10000 give 5000..14999. A poll
        // that stops at the network or token check queues no new poll, though any already pending
        // one stays.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetEvents.id, millis);
        Timber.d("New get Events message will be sent in %d milliseconds", millis);
    }

    /**
     * Marks the fact as handled by its id. On success it re-fetches the events with the same
     * request id, so the requester gets the refreshed list through AdcCmdUpdateEvents.
     */
    private void doHandleEvent(final AdcFact fact, final int requestId) {
        Timber.d("doHandleEvent called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<Void> handleEventCall = remoteClient.getEventsApi().handleEvent(fact.id);
        handleEventCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Fact %s successfully handled.", fact);
                doGetEvents(requestId);
            }
        });
    }

    /**
     * Deletes by fact id, then refreshes the events with the same request id, the same way
     * doHandleEvent does.
     */
    private void doDeleteEvent(final AdcFact fact, final int requestId) {
        Timber.d("doDeleteEvent called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<Void> deleteEventCall = remoteClient.getEventsApi().deleteEvent(fact.id);
        deleteEventCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Fact %s successfully deleted.", fact);
                doGetEvents(requestId);
            }
        });
    }

    /**
     * targetId comes from the command payload, not from AdcAppState, so no target check is made
     * here. The three annotation mutators below pass the current target's remote id instead.
     */
    private void doGetAnnotations(final Long targetId, final int requestId) {
        Timber.d("doGetAnnotations called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<JsonNode> getAnnotationsCall = remoteClient.getAnnotationsApi().getAnnotations(
                targetId,
                getAnnotationsMaxCountParam
        );

        getAnnotationsCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestGetAnnotationsResponse response = mapper.readValue(body, AdcRestGetAnnotationsResponse.class);
                    Timber.d(response.toString());
                    // Only the annotations list of the parsed response is forwarded.
                    new AdcCmdUseAnnotations(response.annotations, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Looks up the annotation behind a fact by its uid and entityId, and forwards the single
     * parsed annotation.
     */
    private void doGetAnnotation(final AdcFact fact, final int requestId) {
        Timber.d("doDeleteEvent called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final Call<JsonNode> getAnnotationCall = remoteClient.getAnnotationsApi().getAnnotation(
                fact.uid,
                fact.entityId
        );

        getAnnotationCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcAnnotation annotation = mapper.readValue(body, AdcAnnotation.class);
                    Timber.d("Retrieved annotation %s", annotation);
                    new AdcCmdUseAnnotation(annotation, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Creates an annotation under the current target. The empty reply carries no annotation, so on
     * success the whole list is fetched again with the same request id and reaches the requester
     * as AdcCmdUseAnnotations.
     */
    private void doCreateAnnotation(final AdcRestAnnotationRequest request, final int requestId) {
        Timber.d("doCreateAnnotation called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<Void> createAnnotationsCall = remoteClient.getAnnotationsApi().createAnnotation(
                target.getRemoteId(),
                request
        );

        createAnnotationsCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Annotation %s successfully created.", request);
                // blindly execute a get annotations for refreshing the list
                doGetAnnotations(target.getRemoteId(), requestId);
            }
        });
    }

    /**
     * Updates the annotation identified by request.id under the current target, sends the whole
     * request as body, and then refreshes the list the same way as doCreateAnnotation.
     */
    private void doUpdateAnnotation(final AdcRestAnnotationRequest request, final int requestId) {
        Timber.d("doUpdateAnnotation called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<Void> updateAnnotationsCall = remoteClient.getAnnotationsApi().updateAnnotation(
                target.getRemoteId(),
                request.id,
                request
        );

        updateAnnotationsCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Annotation %s successfully updated.", request);
                // blindly execute a get annotations for refreshing the list
                doGetAnnotations(target.getRemoteId(), requestId);
            }
        });
    }

    /**
     * Only request.id and the current target's remote id are sent. On success the list is
     * refreshed, as with the other mutators.
     */
    private void doDeleteAnnotation(final AdcRestAnnotationRequest request, final int requestId) {
        Timber.d("doDeleteAnnotation called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<Void> deleteAnnotationCall = remoteClient.getAnnotationsApi().deleteAnnotation(
                target.getRemoteId(),
                request.id
        );

        deleteAnnotationCall.enqueue(new MmcRemoteCallbackEmpty(requestId, mapper) {
            @Override
            protected void onResponse(Void aVoid) {
                Timber.d("Annotation %s successfully deleted.", request);
                // blindly execute a get annotations for refreshing the list
                doGetAnnotations(target.getRemoteId(), requestId);
            }
        });
    }

    /**
     * Requests a survey of the given type and date for the current target. The raw body is logged
     * before parsing, so it is visible even when parsing fails.
     */
    private void doGetSurvey(final AdcRestSurveyRequest request, final int requestId) {
        Timber.d("doGetSurvey called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> getSurveyCall = remoteClient.getSurveyApi().getSurvey(
                target.getRemoteId(),
                request.type,
                request.date
        );

        getSurveyCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                Timber.d("Survey Json: %s",body);
                try {
                    final AdcSurvey response = mapper.readValue(body, AdcSurvey.class);
                    Timber.d("Retrieved survey %s", response);
                    new AdcCmdUseSurvey(response, requestId).post();
                } catch (IOException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Sends the survey object as body. On success, two commands go out with the same request id:
     * MmcCmdCompleted, then AdcCmdUpdateSurveyAnswer with the answer parsed from the reply.
     */
    private void doSendSurvey(final AdcSurvey survey, final int requestId) {
        Timber.d("doSendSurvey called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> sendSurveyCall = remoteClient.getSurveyApi().sendSurvey(survey);

        sendSurveyCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                Timber.d("Survey %s successfully sent.", survey);
                try {
                    final AdcSurveyAnswer answer = mapper.readValue(body, AdcSurveyAnswer.class);
                    // Posted only after the answer has parsed, so a parse failure yields
                    // MmcCmdFailed alone.
                    new MmcCmdCompleted(requestId).post();
                    new AdcCmdUpdateSurveyAnswer(answer, requestId).post();
                } catch (JsonProcessingException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Checks network and target only. Then, if csiSendRequest allows it, the request goes to the
     * index service through remoteClientCsi and the parsed response is forwarded. With the flag
     * off, only a warning is logged.
     */
    private void doGetClinicalStabilityIndex(final AdcRestClinicalStabilityIndexRequest request, final int requestId) {
        Timber.d("doGetClinicalStabilityIndex called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        try {
            // Debug dump of the request; a serialization failure is logged and does not block
            // sending.
            Timber.d("Json Request: %s", mapper.writeValueAsString(request));
        } catch (JsonProcessingException e) {
            Timber.e(e, "Unable to translate request to JSON");
        }

        if (csiSendRequest) {
            final Call<JsonNode> computeClinicalStabilityIndexCall =
                    remoteClientCsi.getClinicalStabilityIndexApi().computeClinicalStabilityIndex(
                    request
            );

            computeClinicalStabilityIndexCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
                @Override
                protected void onResponse(String body) {
                    Timber.d("Json response: %s", body);
                    try {
                        final AdcRestClinicalStabilityIndexResponse response = mapper.readValue(
                                body, AdcRestClinicalStabilityIndexResponse.class);
                        Timber.d("Clinical Stability Index response: %s", response);
                        new AdcCmdUseClinicalStabilityIndex(response, requestId).post();
                    } catch (JsonProcessingException e) {
                        Timber.e(e, "Error while parsing Json Object %s", body);
                        new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                    }
                }
            });
        } else {
            Timber.w("The request has not been sent due to bool flag adc_csi_send_request config");
        }
    }

    /**
     * Reads the stored index state of the current target from the default server through
     * remoteClient, not through the index service client.
     */
    private void doGetClinicalStabilityIndexState(final int requestId) {
        Timber.d("doGetClinicalStabilityIndexState called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> getClinicalStabilityIndexStateCall =
                remoteClient.getClinicalStabilityIndexApi().getClinicalStabilityIndexState(
                target.getRemoteId()
        );

        getClinicalStabilityIndexStateCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestClinicalStabilityIndexState state = mapper.readValue(body, AdcRestClinicalStabilityIndexState.class);
                    Timber.d("Clinical Stability Index State: %s", state);
                    new AdcCmdUpdateClinicalStabilityIndexState(state, requestId).post();
                } catch (JsonProcessingException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Stores the given state for the current target. The state that is posted is the one parsed
     * from the server's reply, not the one that was sent.
     */
    private void doSendClinicalStabilityIndexState(final AdcRestClinicalStabilityIndexState state, final int requestId) {
        Timber.d("doSendClinicalStabilityIndexState called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> storeClinicalStabilityIndexStateCall =
                remoteClient.getClinicalStabilityIndexApi().storeClinicalStabilityIndexState(
                target.getRemoteId(),
                state
        );

        storeClinicalStabilityIndexStateCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                try {
                    final AdcRestClinicalStabilityIndexState updatedState = mapper.readValue(body, AdcRestClinicalStabilityIndexState.class);
                    Timber.d("Clinical Stability Index State: %s",  updatedState);
                    new AdcCmdUpdateClinicalStabilityIndexState(updatedState, requestId).post();
                } catch (JsonProcessingException e) {
                    Timber.e(e, "Error while parsing Json Object %s", body);
                    new MmcCmdFailed(MmcAppError.Error.InternalServer.value, requestId).post();
                }
            }
        });
    }

    /**
     * Sends the external event request through the events API after the usual network, token and
     * target checks.
     */
    private void doCreateExternalEvent(final AdcRestCreateExternalEventRequest request, final int requestId) {
        Timber.d("doCreateExternalEvent called");
        if (!MmcDeviceCapabilities.isNetworkAvailable()) {
            Timber.e("Network not available");
            new MmcCmdFailed(MmcAppError.Error.NoNetwork.value, requestId).post();
            return;
        }

        final AdcAccount account = AdcAppState.getAccount();
        if (account == null || !account.hasToken()) {
            Timber.e("Expired session");
            new MmcCmdFailed(AdcAppError.Error.ExpiredSession.value, requestId).post();
            return;
        }

        final AdcTarget target = AdcAppState.getCurrentTarget();
        if (target.equals(AdcTarget.DEFAULT)) {
            Timber.e("No target set");
            new MmcCmdFailed(AdcAppError.Error.NoTargetSet.value, requestId).post();
            return;
        } else {
            Timber.d("Current target: %s", target);
        }

        final Call<JsonNode> createExternalEventCall = remoteClient.getEventsApi().createExternalEvent(request);

        createExternalEventCall.enqueue(new MmcRemoteCallbackWithBody(requestId, mapper) {
            @Override
            protected void onResponse(String body) {
                Timber.d("Json response: %s", body);
                // The reply body is logged but not parsed, so any reply reaching onResponse leads
                // to MmcCmdCompleted.
                new MmcCmdCompleted(requestId).post();
            }
        });
    }

    //region Private utils

    private long[] idsFromMeasures(AdcMeasure[] measures) {
        // Maps each measure to its id, keeping the array order; an empty array gives an empty
        // result, and a null element throws NullPointerException.
        final long[] result = new long[measures.length];
        for (int i = 0; i < measures.length; i++) {
            result[i] = measures[i].getId();
        }
        return result;
    }

    //endregion

    //region EventBus subscribers

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetRestbook(AdcCmdGetRestbook msg) {
        Timber.d("onGetRestbook EventBus called");
        // ThreadMode.POSTING runs each subscriber on the thread that posted the command, so every
        // subscriber only queues a message and leaves the real work to handleMessage on the
        // controller's looper. The command's id becomes the request id that the results and
        // failures for it carry.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetRestbook.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLogin(AdcCmdLogin msg) {
        Timber.d("onLogin EventBus called");
        // The login request rides as the message object and is cast back to AdcRestLoginRequest in
        // handleMessage; the subscribers that pass getObj() follow the same id-plus-payload
        // pattern.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoLogin.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWhoAmI(AdcCmdWhoAmI msg) {
        Timber.d("onWhoAmI EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoWhoAmI.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetUserProfile(AdcCmdGetUserProfile msg) {
        Timber.d("onGetUserProfile EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetUserProfile.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetLatestMeasures(AdcCmdGetLatestMeasures msg) {
        Timber.d("onGetLatestMeasures EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetLatestMeasures.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLogout(AdcCmdLogout msg) {
        Timber.d("onLogout EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoLogout.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onForwardSingleMeasures(AdcCmdForwardSingleMeasures msg) {
        Timber.d("onForwardSingleMeasures EventBus called");
        // Single measures take the regular sync path, so forwarding them also restarts the
        // periodic sync timer in doSyncStart.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSyncStart.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onForwardContinuousMeasures(AdcCmdForwardContinuousMeasures msg) {
        Timber.d("onForwardContinuousMeasures EventBus called");
        // Continuous measures take the live-streaming path, which afterwards hands the schedule
        // back to DoSyncStart.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSendStart.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onChangePassword(AdcCmdChangePassword msg) {
        Timber.d("onChangePassword EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoChangePassword.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onChangePin(AdcCmdChangePin msg) {
        Timber.d("onChangePin EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoChangePin.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetCaredByOp(AdcCmdGetCaredByOp msg) {
        Timber.d("onGetCaredByOp EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetCaredByOp.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetGroupMembers(AdcCmdGetGroupMembers msg) {
        Timber.d("onGetGroupMembers EventBus called");
        // The payload must be a non-null Long group id, because handleMessage unboxes it into a
        // long.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetCaringGroupMembers.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetMeasuresCalendar(AdcCmdGetMeasuresCalendar msg) {
        Timber.d("onGetMeasuresCalendar EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetMeasuresCalendar.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetMeasuresInRange(AdcCmdGetMeasuresInRange msg) {
        Timber.d("onGetMeasuresInRange EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetMeasuresInRange.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onExportPdf(AdcCmdPdfDownload msg) {
        Timber.d("onExportPdf EventBus called");
        // The download command is queued as DoDownloadPdf and handled by doDownloadPdf, which
        // posts AdcCmdPdfOpen on success.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoDownloadPdf.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseTarget(AdcCmdUseTarget msg) {
        Timber.d("onUseTarget EventBus called");
        // A null or DEFAULT target means no target is selected, which stops the scheduled
        // exchange. Any other target starts a sync round with the command's id, and that round
        // then keeps rescheduling itself.
        int message = msg.getObj() == null || msg.getObj().equals(AdcTarget.DEFAULT)
                ? AdcRemoteMessenger.Message.DoMessageStop.id
                : AdcRemoteMessenger.Message.DoSyncStart.id;

        messenger.queueMessage(message, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetRemoteSessions(AdcCmdGetRemoteSessions msg) {
        Timber.d("onGetRemoteSessions EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetRemoteSessions.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateRemoteSession(AdcCmdCreateRemoteSession msg) {
        Timber.d("onCreateRemoteSession EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoCreateRemoteSession.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecoverRemoteSession(AdcCmdRecoverRemoteSession msg) {
        Timber.d("onRecoverRemoteSession EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoRecoverRemoteSession.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageStop(AdcCmdMessageStop msg) {
        Timber.d("onMessageStop EventBus called");
        // Queued rather than run directly, so the removal happens on the controller's looper like
        // all other message handling, and a real command id yields MmcCmdCompleted.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoMessageStop.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onForwardNotificationAction(AdcCmdForwardNotificationAction msg) {
        Timber.d("onForwardNotificationAction EventBus called");
        // Sends one notification action on request, apart from the batch that doSyncStart queues
        // from the unsent actions in app state.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSendNotificationAction.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetEvents(AdcCmdGetEvents msg) {
        Timber.d("onGetEvents EventBus called");
        // Starts the events polling loop; doGetEvents then keeps queuing DoGetEvents by itself.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetEvents.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onHandleEvent(AdcCmdHandleEvent msg) {
        Timber.d("onHandleEvent EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoHandleEvent.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDeleteEvent(AdcCmdDeleteEvent msg) {
        Timber.d("onDeleteEvent EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoDeleteEvent.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetAnnotations(AdcCmdGetAnnotations msg) {
        Timber.d("onGetAnnotations EventBus called");
        // The payload is the target id that doGetAnnotations passes straight to the annotations
        // endpoint.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetAnnotations.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetAnnotation(AdcCmdGetAnnotation msg) {
        Timber.d("onGetAnnotation EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetAnnotation.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateAnnotation(AdcCmdCreateAnnotation msg) {
        Timber.d("onCreateAnnotation EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoCreateAnnotation.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateAnnotation(AdcCmdUpdateAnnotation msg) {
        Timber.d("onUpdateAnnotation EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoUpdateAnnotation.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDeleteAnnotation(AdcCmdDeleteAnnotation msg) {
        Timber.d("onDeleteAnnotation EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoDeleteAnnotation.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetSurvey(AdcCmdGetSurvey msg) {
        Timber.d("onGetSurvey EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetSurvey.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSendSurvey(AdcCmdSendSurvey msg) {
        Timber.d("onSendSurvey EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSendSurvey.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetClinicalStabilityIndex(AdcCmdGetClinicalStabilityIndex msg) {
        Timber.d("onGetClinicalStabilityIndex EventBus called");
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetClinicalStabilityIndex.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetClinicalStabilityIndexState(AdcCmdGetClinicalStabilityIndexState msg) {
        Timber.d("onGetClinicalStabilityIndexState EventBus called");
        // Carries no payload; the target is read from AdcAppState when the message is handled, not
        // when it is queued.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoGetClinicalStabilityIndexState.id, msg.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onForwardClinicalStabilityIndexState(AdcCmdForwardClinicalStabilityIndexState msg) {
        Timber.d("onForwardClinicalStabilityIndexState EventBus called");
        // The forward command maps onto DoSendClinicalStabilityIndexState, whose handler stores
        // the state on the server and posts the stored version back.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoSendClinicalStabilityIndexState.id, msg.getId(), msg.getObj());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateExternalEvent(AdcCmdCreateExternalEvent msg) {
        Timber.d("onCreateExternalEvent EventBus called");
        // The external event request payload is cast back to AdcRestCreateExternalEventRequest in
        // handleMessage.
        messenger.queueMessage(AdcRemoteMessenger.Message.DoCreateExternalEvent.id, msg.getId(), msg.getObj());
    }

    //endregion

}
