package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;

import java.util.Arrays;
import java.util.UUID;

import timber.log.Timber;

/**
 * Class to manage device communication through bluetooth GATT protocol
 * Messages that involve the process of extracting data from the meter can be received
 * and then sent to the controller
 * Creates the bluetoothGatt object response to notify BT data arrival and handle them
 */
@SuppressWarnings("WeakerAccess")
public abstract class AdcBluetoothGattInterface<T, V extends BluetoothGattCallback, Z extends AdcGathererInterpreter<T>> extends AdcBluetoothInterface<T> {
    protected BluetoothGatt bluetoothGatt;
    /**
     * Command payloads keyed by index; DoWriteValue messages carry that index in arg1.
     */
    protected final SparseArray<byte[]> commands;


    public AdcBluetoothGattInterface(String meterDriver, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess process, int localSessionId, BluetoothDevice bluetoothDevice) {
        super(meterDriver, context, messenger, meter, process, localSessionId, bluetoothDevice);
        commands = new SparseArray<>();
    }

    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        // Pending messages such as an earlier communication timeout are cleared before each new
        // step, so only the current step's 10-second timeout can fire.
        removeMessages();
        // The interpreter is created only once and is kept across reconnections.
        if(interpreter == null) interpreter = createInterpreter();
        // autoConnect is false: a direct connection attempt, bounded by the 10-second timeout
        // queued next.
        bluetoothGatt = bluetoothDevice.connectGatt(getContext(), false, createCallback());
        ((AdcGathererInterfaceMessenger) messenger).queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
    }

    @Override
    protected void doDisconnect() {
        Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        } else {
            Timber.e("Bluetooth Gatt null for meter %s", meter);
            // With no Gatt object there is nothing to disconnect, so this is reported as a
            // communication error.
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
        }
    }

    @Override
    public void pause() {
        // Commands are dropped when paused, so they have to be added again before the next write.
        commands.clear();
        if(bluetoothGatt != null) {
            Timber.d("Closing Gatt connection for meter %s", meter);
            // close() frees the Gatt client; the field is set to null so later steps report an
            // error instead of using a closed object.
            bluetoothGatt.close();
            bluetoothGatt = null;
        } else {
            Timber.e("Bluetooth Gatt for meter %s", meter);
        }
        super.pause();
    }

    /**
     * Discover all the services from the gatt server and the characteristics
     */
    protected void doDiscoverServices() {
        Timber.d("doDiscoverServices called for meter %s", meter);
        removeMessages();
        if (bluetoothGatt != null) {
            boolean result = bluetoothGatt.discoverServices();
            // The timeout is armed only when discovery actually started; otherwise the error is
            // forwarded at once.
            if(result) ((AdcGathererInterfaceMessenger) messenger).queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
            else {
                Timber.e("Bluetooth Gatt discovery not started for meter %s", meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
            }
        } else {
            Timber.e("Bluetooth Gatt null for meter %s", meter);
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
        }
    }

    /**
     *  Enable notification as from the Gatt Callback
     * @param identifier array of UUID that allow to identify the Service, Characteristic and Descriptor
     *                   to read from
     */
    protected void doEnableNotification(UUID[] identifier){
        Timber.d("doEnableNotification called for meter %s", meter);
        //check if the array contains the right number of items
        if(identifier.length < 3) throw new IllegalArgumentException("The uuids array must contain 1 Service, 1 Characteristic and 1 Descriptor " + Arrays.toString(identifier));
        removeMessages();
        if (bluetoothGatt != null) {
            //get the service from the identifier UUID
            BluetoothGattService service = bluetoothGatt.getService(identifier[0]);
            if(service == null) {
                Timber.e("Service %s not available for meter %s", identifier[0], meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                return;
            }
            //get the characteristic from the identifier UUID
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(identifier[1]);
            if(characteristic == null) {
                Timber.e("Characteristic %s not available for meter %s", identifier[1], meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                return;
            }
            //get the descriptor from the identifier UUID
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(identifier[2]);
            if (descriptor == null) {
                Timber.e("Descriptor %s not available for meter %s", identifier[2], meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                return;
            }
            //enable notification
            boolean notificationEnabled = bluetoothGatt.setCharacteristicNotification(characteristic, true);
            Timber.d("Characteristic notification enabled for meter %s: %s", meter, notificationEnabled);

            //set the value of the descriptor to enable notification value
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            //write the descriptor value
            boolean descriptorWritten = bluetoothGatt.writeDescriptor(descriptor);
            Timber.d("Descriptor of Characteristic notification value for meter %s: %s", meter, descriptorWritten);

            //if the notification was not correctly enabled, forward a communication error
            if(notificationEnabled && descriptorWritten) ((AdcGathererInterfaceMessenger) messenger).queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
            else {
                Timber.e("Cannot enable notification: notification enabled: %s - descriptor written: %s for meter %s", notificationEnabled, descriptorWritten, meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
            }

        } else {
            Timber.e("Bluetooth Gatt null for meter %s", meter);
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
        }
    }

    /**
     * method responsible of the writing of a command to the receiver
     * @param identifier array of UUID that allow to identify the Service and Characteristic
     * @param command the index of the command in the commands list to write to the receiver
     */
    private void doWriteValue(UUID[] identifier, int command){
        Timber.d("doWriteValue called for meter %s", meter);
        //check if the array contains the right number of items
        if(identifier.length < 2) throw new IllegalArgumentException("The uuids array must contain 1 Service and 1 Characteristic " + Arrays.toString(identifier));
        if(commands.get(command) == null) throw new IllegalArgumentException("The command index " + command + " is not mapped in the command list");

        Timber.d("executeCommand called");
        removeMessages();

        if (bluetoothGatt != null) {
            //get the service from the identifier UUID
            BluetoothGattService service = bluetoothGatt.getService(identifier[0]);
            if(service == null) {
                Timber.e("Service %s not available for meter %s", identifier[0], meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                return;
            }
            //get the characteristic from the identifier UUID
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(identifier[1]);
            if(characteristic == null) {
                Timber.e("Characteristic %s not available for meter %s", identifier[1], meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                return;
            }

            //set the wanted value the characteristic
            boolean result = characteristic.setValue(commands.get(command));
            Timber.d("Characteristic set for meter %s: %b", meter, result);
            if(result) {
                //write the characteristic
                result = bluetoothGatt.writeCharacteristic(characteristic);
                Timber.d("Characteristic written for meter %s: %b", meter, result);
                ((AdcGathererInterfaceMessenger) messenger).queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
            } else {
                Timber.e("Cannot write characteristic for meter %s", meter);
                forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
            }
        } else {
            Timber.e("Bluetooth Gatt null for meter %s", meter);
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
        }
    }

    @Override
    protected void handleOtherMessages(Message msg){
        AdcGathererInterfaceMessenger.Message message = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
        // Every msg.what that reaches here must map to an interface message, otherwise this
        // throws.
        if(message == null) throw new IllegalArgumentException("No Message -> msg.what matching");

        if(message == AdcGathererInterfaceMessenger.Message.DoDiscoverServices){
            doDiscoverServices();
        }
        else if(message == AdcGathererInterfaceMessenger.Message.DoEnableNotification){
            // msg.obj must be a UUID array, or the cast fails.
            doEnableNotification((UUID[]) msg.obj);
        }
        else if(message == AdcGathererInterfaceMessenger.Message.DoWriteValue){
            doWriteValue((UUID[]) msg.obj, msg.arg1);
        }
        else{
            Timber.w("Unhandled message %s", message);
        }
    }

    /*
    **********************
    * PROTECTED METHODS  *
    **********************
    */

    protected abstract V createCallback();

    protected abstract Z createInterpreter();

}
