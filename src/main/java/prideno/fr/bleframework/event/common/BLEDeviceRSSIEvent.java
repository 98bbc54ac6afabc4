package prideno.fr.bleframework.event.common;

/**
 * Stores the RSSI of a given device
 */
public class BLEDeviceRSSIEvent extends BLEEvent {
    private int rssi;

    /**
     * The rssi is stored exactly as received, with no range check here.
     */
    public BLEDeviceRSSIEvent(String mac, int rssi) {
        super(mac);
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }
}
