package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdGetMeasuresInRange;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseMeasuresInRange;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetMeasuresInRangeRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Controller of the single data diary: asks the server for the measures of a date range and
 * passes them to the screen.
 */
public class AdlDiarySingleDataActivityController extends AdlToolbarActivityController {

    public AdlDiarySingleDataActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    /**
     * Dates as yyyyMMdd (date_format_rest), measure types as comma separated keys.
     */
    public void getMeasuresInRange(String start, String end, String measureTypeKeys, long delay) {
        // The strings are forwarded unchecked. The range's format and order are the caller's to
        // get right.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdGetMeasuresInRange(
                new AdcRestGetMeasuresInRangeRequest(start, end, measureTypeKeys))), delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseMeasuresInRange(AdcCmdUseMeasuresInRange result) {

        Timber.d("onUseMeasuresInRange called");

        // Only the answer to the latest range request reaches the screen. An earlier request still
        // in flight is dropped.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            messenger.queueMessage(AdlActivityMessenger.Message.OnNewHistoryMeasures.id, result.getObj());
        }
    }
}
