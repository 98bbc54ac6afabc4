/*
 * Runnable that, with Bluetooth enabled, cleans up the pairing session and finishes it as
 * cancelled; with Bluetooth disabled it only logs the unhandled request. Unlike the configuration
 * task, it reports no result code before cancelling.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BluetoothState;
import com.calrovia.ble.common.log.type.ConnectLogType;

class PairingConnectTask implements Runnable {
    final PairingSession owner;

    PairingConnectTask(PairingSession owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!BluetoothState.getInstance().isEnabled()) {
            owner.printLogMessage(owner.getSupperLogInfo(owner.device,
                    "unhandle connection request,bluetooth status error..", ConnectLogType.Reconnect_Message, null,
                    false));
            return;
        }

        owner.cleanup();
        PairingSession.finishConnection(owner, DisconnectStatus.CANCEL);
    }
}
