/*
 * On success and on failure alike, reports result 0 when the manager marked the push accepted and
 * -1 otherwise, then advances the manager to its next protocol step.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.BasePushListener;

class PushResultListener extends BasePushListener {
	
	final ConnectionManager manager;
	
	PushResultListener(ConnectionManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onFailure(int errorCode) {
		super.onFailure(errorCode);
		manager.notifyResult(manager.deviceInfo,
				manager.pushAccepted ? 0
						: -1);
		manager.executeStep(manager.nextStep());
	}

	@Override
	public void onSuccess(String packageid) {
		super.onSuccess(packageid);
		manager.notifyResult(manager.deviceInfo,
				manager.pushAccepted ? 0
						: -1);
		manager.executeStep(manager.nextStep());
		
	}

}
