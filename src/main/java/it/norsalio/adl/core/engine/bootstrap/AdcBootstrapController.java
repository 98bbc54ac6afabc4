/*
 * Drives the startup sequence as a chain of messages on its own looper: startBootstrap queues the
 * first step, each step sends one command through storeAndForward, and the event-bus reply to that
 * command queues the next step. The chain fetches the restbook, logs in manually or automatically,
 * asks who the user is, then branches: operators may fetch events, while end users get their
 * profile, have the current target relabelled and may fetch latest measures. Each reply handler
 * acts only when its id matches lastCommand, and the command id travels along as msg.arg1.
 * Failures and the last step both finish in endBootstrap, which posts AdcEvtBootstrapEnd.
 */
package it.norsalio.adl.core.engine.bootstrap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetRestbook;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetUserProfile;
import it.norsalio.adl.core.engine.eventbus.AdcCmdInvalidateToken;
import it.norsalio.adl.core.engine.eventbus.AdcCmdLogin;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAccountIdentity;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseRestbook;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseUserProfile;
import it.norsalio.adl.core.engine.eventbus.AdcCmdWhoAmI;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandBase;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdcBootstrapController extends MmcEngineController<AdcBootstrapMessenger> {
    /**
     * Read once from boolean resources: when false, the end-user path ends after the target update
     * instead of fetching latest measures, and the operator path ends instead of fetching events.
     */
    private final boolean doGetLatestMeasures;
    private final boolean doGetEvents;

    /**
     * Manual login request held between DoGetRestBook and the restbook reply, because the reply
     * handler must pass it on to DoBootstrap; null selects automatic login from the stored
     * account.
     */
    private AdcRestLoginRequest loginRequest;

    /**
     * Set by startBootstrap and cleared only by endBootstrap, so a second start while a chain is
     * in flight is refused with a warning.
     */
    private boolean bootstrapAlreadyRunning;
    /**
     * Limits automatic login with stored credentials to one attempt per run: if the chain comes
     * back to doBootstrap still without a token, it ends with InvalidCredentials instead of
     * logging in again.
     */
    private boolean autoLoginAlreadyPerformed;

    public AdcBootstrapController(String tag, Context ctx) {
        super(tag, ctx);
        doGetLatestMeasures = ctx.getResources().getBoolean(R.bool.adc_bootstrap_do_get_latest_measures);
        doGetEvents = ctx.getResources().getBoolean(R.bool.adc_bootstrap_do_get_events);
    }

    @Override
    protected AdcBootstrapMessenger createMessenger() {
        // The handler runs on the controller's looper with this class as its callback, so every
        // queued message reaches handleMessage on that thread.
        return new AdcBootstrapMessenger(new Handler(getLooper(), this));
    }

    @Override
    protected void init() {
        // Clears any leftover manual login request.
        loginRequest = null;
    }

    @Override
    protected void storeAndForward(MmcCommandBase cmd) {
        // A null command drops the saved login request before the base class handles it, so a
        // later DoBootstrap cannot resend stale credentials.
        if (cmd == null)
            loginRequest = null;
        super.storeAndForward(cmd);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // An id with no enum constant yields null and is rejected with an exception;
        // DoGetMeteringModel has a constant but no case below, so it only logs a warning.
        AdcBootstrapMessenger.Message msgId = AdcBootstrapMessenger.Message.fromId(msg.what);

        if (msgId == null)
            throw new IllegalArgumentException("No Message -> msg.what matching");

        switch (msgId) {
            case DoGetRestBook:
                doGetRestbook((AdcRestLoginRequest) msg.obj, msg.arg1);
                break;
            case DoBootstrap:
                doBootstrap((AdcRestLoginRequest) msg.obj, msg.arg1);
                break;
            case DoGetUserProfile:
                doGetUserProfile(msg.arg1);
                break;
            case DoUpdateCurrentTarget:
                doUpdateCurrentTarget(msg.arg1);
                break;
            case DoGetLatestMeasures:
                doGetLatestMeasures(msg.arg1);
                break;
            case DoGetEvents:
                doGetEvents(msg.arg1);
                break;
            case BootstrapEnd:
                endBootstrap((MmcAppError) msg.obj);
                break;
            default:
                Timber.w("Unhandled message: %s", msgId);
                break;
        }

        // Always reports the message as handled.
        return true;
    }

    /**
     * Comincia la procedura di bootstrap
     *
     * @param loginRequest richiesta di login. Se null esegue il testa di bootstrap
     *                     su credenziali salvate in gestore account
     * @param id           id comando
     */
    public void startBootstrap(AdcRestLoginRequest loginRequest, int id) {
        Timber.d("startBootstrap called");

        // The flag is set before the first step is queued, so any later call is refused until
        // endBootstrap runs.
        if (!bootstrapAlreadyRunning) {
            bootstrapAlreadyRunning = true;

            super.resume();

            // Starts the chain after 200 ms; the login request rides in msg.obj and reaches
            // doGetRestbook unchanged.
            messenger.queueMessage(
                    AdcBootstrapMessenger.Message.DoGetRestBook.id, id, loginRequest, 200L);
        } else
            Timber.w("A bootstrap procedure is already running");
    }

    /**
     * Termina la procedura di bootstrap postando {@link AdcEvtBootstrapEnd} con l'eventuale errore.
     *
     * @param error errore
     */
    private void endBootstrap(MmcAppError error) {
        Timber.d("endBootstrap called (error: %s)", error);

        // Pauses the controller and clears both flags, so the next startBootstrap is accepted and
        // may again try one automatic login.
        pause();

        bootstrapAlreadyRunning = false;
        autoLoginAlreadyPerformed = false;

        new AdcEvtBootstrapEnd(error).post();
    }

    /**
     * Scarica il restbook
     *
     * @param loginRequest richiesta di login. Se null esegue il testa di bootstrap
     *                     su credenziali salvate in gestore account
     * @param id           id comando da eseguire
     */
    private void doGetRestbook(AdcRestLoginRequest loginRequest, int id) {
        Timber.d("doGetRestbook called");

        this.loginRequest = loginRequest;

        storeAndForward(new AdcCmdGetRestbook(id));
    }

    /**
     * Esegue il login in caso di richiesta manuale (credenziali fornite) oppure testa il bootstrap
     * su eventuale token o credenziali salvate in gestore account.
     * In caso di testa di bootstrap fallito, esegue il login con credenziali salvate (se esistono
     * credenziali salvate verra' eseguito al piu un login automatico)
     *
     * @param loginRequest richiesta di login. Se null esegue il testa di bootstrap
     *                     su token o credenziali salvate in gestore account
     * @param id           id comando da eseguire
     */
    private void doBootstrap(AdcRestLoginRequest loginRequest, int id) {
        Timber.d("doBootstrap called");

        // Automatic path rules: no account, or an account without token and credentials, ends with
        // NoCredentials; a token with a required password change ends with ChangePasswordRequired;
        // any other token asks WhoAmI; credentials without a token log in once. Example: an
        // account with credentials but no token logs in on the first pass; if the chain returns
        // here still without a token, the second pass ends with InvalidCredentials.
        if (loginRequest != null) {
            Timber.d("Manual login: %s", loginRequest);

            storeAndForward(new AdcCmdLogin(loginRequest, id));
        } else {
            Timber.d("Auto login");

            AdcAccount account = AdcAppState.getAccount();

            if (account != null) {
                Timber.d("Account available %s", account);

                if (account.hasToken()) {
                    Timber.d("Token available");

                    if (account.mustChangePassword())
                        endBootstrap(MmcAppError.Error.ChangePasswordRequired.value);
                    else
                        storeAndForward(new AdcCmdWhoAmI(id));
                } else {
                    Timber.d("No token available");

                    if (account.hasCredentials()) {
                        Timber.d("Credentials available");

                        if (!autoLoginAlreadyPerformed) {
                            Timber.d("Auto login never done");

                            autoLoginAlreadyPerformed = true;

                            // The login request is built from the stored account.
                            storeAndForward(new AdcCmdLogin(new AdcRestLoginRequest(account), id));
                        } else {
                            Timber.d("Auto login done");

                            endBootstrap(MmcAppError.Error.InvalidCredentials.value);
                        }
                    } else {
                        Timber.d("No credentials");

                        endBootstrap(MmcAppError.Error.NoCredentials.value);
                    }
                }
            } else {
                Timber.d("No account available");

                endBootstrap(MmcAppError.Error.NoCredentials.value);
            }
        }
    }

    private void doGetUserProfile(int id) {
        Timber.d("doGetUserProfile called");

        storeAndForward(new AdcCmdGetUserProfile(id));
    }

    private void doUpdateCurrentTarget(int id) {
        Timber.d("doUpdateCurrentTarget called");

        // Both values come from shared app state and are used without null checks, so the profile
        // and current target must already be set. Name X and surname Y give the label "X Y"; a
        // null part becomes the text "null" through concatenation. The target from app state is
        // changed in place before being sent.
        AdcUser userProfile = AdcAppState.getUserProfile();
        AdcTarget currentTarget = AdcAppState.getCurrentTarget();

        // l'etichetta del target corrente diventa nome e cognome dell'utente
        currentTarget.setLabel(userProfile.getName() + " " + userProfile.getSurname());

        storeAndForward(new AdcCmdUpdateTarget(currentTarget, id));
    }

    private void doGetLatestMeasures(int id) {
        Timber.d("doGetLatestMeasures called");

        storeAndForward(new AdcCmdGetLatestMeasures(id));
    }

    private void doGetEvents(int id) {
        Timber.d("doGetEvents called");

        storeAndForward(new AdcCmdGetEvents(id));
    }

    /*
        EVENT BUS
     */

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseRestbook(AdcCmdUseRestbook cmd) {
        // Handlers run on the posting thread and only queue the next step, moving the work back to
        // the controller's looper; the id check drops replies to any command but the last one
        // sent.
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseRestbook EventBus called");

            messenger.queueMessage(
                    AdcBootstrapMessenger.Message.DoBootstrap.id, cmd.getId(), loginRequest);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseAccount(AdcCmdUseAccount cmd) {
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseAccount EventBus called");

            // Follows a login and re-enters doBootstrap with the same id, so the stored account is
            // checked again.
            messenger.queueMessage(AdcBootstrapMessenger.Message.DoBootstrap.id, cmd.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseIdentity(AdcCmdUseAccountIdentity cmd) {
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseIdentity EventBus called");

            AdcIdentity identity = cmd.getObj();
            AdcBootstrapMessenger.Message nextMsgId;

            // Operators skip the profile and target steps; an end user equal to
            // AdcIdentity.DEFAULT sends the chain back to DoBootstrap, and any other end user
            // continues with the profile.
            if (identity.isOperator()) {
                // se richiesto, recupera gli eventi
                nextMsgId = doGetEvents ?
                        AdcBootstrapMessenger.Message.DoGetEvents :
                        AdcBootstrapMessenger.Message.BootstrapEnd;
            } else {
                // in pratica e' un utente finale -> continua bootstrap
                if (identity.equals(AdcIdentity.DEFAULT))
                    // nessuna identita' associata -> si ritesta il bootstrap
                    nextMsgId = AdcBootstrapMessenger.Message.DoBootstrap;
                else
                    // equivale a caring user
                    nextMsgId = AdcBootstrapMessenger.Message.DoGetUserProfile;
            }

            messenger.queueMessage(nextMsgId.id, cmd.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseUserProfile(AdcCmdUseUserProfile cmd) {
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseUserProfile EventBus called");

            messenger.queueMessage(AdcBootstrapMessenger.Message.DoUpdateCurrentTarget.id, cmd.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseTarget(AdcCmdUseTarget cmd) {
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseTarget EventBus called");

            AdcBootstrapMessenger.Message nextMsgId;

            nextMsgId = doGetLatestMeasures ?
                    AdcBootstrapMessenger.Message.DoGetLatestMeasures :
                    AdcBootstrapMessenger.Message.BootstrapEnd;

            messenger.queueMessage(nextMsgId.id, cmd.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseLatestMeasures(AdcCmdUseLatestMeasures cmd) {
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseLatestMeasures EventBus called");

            // Last step of the end-user path.
            messenger.queueMessage(AdcBootstrapMessenger.Message.BootstrapEnd.id, cmd.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseEvents(AdcCmdUseEvents cmd) {
        if (lastCommand != null && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onUseEvents EventBus called");

            // Ends the operator path after a 500 ms delay.
            messenger.queueMessage(AdcBootstrapMessenger.Message.BootstrapEnd.id, cmd.getId(), 500L);
        }
    }

    /**
     * Gestione errore di comando
     *
     * @param cmd comando fallito
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCmdFailed(MmcCmdFailed cmd) {
        if ((lastCommand != null) && lastCommand.getId() == (cmd.getId())) {
            Timber.d("onCmdFailed EventBus called");

            // For any failure of the current command, the token invalidation is queued without a
            // delay, ahead of the 250 ms follow-up queued below.
            messenger.queueMessage(() -> storeAndForward(new AdcCmdInvalidateToken(cmd.getId())));

            /*
            cmp le value su MmcAppError(errori applicativi)
            per determinare se l'errore e' Unauthorized
             */
            Object readError = cmd.getObj();

            // The reply object is compared by reference, so only the exact Unauthorized value
            // instance triggers a retry of doBootstrap; any other object, null included, ends the
            // chain with that object as the error.
            if (readError == MmcAppError.Error.Unauthorized.value)
                // fai ritestare il bootstrap
                messenger.queueMessage(AdcBootstrapMessenger.Message.DoBootstrap.id, 250L);
            else
                // non e' unauthorized -> faccio terminare tutta la catena di bootstrap
                messenger.queueMessage(AdcBootstrapMessenger.Message.BootstrapEnd.id,
                        cmd.getId(), cmd.getObj(), 250L);
        }
    }

}
