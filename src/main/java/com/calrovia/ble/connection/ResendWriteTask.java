/*
 * Runnable run on the PairingConnection's behalf. Because the head packet is peeked rather than
 * polled, it stays in the queue and each run sends it again. An empty queue hands null to
 * sendQueuedPacket.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.connect.callback.DataPackage;

// Resends the packet at the head of the ack queue.
class ResendWriteTask implements Runnable
{
    final PairingConnection manager;

    ResendWriteTask(PairingConnection manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        PairingConnection pairingConnection = this.manager;
        pairingConnection.printLogMessage(pairingConnection.getGeneralLogInfo(pairingConnection.macAddress, "resend write command", ConnectLogType.Warning_Message, null, true));
        this.manager.sendQueuedPacket((DataPackage) this.manager.ackQueue.peek());
    }
}
