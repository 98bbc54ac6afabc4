/*
 * Restarts scanning after a pause. If a scan handler exists and Bluetooth is on, it logs the
 * restart interval divided by 1000 and posts code 1 to ScanHandler.
 */
package com.calrovia.ble.scan;

import android.os.Message;

import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.core.log.BleLogger;

class ScanRestartTask implements Runnable {
	final ScanManager owner;

	ScanRestartTask(ScanManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (null != owner.handler && BluetoothHelper.getInstance().isEnabled()) {
			BleLogger.log(this, "restart scan,pauses time:" + owner.getRestartInterval() / 1000L + " s", 2);
			Message msg = owner.handler.obtainMessage();
			msg.arg1 = 1;
			owner.handler.sendMessage(msg);
		}
	}
}
