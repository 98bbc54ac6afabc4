/*
 * Runs when a connection attempt times out. It reports CONNECT_TIMEOUT for the owner's address,
 * logs the timeout with the owner's tag, then runs the owner's connect-failure handling.
 */
package com.calrovia.ble.protocol.connect;

import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.core.report.BleEventReporter;
import com.calrovia.ble.core.report.model.BleEventType;

class ConnectTimeoutTask implements Runnable {

    final BleConnection owner;

    ConnectTimeoutTask(BleConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BleEventReporter.getInstance().report(BleEventType.CONNECT_TIMEOUT, owner.mac, owner);
        String message = "connection timeout message >> " + owner.logTag;
        owner.printLogMessage(owner.getSupperLogInfo(owner.logKey, message, ConnectLogType.Operating_Msg, null, true));
        owner.handleConnectFailure();
    }
}
