package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdGetUserProfile;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseUserProfile;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Fetches the profile of the current target (the bootstrap loads it only for users, and a change
 * of target clears it).
 */
public class AdlUserProfileActivityController extends AdlToolbarActivityController {

    public AdlUserProfileActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void getUserProfile(long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetUserProfile()), delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseUserProfile(AdcCmdUseUserProfile result) {

        Timber.d("onUseUserProfile called");

        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnUseUserProfile.id, result.getObj());
        }
    }
}
