/*
 * Records once which hardware features the device declares (GPS, Bluetooth, Bluetooth LE, NFC) and
 * keeps the system adapters and managers used to query their live state. A single shared instance
 * is created by init, and each static query throws IllegalStateException until init has run.
 * Feature flags are fixed at construction, while the enabled checks and the network check ask the
 * stored adapters on every call.
 */
package it.norsalio.mmc.core.engine.state;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;

public class MmcDeviceCapabilities {

    /**
     * Set on the first init call and never replaced afterwards.
     */
    private static MmcDeviceCapabilities instance;

    private final boolean locationGps;
    private final boolean bluetooth;
    private final boolean bluetoothLE;
    private final boolean nfc;
    private final NfcAdapter nfcAdapter;
    private final BluetoothAdapter bluetoothAdapter;
    private final LocationManager gpsAdapter;
    private final ConnectivityManager connectivityManager;

    private MmcDeviceCapabilities(Context context) {
        PackageManager pm = context.getPackageManager();
        locationGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        bluetooth = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        // Bluetooth LE counts only when classic Bluetooth is also declared.
        bluetoothLE = bluetooth && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        nfc = pm.hasSystemFeature(PackageManager.FEATURE_NFC);
        // getDefaultAdapter returns null when the device has no NFC adapter. nfcEnabled reads the
        // nfc flag before calling into this adapter.
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        gpsAdapter = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the first call builds the instance. Later calls return that same instance and ignore
     * the context they are given.
     */
    public static MmcDeviceCapabilities init(Context context) {
        if (instance == null)
            instance = new MmcDeviceCapabilities(context);
        return instance;
    }

    public static boolean hasLocationGps() {
        if (instance == null)
            throw new IllegalStateException("hasLocationGps() called before init()");
        return instance.locationGps;
    }

    public static boolean hasBluetooth() {
        if (instance == null)
            throw new IllegalStateException("hasBluetooth() called before init()");
        return instance.bluetooth;
    }

    public static boolean hasBluetoothLe() {
        if (instance == null)
            throw new IllegalStateException("hasBluetoothLe() called before init()");
        return instance.bluetoothLE;
    }

    public static boolean hasNfc() {
        if (instance == null)
            throw new IllegalStateException("hasNfc() called before init()");
        return instance.nfc;
    }

    public static NfcAdapter getNfcAdapter() {
        if (instance == null)
            throw new IllegalStateException("getNfcAdapter() called before init()");
        return instance.nfcAdapter;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        if (instance == null)
            throw new IllegalStateException("getBluetoothAdapter() called before init()");
        return instance.bluetoothAdapter;
    }

    public static boolean nfcEnabled() {
        if (instance == null)
            throw new IllegalStateException("nfcEnabled() called before init()");
        return instance.nfc && instance.nfcAdapter.isEnabled();
    }

    public static boolean bluetoothEnabled() {
        if (instance == null)
            throw new IllegalStateException("bluetoothEnabled() called before init()");
        // Depends on the Bluetooth LE flag, not only on classic Bluetooth, so a device with
        // classic Bluetooth alone reports false even when its adapter is on.
        return instance.bluetoothLE && instance.bluetoothAdapter.isEnabled();
    }

    public static boolean isNetworkAvailable() {
        if (instance == null)
            throw new IllegalStateException("isNetworkAvailable() called before init()");
        // A missing connectivity service, no active network, and an active network that is not
        // connected all return false.
        NetworkInfo activeNetworkInfo = instance.connectivityManager != null
                ? instance.connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isGpsEnabled() {
        if (instance == null)
            throw new IllegalStateException("isGpsEnabled() called before init()");
        // True only when GPS hardware is declared and the GPS provider is currently enabled.
        return instance.locationGps && instance.gpsAdapter.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static ConnectivityManager getConnectivityManager() {
        if (instance == null)
            throw new IllegalStateException("getConnectivityManager() called before init()");
        return instance.connectivityManager;
    }
}
