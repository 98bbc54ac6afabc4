/*
 * Event whose payload is the Android BluetoothDevice passed in, handed to MmcEventPayload with no
 * extra fields.
 */
package it.norsalio.adl.core.engine.eventbus;

import android.bluetooth.BluetoothDevice;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdcEvtBluetoothDeviceDisconnected extends MmcEventPayload<BluetoothDevice> {
    public AdcEvtBluetoothDeviceDisconnected(BluetoothDevice device){
        super(device);
    }
}
