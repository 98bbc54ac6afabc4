/*
 * Boolean event carrying whether Bluetooth is enabled, as given by the caller, through
 * MmcEventBoolean.
 */
package it.norsalio.adl.core.engine.eventbus;

import it.norsalio.mmc.core.engine.eventbus.base.MmcEventBoolean;

public class AdcEvtBluetoothAvailable extends MmcEventBoolean {
    public AdcEvtBluetoothAvailable(boolean bluetoothEnabled){
        super(bluetoothEnabled);
    }
}
