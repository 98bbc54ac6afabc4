/*
 * Receives Bluetooth GATT events from a heart-rate strap and turns each relevant one into a
 * message on the shared AdcGathererInterfaceMessenger, where the owning interface acts on it. A
 * connect event queues a device-connected notice followed by a delayed service discovery. When
 * discovery completes, it queues a request to enable notifications, carrying the service,
 * characteristic and descriptor UUIDs below. Each heart-rate notification then queues the
 * characteristic as new data and restarts a communication timeout. The remaining callbacks only
 * log.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.hxm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;

import java.util.UUID;

import timber.log.Timber;

@SuppressWarnings({"FieldCanBeLocal", "JavaDoc"})
class AdcZephyrHxmCallback extends BluetoothGattCallback {

    // Ordered from service down to characteristic to descriptor, the path needed to reach the
    // notifying characteristic and enable it. The same array instance is sent with every
    // DoEnableNotification message, so changing its contents would affect each of them.
    private static final UUID[] enableNotificationUuids = {
            AdcZephyrHxmInterface.HRT_MONITOR_SERVICE,
            AdcZephyrHxmInterface.HRT_MONITOR_CHARACTERISTIC,
            AdcZephyrHxmInterface.HRT_MONITOR_DESCRIPTOR
    };

    private final AdcGathererInterfaceMessenger messenger;

    /* * * * * * * * * * * * * *
     *        METHODS          *
     * * * * * * * * * * * * * */

    AdcZephyrHxmCallback(AdcGathererInterfaceMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Timber.d("onConnectionStateChange called");
        Timber.d("New Connection state: %s", newState);
        // Only the fully connected and fully disconnected states are handled; other states, and
        // the status argument, are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, gatt.getDevice());
            // Discovery is queued after the connected notice with a 250 ms argument, instead of
            // being started here on the callback.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoDiscoverServices.id, 250L);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, gatt.getDevice());
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Timber.d("onServicesDiscovered called");
        // The status is not checked, so notification enabling is requested after every discovery
        // callback, successful or not.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoEnableNotification.id, enableNotificationUuids, 250L);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Timber.d("onCharacteristicRead called");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Timber.d("onCharacteristicWrite called");
    }

    /**
     * Callback called when a {@link BluetoothGattCharacteristic}'s value
     * changes because of a write operation executed by the remote device.
     *
     * @param gatt           The GATT client invoking this callback.
     * @param characteristic The {@link BluetoothGattCharacteristic} that was changed.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        Timber.d("onCharacteristicChanged called");
        // Notifications from any other characteristic reach only the log line below.
        if (characteristic.getUuid().equals(AdcZephyrHxmInterface.HRT_MONITOR_CHARACTERISTIC)) {
            // Removing the pending timeout before queueing a new 10,000 ms one restarts the window
            // on every heart-rate notification. A timeout message therefore stays pending only
            // until the next notification arrives.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, characteristic);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10_000L);
        }
        Timber.d("Characteristic changed: %s", characteristic.getUuid());
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Timber.d("onDescriptorRead called");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor write results, including the one that enables notifications, are only logged
        // and never forwarded to the messenger.
        super.onDescriptorWrite(gatt, descriptor, status);
        Timber.d("onDescriptorWrite called");
    }

}
