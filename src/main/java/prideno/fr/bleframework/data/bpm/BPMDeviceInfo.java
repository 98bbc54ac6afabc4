package prideno.fr.bleframework.data.bpm;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * Each constructor fills only one of battery level or serial number. The other stays at its
 * default, 0 or null, so callers must know which kind of reading this holds.
 */
public class BPMDeviceInfo extends GenericDeviceData {

    private String serialNumber;
    private int batteryLevel;
    /**
     * Default constructor, requires the address of the device and a timestamp
     *
     * @param address   The address of the device (can be a MAC, Bluetooth Address, etc...)
     * @param timeStamp The time when the data is received
     */
    public BPMDeviceInfo(String address, long timeStamp) {
        super(address, timeStamp);
    }
    public BPMDeviceInfo(String address, long timeStamp,int batteryLevel) {
        super(address, timeStamp);
        this.batteryLevel = batteryLevel;
    }
    public BPMDeviceInfo(String address, long timeStamp,String serialNumber) {
        super(address, timeStamp);
        this.serialNumber = serialNumber;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
