/*
 * Picks devices to sync and reports discoveries. On each sync check it dispatches at most one
 * device, stopping the scan first. A pending device that has a protocol handler and an unhandled
 * broadcast ID takes priority; failing that, the first syncable deviceMap entry in the map's
 * iteration order is used. A discovered device is posted as code 1, which CallbackHandler turns
 * into startDataSync.
 */
package com.calrovia.ble.device;

import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.core.DeviceEventAdapter;
import com.calrovia.ble.core.scan.ScanManager;
import com.calrovia.ble.protocol.DeviceUtils;

import java.util.Map;

class SyncDeviceListener extends DeviceEventAdapter {
	final DeviceSyncManager owner;

	SyncDeviceListener(DeviceSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void onSyncCheck() {
		synchronized (this) {
			if ((null != owner.deviceMap) && (owner.deviceMap.size() != 0)) {
				if ((DeviceUtils.isEmpty(owner.deviceMap)))
					return;
				if (null != owner.pendingDevices && owner.pendingDevices.size() > 0) {
					for (LsDeviceInfo lsDevice : owner.pendingDevices) {
						if ((null != lsDevice) && null != owner.getProtocolHandler(lsDevice.getMacAddress()) 
								&& (!owner.isBroadcastHandled(lsDevice.getBroadcastID()))) {	
								ScanManager.getInstance().stopScan();
								owner.dispatchDevice(lsDevice, owner.dataCallback);
							// Returning here keeps a pending device ahead of the deviceMap entries
							// and limits each check to one dispatch.
							return;
						}
					}
				}
				for (Map.Entry<String, LsDeviceInfo> item : owner.deviceMap.entrySet()) {
					final LsDeviceInfo lsDevice = item.getValue();
					if (DeviceUtils.getInstance().isSyncable(lsDevice) && (!owner.isBroadcastHandled(lsDevice.getBroadcastID()))) {
						ScanManager.getInstance().stopScan();
						owner.dispatchDevice(lsDevice, owner.dataCallback);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDeviceDiscovered(String macAddress,
			LsDeviceInfo lsDeviceInfo) {
		synchronized (this) {
			if (null != lsDeviceInfo && null != macAddress) {
				// Both the MAC and the device must be non-null before code 1 is posted.
				Message msg = owner.handler.obtainMessage();
				msg.arg1 = 1;
				msg.obj = lsDeviceInfo;
				owner.handler.sendMessage(msg);
			}
		}
	}
}
