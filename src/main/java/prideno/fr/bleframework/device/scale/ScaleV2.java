/*
 * Drives a body scale over BLE. connect() builds a BLEConnection that writes commands to the FFE3
 * characteristic and listens for notifications on FFE1, then registers it with the BLECenter. The
 * public request methods note which profile they act on and send a command built by CommandFactory
 * or ScaleV2Command. Replies arrive in the callback's onCharacteristicChanged, which picks a
 * branch from header bytes, sends acknowledgement frames where the scale expects them, and posts
 * typed events to the BLECenter. The current profile, the profile list, the measurement builder,
 * the seed flag and the choose-profile timestamp are shared between the request methods and that
 * callback, so each reply is read against the most recent request.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.ScaleV2Command;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.common.SerialNumberEvent;
import prideno.fr.bleframework.event.scale.ScaleV2MeasurementEvent;
import prideno.fr.bleframework.event.scale.ScaleV2MeasurementsEvent;
import prideno.fr.bleframework.event.scale.ScaleV2ProfileOperationEvent;
import prideno.fr.bleframework.event.scale.ScaleV2ProfilesEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * The model variant comes from the advertised device name, and the display label, type() and
 * isCommandAvailable() are all worked out from that name again on each call.
 */
public class ScaleV2 extends GenericDevice
{
    /**
     * Source-retention marker with no elements; the compiler drops it, so it has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleMeasurementUnit { }
    /**
     * Unit values for chooseProfile; the int is put into the command parameters under "UNIT"
     * unchanged.
     */
    public static final int SCALE_V2_MEASUREMENT_UNIT_KG = 1;
    public static final int SCALE_V2_MEASUREMENT_UNIT_LB = 2;

    /**
     * Seconds; it is compared against milliseconds elapsed since a successful choose-profile
     * reply, hence the multiplication by 1000 where it is used.
     */
    private static final int TOLERANCE_WAITING_TIME= 15;

    /**
     * Short 16-bit forms of the GATT service and characteristics, wrapped in GattPair at connect
     * time; FFE1 is subscribed for notifications and FFE3 receives written commands.
     */
    private static final String SCALE_V2_SERVICE_UUID = "FFE0";
    private static final String SCALE_V2_INFO_CHARACTERISTIC_UUID = "FFE1";
    private static final String SCALE_V2_CONTROL_CHARACTERISTIC_UUID = "FFE3";

    /**
     * Model variants that type() maps from the device name; isCommandAvailable() returns true only
     * for the four ITO variants.
     */
    public enum SCALE_V2_TYPE { SCALE_V2_TYPE_ITO_W, SCALE_V2_TYPE_ITO_B, SCALE_V2_TYPE_BASIC_W, SCALE_V2_TYPE_BASIC_B,
        SCALE_V2_TYPE_XL_W, SCALE_V2_TYPE_XL_B, SCALE_V2_TYPE_ITO_XL_W, SCALE_V2_TYPE_ITO_XL_B };

    /**
     * Profile targeted by the latest bind, delete, update or choose call; the matching reply event
     * carries it back, and a successful bind copies its height, age and gender into the new
     * profile.
     */
    private ScaleV2ProfileData currentOperatedProfile;
    /**
     * Collects profiles across the three get-profiles reply frames; getProfiles resets it to null
     * and saveProfile creates it again on first use.
     */
    private ArrayList<ScaleV2ProfileData> currentOperatedProfiles;

    /**
     * Wall-clock milliseconds of the last choose-profile reply with status 0x01; a locked weight
     * frame within 15 s of it is held back.
     */
    private long timestampStartMeasurement;
    /**
     * Set when the first (seed) half of a body composition result arrives and cleared when the
     * second half posts it, so a confirmation frame with no seed before it posts nothing.
     */
    private boolean measurementResultSeed;

    /**
     * Builder shared by the two body composition frames: the seed frame creates it and the
     * confirmation frame fills in the rest. A plain weight frame also replaces it.
     */
    private ScaleV2MeasurementData.Builder currentOperatedMeasurementDataBuilder;

    /**
     * Alias for the outer instance, used from inside the anonymous callback and Runnable.
     */
    private ScaleV2 self = this;

    /**
     * Receives every notification frame for this device. For most replies, byte 0 must equal 0x08
     * and byte 3 must match the fourth byte of the matching ScaleV2Command prefix; serial number
     * replies match on bytes 0, 1 and 3 instead. Branches are tested in order, so if two prefixes
     * share byte 3 the earlier branch wins. Frames that match no branch are ignored.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            CommandFactory.BLECommand command;
            ScaleV2ProfileData profile = null;
            // Result code sent with profile events; it stays 0 when the status byte is not one of
            // the listed values.
            int code = 0;
            String mac = getBleDevice().getAddress();

            // Bind reply: status bytes 0x09, 0x0A and 0x0B map to codes 501, 502 and 503. Any
            // other byte is taken as the slot index the scale assigned. For example, value[4]=0x03
            // gives a profile with index 3, marked active, carrying the requested profile's body
            // data, with code 0.
            if (value[0] == 0x08 && value[3] == ScaleV2Command.BIND_PROFILE_PREFIX[3]) {
                command = CommandFactory.BLECommand.SCALE_V2_BIND_PROFILE;
                if (value[4] == (byte) 0x09) {
                    code = 501;
                }
                else if (value[4] == (byte) 0x0A) {
                    code = 502;
                }
                else if (value[4] == (byte) 0x0B) {
                    code = 503;
                }
                else {
                    profile = new ScaleV2ProfileData(mac, System.currentTimeMillis(), Tool.uint(value[4]), true,
                            currentOperatedProfile.getHeight(), currentOperatedProfile.getAge(), currentOperatedProfile.getGender());
                }
                ScaleV2ProfileOperationEvent event = new ScaleV2ProfileOperationEvent(mac, command, code, profile);
                getBleCenter().postBLEEvent(event);
            }
            else if (value[0] == 0x08 && value[3] == ScaleV2Command.DELETE_PROFILE_PREFIX[3]) {
                command = CommandFactory.BLECommand.SCALE_V2_DELETE_PROFILE;
                if (value[4] == (byte) 0x02) {
                    code = 501;
                }
                else if (value[4] == (byte) 0x03) {
                    code = 504;
                }
                ScaleV2ProfileOperationEvent event = new ScaleV2ProfileOperationEvent(mac, command, code, currentOperatedProfile);
                getBleCenter().postBLEEvent(event);
            }
            else if (value[0] == 0x08 && value[3] == ScaleV2Command.UPDATE_PROFILE_PREFIX[3]) {
                command = CommandFactory.BLECommand.SCALE_V2_UPDATE_PROFILE;
                if (value[4] == (byte) 0x02) {
                    code = 501;
                }
                else if (value[4] == (byte) 0x03) {
                    code = 505;
                }
                else if (value[4] == (byte) 0x04) {
                    code = 504;
                }
                ScaleV2ProfileOperationEvent event = new ScaleV2ProfileOperationEvent(mac, command, code, currentOperatedProfile);
                getBleCenter().postBLEEvent(event);
            }
            else if (value[0] == 0x08 && value[3] == ScaleV2Command.CHOOSE_PROFILE_PREFIX[3]) {
                command = CommandFactory.BLECommand.SCALE_V2_CHOOSE_PROFILE;
                if (value[4] == (byte) 0x01) {
                    // Everything goes fine
                    timestampStartMeasurement = System.currentTimeMillis();
                }
                else if (value[4] == (byte) 0x02) {
                    code = 501;
                }
                else if (value[4] == (byte) 0x03) {
                    code = 504;
                }
                else if (value[4] == (byte) 0x04) {
                    code = 505;
                }
                ScaleV2ProfileOperationEvent event = new ScaleV2ProfileOperationEvent(mac, command, code, currentOperatedProfile);
                getBleCenter().postBLEEvent(event);
            }
            else if (value[0] == 0x08 && value[3] == ScaleV2Command.GET_PROFILES_ACK_PREFIX[3]) {
                getBleConnection().sendCommand(new byte[]{ScaleV2Command.GET_PROFILES_ACK_PREFIX[0], ScaleV2Command.GET_PROFILES_ACK_PREFIX[1], ScaleV2Command.GET_PROFILES_ACK_PREFIX[2], ScaleV2Command.GET_PROFILES_ACK_PREFIX[3], value[4]}, 2);
                if (value[4] == (byte) 0x01) {
                    saveProfile(1, Tool.uint(value[5]), Tool.uint(value[6]), Tool.uint(value[7]), Tool.uint(value[8]));
                    saveProfile(2, Tool.uint(value[9]), Tool.uint(value[10]), Tool.uint(value[11]), Tool.uint(value[12]));
                    saveProfile(3, Tool.uint(value[13]), Tool.uint(value[14]), Tool.uint(value[15]), Tool.uint(value[16]));
                }
                else if (value[4] == (byte) 0x02) {
                    saveProfile(4, Tool.uint(value[5]), Tool.uint(value[6]), Tool.uint(value[7]), Tool.uint(value[8]));
                    saveProfile(5, Tool.uint(value[9]), Tool.uint(value[10]), Tool.uint(value[11]), Tool.uint(value[12]));
                    saveProfile(6, Tool.uint(value[13]), Tool.uint(value[14]), Tool.uint(value[15]), Tool.uint(value[16]));
                }
                else if (value[4] == (byte) 0x03) {
                    saveProfile(7, Tool.uint(value[5]), Tool.uint(value[6]), Tool.uint(value[7]), Tool.uint(value[8]));
                    saveProfile(8, Tool.uint(value[9]), Tool.uint(value[10]), Tool.uint(value[11]), Tool.uint(value[12]));

                    // The list event is posted only after frame 3. If frame 3 arrives without the
                    // others, the list holds only slots 7 and 8, and a repeated frame appends its
                    // profiles a second time.
                    ScaleV2ProfilesEvent event = new ScaleV2ProfilesEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_PROFILES, 0, currentOperatedProfiles);
                    getBleCenter().postBLEEvent(event);
                }
            }
            else if (value[0] == 0x08 && (value[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_PREFIX[3]
                    || value[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[3])) {

                if (value[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_PREFIX[3]) {
                    ScaleV2MeasurementsEvent measurementsEvent = null;
                    // Status 0x01 with value[5] 0x00 posts code 0 with no records; 0x02 and 0x03
                    // post 501 and 504; any other combination posts nothing.
                    if (value[4] == (byte) 0x01 && value[5] == (byte) 0x00) {
                        measurementsEvent = new ScaleV2MeasurementsEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD, 0, currentOperatedProfile, null);
                    }
                    else if (value[4] == (byte) 0x02) {
                        measurementsEvent = new ScaleV2MeasurementsEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD, 501, currentOperatedProfile, null);
                    }
                    else if (value[4] == (byte) 0x03) {
                        measurementsEvent = new ScaleV2MeasurementsEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_MEASUREMENT_RECORD, 504, currentOperatedProfile, null);
                    }

                    if (measurementsEvent != null) {
                        getBleCenter().postBLEEvent(measurementsEvent);
                    }
                }
                // Acknowledge odd-numbered records
                else if (value[3] == ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[3]) {
                    // The acknowledgement echoes value[4] and value[5] after the prefix. The
                    // parity test runs on the signed byte, so only odd values from 1 to 127 pass.
                    if (value[5] % 2 == 1) {
                        byte[] compositeValue = new byte[] {ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[0], ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[1],
                                ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[2], ScaleV2Command.GET_MEASUREMENT_RECORD_ACK_PREFIX[3], value[4], value[5]};
                        getBleConnection().sendCommand(compositeValue, 2);

                        int year = Tool.uint(value[7]);
                        int month = Tool.uint(value[8]);
                        int day = Tool.uint(value[9]);
                        int count = Tool.uint(value[10]);
                    }
                }
            }
            else if (value[0] == 0x08 && value[3] == ScaleV2Command.MEASUREMENT_P_PREFIX[3]) {
                // Results seed
                if (value[5] == (byte) 0x01) {
                    measurementResultSeed = true;
                    byte[] composite = new byte[] {ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[0], ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[1],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[2], ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[3], 0x01};
                    self.getBleConnection().sendCommand(composite, 2);

                    // Weight is the big-endian 16-bit value at bytes 11-12, divided by 20 and
                    // rounded up. For example, bytes 0x03,0xE8 make 1000, giving 50, while 1001
                    // gives 51. Fat and water are plain big-endian pairs at 13-14 and 15-16.
                    currentOperatedMeasurementDataBuilder = new ScaleV2MeasurementData.Builder(mac, System.currentTimeMillis());
                    // Weight
                    currentOperatedMeasurementDataBuilder.weight((int) (Math.ceil((Tool.uint(value[11]) * 256.0 + Tool.uint(value[12])) / 20.0)));
                    // Fat
                    currentOperatedMeasurementDataBuilder.bodyFatPercentage(Tool.uint(value[13]) * 256 + Tool.uint(value[14]));
                    // Water
                    currentOperatedMeasurementDataBuilder.waterPercentage(Tool.uint(value[15]) * 256 + Tool.uint(value[16]));
                    // The flag is true whenever either fat byte is non-zero; with a zero fat value
                    // it falls back to code != 0, and code is still 0 on this path.
                    currentOperatedMeasurementDataBuilder.bodyCompoFlag((value[13] != 0 || value[14] != 0) ? true: (code != 0));

                }
                // Result confirmation
                else if (value[5] == (byte) 0x02) {
                    // Muscle (bytes 7-8) and BMR (bytes 10-11) are big-endian pairs, while bone
                    // weight is the single byte 9.
                    byte[] composite = new byte[] {ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[0], ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[1], ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[2],
                            ScaleV2Command.MEASUREMENT_P_ACK_PREFIX[3], 0x02};
                    self.getBleConnection().sendCommand(composite, 2);

                    // Muscle
                    currentOperatedMeasurementDataBuilder.musclePercentage(Tool.uint(value[7]) * 256 + Tool.uint(value[8]));
                    // Bone
                    currentOperatedMeasurementDataBuilder.boneWeight(Tool.uint(value[9]));
                    // BMR
                    currentOperatedMeasurementDataBuilder.BMR(Tool.uint(value[10]) * 256 + Tool.uint(value[11]));
                    // Both flags are forced true for a body composition result, unlike the plain
                    // weight frame, which takes lockFlag from value[4].
                    currentOperatedMeasurementDataBuilder.profileFlag(true);
                    currentOperatedMeasurementDataBuilder.lockFlag(true);

                    // Requiring a seed first means a confirmation frame never posts a builder left
                    // over from a plain weight frame, and clearing the flag stops a repeated
                    // confirmation from posting twice.
                    if (measurementResultSeed == true) {
                        measurementResultSeed = false;

                        // The event is posted on the main looper after a 2000 ms delay. The
                        // result is built when the frame arrives, not when the delay ends.
                        final ScaleV2MeasurementData measurementData = currentOperatedMeasurementDataBuilder.build();
                        // The Handler targets the main looper, so the event is posted from the
                        // main thread whichever thread delivered the notification.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScaleV2MeasurementEvent measurementEvent = new ScaleV2MeasurementEvent(self.getBleDevice().getAddress(), measurementData);
                                getBleCenter().postBLEEvent(measurementEvent);
                            }
                        }, 2000);
                    }
                }
            }
            else if (value[0] == 0x08 && value[3] == ScaleV2Command.MEASUREMENT_PREFIX[3]) {
                currentOperatedMeasurementDataBuilder = new ScaleV2MeasurementData.Builder(mac, System.currentTimeMillis());
                int weight = (int) (Math.ceil((Tool.uint(value[5]) * 256.0 + Tool.uint(value[6])) / 20.0));
                boolean lockFlag = value[4] == 0;
                currentOperatedMeasurementDataBuilder.weight(weight);
                currentOperatedMeasurementDataBuilder.profileFlag(false);
                currentOperatedMeasurementDataBuilder.lockFlag(lockFlag);

                // Post right away unless a body composition result may still follow
                if (!isCommandAvailable() || !lockFlag) {
                    ScaleV2MeasurementEvent measurementEvent = new ScaleV2MeasurementEvent(self.getBleDevice().getAddress(), currentOperatedMeasurementDataBuilder.build());
                    getBleCenter().postBLEEvent(measurementEvent);
                }
                else {
                    // Is it at least 15 seconds since the profile was chosen ?
                    long timeSpanStartFromNow = System.currentTimeMillis() - timestampStartMeasurement;
                    // Example: with a choose reply at t=0, a locked frame at t=16 s gives 16000 >
                    // 15000 and is posted, while one at t=10 s posts nothing, leaving the body
                    // composition frames to report. If no choose reply has set the timestamp, it
                    // is 0, so the span is the whole clock value and the frame is posted.
                    if (timeSpanStartFromNow > TOLERANCE_WAITING_TIME * 1000) {
                        ScaleV2MeasurementEvent measurementEvent = new ScaleV2MeasurementEvent(self.getBleDevice().getAddress(), currentOperatedMeasurementDataBuilder.build());
                        getBleCenter().postBLEEvent(measurementEvent);
                    }
                }
            }
            else if (value[0] == ScaleV2Command.GET_SN_ACK_PREFIX[0] && value[1] == ScaleV2Command.GET_SN_ACK_PREFIX[1]
                    && value[3] == ScaleV2Command.GET_SN_ACK_PREFIX[3]) {
                SerialNumber.Builder snBuilder = new SerialNumber.Builder();
                snBuilder.year(Tool.uint(value[4]) * 1000 + Tool.uint(value[5]) * 100 + Tool.uint(value[6]) * 10 + Tool.uint(value[7]));
                snBuilder.month(Tool.uint(value[8]) * 10 + Tool.uint(value[9]));
                snBuilder.day(Tool.uint(value[10]) * 10 + Tool.uint(value[11]));
                snBuilder.deviceNumber(Tool.uint(value[12]) * 10000 + Tool.uint(value[13]) * 1000 + Tool.uint(value[14]) * 100 + Tool.uint(value[15]) * 10 + Tool.uint(value[16]));

                SerialNumberEvent snEvent = new SerialNumberEvent(mac, CommandFactory.BLECommand.SCALE_V2_GET_SN, 0, snBuilder.build());
                getBleCenter().postBLEEvent(snEvent);
            }
            else if (value[0] == ScaleV2Command.SET_SN_ACK_PREFIX[0] && value[1] == ScaleV2Command.SET_SN_ACK_PREFIX[1]
                    && value[3] == ScaleV2Command.SET_SN_ACK_PREFIX[3]) {
                SerialNumberEvent snEvent = new SerialNumberEvent(mac, CommandFactory.BLECommand.SCALE_V2_SET_SN, 0, null);
                getBleCenter().postBLEEvent(snEvent);
            }

        }

    };

    public ScaleV2(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    /**
     * The label is chosen by exact device name from one of two tables: the Chinese one only when
     * the default locale equals SIMPLIFIED_CHINESE, the English one for every other locale.
     * Unmatched names get an unknown-model label, and a null name makes the string switch throw
     * NullPointerException.
     */
    @Override
    public String displayName() {
        String prefix;
        String name = getBleDevice().getName();

        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            switch (name) {
                case "BW-SC3W":
                    prefix = "基本版体重秤 (白色)";
                    break;

                case "BW-SC3B":
                    prefix = "基本版体重秤 (黑色)";
                    break;

                case "BW-SC4W":
                    prefix = "XL版体重秤 (白色)";
                    break;

                case "BW-SC4B":
                    prefix = "XL版体重秤 (黑色)";
                    break;

                case "BW-SC6W":
                    prefix = "XL智能版体重秤 (白色)";
                    break;

                case "BW-SC6B":
                    prefix = "XL智能版体重秤 (黑色)";
                    break;

                case "BW_SC2B":
                    prefix = "智能版体重秤 (黑色)";
                    break;

                case "BW-SC2W":
                    prefix = "智能版体重秤 (白色)";
                    break;

                default:
                    prefix = "未知体重秤";
                    break;
            };
        }
        else {
            switch (name) {
                case "BW-SC3W":
                    prefix = "MyScale basic (white)";
                    break;

                case "BW-SC3B":
                    prefix = "MyScale basic (black)";
                    break;

                case "BW-SC4W":
                    prefix = "MyScale XL (white)";
                    break;

                case "BW-SC4B":
                    prefix = "MyScale XL (black)";
                    break;

                case "BW-SC6W":
                    prefix = "MyScale analyzer XL (white)";
                    break;

                case "BW-SC6B":
                    prefix = "MyScale analyzer XL (black)";
                    break;

                case "BW_SC2B":
                    prefix = "MyScale analyzer (black)";
                    break;

                case "BW-SC2W":
                    prefix = "MyScale analyzer (white)";
                    break;

                default:
                    prefix = "MyScale Unknown";
                    break;
            };
        }

        return prefix;
    }

    /**
     * Uses the same name matching as displayName. Unknown names fall back to BASIC_W, so
     * isCommandAvailable is false for them.
     */
    public SCALE_V2_TYPE type() {
        String name = getBleDevice().getName();
        switch (name) {
            case "BW-SC3W":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_BASIC_W;

            case "BW-SC3B":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_BASIC_B;

            case "BW-SC4W":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_XL_W;

            case "BW-SC4B":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_XL_B;

            case "BW-SC6W":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_W;

            case "BW-SC6B":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_B;

            case "BW_SC2B":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_B;

            case "BW-SC2W":
                return SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_W;

            default:
                return SCALE_V2_TYPE.SCALE_V2_TYPE_BASIC_W;
        }
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.SCALE_V2.getType();
    }

    /**
     * type() is computed again for each comparison. The callback uses the result to decide whether
     * a locked weight may still be followed by body composition frames.
     */
    public boolean isCommandAvailable() {
        if (type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_W
                || type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_B
                || type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_W
                || type() == SCALE_V2_TYPE.SCALE_V2_TYPE_ITO_XL_B) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Builds a connection that writes to FFE3, subscribes to FFE1 and sends notifications to
     * bleConnectionCallback, then registers it with the BLECenter. Every request method goes
     * through getBleConnection, so a connect variant must run first.
     */
    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Same as connect() but also passes autoConnect to the builder; each call replaces the stored
     * connection.
     */
    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Also passes runOnUIThread to the builder, alongside autoConnect.
     */
    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SCALE_V2_SERVICE_UUID, SCALE_V2_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Stores the profile before sending so the bind reply can copy its height, age and gender. A
     * second request before the reply arrives overwrites it. The trailing 2 is passed to
     * sendCommand unchanged, as in every request here.
     */
    public void bindProfile(final ScaleV2ProfileData profile)
    {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] bind profile: " + profile.toString());

        currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROFILE", profile);
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_BIND_PROFILE, params), 2);
    }

    /**
     * The delete reply event echoes this stored profile back whatever its status.
     */
    public void deleteProfile(final ScaleV2ProfileData profile)
    {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] delete profile: " + profile.toString());
        currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROFILE", profile);
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_DELETE_PROFILE, params), 2);
    }

    /**
     * The update reply event echoes this stored profile back with the mapped status code.
     */
    public void updateProfile(final ScaleV2ProfileData profile)
    {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] update profile: " + profile.toString());
        currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("PROFILE", profile);
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_UPDATE_PROFILE, params), 2);
    }

    /**
     * Clears the collected list so the three reply frames build a fresh one.
     */
    public void getProfiles()
    {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] get profiles");
        currentOperatedProfiles = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("MAC", getBleDevice().getAddress());
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_GET_PROFILES, params), 2);
    }

    /**
     * The unit goes in under UNIT. A 0x01 reply to this command starts the 15 s window used for
     * plain weight frames.
     */
    public void chooseProfile(ScaleV2ProfileData profile, int unit)
    {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] choose profile: " + profile.toString() + " unit: " + unit);
        currentOperatedProfile = profile;
        HashMap<String, Object> params = new HashMap<>();
        params.put("MAC", getBleDevice().getAddress());
        params.put("UNIT", unit);
        params.put("PROFILE", profile);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.SCALE_V2_CHOOSE_PROFILE, params), 2);
    }

    /**
     * The frame is built by ScaleV2Command directly, and the reply is handled by the GET_SN_ACK
     * branch of the callback.
     */
    public void getSN() {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] get serial number");
        getBleConnection().sendCommand(ScaleV2Command.getSN(), 2);
    }

    /**
     * The reply carries no data and is handled by the SET_SN_ACK branch, which posts a null serial
     * number.
     */
    public void setSN(SerialNumber sn) {
        DebugLog.log(this, 1, "[SCALE V2" + getBleDevice().getName() + "] set serial number: " + sn.toString());
        getBleConnection().sendCommand(ScaleV2Command.setSN(sn), 2);
    }

    /**
     * Any non-zero status byte marks the profile active. The index is the slot number 1-8 taken
     * from the record's position in the frame, and the timestamp is the parse time.
     */
    private void saveProfile(int index, int status, int height, int age, int gender) {
        if (currentOperatedProfiles == null) {
            currentOperatedProfiles = new ArrayList<>();
        }
        ScaleV2ProfileData profile = new ScaleV2ProfileData(getBleDevice().getAddress(), System.currentTimeMillis(), index, (status != 0), height, age, gender);
        currentOperatedProfiles.add(profile);
    }

}
