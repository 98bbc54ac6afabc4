/*
 * Drives a BC1 device through scan, connection, security-code skip and stored-data clearing. After
 * doConnect, each step runs from handleOtherMessages in response to messenger messages queued by
 * this class or by AdcXyzLifeBc1Callback. doConnect sets up the interpreter and callback and
 * queues a scan. When the SDK reports that the scan stopped, onScanStop connects, or after more
 * than five retries it disconnects and queues DoConnectRetry. Each step arms
 * OnCommunicationTimeout so that a stalled step surfaces as a timeout. securityCodeSkipped is
 * reset on every new connection, disconnection or pause and keeps the SDK's skipSecurityCode to
 * one call per attempt.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.xyzlife.bc1;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.alrira.ch.bc1sdk.BC1DeviceModule;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import timber.log.Timber;

public class AdcXyzLifeBc1Interface extends AdcBluetoothInterface<AdcXyzLifeBc1Interpreter.DataPacket> {

    /**
     * Delay before the scheduled security-code skip, used after starting a connection and after
     * the device reports connected.
     */
    private final long skipSecurityCodeTimeout = 10000;

    private boolean securityCodeSkipped;
    /**
     * Created and registered with the SDK only when null; pause clears it so the next doConnect
     * registers a new one.
     */
    private AdcXyzLifeBc1Callback callback;
    private final BC1DeviceModule mBC1DeviceModule;

    public AdcXyzLifeBc1Interface(String id, Context context, AdcGathererMessenger gathererMessenger, AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, int measuresCount, BluetoothDevice bluetoothDevice) {
        super(id, context, gathererMessenger, meter, currentProcess, measuresCount, bluetoothDevice);
        mBC1DeviceModule = BC1DeviceModule.getInstance(getContext().getApplicationContext());
    }

    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        removeMessages();
        // The interpreter is made once and kept across reconnects, so its counters, step baseline
        // and ECG buffer carry over.
        if (interpreter == null) {
            interpreter = new AdcXyzLifeBc1Interpreter(messenger, meter, currentProcess, getContext(), errorsMap);
        }
        if (callback == null) {
            callback = new AdcXyzLifeBc1Callback(messenger, errorsMap);
            mBC1DeviceModule.setListener(callback);
        }
        // The scan is queued with a delay of 200 rather than started here, so it runs through
        // handleOtherMessages like the later steps.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeDoScanDevice.id, 200L);
    }

    @Override
    public void pause() {
        callback = null;
        // Cleared so that the first connection after resuming can call skipSecurityCode again.
        securityCodeSkipped = false;
        super.pause();
    }

    @Override
    protected void forwardError(MmcAppError error) {
        // A pending skip is cancelled so it cannot reach the SDK after the error has been
        // reported.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
        super.forwardError(error);
    }

    @Override
    protected void doDisconnect() {
        Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        executeDisconnection();
    }

    /**
     * Perform a BC1 device scan.
     */
    private void doScanDevice() {
        Timber.d("doScanDevice called (%s - %s)", meter, bluetoothDevice.getAddress());
        this.mBC1DeviceModule.scanDevice();
        // The scan gets a timeout of 20000. A stop reported by the SDK leads to onScanStop, which
        // connects, retries or reports MeterConnection.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 20000L);
    }

    private void onScanStop() {
        Timber.d("onScanStop called (%s - %s)", meter, bluetoothDevice.getAddress());
        // Check whether or not we have found a Device to connect to.
        if (this.mBC1DeviceModule.getDeviceList() == null || this.mBC1DeviceModule.getDeviceList().isEmpty()) {
            // Notify the messenger about the connection error.
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterConnection));
        } else {
            // This branch runs only when the SDK's device list holds at least one device; a null
            // or empty list was reported above as a MeterConnection error.
            final int MAX_CONNECTION_PER_CYCLE = 5;
            // After more than five retries (six or more), the device is released and
            // DoConnectRetry is queued with a delay of 250 instead of a new direct connection.
            if (getConnectionRetries() > MAX_CONNECTION_PER_CYCLE) {
                executeDisconnection();
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 250L);
            } else {
                executeConnection();
            }
        }
    }

    private void onDeviceConnected() {
        Timber.d("onDeviceConnected called (%s - %s)", meter, bluetoothDevice.getAddress());
        removeMessages();
        // Notify the messenger that a device has been connected.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, bluetoothDevice);
        // Initiate the skip of the Security Code step of the BC1 SDK.
        if (currentProcess.isRunning() && !currentProcess.isGathering()) {
            // Removing before queueing leaves at most one pending skip and restarts its 10000
            // delay. This happens only while the process runs and is not yet gathering.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id, this.skipSecurityCodeTimeout);
        }
        // Initialize the connection timeout message.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 30000L);
    }

    /**
     * A device has been disconnected.
     */
    private void onDeviceDisconnected() {
        Timber.d("onDeviceDisconnected called (%s - %s)", meter, bluetoothDevice.getAddress());
        removeMessages();
        // A drop while the process runs but is not yet gathering queues DoConnectRetry after 100.
        // Otherwise, such as during gathering or when the process is not running,
        // OnDeviceDisconnected is reported with the device.
        if (currentProcess.isRunning() && !currentProcess.isGathering()) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 100L);
        } else {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice);
        }
    }

    /**
     * If needed, delete all the old data stored into the device.
     */
    private void onStoredData() {
        Timber.d("onStoredData called (%s - %s)", meter, bluetoothDevice.getAddress());
        // getStoredDataLength leads to three cases: -1 is only logged, a positive count is
        // cleared, and zero moves straight on to the skip.
        final int storedDataLength = mBC1DeviceModule.getStoredDataLength();
        if (storedDataLength == -1) {
            // Device not connected.
            Timber.w("Meter %s (%s) not connected yet", meter, bluetoothDevice.getAddress());
        } else if (storedDataLength > 0) {
            // There is old data stored into the device. Delete it.
            removeMessages();
            Timber.d("Clearing stored data for meter %s (%s)", meter, bluetoothDevice.getAddress());
            this.mBC1DeviceModule.clearStoredData();
            // Clearing arms a timeout of 10000 and queues no skip in this branch.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
            showToastShort(R.string.adc_telemetry_clearing_stored_data);
        } else {
            // There is no old data stored into the device. Skip to the next step.
            Timber.d("No stored data available for meter %s (%s)", meter, bluetoothDevice.getAddress());
            // Removing any delayed skip and then queueing one with no delay runs the skip now, and
            // only once.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
        }
    }

    private void doSkipSecurityCode() {
        Timber.d("doSkipSecurityCode called (%s - %s)", meter, bluetoothDevice.getAddress());
        // Only the first call per connection attempt reaches the SDK. Later calls, such as the
        // delayed skip after an immediate one, are only logged.
        if (!securityCodeSkipped) {
            securityCodeSkipped = true;
            mBC1DeviceModule.skipSecurityCode();
        } else Timber.d("Security code already skipper for meter %s", meter);
    }

    private void executeConnection() {
        Timber.d("executeConnection called (%s - %s)", meter, bluetoothDevice.getAddress());
        removeMessages();
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
        // Reset before connecting so the skip scheduled below calls the SDK for this new attempt.
        securityCodeSkipped = false;
        // Attempt to connect to the device.
        mBC1DeviceModule.connectDeviceByUUID(bluetoothDevice.getAddress());
        // Initialize the connection timeout procedure.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 30000L);
        // Schedule the skip of the security code step.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id, this.skipSecurityCodeTimeout);
    }

    private void executeDisconnection() {
        Timber.d("executeDisconnection called (%s - %s)", meter, bluetoothDevice.getAddress());
        // Unlike executeConnection, this does not call removeMessages(); it cancels only the
        // timeout and the skip before releasing the device.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
        securityCodeSkipped = false;
        // Finally, release the BC1 device.
        mBC1DeviceModule.disconnectDevice();
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        AdcGathererInterfaceMessenger.Message message = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
        // An id with no Message constant throws; a known message not listed below is only logged.
        if (message == null) throw new IllegalArgumentException("No Message -> msg.what matching");
        switch (message) {
            case XyzLifeDoScanDevice:
                doScanDevice();
                break;
            case XyzLifeOnScanStop:
                onScanStop();
                break;
            case XyzLifeOnDeviceConnected:
                onDeviceConnected();
                break;
            case XyzLifeOnDeviceDisconnected:
                onDeviceDisconnected();
                break;
            case XyzLifeDoSkipSecurityCode:
                doSkipSecurityCode();
                break;
            case XyzLifeOnStoredData:
                onStoredData();
                break;
            default:
                Timber.w("Unhandled message %s", message);
                break;
        }
    }
}
