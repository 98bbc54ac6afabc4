/*
 * Receives the meter driver's callbacks for one NFC read and turns them into messages on the
 * gatherer messenger. A connection removes the pending communication timeout. A lost tag, an empty
 * download or a zero count becomes an error message. A completed download forwards only its last
 * record as new data, unless that record's unit is mmol/L. The messenger, meter and error map come
 * from the owning interface, and the wrong-unit warning is built once when the object is
 * constructed.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.nfc;

import android.content.Context;

import com.zcscompany.glucolib.NFCDriver;
import com.zcscompany.glucolib.ResultMeter;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcAppErrorLevel;

import java.util.EnumMap;
import java.util.List;

import timber.log.Timber;

class AdcNfcCallback implements NFCDriver.MeterDelegate {

    private final AdcGathererInterfaceMessenger messenger;
    private final AdcDeviceModel.Meter meter;
    /**
     * Shared with the owning AdcNfcInterface and its interpreter; it maps interface-level failures
     * to the app errors queued with OnError.
     */
    private final EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap;

    private final MmcAppError errorWrongMeasureUnit;

    AdcNfcCallback(AdcGathererInterfaceMessenger messenger, AdcDeviceModel.Meter meter, Context context, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        this.messenger = messenger;
        this.meter = meter;
        this.errorsMap = errorsMap;

        // Built eagerly because the Context is needed only here. The description is formatted with
        // the meter name and both unit names, and the same instance is queued for every wrong-unit
        // result.
        errorWrongMeasureUnit = new MmcAppError(MmcAppErrorLevel.Warning, 
                context.getString(R.string.adc_app_error_wrong_measure_unit_title), 
                context.getString(R.string.adc_app_error_wrong_measure_unit_description, meter.name, AdcMeasure.Unit.MilliMolesPerLitre.toString(), AdcMeasure.Unit.MilligramsPerDecilitre.toString()));
    }

    @Override
    public void downloadStart() {
        Timber.d("downloadStart called");
    }

    @Override
    public void tagLost() {
        Timber.e("tagLost called");
        // Queues the MeterDisconnected app error from errorsMap; the pending
        // OnCommunicationTimeout message is not removed on this path.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterDisconnected));
    }

    @Override
    public void connected() {
        Timber.d("connected called");
        // Removes the OnCommunicationTimeout message that AdcNfcInterface.doConnect queues after
        // starting the receive, so the meter answering withdraws that scheduled timeout.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
    }

    @Override
    public void downloadComplete(List<ResultMeter> data) {
        Timber.d("downloadComplete called");
        // data is used without a null check, so the driver must pass a list; an empty list is
        // reported as NoMeasuresAvailable.
        if (data.isEmpty()) {
            Timber.e("No measure available for meter %s", meter);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.NoMeasuresAvailable));
        } else {
            // For a list of three records, index 2 is taken and the first two are dropped.
            ResultMeter result = data.get(data.size() - 1); // use last result available
            // Only the exact string mmol/L is rejected; any other unit text, including a different
            // spelling or case, is forwarded as new data.
            if (result.um.equals("mmol/L")) {
                Timber.e("Wrong measure unit %s for meter %s", AdcMeasure.Unit.MilliMolesPerLitre, meter);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorWrongMeasureUnit);
            } else {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, result);
            }
        }
    }

    @Override
    public void countDownloaded(int count) {
        Timber.d("countDownloaded called (%d)", count);
        // Zero gives the same NoMeasuresAvailable error as an empty list in downloadComplete; any
        // other count is only logged.
        if (count == 0) {
            Timber.e("No measure available for meter %s", meter);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.NoMeasuresAvailable));
        }
    }

    @Override
    public void countDownloadedKet(int i) {
        Timber.d("countDownloadedKet called(%d)", i);
    }

    @Override
    public void lastIndexDownloaded(int i) {
        Timber.d("lastIndexDownloaded called(%d)", i);
    }

    @Override
    public void lastIndexDownloadedKet(int i) {
        Timber.d("lastIndexDownloadedKet called(%d)", i);
    }

    @Override
    public boolean downloadResult(ResultMeter resultMeter) {
        Timber.d("downloadResult called");
        return true;
    }

    @Override
    public boolean downloadResultKet(ResultMeter resultMeter) {
        Timber.d("downloadResultKet called");
        return true;
    }

}
