// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.glucometer.GlucometerDeviceInfoData,
// missing from the vendored tree: what the glucometer reports about itself (clock, model, serial
// number, number of stored readings).
package prideno.fr.bleframework.data.glucometer;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * One reply of the glucometer about itself; each reply fills only the field it carries.
 */
public class GlucometerDeviceInfoData extends GenericDeviceData {

    private long clockTime;
    private String model;
    private String serialNumber;
    private int storageNumber;

    public GlucometerDeviceInfoData(String mac, long timestamp) {
        super(mac, timestamp);
    }

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Number of readings held in the meter's memory.
     */
    public int getStorageNumber() {
        return storageNumber;
    }

    public void setStorageNumber(int storageNumber) {
        this.storageNumber = storageNumber;
    }
}
