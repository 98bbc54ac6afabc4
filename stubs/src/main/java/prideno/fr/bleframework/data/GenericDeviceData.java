// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.GenericDeviceData, missing from
// the vendored tree: the base of every device reading (device MAC address and reading time).
package prideno.fr.bleframework.data;

/**
 * Common part of the data a device sends: which device (its MAC address) and when (milliseconds
 * since the epoch).
 */
public class GenericDeviceData {

    private String mac;
    private long timestamp;

    public GenericDeviceData(String mac, long timestamp) {
        this.mac = mac;
        this.timestamp = timestamp;
    }

    public String getMac() {
        return mac;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
