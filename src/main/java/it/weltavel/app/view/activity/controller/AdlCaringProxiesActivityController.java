/*
 * Sends three kinds of request through storeAndForward after a delay: the users and groups the
 * operator cares for, a group's members, and a target update. The two list replies are forwarded
 * as OnNewCaringProxies and OnNewGroupMembers only when their id equals lastCommand's id, so a
 * reply to an older request is dropped.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdGetCaredByOp;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetGroupMembers;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseCaredByOp;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseGroupMembers;
import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcTarget;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Controller of the operator's caring proxies screen: the users and groups the operator cares
 * for, a group's members, and the choice of the user to work on.
 */
public class AdlCaringProxiesActivityController extends AdlToolbarActivityController {

    public AdlCaringProxiesActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void getCaredByOp(long delay) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetCaredByOp()), delay);
    }

    public void getGroupMembers(AdcCaringProxy group, long delay) {
        // group.id is read when the delayed runnable runs, not when this method is called.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetGroupMembers(group.id)), delay);
    }

    /** The chosen user becomes the target, in the operator's organisation. */
    public void useTarget(AdcCaringProxy user, long orgId, long delay) {
        // The target is built at call time, not inside the lambda. It takes the proxy's label and
        // id, the given orgId and the fixed role OrgUser.
        AdcTarget target = new AdcTarget(user.label, user.id, orgId, AdcIdentity.Role.OrgUser);
        messenger.queueMessage(() -> storeAndForward(new AdcCmdUpdateTarget(target)), delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseCaredByOp(AdcCmdUseCaredByOp result) {

        Timber.d("onUseCaredByOp called");

        // A reply to an earlier request fails this check and is dropped. For example, the
        // cared-for list fails it if getGroupMembers was sent before the list arrived.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnNewCaringProxies.id, result.getObj());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseGroupMembers(AdcCmdUseGroupMembers result) {

        Timber.d("onUseGroupMembers called");

        // The same check applies here: a members list is dropped if a newer command has been sent
        // since, or if lastCommand is null.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnNewGroupMembers.id, result.getObj());
        }
    }
}
