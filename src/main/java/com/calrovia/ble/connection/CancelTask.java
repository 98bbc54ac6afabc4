/*
 * Runnable that cancels an in-progress connection for its ConnectionManager. When the Bluetooth
 * adapter is off it only logs the unhandled request; otherwise it aborts the connect attempt and
 * then disconnects with CANCEL status.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BluetoothAdapterHelper;
import com.calrovia.ble.core.manager.log.ConnectLogType;

class CancelTask implements Runnable {
	
	final ConnectionManager manager;

	
	CancelTask(ConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		
		 boolean btState = BluetoothAdapterHelper.getInstance().isEnabled();
		 if(!btState)
		 {
			 String msg = "unhandle connection request,bluetooth status error..";
			 manager.printLogMessage(manager.getSupperLogInfo(manager.device, msg, ConnectLogType.Reconnect_Message, null, false));
			 return;
		 }
		manager.abortConnect();
		manager.disconnect(DisconnectStatus.CANCEL, -1);
	}

}
