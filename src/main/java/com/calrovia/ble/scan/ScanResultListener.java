/*
 * Moves Bluetooth scan callbacks onto the scan handler's thread. A failure posts code 4, and a
 * non-null result posts code 3 with the result, for ScanHandler to process in order.
 */
package com.calrovia.ble.scan;

import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bluetooth.ScanCallback;

class ScanResultListener extends ScanCallback {
	final ScanManager owner;

	ScanResultListener(ScanManager owner) {
		this.owner = owner;
	}

	@Override
	public void onScanFailed() {
		if (null != owner.handler) {
			Message msg = owner.handler.obtainMessage();
			msg.arg1 = 4;
			owner.handler.sendMessage(msg);
		}
	}

	@Override
	public void onScanResult(BleScanResults results) {
		if (null == results)
			return;
		Message msg = owner.handler.obtainMessage();
		msg.arg1 = 3;
		msg.obj = results;
		owner.handler.sendMessage(msg);
	}
}
