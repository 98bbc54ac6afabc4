/*
 * Drives a Bluetooth LE thermometer. connect picks the GATT service and characteristics from the
 * advertised device name, builds a BLEConnection that uses the shared notification callback, and
 * registers it with the BLECenter. Each 8-byte notification becomes a ThermometerData holding the
 * device address, the phone's receipt time and a 16-bit raw reading. That data is then posted as a
 * ThermometerEvent. The two shorter connect overloads pass optimised as false.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Collections;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.thermometer.ThermometerData;
import prideno.fr.bleframework.event.thermometer.ThermometerEvent;
import prideno.fr.bleframework.tool.Tool;

public class Thermometer extends GenericDevice {

    /**
     * Used when the device name is BW-CX10: FFF1 is registered for writes, and FFF2 is registered
     * both for reads and for notifications.
     */
    private static final String THERMOMETER_SERVICE_UUID_CX10 = "FFF0";
    private static final String THERMOMETER_CHARACTERISTIC_UUID_CX10_WRITE="FFF1";
    private static final String THERMOMETER_CHARACTERISTIC_UUID_CX10_READ_NOTIFY = "FFF2";

    /**
     * Used when the device name is CVTE, where only notifications are subscribed.
     */
    private static final String THERMOMETER_INFO_SERVICE_UUID = "F5E0";
    private static final String THERMOMETER_INFO_CHARACTERISTIC_UUID = "F5E1";


    // Constructor
    public Thermometer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.THERMOMETER.getType();
    }

    @Override
    public void connect() {
        connect(false,false);
    }

    @Override
    public void connect(boolean autoConnect) {
        connect(false, autoConnect);
    }

    @Override
    public void connect(boolean optimised, boolean autoConnect) {
        // String.matches tests the whole name against the pattern, so only a name exactly equal to
        // CVTE or BW-CX10 builds a new connection. A null name or any other name builds none in
        // this call.
        if(getBleDevice().getName()!=null && getBleDevice().getName().matches("CVTE")) {
            DebugLog.log(this, 1, "connecting to old FW " + getBleDevice().getName());
            setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                    .gattPairsNotify(Collections.singletonList(new GattPair(THERMOMETER_INFO_SERVICE_UUID, THERMOMETER_INFO_CHARACTERISTIC_UUID)))
                    .bleConnectionCallback(bleConnectionCallback)
                    .runOnUIThread(optimised)
                    .autoConnect(autoConnect).build());
        }else if(getBleDevice().getName()!=null && getBleDevice().getName().matches("BW-CX10")){
            DebugLog.log(this, 1, "connecting to new FW " + getBleDevice().getName());
            setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                    .gattPairsRead(Collections.singletonList(new GattPair(THERMOMETER_SERVICE_UUID_CX10, THERMOMETER_CHARACTERISTIC_UUID_CX10_READ_NOTIFY)))
                    .gattPairsWrite(Collections.singletonList(new GattPair(THERMOMETER_SERVICE_UUID_CX10, THERMOMETER_CHARACTERISTIC_UUID_CX10_WRITE)))
                    .gattPairsNotify(Collections.singletonList(new GattPair(THERMOMETER_SERVICE_UUID_CX10, THERMOMETER_CHARACTERISTIC_UUID_CX10_READ_NOTIFY)))
                    .bleConnectionCallback(bleConnectionCallback)
                    .runOnUIThread(optimised)
                    .autoConnect(autoConnect).build());
        }
        // Runs after either branch and registers whatever connection the device now holds with the
        // BLECenter.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback(){

        // Only 8-byte notifications are read, and every other length is dropped without an event.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // temperature
            if(value.length != 8)
                return;

            String address = getBleDevice().getAddress();
            // Bytes 5 and 6 form the reading high byte first: values 1 and 44 give 1*256 + 44 =
            // 300. The unit and scale are not interpreted here.
            int rawData = Tool.uint(value[5])*256 + Tool.uint(value[6]);

            // The timestamp is the phone's clock at receipt, not a time sent by the thermometer.
            ThermometerData thermometerData = new ThermometerData(address, System.currentTimeMillis(), rawData);
            ThermometerEvent thermometerEvent = new ThermometerEvent(thermometerData);
            getBleCenter().postBLEEvent(thermometerEvent);
        }
    };

    @Override
    public String displayName() {
        return "MyThermo";
    }
}
