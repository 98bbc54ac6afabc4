/*
 * Runnable that logs a warning and passes the head of the session's sendQueue to access$6700
 * again. It peeks without removing, so repeated runs repeat the same package until an ack polls
 * it.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.core.log.type.ConnectLogType;

class ResendWriteCommandTask implements Runnable {
    final PedometerSession session;

    ResendWriteCommandTask(PedometerSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        this.session.printLogMessage(this.session.getGeneralLogInfo(this.session.deviceAddress, "resend write command", ConnectLogType.Warning_Message, null, true));
        PedometerSession.access$6700(this.session, (DataPackage) this.session.sendQueue.peek());
    }
}
