/*
 * Runs when service discovery times out on a BleConnection. If the owner is already
 * CONNECTED_SUCCESS, the timer only logs and returns. Otherwise it reports the timeout, logs it,
 * sets discoverTimedOut and runs the owner's connect-failure handling.
 */
package com.calrovia.ble.protocol.connect;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.core.report.BleEventReporter;
import com.calrovia.ble.core.report.model.BleEventType;

class DiscoverServicesTimeoutTask implements Runnable {

    final BleConnection owner;

    DiscoverServicesTimeoutTask(BleConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A timer that fires after the link is fully connected is logged as unhandled and changes
        // nothing.
        if (DeviceConnectState.CONNECTED_SUCCESS == owner.connectState) {
            owner.printLogMessage(owner.getSupperLogInfo(owner.logTag, "unhandle discover services timeout...", ConnectLogType.Operating_Msg, null, true));
            return;
        }
        BleEventReporter.getInstance().report(BleEventType.DISCOVER_SERVICE_TIMEOUT, owner.mac, owner);
        String message = "discover services timeout message >> " + owner.logTag;
        owner.printLogMessage(owner.getSupperLogInfo(owner.logKey, message, ConnectLogType.Operating_Msg, null, true));
        // The flag is set before handleConnectFailure runs, so it is already true during failure
        // handling.
        owner.discoverTimedOut = true;
        owner.handleConnectFailure();

    }
}
