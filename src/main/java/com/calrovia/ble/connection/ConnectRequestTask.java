/*
 * Runnable that ends a pending configuration attempt: with Bluetooth enabled it reports failure
 * with code 21, runs cleanup and finishes the connection as cancelled, and with Bluetooth disabled
 * it only logs that the request went unhandled.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.constant.DeviceConfigState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BluetoothState;
import com.calrovia.ble.common.log.type.ConnectLogType;

class ConnectRequestTask implements Runnable {
    final WifiDeviceConnector owner;

    ConnectRequestTask(WifiDeviceConnector owner) {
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
        WifiDeviceConnector.notifyConfigResult(owner, owner.deviceInfo, DeviceConfigState.CONFIG_FAILURE,
                21);
        owner.cleanup();
        WifiDeviceConnector.finishConnection(owner, DisconnectStatus.CANCEL);
    }
}
