/*
 * Receives GATT events for one connection and forwards each to the owning BleConnection, whose
 * fields it reads and updates (createdGatt, currentGatt, currentTask, taskMonitor, connectEvent,
 * waitingForData, connectTime). Every handler body runs inside synchronized(this), so this object
 * handles one callback at a time. The read, write, descriptor and RSSI handlers first mark the
 * current task finished in taskMonitor, then log, then pass the result to a matching handle method
 * on the connection. The data, read and write handlers make that call in a finally block, so the
 * connection is notified even when reading the characteristic throws, and then receives whatever
 * values were gathered before the failure, possibly null.
 */
package com.calrovia.ble.connection.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.common.log.BleLogger;
import com.calrovia.ble.common.log.DeviceManager;
import com.calrovia.ble.common.log.type.ConnectLogType;
import com.calrovia.ble.connection.gatt.base.ConnectEvent;
import com.calrovia.ble.connection.gatt.base.GattHandlerBase;
import com.calrovia.ble.connection.gatt.base.GattTask;
import com.calrovia.ble.connection.service.ServiceManager;
import com.calrovia.ble.protocol.model.OperationResult;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;

import java.util.UUID;

/**
 * Gatt的事件回调函数
 */
class GattCallback extends GattHandlerBase {

	/**
	 * The connection that owns this callback; every state change made here is written to its
	 * fields.
	 */
	final BleConnection connection;

	GattCallback(BleConnection bleConnection) {
		this.connection = bleConnection;
	}

	@Override
	public void onConnected(BluetoothGatt gata, String from) {
		// Stored before onGattCreated so later callbacks can compare it with the gatt they
		// receive; onConnectionStateChange logs a mismatch.
		connection.createdGatt = gata;
		connection.onGattCreated(gata);
	}

	@Override
	public void onInfo(String msg) {
		connection.onGattInfo(msg);
	}

	@Override
	public void onError(String msg) {
		connection.onGattError(msg);
	}

	/**
	 * 设备推送数据
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		synchronized (this) {
			byte[] cache = null;
			UUID serviceUuid = null;
			UUID characUuid = null;
			try {
				cache = characteristic.getValue();
				characUuid = characteristic.getUuid();
				serviceUuid = characteristic.getService().getUuid();
				// A null or empty payload is logged and the handler returns early, leaving
				// waitingForData unchanged; the finally block still passes the null or empty cache
				// to handleCharacteristicChanged.
				if (null == cache || cache.length == 0) {
					String log = "failed to get characteristic data....";
					connection.printLogMessage(connection.getGeneralLogInfo(connection.tag, log, ConnectLogType.Gatt_Message, null, true));
					return;
				}
				// Cleared only after a non-empty payload has arrived.
				connection.waitingForData = false;

				String hex = DataConverter.toHexString(cache);
				String msg = "onChanged=" + hex + "; length=" + cache.length + "; from=" + BleStringUtils.formatUuid(characUuid);
				BleLogger.log(this, msg, Log.DEBUG);

				// When the notification comes from a gatt other than currentGatt, the logged hex
				// is prefixed with that gatt's description; dispatchData still gets the raw bytes.
				if (connection.currentGatt != null && gatt != null && !connection.currentGatt.equals(gatt)) {
					hex = BleStringUtils.formatGatt(gatt) + "{" + hex + "}";
				}

				// The Receive_Data entry is logged only when dispatchData reports success.
				boolean success = connection.dispatchData(characUuid, 0, cache);
				if (success) {
					DeviceManager.getInstance().logAction(connection.tag, ConnectLogType.Receive_Data, true, hex, BleStringUtils.formatUuid(characUuid));
				}

			} catch (Exception e) {
				e.printStackTrace();
				String log = "failed to get characteristic data,has exception >> " + e.toString();
				connection.printLogMessage(connection.getGeneralLogInfo(connection.tag, log, ConnectLogType.Gatt_Message, null, true));

			} finally {
				// Runs on every path, including the early return, with the UUIDs and bytes read
				// before any exception.
				connection.handleCharacteristicChanged(serviceUuid, characUuid, cache);
			}
		}
	}

	/**
	 * 回调读特征的数据
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		synchronized (this) {
			byte[] data = null;
			UUID characUuid = null;
			UUID serviceUuid = null;
			try {
				// The task is finished before the value is read, so the monitor is released even
				// if reading fails.
				connection.taskMonitor.finishTask(connection.currentTask);
				data = characteristic.getValue();
				characUuid = characteristic.getUuid();
				serviceUuid = characteristic.getService().getUuid();
				// A null value makes data.length throw, which sends control to the catch block;
				// handleCharacteristicRead is then called with null data.
				String logInfo = "onRead=" + DataConverter.toHexString(data) + "; length=" + data.length + "; from=" + BleStringUtils.formatUuid(serviceUuid)
						+ "[" + BleStringUtils.formatUuid(characUuid) + "]; status=" + status;
				connection.printLogMessage(connection.getSupperLogInfo(connection.tag, logInfo, ConnectLogType.Read_Character, null, true));
			} catch (Exception e) {
				e.printStackTrace();
				String logInfo = "failed to read characteristic,excepetion >> " + e.toString() + " ; data=" + DataConverter.toHexString(data);
				connection.printLogMessage(connection.getSupperLogInfo(connection.tag, logInfo, ConnectLogType.Read_Character, null, true));
			} finally {
				connection.handleCharacteristicRead(serviceUuid, characUuid, data);
			}

		}
	}

	/**
	 * 写特征的回调数据
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		synchronized (this) {
			byte[] buffer = null;
			UUID serviceUuid = null;
			UUID characUuid = null;
			// Defaults to UNKNOWN when there is no current task or command; the command's result
			// type is read before finishTask is called.
			OperationResult op_result = OperationResult.UNKNOWN;
			try {
				if (connection.currentTask != null && connection.currentTask.getCommand() != null) {
					op_result = connection.currentTask.getCommand().getResultType();
				}
				connection.taskMonitor.finishTask(connection.currentTask);
				String info = "write success with status >> " + connection.getWriteStatus() + "; data=" + DataConverter.formatBytes(buffer);
				connection.printLogMessage(connection.getPrintLogInfo(info, 3));
				buffer = characteristic.getValue();
				characUuid = characteristic.getUuid();
				serviceUuid = characteristic.getService().getUuid();
			} catch (Exception e) {
				e.printStackTrace();
				String info = "faield to parse write characteristic callback,has exception >> " + e.toString();
				connection.printLogMessage(connection.getGeneralLogInfo(connection.tag, info, ConnectLogType.Write_Response, null, true));
			} finally {
				connection.handleCharacteristicWrite(serviceUuid, characUuid, buffer, op_result);
			}
		}

	}

	/**
	 * 连接状态变化时会调用
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		synchronized (this) {
			// Callbacks without a device address are dropped without updating currentGatt.
			if (null == gatt || null == gatt.getDevice() || null == gatt.getDevice().getAddress()) {
				return;
			}
			connection.currentGatt = gatt;
			String address = gatt.getDevice().getAddress();
			String info = BleStringUtils.formatConnectionState(gatt, status, newState, address);
			connection.printLogMessage(connection.getSupperLogInfo(connection.tag, info, ConnectLogType.Connect_State_Change, null, true));

			// A gatt that differs from the one stored in onConnected is only logged; handling
			// continues with the gatt passed in.
			if (connection.createdGatt != null && !connection.createdGatt.equals(gatt)) {
				String log = "gatt exception," + "createObj=" + BleStringUtils.formatGatt(connection.createdGatt) + "; thisObj=" + BleStringUtils.formatGatt(gatt);
				connection.printLogMessage(connection.getGeneralLogInfo(connection.tag, log, ConnectLogType.Program_Exception, null, true));
			}

			// Only a success status together with STATE_CONNECTED counts as a connect; any other
			// pair, for example a connected state with a failure status, goes to handleDisconnect.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
				// connectTime is set before handleConnect runs, so it is already current for that
				// call.
				connection.connectTime = System.currentTimeMillis();
				connection.handleConnect(gatt, status, newState);
			} else {
				connection.handleDisconnect(gatt, status, newState);
			}
		}

	}

	/**
	 * 写入特征描述后的回调
	 */
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		synchronized (this) {
			// The action is read before finishTask so it belongs to the task whose descriptor
			// write just completed.
			CharacteristicStatus action = CharacteristicStatus.UNKNOWN;
			if (connection.currentTask != null) {
				action = connection.currentTask.getAction();
			}
			connection.taskMonitor.finishTask(connection.currentTask);
			try {
				UUID serviceUuid = descriptor.getCharacteristic().getService().getUuid();
				UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
				String msg = "characteristic=" + BleStringUtils.formatUuid(serviceUuid) + "[" + BleStringUtils.formatUuid(characteristicUuid) + "]; action="
						+ BleStringUtils.formatAction(action) + "; status=" + status;
				connection.printLogMessage(connection.getSupperLogInfo(connection.tag, msg, ConnectLogType.Gatt_Message, null, true));
				// Skipped if looking up the characteristic or service throws; the exception is
				// only logged.
				connection.handleDescriptorResult(action, serviceUuid, characteristicUuid);
			} catch (Exception e) {
				String message = "on descriptor write has exception >>" + e.toString();
				connection.printLogMessage(connection.getSupperLogInfo(connection.tag, message, ConnectLogType.Program_Exception, null, true));
			} finally {
				// Fetches the next task with false; it is started here only when its action is
				// neither a characteristic read nor a write, so tasks of those two kinds are not
				// run from this callback.
				GattTask task = connection.getNextTask(false);
				if (null != task) {
					if (CharacteristicStatus.READ_CHARACTERISTIC != task.getAction() && CharacteristicStatus.WRITE_CHARACTERISTIC != task.getAction()) {
						connection.runNextTask();
					}
				}
			}
		}

	}

	/**
	 * 获取RSSI的回调数据
	 */
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		synchronized (this) {
			// Of the handlers here, only the RSSI one also calls reset on the monitor after
			// finishing the task.
			connection.taskMonitor.finishTask(connection.currentTask);
			connection.taskMonitor.reset();
			String descript = null;
			// Falls back to the connection tag when gatt or its device is null.
			String address = connection.tag;
			if (null != gatt && null != gatt.getDevice()) {
				address = gatt.getDevice().getAddress();
			}
			descript = "rssi=" + rssi + "; obj=" + BleStringUtils.formatGatt(gatt) + "; from[" + address + "]";
			connection.printLogMessage(connection.getGeneralLogInfo(address, descript, ConnectLogType.Operating_Msg, null, true));
		}
	}

	/**
	 * 回调发现服务数据
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		synchronized (this) {
			// A null gatt or a failure status reports a null event, leaving currentGatt and
			// connectEvent unchanged.
			if (null == gatt || status != BluetoothGatt.GATT_SUCCESS) {
				connection.handleServicesDiscovered(gatt, status, null);
			} else {
				connection.currentGatt = gatt;
				// The event is built from the discovered services, and clearServices is called
				// after it is created.
				connection.connectEvent = new ConnectEvent(gatt.getServices());
				connection.clearServices();
				// With no services the event is passed on at once, without the service log entry
				// or configureServices.
				if (!connection.connectEvent.hasServices()) {
					connection.handleServicesDiscovered(gatt, status, connection.connectEvent);
					return;
				}
				// 将服务的详情显示出来
				String stringLog = "service{" + BleStringUtils.formatServices(connection.connectEvent.getServices()) + "}; status=" + status;
				DeviceManager.getInstance().logAction(connection.tag, ConnectLogType.Discover_Service, true, stringLog, null);
				// Services are configured for the connection's serviceId before the event is
				// handed to handleServicesDiscovered.
				ServiceManager.getInstance().configureServices(connection.serviceId);
				connection.handleServicesDiscovered(gatt, status, connection.connectEvent);
			}
		}
	}

}
