/*
 * Specializes the generic GATT interface for the Zephyr HXM strap, tying it to
 * BluetoothGattCharacteristic raw data. It supplies the standard Bluetooth Heart Rate service,
 * Heart Rate Measurement characteristic and Client Characteristic Configuration descriptor UUIDs
 * that the callback uses. Its factory methods build the callback and the interpreter from the base
 * class's messenger, meter, process and error map.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.hxm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothGattInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;

import java.util.UUID;

@SuppressWarnings("ALL")
public class AdcZephyrHxmInterface extends
        AdcBluetoothGattInterface<BluetoothGattCharacteristic, AdcZephyrHxmCallback, AdcZephyrHxmInterpreter> {

    /**
     * Package-private so the callback can read these; each one is a 16-bit Bluetooth SIG
     * identifier placed inside the Bluetooth base UUID.
     */
    static final UUID HRT_MONITOR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HRT_MONITOR_CHARACTERISTIC = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID HRT_MONITOR_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /* * * * * * * * * * * * * * *
     *       CONSTRUCTORS        *
     * * * * * * * * * * * * * * */

    public AdcZephyrHxmInterface(String tag,
                                 Context context,
                                 AdcGathererMessenger messenger,
                                 AdcDeviceModel.Meter meter,
                                 AdcGatheringProcess currentProcess,
                                 int threadId,
                                 BluetoothDevice bluetoothDevice) {

        super(tag, context, messenger, meter, currentProcess, threadId, bluetoothDevice);
    }

    /* * * * * * * * * * * * * * * *
     *         OVERRIDDEN          *
     * * * * * * * * * * * * * * * */

    @Override
    protected AdcZephyrHxmCallback createCallback() {
        // The callback is handed this interface's messenger, which is the one it queues all of its
        // GATT events on.
        return new AdcZephyrHxmCallback(messenger);
    }

    @Override
    protected AdcZephyrHxmInterpreter createInterpreter() {
        return new AdcZephyrHxmInterpreter(meter, currentProcess, errorsMap);
    }

}
