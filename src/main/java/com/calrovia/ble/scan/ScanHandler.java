/*
 * Runs scan control on its looper, choosing the step from the arg1 code: 1 starts or restarts a
 * scan, 2 stops it, 3 handles one result, 4 reacts to a scan failure and 5 checks for a round with
 * no responses. ScanRestartTask posts code 1, and ScanResultListener posts codes 3 and 4.
 */
package com.calrovia.ble.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.core.log.type.ConnectLogType;

import java.util.ArrayList;

class ScanHandler extends Handler {
	final ScanManager owner;

	public ScanHandler(ScanManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.arg1 == 1) {
				if ((ScanMode.SCAN_FOR_SYNC == owner.scanMode)) {
					// syncRound is set to 1 only on the first sync-mode start. scanCount goes up
					// on every sync-mode start, and the even-count checks below depend on it.
					if (owner.syncRound == 0) {
						owner.syncRound = 1;
					}
					ScanManager localScanManager1 = owner;
					localScanManager1.scanCount = (1 + localScanManager1.scanCount);
				}
				// A fresh list each round means addresses are deduplicated per round, and code 5
				// can tell whether this round saw anything.
				owner.scannedAddresses = new ArrayList();
				// Any running scan is stopped first so the new startScan does not overlap it.
				if (BluetoothHelper.getInstance().isScanning()) {
					BluetoothHelper.getInstance().stopScan();
				}
				owner.resetScanState();
				owner.scanStarted = true;
				owner.prepareScan();
				BluetoothHelper.getInstance().startScan(owner.scanCallback);
			} else if (msg.arg1 == 2) {
				owner.scannedAddresses = new ArrayList();
				{
					owner.resetScanState();
					BluetoothHelper.getInstance().stopScan();
				}
			} else if ((msg.arg1 == 3) && (msg.obj != null)) {
				BleScanResults result = (BleScanResults) msg.obj;
				if ((result.getDevice() == null) || (result.getDevice().getAddress() == null)) 
					return;
				result.setName(result.getDevice().getName());
				result.setAddress(result.getDevice().getAddress());
				// In upgrade mode results go straight to the listener without being recorded;
				// other modes record the address and pass the result to handleScanResult.
				if (ScanMode.SCAN_FOR_UPGRADE == owner.scanMode) {
					if (null != owner.scanListener) {
						owner.scanListener.onScanResult(result);
					}
				} else {
					if ((null != owner.scannedAddresses) && (!owner.scannedAddresses.contains(result.getAddress()))) {
						owner.scannedAddresses.add(result.getAddress());
					}
					owner.handleScanResult(result);
				}
				
			} else if (msg.arg1 == 4) {
				// A failure triggers a restart only on a positive even count: with scanCount 2 the
				// scan restarts, with 3 the failure is ignored. Modes other than sync never raise
				// the count above 0, so they never restart here.
				if ((owner.scanCount > 0) && (0 == owner.scanCount % 2)) {
					String message = "failed to start scan has exception...." + owner.scanCount;
					owner.printLogMessage(owner.getGeneralLogInfo(null, message, ConnectLogType.Warning_Message, null, true));
					owner.restartScan();
					return;
				}
			} else if ((msg.arg1 == 5) && (null != owner.scanListener)
					&& (owner.scannedAddresses.size() <= 0) && (owner.isScanning()) && (owner.scanCount > 0) && 
					(0 == owner.scanCount % 2)) {
				// Restarts only when a listener exists, nothing was seen this round, a scan is
				// running and scanCount is positive and even.
				String msgInfo = "no scan response=" + owner.scanCount;
				owner.printLogMessage(owner.getGeneralLogInfo(null, msgInfo, ConnectLogType.Scan_Message, null, true));
				owner.restartScan();
			}
		}
	}
}
