/*
 * Forwards the SDK's pairing events to the messenger. The pair result and operation commands are
 * posted for AdcCalroViaInterface to act on; each first removes the pending OnCommunicationTimeout
 * and is followed by a fresh 10 s one. The remaining callbacks only log and leave the timeout
 * untouched.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia;

import com.calrovia.ble.PairCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.OperationCommand;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;

import java.util.List;

import timber.log.Timber;

class AdcCalroViaPairCallback extends PairCallback {

    private final AdcGathererInterfaceMessenger messenger;

    AdcCalroViaPairCallback(AdcGathererInterfaceMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onClearUserRecordsStateChange(final String s, int i) {
        super.onClearUserRecordsStateChange(s, i);
        Timber.d("onClearUserRecordsStateChange called");

    }

    @Override
    public void onDeviceOperationCommandUpdate(String s, OperationCommand operationCommand, Object o) {
        super.onDeviceOperationCommandUpdate(s, operationCommand, o);
        Timber.d("onDeviceOperationCommandUpdate called");

        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaOnOperationCommandUpdate.id, operationCommand);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 1000 * 10L);
    }

    @Override
    public void onDeviceUnitUpdateStateChange(String s, int i) {
        super.onDeviceUnitUpdateStateChange(s, i);
        Timber.d("onDeviceUnitUpdateStateChange called");
    }

    @Override
    public void onDiscoverUserInfo(final String s, List list) {
        super.onDiscoverUserInfo(s, list);
        Timber.d("onDiscoverUserInfo called");
    }

    @Override
    public void onPairResults(final LsDeviceInfo lsDeviceInfo, final int i) {
        super.onPairResults(lsDeviceInfo, i);
        Timber.d("onPairResults called");

        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaOnPairResult.id, i, lsDeviceInfo, 250);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 1000 * 10L);
    }

    @Override
    public void onUnbindResults(final LsDeviceInfo lsDeviceInfo, final int i) {
        super.onUnbindResults(lsDeviceInfo, i);
        Timber.d("onUnbindResults called");
    }

    @Override
    public void onWifiPasswordConfigResults(final LsDeviceInfo lsDeviceInfo, final boolean b, final int i) {
        super.onWifiPasswordConfigResults(lsDeviceInfo, b, i);
        Timber.d("onWifiPasswordConfigResults called");
    }

}
