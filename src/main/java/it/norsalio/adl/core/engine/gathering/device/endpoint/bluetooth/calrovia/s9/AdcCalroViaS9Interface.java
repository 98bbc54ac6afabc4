package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia.s9;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.WeightData_A3;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia.AdcCalroViaInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;

import timber.log.Timber;

/**
 * CalroVia S9 body composition scale. The scale sends a weighing more than once while it settles:
 * each reading replaces the one still waiting, and only the last one, after a quiet interval,
 * becomes new data.
 */
public class AdcCalroViaS9Interface extends AdcCalroViaInterface<WeightData_A3> {

    /**
     * Quiet interval after the last reading before it is handed on as new data.
     */
    static final long THROTTLE_DELAY_MS = 2000L;

    public AdcCalroViaS9Interface(String tag, Context context, AdcGathererMessenger messenger,
                                  AdcDeviceModel.Meter meter, AdcGatheringProcess process,
                                  int connectTries, BluetoothDevice device) {
        super(tag, context, messenger, meter, process, connectTries, device);
    }

    /**
     * The base drops the interpreter on pause, so it is created again at each connection.
     */
    @Override
    protected void doOtherConnectionOperations() {
        if (interpreter == null) interpreter = new AdcCalroViaS9Interpreter(meter, currentProcess, errorsMap);
    }

    private void doThrottleData(WeightData_A3 data) {
        Timber.d("doThrottleData called (%s - %s): %s", meter, bluetoothDevice.getAddress(), data);
        // Dropping the waiting OnNewData first means each new reading restarts the 2000 ms wait.
        // Only the newest reading is delivered, once the scale stays quiet.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnNewData.id);
        // The reading itself rides on the delayed message, so nothing else holds the readings that
        // were replaced.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, data, THROTTLE_DELAY_MS);
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        // Readings arrive here as CalroViaDoThrottleData rather than OnNewData, so they pass
        // through the throttle; every other message goes to the base.
        if (msg.what == AdcGathererInterfaceMessenger.Message.CalroViaDoThrottleData.id) {
            doThrottleData((WeightData_A3) msg.obj);
        } else {
            super.handleOtherMessages(msg);
        }
    }
}
