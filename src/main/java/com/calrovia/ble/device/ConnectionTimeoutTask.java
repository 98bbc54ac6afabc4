/*
 * Runs when a message-worker connection times out: it clears the owner's pending connection task
 * and logs the timeout.
 */
package com.calrovia.ble.device;

class ConnectionTimeoutTask implements Runnable {
	final DeviceSyncManager owner;

	ConnectionTimeoutTask(DeviceSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.connectionTask = null;
		owner.logInfo("message worker connection timeout....");
	}
}
