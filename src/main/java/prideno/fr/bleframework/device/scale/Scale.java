/*
 * Reads body-composition packets from a scale configured only for notifications, with no write
 * characteristic, and posts each one as a ScaleMeasurementEvent through the BLECenter. The connect
 * overloads build and register a BLEConnection subscribed to one characteristic of one service,
 * with bleConnectionCallback as the receiver. The callback decodes a fixed 16-byte layout field by
 * field into a ScaleMeasurementData builder. The first byte marks a reading as intermediate or
 * final, and bytes 6 and 7 mark a failed one.
 */
package prideno.fr.bleframework.device.scale;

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
import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.scale.ScaleMeasurementEvent;
import prideno.fr.bleframework.tool.Tool;

public class Scale extends GenericDevice {

    private static final String SCALE_SERVICE_UUID                = "FFF0";
    private static final String SCALE_CHARACTERISTIC_UUID         = "FFF4";

    /**
     * First-byte values that make the callback set weightLock to false or true respectively.
     */
    private static final byte INTERMEDIATE_DATA_PREFIX = (byte) 0xCA;
    private static final byte FINAL_DATA_PREFIX        = (byte) 0xCF;

    public Scale(Context context, BLECenter bleCenter, BluetoothDevice bleDevice)
    {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public int getType()
    {
        return DeviceFactory.Device.SCALE.getType();
    }

    @Override
    public void connect()
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // Only a notify pair is configured, so this connection has no characteristic to write to.
        // The other overloads differ only in builder flags.
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_SERVICE_UUID, SCALE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoconnect)
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_SERVICE_UUID, SCALE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .autoConnect(autoconnect)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean useCallbackOnUIthread, boolean autoConnect)
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_SERVICE_UUID, SCALE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .runOnUIThread(useCallbackOnUIthread)
                .autoConnect(autoConnect)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName()
    {
        return "MyScale analyzer (black)";
    }

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback()
    {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
        {
            // Packets of any length other than exactly 16 bytes are dropped, which lets the
            // decoding below index bytes 0 to 15 without further checks.
            if (value.length != 16) {
                return;
            }

            String address = getBleDevice().getAddress();
            ScaleMeasurementData.Builder scaleDataBuilder = new ScaleMeasurementData.Builder(address, System.currentTimeMillis());

            // A first byte matching neither marker leaves weightLock unset, keeping the builder's
            // default, yet the packet is still decoded and posted.
            if (Byte.valueOf(value[0]).equals(INTERMEDIATE_DATA_PREFIX)) {
                scaleDataBuilder.weightLock(false);
            } else if (Byte.valueOf(value[0]).equals(FINAL_DATA_PREFIX)) {
                scaleDataBuilder.weightLock(true); // final measurement
            }

            // if components are not detected then measurement fails
            if (Byte.valueOf(value[6]).equals((byte) 0xff) &&
                    Byte.valueOf(value[7]).equals((byte) 0xff)) {
                scaleDataBuilder.error(true);
            } else {
                scaleDataBuilder.error(false);
            }

            // value[2] packs two fields. The sign-extended byte, shifted right 7 and masked with
            // 1, yields its top bit, and the low seven bits give age. For (byte) 0x9E, gender is 1
            // and age is 0x1E = 30.
            scaleDataBuilder.gender((value[2] >> 7) & 0x01);
            scaleDataBuilder.age(value[2] & 0x7f);
            scaleDataBuilder.bodyHeight(Tool.uint(value[3]));
            // Two-byte fields are read high byte first: bytes giving 1 and 244 through Tool.uint
            // become 1 * 256 + 244 = 500. Single-byte fields pass through Tool.uint alone.
            scaleDataBuilder.bodyWeight(Tool.uint(value[4]) * 256 + Tool.uint(value[5]));
            scaleDataBuilder.fatPercentage(Tool.uint(value[6]) * 256 + Tool.uint(value[7]));
            scaleDataBuilder.boneWeight(Tool.uint(value[8]));
            scaleDataBuilder.muscle(Tool.uint(value[9]) * 256 + Tool.uint(value[10]));
            scaleDataBuilder.visceraFatPercentage(Tool.uint(value[11]));
            scaleDataBuilder.waterPercentage(Tool.uint(value[12]) * 256 + Tool.uint(value[13]));
            scaleDataBuilder.calorie(Tool.uint(value[14]) * 256 + Tool.uint(value[15]));

            // One event per accepted packet, whether it is intermediate or final, failed or not.
            getBleCenter().postBLEEvent(new ScaleMeasurementEvent(address, scaleDataBuilder.build()));
        }
    };
}
