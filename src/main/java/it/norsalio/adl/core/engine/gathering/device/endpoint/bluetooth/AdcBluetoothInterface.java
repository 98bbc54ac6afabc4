/*
 * Base for meter interfaces that talk to one Bluetooth device. It stores the device on the
 * gathering process at construction. disconnect defers to the parent only while the connection is
 * up. Otherwise it clears pending messages and queues either a local session close or a
 * device-disconnected message. It also listens for Bluetooth availability events and turns a
 * switch-off during a running process into a BluetoothTurnedOff error.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import it.norsalio.adl.core.engine.eventbus.AdcEvtBluetoothAvailable;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.state.AdcAppError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class AdcBluetoothInterface<T> extends AdcGathererInterface<T> {
    protected final BluetoothDevice bluetoothDevice;

    public AdcBluetoothInterface(String meterDriver, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess process, int localSessionId, BluetoothDevice bluetoothDevice) {
        super(meterDriver, context, messenger, meter, process, localSessionId);
        this.bluetoothDevice = bluetoothDevice;
        // Attaches the device to the process as its extra.
        process.setExtra(bluetoothDevice);
    }

    /*
   **********************
   *    PUBLIC METHODS  *
   **********************
   */

    @Override
    public void disconnect() {
        // When already disconnected, the parent disconnect path is skipped and the outcome is
        // reported straight through the messenger.
        if(connection.isConnected()) super.disconnect();
        else {
            Timber.d("disconnect called for meter %s", meter);
            // Clears queued messages so stale timeouts or commands do not fire after the
            // disconnect.
            removeMessages();
            Timber.d("Bluetooth device %s (%s) already disconnected (status: %s)", bluetoothDevice.getName(), bluetoothDevice.getAddress(), connection);
            // A continuous process with an open session closes its local session; every other case
            // reports the device as disconnected.
            if(currentProcess.isContinuous() && currentProcess.hasSession() && currentProcess.getSession().isOpen()) ((AdcGathererInterfaceMessenger) messenger).queueMessage(AdcGathererInterfaceMessenger.Message.DoCloseLocalSession.id, true);
            else ((AdcGathererInterfaceMessenger) messenger).queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice, true);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBluetoothAvailable(AdcEvtBluetoothAvailable evt) {
        // The error is forwarded only when evt.arg is false and a process exists and is running;
        // an event with arg true changes nothing.
        Timber.d("onBluetoothAvailable called");
        //forward the bluetooth turned off error if a process is currently running
        if(currentProcess != null && currentProcess.isRunning()) if(!evt.arg) forwardError(AdcAppError.Error.BluetoothTurnedOff.value);
        //when turned on, we do nothing
    }
}
