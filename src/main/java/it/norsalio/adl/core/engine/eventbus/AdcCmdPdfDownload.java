/*
 * Wraps an AdcRestDownloadPdfRequest as the command payload, leaving the message id and
 * removeOnNotDelivered to the base class.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.adl.core.engine.remote.data.AdcRestDownloadPdfRequest;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandPayload;

public class AdcCmdPdfDownload extends MmcCommandPayload<AdcRestDownloadPdfRequest> {
    public AdcCmdPdfDownload(AdcRestDownloadPdfRequest payload) {
        super(payload);
    }
}
