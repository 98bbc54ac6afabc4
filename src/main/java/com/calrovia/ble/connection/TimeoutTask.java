/*
 * Runnable that ends a stalled pairing on the PairingConnection and chooses the result from the
 * adapter state.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BluetoothHelper;

// Reports a pairing timeout (or a closed adapter) and cancels the connection.
class TimeoutTask implements Runnable
{
    final PairingConnection manager;

    TimeoutTask(PairingConnection manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        // With the adapter off, only FAILED_BLUETOOTH_CLOSE is reported, and the session is
        // neither closed nor disconnected here.
        if (!BluetoothHelper.getInstance().isEnabled()) {
            this.manager.notifyPairResult(this.manager.deviceInfo, OperationResult.FAILED_BLUETOOTH_CLOSE);
            return;
        }
        // TIMEOUT is reported first, then the session is closed and the connection is disconnected
        // with CANCEL.
        this.manager.notifyPairResult(this.manager.deviceInfo, OperationResult.TIMEOUT);
        this.manager.closeSession();
        this.manager.disconnectWith(DisconnectStatus.CANCEL);
    }
}
