/*
 * Reports the outcome of sending an incoming-call message only as a log line through the owner,
 * for failure and success alike.
 */
package com.calrovia.ble.device;

import com.calrovia.ble.BasePushListener;

class IncomingCallPushListener extends BasePushListener {
	final DeviceSyncManager owner;

	IncomingCallPushListener(DeviceSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(int statuCode) {
		owner.logInfo("send incoming call message failure");
	}

	@Override
	public void onSuccess(String macAddress) {
		owner.logInfo("send incoming call message success");
	}
}
