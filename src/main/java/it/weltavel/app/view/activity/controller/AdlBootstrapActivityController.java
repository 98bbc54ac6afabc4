package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdBootstrapStart;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBootstrapEnd;
import it.norsalio.adl.core.engine.remote.data.AdcRestLoginRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Controller of the splash and login screens: starts a bootstrap with the given credentials and
 * reports its end.
 */
public class AdlBootstrapActivityController extends AdlActivityController {

    public AdlBootstrapActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    /**
     * The credentials are captured, and the bootstrap starts only after the delay.
     */
    public void doLogin(String uid, String password, long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdBootstrapStart(new AdcRestLoginRequest(uid, password))), delay);
    }

    /**
     * There is no lastCommand id check here, so every bootstrap end reaches the screen.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBootstrapEnd(AdcEvtBootstrapEnd event) {

        Timber.d("onBootstrapEnd called");

        // The event itself goes to the screen, which reads its error.
        messenger.queueMessage(AdlActivityMessenger.Message.OnBootstrapEnd.id, event);
    }
}
