package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdPdfDownload;
import it.norsalio.adl.core.engine.eventbus.AdcCmdPdfOpen;
import it.norsalio.adl.core.engine.remote.data.AdcRestDownloadPdfRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Controller of the diary charts: asks the server for the PDF report of a date range and tells
 * the screen where it was saved.
 */
public class AdlDiarySingleChartActivityController extends AdlToolbarActivityController {

    public AdlDiarySingleChartActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    /**
     * Dates as yyyyMMdd (date_format_rest), measure types as comma separated keys.
     */
    public void exportPdf(String startDate, String endDate, String measureTypeKeys, long delay) {
        // The date and key strings are passed on exactly as given. Their format and order are the
        // caller's to get right.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdPdfDownload(
                new AdcRestDownloadPdfRequest(startDate, endDate, measureTypeKeys))), delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPdfOpen(AdcCmdPdfOpen result) {

        Timber.d("onPdfOpen called");

        // The path answers the download by its id.
        if (lastCommand != null && lastCommand.getId() == result.getId()) {
            // The payload says where the downloaded PDF was saved.
            messenger.queueMessage(AdlActivityMessenger.Message.DoOpenPdf.id, result.getObj());
        }
    }
}
