/*
 * Runs BLE discovery as one process-wide instance: initBLEConfiguration must run first to set the
 * context, connection pool and adapter, posting an error event when LE or Bluetooth is missing or
 * off. startBLEScan picks the Lollipop or legacy scan API, and both callbacks feed onFindDevice,
 * which timestamps each MAC, posts RSSI updates for known devices and creates a GenericDevice
 * through DeviceFactory when its type matches the scan options. A beacon timer evicts idle devices
 * that have gone quiet and posts them as unreachable. registerBLEConnection runs connections on
 * the pool, and events reach the Otto bus on the main thread.
 */
package prideno.fr.bleframework.common;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.common.BLEDeviceRSSIEvent;
import prideno.fr.bleframework.event.common.BLEDeviceReachabilityEvent;
import prideno.fr.bleframework.event.common.BLEErrorEvent;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * BLECenter class，responsible for scan and connect BLE device
 */
public enum BLECenter {

  INSTANCE;

  /**
   * Otto's ThreadEnforcer.MAIN makes the bus reject posts from other threads, which is why
   * postBLEEvent hops to the main looper first.
   */
  private static Bus bus = new Bus(ThreadEnforcer.MAIN); // event bus for device events
  /**
   * A device is dropped on the first check more than 9000 ms after its last sighting; with checks
   * every 2000 ms that is between 9 and 11 seconds after it was last heard.
   */
  private static final int BEACON_TIME_LIMIT = 9000; // 9s timeout set for determine whether device is here
  private static final int BEACON_LOOP_TIME = 2000; // period of the check whether device is here
  public static boolean DEBUG_LOG_ON = false; // debug log swtich
  public static String DEBUG_LOG_TAG;
  public static int DEBUG_LOG_LEVEL; // debug log level

  // BLE scan callback，adapt to android 4.3 devices
  private final BluetoothAdapter.LeScanCallback api18LeCallback = new BluetoothAdapter.LeScanCallback() {
    // Receives legacy-API scan results; this final field is also the lock object in
    // getApi21LeCallback.
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] bytes) {
      onFindDevice(device, rssi, bytes);
    }
  };

  /**
   * Volatile so the double-checked locking in getApi21LeCallback cannot publish a partly built
   * callback.
   */
  private volatile ScanCallback api21LeCallback; // BLE scan callback for android 5.0+
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Set when a scan starts with the old API and cleared when one starts with the new API.
   */
  private boolean lowerScanAPI; // is old scanning API，if yes, even at android5.0+, we only use “lower level” scanning API
  /**
   * Blocks a second start while a scan runs; cleared by stopBLEScan and when startBLEScan finds no
   * enabled adapter.
   */
  private boolean scanning = false; // wether scanning

  /**
   * Bit mask of wanted device types; onFindDevice keeps a device only if every bit of its type's
   * scan option is set here.
   */
  private int currentScanOptions = DeviceFactory.Device.Unknown.getScanOption(); // current scan device type
  /**
   * Keyed by MAC address; concurrent because scan callbacks, the beacon timer thread and callers
   * all read and change it.
   */
  private ConcurrentHashMap<String, GenericDevice> devices = new ConcurrentHashMap<>(); // find devices

  private Timer beaconTimer;
  /**
   * Last sighting per MAC in epoch milliseconds; the beacon timer evicts only devices that have an
   * entry here.
   */
  private ConcurrentHashMap<String, Long> deviceTimeStampTable = new ConcurrentHashMap<>(); // device and actual time store in the table

  /**
   * Held weakly so the Context is not kept alive by this instance; get() may then return null,
   * which is passed to DeviceFactory.
   */
  private WeakReference<Context> contextRef;
  private ExecutorService connectionThreadPool; // thread pool，responsible for receive and send data
  private int maxConnectionCount;


  public static Bus bus() {
    return bus;
  }

  protected void initBLEConfiguration(Context context) {
    initBLEConfiguration(context, 9);
  }

  /**
   * initiate BLE configuration
   * @param context context
   * @param connectionCount connection count
   */
  protected void initBLEConfiguration(Context context, int connectionCount) {
    // The pool is created before the Bluetooth checks, so it exists even when a check below
    // returns early.
    contextRef = new WeakReference<>(context);
    maxConnectionCount = connectionCount;
    connectionThreadPool = Executors.newFixedThreadPool(connectionCount, Executors.defaultThreadFactory());
    // Each failed check posts a BLEErrorEvent; returning without a usable adapter makes every
    // later startBLEScan return at once.
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      DebugLog.log(this, 1, "Bluetooth LE is not supported on this device");
      postBLEEvent(new BLEErrorEvent(null, 3));
      return;
    }

    final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();

    // Checks if Bluetooth is supported on the device.
    if (bluetoothAdapter == null) {
      DebugLog.log(this, 1, "Bluetooth is not supported on this device");
      postBLEEvent(new BLEErrorEvent(null, 2));
      return;
    }

    // Checks if Bluetooth is turned on.
    if (!bluetoothAdapter.isEnabled()) {
      DebugLog.log(this, 1, "Bluetooth is disable on this device");
      postBLEEvent(new BLEErrorEvent(null, 4));
    }
  }

  /**
   * Creates one ScanCallback for the instance's lifetime; stopScan must receive the same instance
   * startScan got, or the running scan is not stopped.
   */
  private ScanCallback getApi21LeCallback() {
    if (api21LeCallback == null) {
      synchronized (api18LeCallback) {
        if (api21LeCallback == null) {
          api21LeCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
              super.onScanResult(callbackType, result);
              onFindDevice(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes() );
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
              super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
              super.onScanFailed(errorCode);
            }
          };
        }
      }
    }
    return api21LeCallback;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void LeScanAPI21() {
    // No filter list is given, so every device is reported; filtering by type happens in
    // onFindDevice.
    ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

    bluetoothAdapter.getBluetoothLeScanner().startScan(null, scanSettings, getApi21LeCallback());
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void LeStopScanAPI21() {
    bluetoothAdapter.getBluetoothLeScanner().stopScan(getApi21LeCallback());
  }

  public void registerBLEConnection(BLEConnection connection) {
    DebugLog.log(this, 1, "current connection thread pool size: " + ((ThreadPoolExecutor)connectionThreadPool).getActiveCount() + "/" + ((ThreadPoolExecutor)connectionThreadPool).getPoolSize());
    // A fixed pool queues a connection when every thread is busy, so with the default 9 threads a
    // tenth waits for one to finish.
    connectionThreadPool.execute(connection); // Execute connection
    // Without a timestamp the beacon timer never evicts this device for silence; its next
    // advertisement adds a timestamp again.
    deviceTimeStampTable.remove(connection.getDevice().getAddress()); // remove current device from the beacon
  }

  // scanning，scan option is a bit mask of device types
  public void startBLEScan(int options) {
    startBLEScan(options, false);
  }

  public void startBLEScan(final int options, boolean shouldForceUseOldAPI) {
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      scanning = false;
      return;
    }

    if (scanning) {
      DebugLog.log(this, 1, "BLE scan has already started, stop it before a new scan cycle");
      return;
    }

    scanning = true;
    // Clear the device before scanning
    cleanDeviceHashMap();

    currentScanOptions = options;
    // call the new one if system is 5.0+
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !shouldForceUseOldAPI) {
      DebugLog.log(this, 2, "start LE scan: new api");
      lowerScanAPI = false;
      LeScanAPI21();
    }
    else {
      DebugLog.log(this, 2, "start LE scan: old api");
      // Remembered so stopBLEScan stops the scan through the same API that started it.
      lowerScanAPI = true;
      bluetoothAdapter.startLeScan(api18LeCallback);
    }
    // Timestamps restart with this scan and feed the timer started next.
    deviceTimeStampTable.clear();
    startBeaconTimer();
    DebugLog.log(this, 1, "BLE Scanning...");
  }

  @Deprecated
  public void startBLEScan(int deviceOption, final BLEScanCallback callback) {
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      return;
    }

    if (scanning) {
      DebugLog.log(this, 1, "BLE scan already started, stop it before a new scan cycle");
      return;
    }

    scanning = true;
    // Clear the device before scanning
    cleanDeviceHashMap();

    currentScanOptions = deviceOption;
    // call the new one if system is 5.0+
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
      DebugLog.log(this, 2, "start LE scan: new api");
      lowerScanAPI = false;
      LeScanAPI21();
    }
    else {
      DebugLog.log(this, 2, "start LE scan: old api");
      lowerScanAPI = true;
      bluetoothAdapter.startLeScan(api18LeCallback);
    }
    deviceTimeStampTable.clear();
    startBeaconTimer();
    DebugLog.log(this, 1, "BLE Scanning...");
  }

  public void stopBLEScan() {
    // Even without an enabled adapter the timer is stopped and the flag cleared so a later start
    // is not blocked; the devices table is kept in every case.
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      stopBeaconTimer();
      scanning = false;
      return;
    }

    if (scanning) {
      DebugLog.log(this, 1, "stop BLE scan");
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !lowerScanAPI) {
        DebugLog.log(this, 2, "stop LE scan: new API");
        LeStopScanAPI21();
      }
      else {
        DebugLog.log(this, 2, "stop LE scan: old API");
        bluetoothAdapter.stopLeScan(api18LeCallback);
      }
      stopBeaconTimer();
      scanning = false;
    }
  }

  public Bus getBus() {
    return bus;
  }

  public void retrieveDeviceWithOptions(int options) {
    bluetoothAdapter.getBondedDevices();
  }

  public boolean isScanning() {
    return scanning;
  }

  public BluetoothAdapter getBluetoothAdapter() {
    return bluetoothAdapter;
  }

  /**
   * A main-looper Handler runs bus.post on the main thread as the bus requires, so delivery
   * happens after the caller returns.
   */
  public void postBLEEvent(final BLEEvent event) {
    (new Handler(Looper.getMainLooper())).post(new Runnable() {
      @Override
      public void run() {
        bus.post(event);
      }
    });
  }

  public GenericDevice getDevice(String mac) {
    return devices.get(mac);
  }

  /**
   * Get the found BLE devices
   * @return devices list
   */
  public ArrayList<GenericDevice> getDevices() {
    // Copies into a new list so later scan changes do not alter it; its order follows map
    // iteration.
    ArrayList<GenericDevice> deviceList = new ArrayList<>();
    for (Map.Entry<String, GenericDevice> deviceEntry : devices.entrySet()) {
      deviceList.add(deviceEntry.getValue());
    }
    return deviceList;
  }

  private void startBeaconTimer() {
    if(beaconTimer == null) {
      beaconTimer = new Timer();
      // Runs on the Timer's own thread, at once and then every 2000 ms, alongside the scan
      // callbacks.
      beaconTimer.scheduleAtFixedRate(
              new TimerTask() {
                @Override
                public void run() {
                  for (Iterator<Map.Entry<String, GenericDevice>> deviceEntryIterator = devices.entrySet().iterator(); deviceEntryIterator.hasNext(); ) {
                    Map.Entry<String, GenericDevice> deviceEntry = deviceEntryIterator.next();
                    GenericDevice device = deviceEntry.getValue();
                    if (device.getConnectionState() == BluetoothProfile.STATE_CONNECTED ||
                            device.getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
                      continue;
                    }

                    String mac = device.getBleDevice().getAddress();
                    Long timeStamp = deviceTimeStampTable.get(mac);
                    Long currentTime = System.currentTimeMillis();
                    // A device with no timestamp stays; one last heard at t=0 is removed at the
                    // first check where more than 9000 ms have passed.
                    if (timeStamp != null && (currentTime - timeStamp) > BEACON_TIME_LIMIT) {
                      deviceTimeStampTable.remove(mac);
                      // Update Device scanning table
                      devices.remove(mac);
                      DebugLog.log(this, 2, "beacon timeout, remove device " + device.getBleDevice().getName());
                      DebugLog.log(this, 1, (device.getBleDevice().getName() == null ? "N/A" : device.getBleDevice().getName()) + " disappeared");
                      postDeviceReachabilityEvent(device, false);
                    }
                  }
                }
              }, 0, BEACON_LOOP_TIME);
    }
  }

  private void stopBeaconTimer() {
    // A cancelled java.util.Timer cannot be rescheduled, so the field is nulled for
    // startBeaconTimer to build a new one.
    if(beaconTimer != null) {
      beaconTimer.cancel();
      beaconTimer = null;
    }
    deviceTimeStampTable.clear();
  }

  private void postDeviceReachabilityEvent(GenericDevice device, boolean deviceReachable) {
    postBLEEvent(new BLEDeviceReachabilityEvent(device.getBleDevice().getAddress(), deviceReachable));
  }

  private void onFindDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
    // Update Devices timestamp table
    String mac = device.getAddress();
    // Every sighting refreshes the timestamp, even for device types outside the current options.
    deviceTimeStampTable.put(mac, System.currentTimeMillis());

    // Already scan
    if (devices.containsKey(mac)) {
      // Update RSSI
      postBLEEvent(new BLEDeviceRSSIEvent(device.getAddress(), rssi));
    }

    // if type is current option
    DeviceFactory.Device type = DeviceFactory.Device.valueOfType(DeviceFactory.typeForDevice(device));
    // All option bits of the type must be set: options 0b0110 accept a type whose option is 0b0010
    // but not one with 0b1000.
    if ((currentScanOptions & type.getScanOption()) == type.getScanOption()) {
      // Update Device scanning table
      if (!devices.containsKey(device.getAddress())) {
        DebugLog.log(this, 1, (device.getName() == null ? "N/A": device.getName()) + " found");
        try {
          // On any reflection failure the trace is printed and nothing is stored, so the next
          // advertisement from that MAC tries again.
          GenericDevice innerDevice = DeviceFactory.deviceWithBLEDevice(contextRef.get(), this, device);
          devices.put(device.getAddress(), innerDevice);
          DebugLog.log(this, 2, "on find device, add to devices table " + device.getName());
          postDeviceReachabilityEvent(innerDevice, true);

        } catch (ClassNotFoundException e) {
          e.printStackTrace();
          return;
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
          return;
        } catch (InstantiationException e) {
          e.printStackTrace();
          return;
        } catch (IllegalAccessException e) {
          e.printStackTrace();
          return;
        } catch (InvocationTargetException e) {
          e.printStackTrace();
          return;
        }
      }
    }
  }

  // clean up which is not connect or connecting
  private void cleanDeviceHashMap() {
    // A ConcurrentHashMap allows removing entries while iterating its entry set.
    for (Map.Entry<String, GenericDevice> deviceEntry : devices.entrySet()) {
      GenericDevice device = deviceEntry.getValue();
      if (device.getConnectionState() == BluetoothProfile.STATE_CONNECTED || device.getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
        continue;
      }
      devices.remove(deviceEntry.getKey());
      DebugLog.log(this, 2, "Start scan and remove unconnected device " + device.getBleDevice().getName());
    }
  }


  /**
   * callback，get RSSI
   */
  public interface BLEScanCallback {

    /**
     * callback after finding device
     * @param device device
     * @param rssi RSSI
     * @param scanRecord scan record
     */
    public void onBLEScan(GenericDevice device, int rssi, byte[] scanRecord);

    /**
     * callback after finding device and update RSSI
     * @param device device
     * @param rssi RSSI
     */
    public void onUpdateRSSI(GenericDevice device, int rssi);
  }
}
