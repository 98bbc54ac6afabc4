/*
 * Reports a timed-out upgrade scan to the scan listener. This happens only if Bluetooth is on, a
 * scan is running, a listener exists, the mode is SCAN_FOR_UPGRADE and the timeout is positive. If
 * any of the first three is missing it only logs; if only the mode or timeout fails it does
 * nothing.
 */
package com.calrovia.ble.scan;

import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.core.log.type.ConnectLogType;

class UpgradeScanTimeoutTask implements Runnable {
	final ScanManager owner;

	UpgradeScanTimeoutTask(ScanManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		boolean flag = (BluetoothHelper.getInstance().isEnabled()) && (owner.isScanning())
				&& (null != owner.scanListener);
		if (flag)	{
			if ((ScanMode.SCAN_FOR_UPGRADE == owner.scanMode) && owner.upgradeScanTimeout > 0) {
				owner.printLogMessage(owner.getSupperLogInfo(null, "no scan results about upgrade device broadcast....", ConnectLogType.Scan_Timeout, null, false));
				owner.scanListener.onScanTimeout();
			}
		}	else {
			owner.printLogMessage(owner.getSupperLogInfo(null, "no permission to callback upgrading scan timeout", ConnectLogType.Scan_Message, null, true));
		}
	}
}
