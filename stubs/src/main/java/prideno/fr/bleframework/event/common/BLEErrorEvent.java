// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.common.BLEErrorEvent, missing
// from the vendored tree: the error BLECenter posts when Bluetooth cannot be used.
package prideno.fr.bleframework.event.common;

/**
 * An error about Bluetooth itself; the mac is null when no device is concerned.
 */
public class BLEErrorEvent extends BLEEvent {
    /**
     * The codes BLECenter posts while it sets up.
     */
    public static final int ERROR_BLUETOOTH_NOT_SUPPORTED = 2;
    public static final int ERROR_BLE_NOT_SUPPORTED = 3;
    public static final int ERROR_BLUETOOTH_DISABLED = 4;

    private int error;

    public BLEErrorEvent(String mac, int error) {
        super(mac);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
