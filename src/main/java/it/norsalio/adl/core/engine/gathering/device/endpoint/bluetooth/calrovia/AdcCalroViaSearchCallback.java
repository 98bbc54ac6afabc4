/*
 * Passes each SDK search result to the messenger as CalroViaOnSearchResult, 100 ms out; the
 * interface keeps only the first result of an attempt. The other two callbacks only log.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;

import timber.log.Timber;

class AdcCalroViaSearchCallback extends SearchCallback {

    private final AdcGathererInterfaceMessenger messenger;

    AdcCalroViaSearchCallback(AdcGathererInterfaceMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onSearchResults(final LsDeviceInfo lsDeviceInfo) {
        super.onSearchResults(lsDeviceInfo);
        Timber.d("onSearchResults called");

        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaOnSearchResult.id, lsDeviceInfo, 100);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 1000 * 20L);
    }

    @Override
    public void onSystemBindedDevice(BluetoothDevice bluetoothDevice) {
        super.onSystemBindedDevice(bluetoothDevice);
        Timber.d("onSystemBindedDevice called");
    }

    @Override
    public void onSystemConnectedDevice(String s, String s1) {
        super.onSystemConnectedDevice(s, s1);
        Timber.d("onSystemConnectedDevice called");
    }

}
