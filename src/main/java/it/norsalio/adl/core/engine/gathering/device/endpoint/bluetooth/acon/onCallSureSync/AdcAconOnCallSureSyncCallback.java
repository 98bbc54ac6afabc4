/*
 * Receives the Android GATT callbacks for one device connection and turns each step into a message
 * on the gatherer messenger, and that message starts the next step. Connecting leads to service
 * discovery after 100 ms, discovery leads to enabling notifications on the custom characteristic,
 * and the descriptor write leads to sending command 1. Each notification chunk is appended to one
 * buffer. The buffer is passed on only after two seconds with no new data, and a ten-second
 * communication timeout is restarted with every chunk.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.acon.onCallSureSync;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.text.format.DateUtils;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.mmc.core.util.MmcUtils;

import java.util.UUID;

import timber.log.Timber;

class AdcAconOnCallSureSyncCallback extends BluetoothGattCallback {
    private final AdcGathererInterfaceMessenger messenger;
    /**
     * Bytes received through notifications on the custom characteristic, appended in arrival
     * order; starts empty.
     */
    private byte[] data;
    /**
     * Payload of DoEnableNotification. The descriptor is the standard Bluetooth Client
     * Characteristic Configuration descriptor (0x2902) of the custom characteristic.
     */
    private static final UUID[] enableNotificationUuids = new UUID[]{AdcAconOnCallSureSyncInterface.CUSTOM_SERVICE, AdcAconOnCallSureSyncInterface.CUSTOM_CHARACTERISTIC, AdcAconOnCallSureSyncInterface.CUSTOM_DESCRIPTOR};
    private static final UUID[] executeCommandUuids = new UUID[]{AdcAconOnCallSureSyncInterface.CUSTOM_SERVICE, AdcAconOnCallSureSyncInterface.CUSTOM_CHARACTERISTIC};

    AdcAconOnCallSureSyncCallback(AdcGathererInterfaceMessenger messenger) {
        this.messenger = messenger;
        this.data = new byte[]{};
    }

    private void updateValues(byte[] bytes) {
        Timber.d("updateValues called");

        // Removing the pending messages first debounces delivery, because each chunk pushes both
        // deadlines forward. Example: chunks at 0 s, 0.5 s and 1 s produce one OnNewData at 3 s
        // carrying all three, and the timeout fires only if nothing more arrives before 11 s.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnNewData.id);
        this.data = MmcUtils.concat(this.data, bytes);

        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, this.data, 2 * DateUtils.SECOND_IN_MILLIS);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10 * DateUtils.SECOND_IN_MILLIS);
    }

    /*
    ANDROID GATT CALLBACKS
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Timber.d("onConnectionStateChange called");
        Timber.d("New Connection state: %s", newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, gatt.getDevice());
            // Discovery is not started here but queued 100 ms later; its result comes back through
            // onServicesDiscovered.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoDiscoverServices.id, 100L);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Any other state, such as connecting or disconnecting, queues nothing.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, gatt.getDevice(), 2 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Timber.d("onServicesDiscovered called");
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoEnableNotification.id, enableNotificationUuids, 100L);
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

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        Timber.d("onCharacteristicChanged called");
        // Only the custom characteristic feeds the buffer; notifications from any other
        // characteristic are only logged.
        if (characteristic.getUuid().equals(AdcAconOnCallSureSyncInterface.CUSTOM_CHARACTERISTIC)) {
            updateValues(characteristic.getValue());
        } else {
            Timber.d("Characteristic changed: %s", characteristic.getUuid());
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Timber.d("onDescriptorRead called");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Timber.d("onDescriptorWrite called");
        // A completed write to the notification descriptor means notifications are on. Command 1
        // is then queued for the custom characteristic; in AdcAconOnCallSureSyncInterface, command
        // 1 is built from the last-measure text. Writes to other descriptors trigger nothing.
        if (descriptor.getUuid().equals(AdcAconOnCallSureSyncInterface.CUSTOM_DESCRIPTOR)) {
            Timber.d("Descriptor of Characteristic written");
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoWriteValue.id, 1, executeCommandUuids);
        } else {
            Timber.d("Descriptor written: %s", descriptor.getUuid());
        }
    }

}
