/*
 * Maps a discovered Bluetooth peripheral to a device kind by matching its advertised name against
 * regular expressions, then builds the matching GenericDevice subclass by reflection.
 * typeForDevice walks currentSupportedDevice in order and falls back to Unknown.
 * deviceWithBLEDevice turns that type back into a Device entry, loads the class named by it and
 * calls its (Context, BLECenter, BluetoothDevice) constructor. Each class named in the enum must
 * therefore exist with that public constructor, or a reflection exception reaches the caller.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import prideno.fr.bleframework.common.BLECenter;

public class DeviceFactory {

    public static int typeForDevice(BluetoothDevice bluetoothDevice) {
        String peripheralName = bluetoothDevice.getName();
        // A null or empty name skips matching entirely and yields Unknown's type, 0.
        if(peripheralName != null && peripheralName.length() > 0) {
            // The first matching entry wins, so a name fitting patterns of two kinds is assigned
            // to the one listed earlier in currentSupportedDevice.
            for(Device supportedDevice : Device.currentSupportedDevice) {
                String[] patternNames = supportedDevice.getNames();
                for(String patternName : patternNames) {
                    // String.matches must match the whole name. "CVTE" therefore accepts only that
                    // exact name, while "BW-BA(.*)" also accepts "BW-BA2".
                    if(peripheralName.matches(patternName)) {
                        return supportedDevice.getType();
                    }
                }
            }
            return Device.Unknown.getType();
        } else {
            return Device.Unknown.getType();
        }
    }

    public static GenericDevice deviceWithBLEDevice(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        int type = typeForDevice(bleDevice);
        Device device = Device.valueOfType(type);
        String className = device.getClassName();
        // The class is looked up by its full name string, so moving or renaming a device class
        // without updating its enum entry throws ClassNotFoundException here.
        Class<?> deviceClass = Class.forName(className);
        Constructor<?> classConstructor = deviceClass.getConstructor(Context.class, BLECenter.class, BluetoothDevice.class);
        // Unknown names GenericDevice itself, which has the same constructor signature, so an
        // unrecognised peripheral still gets a device object.
        return (GenericDevice)classConstructor.newInstance(context, bleCenter, bleDevice);
    }

    /**
     * Each entry carries a numeric type used as its identifier, a scanOption, name patterns and
     * the fully qualified class to instantiate. Each scanOption value sits on its own bit, from
     * 0x01 up to 8192.
     */
    public enum Device {

        THERMOMETER(1, 0x02, new String[]{"CVTE", "BW-CX10"}, "prideno.fr.bleframework.device.Thermometer"), //0x02
        BLOOD_PRESSURE_MONITOR(2, 0x04, new String[]{"Techtion", "BW-BW1", "BW-BA(.*)", "BW-BT1"}, "prideno.fr.bleframework.device.BloodPressureMonitor"), //0x04
        PEDOMETER(3, 0x08, new String[]{"^C[0-9]*$"}, "prideno.fr.bleframework.device.pedometer.pedometer.Pedometer"), //0x08
        OXIMETER(4, 16, new String[]{"iChoice"}, "prideno.fr.bleframework.device.Oximeter"), //0x10
        GLUCOMETER(5, 32, new String[]{"Bwell MyGluco"}, "prideno.fr.bleframework.device.Glucometer"), //0x20
        SCALE(6, 64, new String[]{"Samico Scales"}, "prideno.fr.bleframework.device.scale.Scale"), //0x40
        SCALE_V2(7, 128, new String[]{"Healthcare", "BW-SC2W", "BW-SC2B", "BW-SC3W", "BW-SC3B", "BW-SC4W", "BW-SC4B", "BW-SC6W", "BW-SC6B"}, "prideno.fr.bleframework.device.scale.ScaleV2"), //0x80
        BABY_SCALE(8, 256, new String[]{"MyBabyScale"}, "prideno.fr.bleframework.device.scale.BabyScale"), //0x100
        KITCHEN_SCALE(9, 512, new String[]{"BW-SCF5"}, "prideno.fr.bleframework.device.scale.KitchenScale"), //0x200
        TENS(10, 1024, new String[]{"BW_TS1A", "BW_TS1B", "BW-TS1A", "BW-TS1B", "LT5009"}, "prideno.fr.bleframework.device.TENS"), //0x400
        ECG(11, 2048, new String[]{"P10-B (.*)", "BW-HR1 (.*)"},"prideno.fr.bleframework.device.ecg.ECG"), //0x800
        PEDOMETER_VF(12, 4096, new String[]{"ID(.*)", "BW-HB16", "BW-M16"},"prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF"),
        PFE(13, 8192, new String[]{"LT2061", "BW-PFX1"}, "prideno.fr.bleframework.device.pfe.PFE"),
        /**
         * Unknown's single empty pattern is never tried, because Unknown is not in
         * currentSupportedDevice.
         */
        Unknown(0, 0x01, new String[]{""}, "prideno.fr.bleframework.device.GenericDevice"); //0x01

        /**
         * Only the entries in this array take part in name matching.
         */
        public static final Device currentSupportedDevice[] = {THERMOMETER, BLOOD_PRESSURE_MONITOR, PEDOMETER, PEDOMETER_VF, OXIMETER, GLUCOMETER, SCALE, SCALE_V2, KITCHEN_SCALE, BABY_SCALE, TENS, ECG, PFE};


        private int type;
        private int scanOption;
        private String[] names;
        private String className;

        Device(int type, int scanOption, String[] names, String className) {
            this.type = type;
            this.scanOption = scanOption;
            this.names = names;
            this.className = className;
        }

        /**
         * This is a linear search over all entries. A type with no entry, such as 99, returns
         * Unknown rather than null.
         */
        public static Device valueOfType(int type) {
            for (Device v : values()) {
                if(v.getType() == type) return v;
            }
            return Unknown;
        }

        public int getType() {
            return type;
        }

        public int getScanOption() {
            return scanOption;
        }

        /**
         * The enum's own array is returned, so changing its elements changes name matching for
         * every later lookup.
         */
        public String[] getNames() {
            return names;
        }

        public String getClassName() {
            return className;
        }

    }

}
