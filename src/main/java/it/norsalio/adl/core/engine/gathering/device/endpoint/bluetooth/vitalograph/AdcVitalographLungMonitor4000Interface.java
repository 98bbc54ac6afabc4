/*
 * Runs a session with a Vitalograph lung monitor through the TIO library. doConnect creates the
 * interpreter and callback, then schedules a scan 200 ms later. The scan runs with a 30 s error
 * timer. Each found or updated peripheral reaches onDeviceFound, which connects only to the one
 * matching bluetoothDevice. The callback's connected event shows a prompt to take the measurement
 * and arms a 60 s communication timeout. Data frames come from the callback as OnNewData. Both
 * disconnect paths call manager.done and then report the device as disconnected.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.vitalograph;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.telit.terminalio.TIOConnection;
import com.telit.terminalio.TIOManager;
import com.telit.terminalio.TIOPeripheral;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.state.AdcAppError;

import java.io.IOException;
import java.io.InvalidObjectException;

import timber.log.Timber;

public class AdcVitalographLungMonitor4000Interface extends AdcBluetoothInterface<byte[]> {

    /**
     * The shared TIO manager, initialised with the application context in the constructor.
     */
    private final TIOManager manager;
    /**
     * Non-null only after a matching peripheral connects. onDeviceDisconnected sets it back to
     * null.
     */
    private TIOConnection connection;
    /**
     * Created in doConnect and passed to both startScan and connect, so doScanDevice depends on
     * doConnect having run first.
     */
    private AdcVitalographLungMonitor4000Callback callback;

    public AdcVitalographLungMonitor4000Interface(String name, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, int gatheringId, BluetoothDevice bluetoothDevice) {
        super(name, context, messenger, meter, currentProcess, gatheringId, bluetoothDevice);

        TIOManager.initialize(context.getApplicationContext());
        manager = TIOManager.getInstance();
    }

    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        removeMessages();

        if (interpreter == null) {
            interpreter = new AdcVitalographLungMonitor4000Interpreter(meter, currentProcess, errorsMap);
        }

        if (callback == null) {
            callback = new AdcVitalographLungMonitor4000Callback(messenger, errorsMap);
        }

        // The scan starts through the message queue after 200 ms rather than directly.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.VitalographDoScanDevice.id, 200L);
    }

    @Override
    protected void doDisconnect() {
        Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());

        // Stays null when no matching peripheral was ever connected, so only manager.done runs.
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (IOException e) {
                Timber.e(e, "Unable to disconnect from device %s", bluetoothDevice.getAddress());
                e.printStackTrace();
            }
        }

        manager.done();
        // Disconnection is reported after 250 ms even if disconnect threw.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice, 250L);
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        final AdcGathererInterfaceMessenger.Message type = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
        if (type == null) {
            // Any id that maps to no message type is thrown as an illegal argument.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        } else {
            switch (type) {
                case VitalographDoScanDevice:
                    doScanDevice();
                    break;
                case VitalographOnDeviceFound:
                // Both a new peripheral and an update of a known one lead to a connect attempt;
                // only a peripheral whose address matches bluetoothDevice is used.
                case VitalographOnDeviceUpdate:
                    onDeviceFound((TIOPeripheral) msg.obj);
                    break;
                case VitalographOnDeviceConnected:
                    onDeviceConnected();
                    break;
                case VitalographOnDeviceDisconnected:
                    onDeviceDisconnected();
                    break;
                default:
                    Timber.w("Unhandled message %s", type);
                    break;
            }
        }
    }

    /**
     * Adds the discovery messages to the base cleanup, so results still queued from an earlier
     * scan are dropped.
     */
    @Override
    protected void removeMessages() {
        super.removeMessages();
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.VitalographOnDeviceFound.id);
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.VitalographOnDeviceUpdate.id);
    }

    private void doScanDevice() {
        Timber.d("doScanDevice called (%s - %s)", meter, bluetoothDevice.getAddress());
        manager.startScan(callback);
        // Queues BluetoothScanTimeoutOvercome to be raised after 30 000 ms.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, AdcAppError.Error.BluetoothScanTimeoutOvercome.value, 30000L);
    }

    private void onDeviceFound(TIOPeripheral peripheral) {
        Timber.d("connectToDevice called (%s - %s)", meter, bluetoothDevice.getAddress());

        // The compare ignores case, so the same address in lowercase and uppercase hex still
        // matches.
        if (!bluetoothDevice.getAddress().equalsIgnoreCase(peripheral.getAddress())) {
            return;
        }

        try {
            // Drops the other found and update events already queued for this scan, so one match
            // leads to a single connect attempt.
            removeMessages();
            manager.stopScan();
        } catch (InvalidObjectException e) {
            Timber.e(e, "Error while stopping scan %s", bluetoothDevice.getAddress());
            e.printStackTrace();
            // A failed stopScan forwards InternalGathering, yet the method still goes on to
            // connect.
            forwardError(AdcAppError.Error.InternalGathering.value);
        }

        peripheral.setShallBeSaved(false);

        try {
            // The callback passed here receives connection and data events. On IOException,
            // connection keeps its previous value.
            connection = peripheral.connect(callback);
        } catch (IOException e) {
            Timber.e(e, "Error while connecting to device %s", bluetoothDevice.getAddress());
            e.printStackTrace();
            forwardError(AdcAppError.Error.InternalGathering.value);
        }
    }

    private void onDeviceConnected() {
        Timber.d("onDeviceConnected called (%s - %s)", meter, bluetoothDevice.getAddress());

        showToastLong(R.string.adc_telemetry_vitalograph_lung_monitor_4000_start_measurement);

        // Gives the user 60 s after the prompt to complete a measurement before the communication
        // timeout fires.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 60000L);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, bluetoothDevice);
    }

    private void onDeviceDisconnected() {
        Timber.d("onDeviceDisconnected called (%s - %s)", meter, bluetoothDevice.getAddress());

        if (connection != null) {
            // Detaches the callback from the old connection before the reference is dropped.
            connection.setListener(null);
        }

        connection = null;

        manager.done();

        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice);
    }
}
