/*
 * Posted by PedometerLinkCallback after an ANCS write, it pushes the call-message profile for the
 * callback's worker device.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.bean.constant.PacketProfile;

class PushCallMessageTask implements Runnable {

	final PedometerLinkCallback callback;

	PushCallMessageTask(PedometerLinkCallback callback) {

		this.callback = callback;
	}

	@Override
	public void run() {
		callback.owner.getPushDispatcher().sendPushProfile(callback.owner.deviceId, PacketProfile.PUSH_CALL_MESSAGE);
	}
}
