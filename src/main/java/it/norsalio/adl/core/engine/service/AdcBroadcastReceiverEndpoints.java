/*
 * Turns Bluetooth adapter state changes, Bluetooth device disconnections and NFC adapter state
 * changes into event-bus posts. Adapter states other than fully on or off post nothing. A
 * disconnection posts the device itself.
 */
package it.norsalio.adl.core.engine.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.text.TextUtils;

import it.norsalio.adl.core.engine.eventbus.AdcEvtBluetoothAvailable;
import it.norsalio.adl.core.engine.eventbus.AdcEvtBluetoothDeviceDisconnected;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNfcAvailable;

import timber.log.Timber;

public class AdcBroadcastReceiverEndpoints extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or empty action is ignored.
        if (!TextUtils.isEmpty(intent.getAction())) {
            switch(intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default MIN_VALUE matches no case, so a missing extra and the turning-on
                    // or turning-off states post nothing.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                        case BluetoothAdapter.STATE_ON:
                            new AdcEvtBluetoothAvailable(true).post();
                            Timber.d("Bluetooth on");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            new AdcEvtBluetoothAvailable(false).post();
                            Timber.d("Bluetooth off");
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A device without a name is logged with the text "null" in its place.
                    Timber.d("Bluetooth device disconnected with mac %s and friendly name %s", btDevice, btDevice.getName() != null ? btDevice.getName() : "null");
                    new AdcEvtBluetoothDeviceDisconnected(btDevice).post();
                    break;
                case NfcAdapter.ACTION_ADAPTER_STATE_CHANGED:
                    // The default is STATE_OFF, so an intent without the state extra is treated as
                    // NFC off and posts false.
                    switch (intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)) {
                        case NfcAdapter.STATE_ON:
                            new AdcEvtNfcAvailable(true).post();
                            Timber.d("Nfc on");
                            break;
                        case NfcAdapter.STATE_OFF:
                            new AdcEvtNfcAvailable(false).post();
                            Timber.d("Nfc off");
                            break;
                    }
                    break;
            }
        }
    }
}
