/*
 * Manages one Bluetooth LE GATT connection to a single device, running either on its own looper
 * thread or by posting onto the main thread. Starting the thread connects, and every GATT callback
 * is re-posted through runTask onto that chosen thread, where the connection state and three
 * characteristic maps are kept. Once connected, services are discovered and the read, write and
 * notify maps are filled from the configured GattPair lists. Notify characteristics are then
 * enabled one at a time through descriptor writes; after the last one, a ready event is posted and
 * an optional preparation command is sent. sendCommand and readCharacteristic start worker threads
 * that poll until discovery is complete before they write or read, and a disconnect without
 * autoConnect closes the GATT and drops every reference.
 */
package prideno.fr.bleframework.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * This Class implements a generic {@link BluetoothGatt}
 * that tries to connect and wait for any kind of
 * {@link Runnable} (task) from application layer
 * send to it then execute.
 *
 * This is function class of BLE Framework, that is
 * used only internally.
 *
 * After connecting with device, it informs some event
 * (e.g.: found services and characteristics or
 * characteristic is changed) (via
 * {@link BLEConnectionCallback}.
 *
 * END-USER SHOULD NOT USE THIS CLASS DIRECTLY.
 */
public class BLEConnection extends Thread{
	private static final int TIME_OUT = 6;

	/**
	 * Held weakly so that this connection does not keep the context or device reachable; get() can
	 * return null once they are collected, and connecting is skipped in that case.
	 */
	private WeakReference<Context> contextRef;
	private WeakReference<BluetoothDevice> deviceRef;
	/**
	 * The service/characteristic UUID strings to look for. Their sizes are the targets the polling
	 * loops in tryCommand and tryToReadCharacteristic compare the map sizes against.
	 */
	private List<GattPair> gatt_pairs_read;
	private List<GattPair> gatt_pairs_write;
	private List<GattPair> gatt_pairs_notify;
	private BLEConnectionCallback bleConnectionCallback;
	private byte[] preparationCommand;
	private boolean autoConnect;
	private boolean runOnUIThread;
	private BluetoothGatt bluetoothGatt;
	private BLECenter bleCenter;
	/**
	 * Holds a BluetoothProfile state, or 257 after a callback reports a non-success status.
	 * sendCommand only proceeds while it equals STATE_CONNECTED.
	 */
	private int connectionState;
	/**
	 * Keyed by the GattPair's characteristic UUID string exactly as configured, not by the full
	 * UUID. These maps are cleared before a reconnect and set to null on release, and the waiting
	 * loops treat null as a signal to stop.
	 */
	private HashMap<String,BluetoothGattCharacteristic> characteristic_hash_map_read;
	private HashMap<String,BluetoothGattCharacteristic> characteristic_hash_map_write;
	private HashMap<String,BluetoothGattCharacteristic> characteristic_hash_map_notify;
	/**
	 * Bound to the connection thread's looper and only assigned in run() when not in UI mode, so
	 * runOnConnectionThread needs run() to have executed first.
	 */
	private Handler handler;
	private Timer commandTimer;

	/**
	 * BLEContext is looked up through the context here, so the context must still be reachable
	 * when build() is called.
	 */
	private BLEConnection(Builder builder){
		this.contextRef = builder.contextRef;
		this.deviceRef = builder.deviceRef;
		this.gatt_pairs_read = builder.gatt_pairs_read;
		this.gatt_pairs_write = builder.gatt_pairs_write;
		this.gatt_pairs_notify = builder.gatt_pairs_notify;
		this.bleConnectionCallback = builder.bleConnectionCallback;
		this.preparationCommand = builder.preparationCommand;
		this.autoConnect = builder.autoConnect;
		this.runOnUIThread = builder.runOnUIThread;
		this.bluetoothGatt = null;
		this.bleCenter = BLEContext.getBLECenter(contextRef.get());
		this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
		this.characteristic_hash_map_read = new HashMap<>();
		this.characteristic_hash_map_write = new HashMap<>();
		this.characteristic_hash_map_notify = new HashMap<>();
		this.commandTimer = null;
	}

	@Override
	public void run(){
		if (!runOnUIThread){ // non UI Thread
			DebugLog.log(this, 1, "connection thread run()");
			// Looper.prepare throws if this thread already has a looper, so it is only called when
			// none exists.
			if (Looper.myLooper() == null){ // Looper may be created by system
				Looper.prepare();
			}
			handler = new Handler(Looper.myLooper()){
				@Override
				public void handleMessage(Message msg){
					super.handleMessage(msg);
				}
			};
			// The connectGatt call is posted rather than made directly so that it runs inside the
			// loop started below, on the same thread that later handles the callbacks.
			runOnConnectionThread(new Runnable() {
				@Override
				public void run() {
					if (deviceRef.get() != null){
						bluetoothGatt = deviceRef.get().connectGatt(contextRef.get(), autoConnect, gattCallback);
					}
				}
			});
			// Blocks this thread until releaseResource quits the looper; the tasks that call it
			// run here, so Looper.myLooper() there is this looper.
			Looper.loop();
		}else{ // UI Thread
			// In UI mode this thread only posts the connect to the main looper and then ends; the
			// callbacks are handled on the main thread from then on.
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (deviceRef.get() != null){
						bluetoothGatt = deviceRef.get().connectGatt(contextRef.get(), autoConnect, gattCallback);
					}
				}
			});
		}
	}

	/*
	 * This method is used for executing some
	 * cleanup jobs when connection is lost but
	 * "autoConnect" is ON, so the connection
	 * will auto-reconnect and use thus store
	 * information again.
	 */
	private void prepareToReconnect(){
		// Emptying the maps makes any waiting command or read keep polling until service discovery
		// after the reconnect fills them again.
		DebugLog.log(this, 1, "disconnection issued, prepare to reconnect");
		// release related resources
		characteristic_hash_map_read.clear();
		characteristic_hash_map_write.clear();
		characteristic_hash_map_notify.clear();
		// end of release resources
	}

	private void releaseResource(){
		DebugLog.log(this, 1, "GATT closed, release Bluetooth connection resource");
		// Only in connection-thread mode: myLooper() returns the looper of the calling thread,
		// which here is the connection thread because this runs from a posted task. Quitting it
		// lets run() return and the thread end.
		if (!runOnUIThread){
			Looper looper = Looper.myLooper();
			if (looper == null){
				DebugLog.log(this, 2, "try to quit the looper but it is already null");
			}else{
				DebugLog.log(this, 2, "quit the connection looper");
				looper.quit();
			}
		}
		// Setting the maps to null, rather than only clearing them, also ends the polling loops in
		// tryCommand and tryToReadCharacteristic, which check for null.
		if (characteristic_hash_map_read != null){
			characteristic_hash_map_read.clear();
			characteristic_hash_map_read = null;
		}
		if (characteristic_hash_map_write != null){
			characteristic_hash_map_write.clear();
			characteristic_hash_map_write = null;
		}
		if (characteristic_hash_map_notify != null){
			characteristic_hash_map_notify.clear();
			characteristic_hash_map_notify = null;
		}
		gattCallback = null;
		bleCenter = null;
		contextRef = null;
		deviceRef = null;
		bluetoothGatt = null;
		gatt_pairs_read = null;
		gatt_pairs_write = null;
		gatt_pairs_notify = null;
		bleConnectionCallback = null;
		preparationCommand = null;
		if (commandTimer != null){
			commandTimer.cancel();
			commandTimer = null;
		}
	}

	/**
	 * Runs on a throwaway worker thread started by sendCommand, so the one-second sleeps never
	 * block the looper or the main thread.
	 */
	private void tryCommand(byte[] command, int writeType, String characteristic_uuid){
		if (characteristic_hash_map_write == null || characteristic_hash_map_notify == null){
			return;
		}
		// wait until all write and notify characteristics are discovered (or resources released)
		while ((characteristic_hash_map_write != null && gatt_pairs_write != null
				&& characteristic_hash_map_write.size() != gatt_pairs_write.size())
				|| (characteristic_hash_map_notify != null && gatt_pairs_notify != null
				&& characteristic_hash_map_notify.size() != gatt_pairs_notify.size())){
			// Example: with 2 write pairs and only 1 write characteristic found so far, the sizes
			// differ and the loop sleeps. If a pair never matches, polling continues until release
			// sets the maps to null; an interrupt abandons the command.
			try {
				DebugLog.log(this, 1, "wait to finish discovering services and characteristic");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
		BluetoothGattCharacteristic characteristic = null;
		// When no write characteristic was stored, nothing is written.
		if (characteristic_hash_map_write != null && !characteristic_hash_map_write.isEmpty()) {
			// A null UUID takes the first value in HashMap iteration order. With several write
			// characteristics stored, which one is picked is not fixed.
			if (characteristic_uuid == null) {
				characteristic = (BluetoothGattCharacteristic) characteristic_hash_map_write.values().toArray()[0];
			} else {
				characteristic = characteristic_hash_map_write.get(characteristic_uuid);
			}
			characteristic.setValue(command);
			// A writeType of 0 leaves the characteristic's current write type in place.
			if (writeType != 0){ // not using default type
				characteristic.setWriteType(writeType);
			}
			bluetoothGatt.writeCharacteristic(characteristic);
			DebugLog.log(this, 1, "CMD [" + Tool.bytesToHexString(command, " ") + "] --> "
					+ bluetoothGatt.getDevice().getAddress() + "[" + characteristic.getUuid().toString() + "]");
		}
	}

	/**
	 * Runs on a worker thread started by readCharacteristic. characteristic_id must be the same
	 * string used in the read GattPair, since that string is the map key.
	 */
	private void tryToReadCharacteristic(String characteristic_id){
		if (characteristic_hash_map_read == null){
			return;
		}
		while (characteristic_hash_map_read != null && characteristic_hash_map_read.size() != gatt_pairs_read.size()){
			try {
				DebugLog.log(this, 1, "wait to finish discovering services and characteristics");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
		BluetoothGattCharacteristic characteristic;
		characteristic = characteristic_hash_map_read.get(characteristic_id);
		bluetoothGatt.readCharacteristic(characteristic);
		DebugLog.log(this, 1, "read characteristics " + characteristic.getUuid().toString());
	}


	/**
	 * Each callback wraps its work in runTask, so the maps and state are only touched on the
	 * chosen thread, not on the thread Android calls back on.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			runTask(new Runnable() {
				@Override
				public void run() {
					DebugLog.log(this, 1, "status " + status + " new state " + newState);
					// The user callback sees every state change, including failures, before the
					// event is posted and before any resources are released.
					if (bleConnectionCallback != null){
						bleConnectionCallback.onConnectionStateChange(gatt, status, newState); // callback
					}
					String device_address = gatt.getDevice().getAddress();
					String device_name = gatt.getDevice().getName();
					if(status == BluetoothGatt.GATT_SUCCESS){
						if(newState == BluetoothProfile.STATE_CONNECTING){
							connectionState = BluetoothProfile.STATE_CONNECTING;
							bleCenter.postBLEEvent(new BLEDeviceStateEvent(device_address,
									BluetoothProfile.STATE_CONNECTING));
							DebugLog.log(this, 1, "connecting to device: [" + device_name + "]" + device_address);
						}else if(newState == BluetoothProfile.STATE_CONNECTED){
							connectionState = BluetoothProfile.STATE_CONNECTED;
							bleCenter.postBLEEvent(new BLEDeviceStateEvent(device_address,
									BluetoothProfile.STATE_CONNECTED));
							DebugLog.log(this, 1, "connected to device: [" + device_name + "]" + device_address);
							// here to discover services once the connection is made
							gatt.discoverServices();
						}else if(newState == BluetoothProfile.STATE_DISCONNECTING){
							// waiting for disconnection
							connectionState = BluetoothProfile.STATE_DISCONNECTING;
							bleCenter.postBLEEvent(new BLEDeviceStateEvent(device_address,
									BluetoothProfile.STATE_DISCONNECTING));
							DebugLog.log(this, 1, "disconnecting from device: [" + device_name + "]" + device_address);
						}else if(newState == BluetoothProfile.STATE_DISCONNECTED){
							// disconnection is done, you can connect again
							connectionState = BluetoothProfile.STATE_DISCONNECTED;
							bleCenter.postBLEEvent(new BLEDeviceStateEvent(device_address, 4));
							DebugLog.log(this, 1, "disconnected from device: [" + device_name + "]" + device_address);
							if (autoConnect){
								prepareToReconnect();
							}else{
								// close() must come before releaseResource, because
								// releaseResource sets bluetoothGatt to null.
								bluetoothGatt.close();
								releaseResource();
							}
						}
					}else{
						// something is wrong, go to off
						connectionState = 257;
						bleCenter.postBLEEvent(new BLEDeviceStateEvent(device_address, 0, status));
						DebugLog.log(this, 1, "gatt failed: [" + device_name + "]" + device_address);
						if (autoConnect){
							prepareToReconnect();
						}else{
							bluetoothGatt.close();
							releaseResource();
						}
					}
				}
			});
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			runTask(new Runnable() {
				@Override
				public void run() {
					DebugLog.log(this, 1, "traverse GATT service");
					if (gatt_pairs_read != null && gatt_pairs_read.size() > 0){ // read services and characteristics
						for (BluetoothGattService service : gatt.getServices()){
							for (GattPair gatt_pair : gatt_pairs_read){
								// A service matches when characters 4–8 of its UUID string (the
								// 16-bit part of a Bluetooth base UUID) equal the pair string
								// ignoring case, or when the upper-cased UUID starts with it. For
								// example, "0000180d-0000-1000-8000-00805f9b34fb" gives "180d" and
								// matches "180D". The prefix form only matches an upper-case pair
								// string.
								if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(gatt_pair.getServiceUUIDString()) ||
										service.getUuid().toString().toUpperCase().startsWith(gatt_pair.getServiceUUIDString())){
									for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()){
										if (characteristic.getUuid().toString().substring(4,8).equalsIgnoreCase(gatt_pair.getCharacteristicUUIDString())
												|| characteristic.getUuid().toString().toUpperCase().startsWith(gatt_pair.getCharacteristicUUIDString())){
											// Because the pair string is the key, several
											// characteristics matching one pair overwrite each
											// other, and the map size counts distinct pair
											// strings.
											characteristic_hash_map_read.put(gatt_pair.getCharacteristicUUIDString(), characteristic); // save
											DebugLog.log(this, 1, "save characteristic (read) " +
													"[S:" + service.getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
										}
									}
								}
							}
						}
					}

					if (gatt_pairs_write != null && gatt_pairs_write.size() > 0){ // write services and characteristics
						for (BluetoothGattService service : gatt.getServices()){
							for (GattPair gatt_pair : gatt_pairs_write){
								if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(gatt_pair.getServiceUUIDString()) ||
										service.getUuid().toString().toUpperCase().startsWith(gatt_pair.getServiceUUIDString())){
									for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()){
										if (characteristic.getUuid().toString().substring(4,8).equalsIgnoreCase(gatt_pair.getCharacteristicUUIDString())
												|| characteristic.getUuid().toString().toUpperCase().startsWith(gatt_pair.getCharacteristicUUIDString())){
											characteristic_hash_map_write.put(gatt_pair.getCharacteristicUUIDString(), characteristic); // save
											DebugLog.log(this, 1, "save characteristic (write) " +
													"[S:" + service.getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
										}
									}
								}
							}
						}
					}

					if (gatt_pairs_notify != null && gatt_pairs_notify.size() > 0){ // notify services and characteristics
						for (BluetoothGattService service : gatt.getServices()){
							// Only the first notify pair is enabled here. Android's BluetoothGatt
							// accepts one outstanding operation at a time, so onDescriptorWrite
							// enables each following pair after the previous write completes.
							GattPair gatt_pair = gatt_pairs_notify.get(0);
							if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(gatt_pair.getServiceUUIDString()) ||
									service.getUuid().toString().toUpperCase().startsWith(gatt_pair.getServiceUUIDString())){
								for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()){
									if (characteristic.getUuid().toString().substring(4,8).equalsIgnoreCase(gatt_pair.getCharacteristicUUIDString())
											|| characteristic.getUuid().toString().toUpperCase().startsWith(gatt_pair.getCharacteristicUUIDString())){
										characteristic_hash_map_notify.put(gatt_pair.getCharacteristicUUIDString(), characteristic); // save
										// This enables local delivery of changes; the descriptor
										// write below is what asks the device to start sending
										// them.
										gatt.setCharacteristicNotification(characteristic, true);
										// The characteristic's first descriptor is the one written
										// to.
										BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);
										// Indication is chosen whenever the characteristic
										// supports it, even if it also supports notification.
										if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
											descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
											DebugLog.log(this, 1, "save characteristic (indicate) " +
													"[S:" + service.getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
										} else {
											descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
											DebugLog.log(this, 1, "save characteristic (notify) " +
													"[S:" + service.getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
										}
										gatt.writeDescriptor(descriptor);
									}
								}
							}
						}
					}
				}
			});
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt,  final BluetoothGattCharacteristic characteristic, final int status) {
			runTask(new Runnable() {
				@Override
				public void run() {
					DebugLog.log(this, 1, "ACK (read) [" + Tool.bytesToHexString(characteristic.getValue(), " ") +"]");
					if (bleConnectionCallback != null){
						bleConnectionCallback.onCharacteristicRead(gatt, characteristic, status);
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			runTask(new Runnable() {
				@Override
				public void run() {
					DebugLog.log(this, 1, "Did write characteristic [C:" + characteristic.getUuid().toString() + "]");
					if (bleConnectionCallback != null){
						bleConnectionCallback.onCharacteristicWrite(gatt, characteristic, status);
					}
				}
			});

		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			runTask(new Runnable() {
				// The value is read when the callback fires, not when the posted task runs, so the
				// bytes passed on belong to this change.
				private byte[] localData = characteristic.getValue(); // get the bytes data
				@Override
				public void run() {
					DebugLog.log(this, 1, "ACK (changed) [" + Tool.bytesToHexString(localData, " ") + "]" +
							" (" + characteristic.getUuid().toString() +" )");
					if (bleConnectionCallback != null){
						bleConnectionCallback.onCharacteristicChanged(gatt, characteristic, localData);
					}
				}
			});

		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// right now, no need
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			runTask(new Runnable() {
				@Override
				public void run() {
					// With a single notify pair, any completed descriptor write means setup is
					// finished.
					if (gatt_pairs_notify.size() != 1) {
						// Example with pairs [A, B, C]: A's write completing enables B; B's
						// enables C; C is at index 2 = size − 1, so the preparation command is
						// sent and the ready event is posted.
						for (GattPair gatt_pair : gatt_pairs_notify) {
							if (descriptor.getCharacteristic().getUuid().toString().substring(4, 8).equalsIgnoreCase(gatt_pair.getCharacteristicUUIDString()) ||
									descriptor.getCharacteristic().getUuid().toString().toUpperCase().startsWith(gatt_pair.getCharacteristicUUIDString())) {
								if (gatt_pairs_notify.indexOf(gatt_pair) == (gatt_pairs_notify.size() - 1)) {
									if (preparationCommand != null) {
										DebugLog.log(this, 1, "send preparation command: " + Tool.bytesToHexString(preparationCommand, " ") +
												" to device :[" + gatt.getDevice().getName() + "] " + gatt.getDevice().getAddress());
										// This sends through sendCommand with a null UUID, so it
										// goes to the first stored write characteristic, and only
										// if the state is already STATE_CONNECTED.
										sendCommand(preparationCommand, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
									}
									DebugLog.log(this, 1, "device is ready for command");
									// and also post a device is ready event
									bleCenter.postBLEEvent(new BLEDeviceStateEvent(gatt.getDevice().getAddress(), 5));
									return; // exit relevant loop
								}
								// enable notification on the next pair; its descriptor write triggers this callback again
								GattPair next_gatt_pair = gatt_pairs_notify.get(gatt_pairs_notify.indexOf(gatt_pair) + 1);
								for (BluetoothGattService service : gatt.getServices()) {
									if (service.getUuid().toString().substring(4, 8).equalsIgnoreCase(next_gatt_pair.getServiceUUIDString()) ||
											service.getUuid().toString().toUpperCase().startsWith(next_gatt_pair.getServiceUUIDString())) {
										for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
											if (characteristic.getUuid().toString().substring(4, 8).equalsIgnoreCase(next_gatt_pair.getCharacteristicUUIDString())
													|| characteristic.getUuid().toString().toUpperCase().startsWith(next_gatt_pair.getCharacteristicUUIDString())) {
												characteristic_hash_map_notify.put(next_gatt_pair.getCharacteristicUUIDString(), characteristic); // save
												gatt.setCharacteristicNotification(characteristic, true);
												BluetoothGattDescriptor next_descriptor = characteristic.getDescriptors().get(0);
												if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
													next_descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
													DebugLog.log(this, 1, "save characteristic (indicate) " +
															"[S:" + service.getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
												} else {
													next_descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
													DebugLog.log(this, 1, "save characteristic (notify) " +
															"[S:" + service.getUuid().toString() + ", C:" + characteristic.getUuid().toString() + "]");
												}
												gatt.writeDescriptor(next_descriptor);
											}
										}
									}
								}
								return; // exit relevant loop
							}
						}
					} else {
						if (preparationCommand != null) {
							DebugLog.log(this, 1, "send preparation command: " + Tool.bytesToHexString(preparationCommand, " ") +
									" to device :[" + gatt.getDevice().getName() + "] " + gatt.getDevice().getAddress());
							sendCommand(preparationCommand, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						}
						DebugLog.log(this, 1, "device is ready for command");
						// and also post a device is ready event
						bleCenter.postBLEEvent(new BLEDeviceStateEvent(gatt.getDevice().getAddress(), 5));
					}
				}
			});

		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		}
	};

	/**
	 * Every GATT callback and public request is funnelled through here, so all shared state is
	 * touched on one thread.
	 */
	private void runTask(Runnable task){
		if (runOnUIThread){
			runOnUIThread(task);
		}else{
			runOnConnectionThread(task);
		}
	}
	private void runOnUIThread(Runnable task){
		DebugLog.log(this, 2, "run on the UI thread" + Looper.getMainLooper().getThread().getState());
		// A new Handler is created on each call; tasks posted to the main looper run in posting
		// order.
		new Handler(Looper.getMainLooper()).post(task);
	}

	private void runOnConnectionThread(Runnable task){
		DebugLog.log(this, 2, "run on connection thread: " + handler.getLooper().getThread().getState());
		// If the connection thread has already ended after release, the task is dropped with only
		// a log entry.
		if (handler.getLooper().getThread().isAlive()){
			handler.post(task);
		}else{
			DebugLog.log(this, 1, "try to run on connection thread but it is not alive");
		}
	}

	/**
	 * The null UUID means the first stored write characteristic is used.
	 */
	public void sendCommand(byte[] command, int writeType){
		sendCommand(command, writeType, null);
	}


	public void sendCommand(final byte[] command, final int writeType, final String characteristic_uuid){
		// Commands issued before the connection is established, or after it is lost, are dropped
		// silently with no callback.
		if (connectionState != BluetoothProfile.STATE_CONNECTED){ // device is not connected, give up
			return;
		}
		runTask(new Runnable() {
			@Override
			public void run() {
				// A separate thread is needed because tryCommand may sleep while it waits for
				// discovery; sleeping inside the posted task would stall the looper that delivers
				// the discovery callbacks.
				new Thread(){
					@Override
					public void run(){
						tryCommand(command, writeType, characteristic_uuid);
					}
				}.start();
			}
		});

	}

	/**
	 * Unlike sendCommand, this does not check the connection state first; waiting depends on the
	 * polling in tryToReadCharacteristic.
	 */
	public void readCharacteristic(final String characteristic_id){
		runTask(new Runnable() {
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run(){
						tryToReadCharacteristic(characteristic_id);
					}
				}.start();
			}
		});
	}

	public void disconnect(){
		// deviceRef is null after releaseResource, or its device has been collected; in either
		// case there is nothing to disconnect.
		if (deviceRef == null || deviceRef.get() == null){
			DebugLog.log(this, 2, "try to disconnect from a device but it is already disconnected");
			return;
		}
		runTask(new Runnable() {
			@Override
			public void run() {
				if (bluetoothGatt != null){
					// autoConnect is cleared first so that the resulting STATE_DISCONNECTED
					// callback closes the GATT and releases resources instead of preparing to
					// reconnect.
					autoConnect = false;
					bluetoothGatt.disconnect();
				}
			}
		});
	}

	public int getConnectionState(){
		return connectionState;
	}

	/**
	 * This returns null once the device object has been collected.
	 */
	public BluetoothDevice getDevice(){
		return deviceRef.get();
	}

	/**
	 * Collects the configuration for one connection. The lists and byte array are kept by
	 * reference as given. By default there are no GattPair lists, no callback, autoConnect is off
	 * and the connection runs on its own thread.
	 */
	public static class Builder{
		private WeakReference<Context> contextRef;
		private WeakReference<BluetoothDevice> deviceRef;
		private List<GattPair> gatt_pairs_read;
		private List<GattPair> gatt_pairs_write;
		private List<GattPair> gatt_pairs_notify;
		private BLEConnectionCallback bleConnectionCallback;
		private byte[] preparationCommand;
		private boolean autoConnect;
		private boolean runOnUIThread;
		/**
		 * The context and device are wrapped in weak references here, so the caller must keep them
		 * reachable for as long as the connection is in use.
		 */
		public Builder(Context context, BluetoothDevice device){
			this.contextRef = new WeakReference<>(context);
			this.deviceRef = new WeakReference<>(device);
			this.gatt_pairs_read = null;
			this.gatt_pairs_write = null;
			this.gatt_pairs_notify = null;
			this.bleConnectionCallback = null;
			this.preparationCommand = null;
			this.autoConnect = false;
			this.runOnUIThread = false;
		}
		public BLEConnection.Builder gattPairsRead(List<GattPair> gatt_pairs_read){
			this.gatt_pairs_read = gatt_pairs_read;
			return this;
		}
		public BLEConnection.Builder gattPairsWrite(List<GattPair> gatt_pairs_write){
			this.gatt_pairs_write = gatt_pairs_write;
			return this;
		}
		public BLEConnection.Builder gattPairsNotify(List<GattPair> gatt_pairs_notify){
			this.gatt_pairs_notify = gatt_pairs_notify;
			return this;
		}
		public BLEConnection.Builder bleConnectionCallback(BLEConnectionCallback callback){
			this.bleConnectionCallback = callback;
			return this;
		}
		public BLEConnection.Builder preparationCommand(byte[] preparationCommand){
			this.preparationCommand = preparationCommand;
			return this;
		}
		public BLEConnection.Builder autoConnect(boolean auto){
			this.autoConnect = auto;
			return this;
		}
		public BLEConnection.Builder runOnUIThread(boolean ui_thread){
			this.runOnUIThread = ui_thread;
			return this;
		}
		/**
		 * The returned connection does nothing until its thread is started, which calls run() and
		 * begins connecting.
		 */
		public BLEConnection build(){
			return new BLEConnection(this);
		}
	}

}
