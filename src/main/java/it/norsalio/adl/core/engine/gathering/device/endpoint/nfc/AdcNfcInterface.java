/*
 * Drives one NFC meter read from a tag. On connect it builds a driver around the tag, checks the
 * tag's barcode against the expected meter, starts receiving and queues a communication timeout.
 * Results and failures come back through AdcNfcCallback, which shares this object's messenger and
 * errorsMap, and the interpreter turns ResultMeter records into measures. Disconnecting queues a
 * stop request for this thread, and pause drops the callback so the next connect builds a new one.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Message;

import com.zcscompany.glucolib.NFCDriver;
import com.zcscompany.glucolib.ResultMeter;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.state.AdcAppError;

import timber.log.Timber;

public class AdcNfcInterface extends AdcGathererInterface<ResultMeter> {

    private final Tag tag;
    private AdcNfcCallback callback;

    public AdcNfcInterface(String identifier, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess gatheringProcess, int threadId, Tag tag) {
        super(identifier, context, messenger, meter, gatheringProcess, threadId);

        this.tag = tag;
    }

    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s)", meter);

        removeMessages();

        // The interpreter and the callback are created lazily and reused across connects; pause
        // resets only the callback.
        if (null == interpreter) {
            interpreter = new AdcNfcInterpreter(meter, currentProcess, errorsMap);
        }

        if (null == callback) {
            callback = new AdcNfcCallback(messenger, meter, getContext(), errorsMap);
        }

        NFCDriver driver = new NFCDriver(tag, callback);
        Timber.d("Barcode: %s", driver.getBarCode());

        // A barcode that does not match the meter ends the attempt here with UnsupportedMeter,
        // before receiving starts or a timeout is queued.
        if (!AdcDeviceModel.matches(meter, driver.getBarCode())) {
            Timber.e("Unsupported meter");
            forwardError(AdcAppError.Error.UnsupportedMeter.value);
            return;
        }

        try {
            driver.startReceive(3);
        } catch (Exception e) {
            Timber.e(e, "Error during startReceive method execution: %s", e.getMessage());
            // A failure to start is also reported as UnsupportedMeter, but execution then
            // continues and the timeout below is still queued.
            forwardError(AdcAppError.Error.UnsupportedMeter.value);
        }

        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
    }

    @Override
    protected void doDisconnect() {
        // The stop request is queued with threadId and 500L rather than carried out inline.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoStopSelf.id, threadId, 500L);
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        // nothing to do here!
    }

    @Override
    public void pause() {
        callback = null;

        super.pause();
    }
}
