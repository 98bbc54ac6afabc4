/*
 * Applies a GATT service change to the owner's call-service list, working in one of two modes. For
 * CALL_SERVICE it turns each key into a service name and adds it to owner.callServices, skipping
 * nulls and duplicates. For ALL, and only when call services were recorded, it clears that list
 * and enables data sync on each key's DataSyncProtocol handler, logging the keys whose handler is
 * missing or of another type. Any other case does nothing.
 */
package com.calrovia.ble.device;

import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.protocol.handler.ProtocolHandler;
import com.calrovia.ble.protocol.handler.impl.DataSyncProtocol;
import com.calrovia.ble.utils.BleStringUtils;

import java.util.Iterator;
import java.util.List;

class ServiceEnableTask implements Runnable {
	final DeviceSyncManager owner;
	private final GattServiceType serviceType;
	/**
	 * A raw list whose elements must be Strings, since run casts each one.
	 */
	private final List services;

	ServiceEnableTask(DeviceSyncManager owner,
			GattServiceType serviceType, List serviceKeys) {
		this.owner = owner;
		this.serviceType = serviceType;
		this.services = serviceKeys;
	}

	@Override
	public void run() {
		if (GattServiceType.CALL_SERVICE == serviceType) {
			for (Iterator iterator = services.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				String serviceName = BleStringUtils.toServiceName(key);
				if ((null != serviceName) && (!owner.callServices.contains(serviceName)))
					owner.callServices.add(serviceName);
			}
		} else if ((owner.callServices.size() > 0)
				&& (GattServiceType.ALL == serviceType)) {
			// Clearing the list first means a later ALL run does nothing unless CALL_SERVICE adds
			// names again.
			owner.callServices.clear();
			for (Iterator iterator = services.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				ProtocolHandler protocolHandler = owner.findProtocolHandlerByKey(key);
				if (null != protocolHandler && (protocolHandler instanceof DataSyncProtocol)) {
					((DataSyncProtocol) protocolHandler).enableDataSync();
				} else {
					String message = "failed to enable data syncing  >> " + protocolHandler + "; key=" + key;
					owner.printLogMessage(owner.getSupperLogInfo(null, message, ConnectLogType.Warning_Message, null, true));
				}
			}
		}
	}
}
