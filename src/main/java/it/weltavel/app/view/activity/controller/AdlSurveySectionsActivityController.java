/*
 * Fetches a survey, sends a finished one, and routes the engine's replies to the screen. getSurvey
 * and sendSurvey queue commands with fixed delays. The matching replies are told apart by
 * comparing their id with lastCommand, so a stale reply is dropped or passed to the inherited
 * handling. Answer updates posted on the bus are forwarded unconditionally.
 */
package it.weltavel.app.view.activity.controller;

import it.weltavel.app.view.eventbus.AdlEvtUpdateAnswers;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdSendSurvey;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseSurvey;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.remote.data.AdcRestSurveyRequest;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

public class AdlSurveySectionsActivityController extends AdlToolbarActivityController {

    public AdlSurveySectionsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void sendSurvey(final AdcSurvey survey) {
        messenger.queueMessage(() -> storeAndForward(new AdcCmdSendSurvey(survey)), 2000);
    }

    public void getSurvey(final String id) {
        // The request pairs the survey id with today's local date in year-month-day form, read
        // when the queued message runs rather than when getSurvey is called.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetSurvey(new AdcRestSurveyRequest(id, LocalDate.now().toString("yyyy-MM-dd")))), 1000);
    }

    @Override
    public void onCommandCompleted(MmcCmdCompleted result) {

        // All three conditions must hold for OnSentSurvey. Any other completion goes to the
        // toolbar handler, which itself ignores mismatched ids and handles logout.
        if (lastCommand != null && lastCommand.getId() == result.getId() && lastCommand instanceof AdcCmdSendSurvey) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnSentSurvey.id, result.getObj(), 500);
        } else {
            super.onCommandCompleted(result);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewSurvey(AdcCmdUseSurvey result) {
        // A survey reply counts only when its id matches the last command, so an older fetch
        // cannot overwrite a newer one.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnNewSurvey.id, result.getObj(), 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateAnswers(AdlEvtUpdateAnswers result) {
        // No id check applies, because answer updates are app events rather than command replies.
        messenger.queueMessage(AdlActivityMessenger.Message.OnUpdateAnswers.id, result.arg);
    }

}
