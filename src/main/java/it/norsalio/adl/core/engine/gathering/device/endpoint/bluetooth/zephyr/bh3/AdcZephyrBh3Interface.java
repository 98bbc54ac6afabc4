/*
 * Drives a BioHarness device over Bluetooth through the messenger-based lifecycle of
 * AdcBluetoothInterface. doConnect lazily builds the interpreter, BTClient and callback, then
 * either starts streaming or queues DoConnectRetry, which reconnects until the retry counter
 * passes 5. Three paths lead to disconnection: doDisconnect, pause and an event-bus notice. When
 * the client is connected, each of them detaches the callback and closes the client. The event-bus
 * notice is posted back through the messenger as ZephyrOnBluetoothDeviceDisconnected and handled
 * in handleOtherMessages, and pause nulls the shared client and callback so that the next
 * doConnect builds new ones.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.bh3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBluetoothDeviceDisconnected;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcAppErrorLevel;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import zephyr.android.BioHarnessBT.BTClient;
import zephyr.android.BioHarnessBT.ZephyrPacketArgs;

public class AdcZephyrBh3Interface extends AdcBluetoothInterface<ZephyrPacketArgs> {

    /**
     * Created once per connection cycle in doConnect and dropped in pause.
     */
    private BTClient bh3BtClient;

    private AdcZephyrBh3Callback callback;

    public AdcZephyrBh3Interface(String id, Context context, AdcGathererMessenger parentMessenger, AdcDeviceModel.Meter meter,
                                 AdcGatheringProcess currentProcess, int connectionRetries, BluetoothDevice bluetoothDevice) {
        super(id, context, parentMessenger, meter, currentProcess, connectionRetries, bluetoothDevice);
    }

    @Override
    protected void doConnect() {

        Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        // Clears a timeout left from a previous attempt before a new one is scheduled below.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);

        //save to gathered data - results
        if (interpreter == null) {
            // Kept across reconnects. It shares the messenger so it can queue errors such as a low
            // battery.
            interpreter = new AdcZephyrBh3Interpreter(messenger, meter, currentProcess, errorsMap);
        }

        try {

            if (bh3BtClient == null) {
                bh3BtClient = new BTClient(MmcDeviceCapabilities.getBluetoothAdapter(), bluetoothDevice.getAddress());
            }

            // Registered only once per client, so repeated retries do not add duplicate connect
            // listeners.
            if (callback == null) {
                callback = new AdcZephyrBh3Callback(messenger);
                bh3BtClient.addConnectedEventListener(callback);
            }
        } catch (Exception ex) {

            forwardError(new MmcAppError(MmcAppErrorLevel.Warning, getContext().getString(R.string.adc_app_error_meter_no_connection_title),
                    getContext().getString(R.string.adc_app_error_meter_no_connection_description, bluetoothDevice.getName())));
            return;
        }

        // When connected, this reports the device, starts the client and arms the communication
        // timeout that the callback rearms on every packet.
        if (bh3BtClient.IsConnected()) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, bluetoothDevice);
            bh3BtClient.start();
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
        } else {
            // Not yet connected, so another attempt is queued through doConnectRetry after 200L.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 200L);
        }

    }

    @Override
    protected void doDisconnect() {

        Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());

        // When connected, only the close happens here; OnDeviceDisconnected is expected to arrive
        // later through the Bluetooth disconnect path.
        if (bh3BtClient != null && bh3BtClient.IsConnected()) {

            //remove listener and close bh3BtClient
            bh3BtClient.removeConnectedEventListener(callback);
            callback.Close();
            bh3BtClient.Close();

            //DO NOT DISCONNECT HERE!
        } else {

            Timber.w("Bh3 Bt client null or not connected for meter %s", meter);

            // Any earlier disconnect notice is removed before a new one is queued, so only one
            // OnDeviceDisconnected is pending.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id);
            removeMessages();

            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id,
                    bluetoothDevice, 100L);
        }
    }

    @Override
    public void pause() {
        // Closing and dropping both forces doConnect to build a fresh client and listener after resume.
        if (bh3BtClient != null && bh3BtClient.IsConnected()) {
            bh3BtClient.removeConnectedEventListener(callback);
            callback.Close();
            bh3BtClient.Close();
        }
        callback = null;
        bh3BtClient = null;
        super.pause();
    }

    @Override
    protected void doConnectRetry() {

        Timber.d("doConnectRetry called for meter %s", meter);

        removeMessages();
        connection = AdcGathererInterface.Connection.NotConnected;


        // Reconnects while the incremented count is at most 5. After that, a warning is forwarded
        // and no further retry is queued.
        if (incrementConnectionRetries() <= 5) {
            connect();
        } else {

            Timber.e("Max number of connection retries overcome for meter %s", meter);

            forwardError(new MmcAppError(MmcAppErrorLevel.Warning,
                    getContext().getString(R.string.adc_app_error_meter_no_connection_title),
                    getContext().getString(R.string.adc_app_error_meter_no_connection_description, bluetoothDevice.getName())));
        }

    }

    /**
     * Reached through the messenger. Ignores notices when no process is running or when they are
     * for another device; otherwise closes the client if it is still connected and always queues
     * OnDeviceDisconnected after 100L.
     */
    private void onBluetoothDeviceDisconnected(BluetoothDevice device) {


        // Devices are matched by address, so another device with the same name does not
        // trigger this.
        if (currentProcess != null && bluetoothDevice.equals(device)) {

            Timber.d("onBluetoothDeviceDisconnected called");

            if (bh3BtClient != null && bh3BtClient.IsConnected()) {

                //remove listener and close bh3BtClient
                bh3BtClient.removeConnectedEventListener(callback);
                callback.Close();
                bh3BtClient.Close();

                //DO NOT DISCONNECT HERE!
            }

            //force onDeviceDisconnected
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id,
                    bluetoothDevice, 100L);
        }
    }

    @Override
    protected void handleOtherMessages(Message msg) {

        AdcGathererInterfaceMessenger.Message message = AdcGathererInterfaceMessenger.Message.fromId(msg.what);

        // An id the messenger enum does not know throws instead of being dropped silently.
        if (message == null){
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        if (message == AdcGathererInterfaceMessenger.Message.ZephyrOnBluetoothDeviceDisconnected) {
            onBluetoothDeviceDisconnected((BluetoothDevice) msg.obj);
        } else {
            Timber.w("Unhandled message %s", message);
        }
    }

    /**
     * POSTING runs on whatever thread posted the event, so this method only forwards the device to
     * the messenger, and the close then runs in handleOtherMessages.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBluetoothDeviceDisconnected(AdcEvtBluetoothDeviceDisconnected evtBluetoothDeviceDisconnected) {

        Timber.d("onBluetoothDeviceDisconnected Eventbus called");

        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.ZephyrOnBluetoothDeviceDisconnected.id, evtBluetoothDeviceDisconnected.arg);
    }

}
