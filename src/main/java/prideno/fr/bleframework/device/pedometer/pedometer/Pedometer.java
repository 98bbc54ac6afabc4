/*
 * Drives a pedometer over BLE. Public request methods turn calls into commands written to the
 * control characteristic. The device's answers arrive as 16-byte notifications on the info
 * characteristic; bleConnectionCallback decodes them and forwards the results to a
 * PedometerGATTCallback. A request returns at once and its result reaches the registered callback
 * later, so a connect overload must have run and the callback must be set beforehand. Multi-packet
 * answers (daily info and daily segments) are assembled in instance fields that persist between
 * notifications, so their decoding depends on the packets arriving in the device's order.
 */
package prideno.fr.bleframework.device.pedometer.pedometer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepItem;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAchievement;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailyInfo;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailySegment;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.tool.Tool;

/**
 * Builds on GenericDevice, whose context, BLECenter, Bluetooth device and connection are reached
 * here only through the inherited getters and setBleConnection.
 */
public class Pedometer extends GenericDevice {

    /**
     * Short identifiers handed to GattPair. Every connect overload registers FFF6 of service FFF0
     * for writes and FFF7 for notifications, so commands go out on one characteristic and replies
     * come back on the other.
     */
    private static final String PEDOMETER_SERVICE_UUID = "FFF0";
    private static final String PEDOMETER_INFO_CHARACTERISTIC_UUID = "FFF7";
    private static final String PEDOMETER_CONTROL_CHARACTERISTIC_UUID = "FFF6";

    /**
     * Receiver of every decoded reply. It is read at the moment each notification is handled, so
     * replying packets that arrive before setPedometerGATTCallback is called reach whatever value
     * is stored then.
     */
    private PedometerGATTCallback pedometerGATTCallback;

    /**
     * Shared between the two code-7 packets. The first packet fills the date, step, aerobic step
     * and calorie fields; the second adds distance and duration and then delivers the object.
     */
    private PedometerDailyInfo operatedPedometerDailyInfo;
    /**
     * Created on the first code-67 data record and appended to for each segment record decoded
     * afterwards.
     */
    private ArrayList<PedometerDailySegment> operatedDailySegments;

    /**
     * Per-day accumulators for the code-67 stream. They are recreated when the slot byte is 0,
     * grown by each data record, and delivered together when the slot byte reaches 95.
     */
    private PedometerSportData currentOperatedSportData;
    private PedometerSleepData currentOperatedSleepData;

    /**
     * Smallest and largest slot number among the sleep records of the current day. They start at
     * 0xFF and 0x00 so that the first sleep record overwrites both.
     */
    private int firstSleepItemIndex;
    private int lastSleepItemIndex;

    public Pedometer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.PEDOMETER.getType();
    }

    /**
     * Builds a connection that writes to FFF6, subscribes to FFF7 and reports to
     * bleConnectionCallback, then registers it. setBleConnection must run first because
     * registration reads the connection back through getBleConnection().
     */
    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(PEDOMETER_SERVICE_UUID, PEDOMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(PEDOMETER_SERVICE_UUID, PEDOMETER_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Same setup as connect(), with autoConnect forwarded to the builder.
     */
    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(PEDOMETER_SERVICE_UUID, PEDOMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(PEDOMETER_SERVICE_UUID, PEDOMETER_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Same setup again, also forwarding runOnUIThread. Any change to the GATT pairs or the
     * listener has to be repeated in all three overloads.
     */
    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(PEDOMETER_SERVICE_UUID, PEDOMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(PEDOMETER_SERVICE_UUID, PEDOMETER_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Single decoder for every notification from the info characteristic. It dispatches on the
     * first byte and turns the remaining bytes into model objects or numbers for
     * pedometerGATTCallback. Branches that assemble multi-packet data mutate the instance fields
     * above instead of returning values.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // All packets are fixed at 16 bytes and the branches read up to index 14, so any other
            // length is dropped without a callback.
            if (value.length != 16) {
                return;
            }

            // The first byte is the command code; failure responses have the high bit set
            switch (value[0]) {
                case 1: {
                    if (pedometerGATTCallback != null) {
                        pedometerGATTCallback.onSetTime(true);
                    }
                    break;
                }
                // 0x81 is code 1 with the high bit set, so it is the failure form of the set-time
                // reply.
                case (byte) 0x81: {
                    if (pedometerGATTCallback != null) {
                        pedometerGATTCallback.onSetTime(false);
                    }
                    break;
                }
                // Code 65 (0x41) carries a device clock. Bytes 1 to 6 are year offset, month, day,
                // hour, minute and second, each passed through Tool.bcdValue, and the year is
                // taken as 2000 plus the decoded value.
                case 65: {
                    // getInstance() starts from the current moment in the default time zone. The
                    // six set() calls replace only those fields, so milliseconds keep the value of
                    // the parsing moment and the zone stays the default one.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 2000 + Tool.bcdValue(value[1]));
                    // Calendar months start at 0, so a decoded month of 3 is stored as index 2.
                    calendar.set(Calendar.MONTH, Tool.bcdValue(value[2]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Tool.bcdValue(value[3]));
                    calendar.set(Calendar.HOUR_OF_DAY, Tool.bcdValue(value[4]));
                    calendar.set(Calendar.MINUTE, Tool.bcdValue(value[5]));
                    calendar.set(Calendar.SECOND, Tool.bcdValue(value[6]));

                    if (pedometerGATTCallback != null) {
                        pedometerGATTCallback.onGetTime(true, calendar.getTimeInMillis());
                    }
                    break;
                }
                // 0xC1 is 0x41 with the high bit set; the failure is reported with a timestamp of
                // 0.
                case (byte) 0xC1: {
                    if (pedometerGATTCallback != null) {
                        pedometerGATTCallback.onGetTime(false, 0);
                    }
                    break;
                }
                case 2: {
                    pedometerGATTCallback.onSetProfile(true);
                    break;
                }
                case (byte) 0x82: {
                    pedometerGATTCallback.onSetProfile(false);
                    break;
                }
                // Code 66 carries the stored profile. Byte 1 selects the gender and bytes 2 to 5
                // are single unsigned-converted bytes, so each field ranges over one byte's worth
                // of values.
                case 66: {
                    PedometerProfileData profileData = new PedometerProfileData();
                    // Only an exact 0 maps to gender 0; every other byte value maps to 1.
                    if (value[1] == 0) {
                        profileData.setGender(0);
                    } else {
                        profileData.setGender(1);
                    }

                    profileData.setAge(Tool.uint(value[2]));
                    profileData.setHeight(Tool.uint(value[3]));
                    profileData.setWeight(Tool.uint(value[4]));
                    profileData.setStepLength(Tool.uint(value[5]));

                    pedometerGATTCallback.onGetProfile(true, profileData);
                    break;
                }
                case (byte) 0xC2: {
                    pedometerGATTCallback.onGetProfile(false, null);
                    break;
                }

                // Code 67 is one record of a day's segment stream and is decoded twice. First it
                // becomes a standalone PedometerDailySegment reported through onGetDailySegment.
                // Then the same bytes are folded into the day's sport and sleep accumulators,
                // which are reported through onGetDailyData once the last slot arrives.
                case 67: {
                    // A second byte of 0xF0 marks a data record; 0xFF, handled below, marks the
                    // end of the stream. Any other value produces no segment.
                    if (value[1] == (byte) 0xF0) {
                        if (operatedDailySegments == null) {
                            operatedDailySegments = new ArrayList<>();
                        }

                        PedometerDailySegment dailySegment = new PedometerDailySegment();

                        // Bytes 2 to 4 give the date with the same 2000 year offset as the time
                        // reply. Unlike that reply, the month here is kept as decoded, not
                        // zero-based.
                        dailySegment.setYear(Tool.bcdValue(value[2]) + 2000);
                        dailySegment.setMonth(Tool.bcdValue(value[3]));
                        dailySegment.setDay(Tool.bcdValue(value[4]));
                        // Byte 5 is the slot number of this record within the day. It is also what
                        // the accumulation below tests against 0 and 95.
                        dailySegment.setTimeScale(Tool.uint(value[5]));

                        // A mode byte of 0 means a sport record holding four two-byte values, low
                        // byte first. A mode byte of 0xFF means a sleep record. Any other mode
                        // byte leaves the mode and values unset, but the segment is still reported
                        // and stored.
                        if (value[6] == 0) {
                            dailySegment.setMode(0);
                            // Calories are transmitted in units of ten. When Tool.uint gives 16
                            // and 2 for bytes 7 and 8, the value is (16 + 2 × 256) × 10 = 5280.
                            dailySegment.setCalorie((Tool.uint(value[7]) + Tool.uint(value[8]) * 256) * 10);
                            dailySegment.setStep(Tool.uint(value[9]) + Tool.uint(value[10]) * 256);
                            dailySegment.setDistance(Tool.uint(value[11]) + Tool.uint(value[12]) * 256);
                            dailySegment.setAerobicStep(Tool.uint(value[13]) + Tool.uint(value[14]) * 256);
                        } else if (value[6] == (byte) 0xFF) {
                            dailySegment.setMode(1);
                            // A sleep segment keeps the eight raw bytes 7 to 14 unchanged. The
                            // deep, light and awake classification is applied only in the
                            // accumulation below.
                            Integer[] sleepIndex = new Integer[8];

                            sleepIndex[0] = Tool.uint(value[7]);
                            sleepIndex[1] = Tool.uint(value[8]);
                            sleepIndex[2] = Tool.uint(value[9]);
                            sleepIndex[3] = Tool.uint(value[10]);
                            sleepIndex[4] = Tool.uint(value[11]);
                            sleepIndex[5] = Tool.uint(value[12]);
                            sleepIndex[6] = Tool.uint(value[13]);
                            sleepIndex[7] = Tool.uint(value[14]);

                            dailySegment.setSleepIndex(sleepIndex);
                        }

                        // The segment is delivered before it is appended to the list, so the
                        // callback sees it while the list does not yet contain it.
                        pedometerGATTCallback.onGetDailySegment(true, dailySegment);

                        operatedDailySegments.add(dailySegment);
                    } else if (value[1] == (byte) 0xFF) {
                        pedometerGATTCallback.onGetDailySegment(true, null);
                    }

                    // A record with slot 0 starts a new day, discarding any previous accumulators.
                    // This is checked for every code-67 packet regardless of byte 1. Each later
                    // record adds to whatever objects were created here, so slot 0 has to arrive
                    // before any other slot of the same day.
                    if (value[5] == 0) {
                        currentOperatedSportData = new PedometerSportData();
                        currentOperatedSportData.setYear(Tool.bcdValue(value[2]) + 2000);
                        currentOperatedSportData.setMonth(Tool.bcdValue(value[3]));
                        currentOperatedSportData.setDay(Tool.bcdValue(value[4]));
                        currentOperatedSportData.setStep(0);
                        currentOperatedSportData.setCalorie(0);
                        currentOperatedSportData.setDistance(0);
                        currentOperatedSportData.setDuration(0);
                        currentOperatedSportData.setSportItems(new ArrayList<>());

                        currentOperatedSleepData = new PedometerSleepData();
                        currentOperatedSleepData.setYear(Tool.bcdValue(value[2]) + 2000);
                        currentOperatedSleepData.setMonth(Tool.bcdValue(value[3]));
                        currentOperatedSleepData.setDay(Tool.bcdValue(value[4]));
                        currentOperatedSleepData.setSleepItems(new ArrayList<>());

                        // Sentinels for the min and max search. 0xFF is above any slot number used
                        // here and 0x00 is at or below all of them, so the first sleep record
                        // replaces both.
                        firstSleepItemIndex = 0xFF;
                        lastSleepItemIndex = 0x00;
                    }

                    // Second pass over the same packet. Sport records add to the running totals
                    // and sleep records extend the sleep timeline. The day's duration stays at the
                    // 0 set above because no branch adds to it.
                    if (value[1] == (byte) 0xF0) {
                        if (value[6] == 0) {
                            PedometerSportItem sportItem = new PedometerSportItem();

                            // Item values use the same layout and calorie scaling as the segment
                            // above, so the day totals equal the sums of the items.
                            sportItem.setCalorie((Tool.uint(value[7]) + Tool.uint(value[8]) * 256) * 10);
                            sportItem.setStep(Tool.uint(value[9]) + Tool.uint(value[10]) * 256);
                            // Distance is stored unscaled, like the segment built above.
                            sportItem.setDistance(Tool.uint(value[11]) + Tool.uint(value[12]) * 256);

                            currentOperatedSportData.setStep(currentOperatedSportData.getStep() + sportItem.getStep());
                            currentOperatedSportData.setCalorie(currentOperatedSportData.getCalorie() + sportItem.getCalorie());
                            currentOperatedSportData.setDistance(currentOperatedSportData.getDistance() + sportItem.getDistance());
                            currentOperatedSportData.getSportItems().add(sportItem);
                        } else if (value[6] == (byte) 0xFF) {
                            PedometerSportItem sportItem = new PedometerSportItem();
                            sportItem.setCalorie(0);
                            sportItem.setStep(0);
                            sportItem.setDistance(0);

                            currentOperatedSportData.getSportItems().add(sportItem);

                            // Each sleep record is split into eight sub-intervals, one per byte
                            // from 7 to 14. They are processed in order so the run-length merge
                            // below keeps the device's time order.
                            for (int index = 0; index < 8; index++) {
                                PedometerSleepItem sleepItem = new PedometerSleepItem();
                                // Thresholds on the raw byte: 0 to 2 is deep, 3 to 16 is light,
                                // and 17 or more is awake. A byte of 2 is deep, 3 is light and 17
                                // is awake.
                                if (Tool.uint(value[index + 7]) < 3) {
                                    sleepItem.setState(PedometerSleepItem.PedoSleepState.PedoSleepStateDeep);
                                } else if (Tool.uint(value[index + 7]) < 17) {
                                    sleepItem.setState(PedometerSleepItem.PedoSleepState.PedoSleepStateLight);
                                } else {
                                    sleepItem.setState(PedometerSleepItem.PedoSleepState.PedoSleepStateAwake);
                                }

                                // Seven sub-intervals count 2 and the last counts 1, so one record
                                // totals 7 × 2 + 1 = 15. That matches the 15 minutes per slot used
                                // for the end time and duration below.
                                if (index == 7) {
                                    sleepItem.setDuration(1);
                                } else {
                                    sleepItem.setDuration(2);
                                }

                                // The slot byte is the same for all eight iterations, so only the
                                // first pass can move the bounds. Across records they end up as
                                // the lowest and highest slot of any sleep record that day.
                                if (firstSleepItemIndex > Tool.uint(value[5])) {
                                    firstSleepItemIndex = Tool.uint(value[5]);
                                }

                                if (lastSleepItemIndex < Tool.uint(value[5])) {
                                    lastSleepItemIndex = Tool.uint(value[5]);
                                }

                                // Consecutive sub-intervals with the same state are merged into
                                // the last stored item, whose duration grows in place. For
                                // example, deep, deep, light becomes [deep 4, light 2]. The merge
                                // also crosses record boundaries, because the last item of the
                                // previous record is checked.
                                if (currentOperatedSleepData.getSleepItems().size() == 0) {
                                    currentOperatedSleepData.getSleepItems().add(sleepItem);
                                } else {
                                    PedometerSleepItem lastItem = (PedometerSleepItem) currentOperatedSleepData.getSleepItems().get(currentOperatedSleepData.getSleepItems().size() - 1);
                                    if (lastItem.getState() == sleepItem.getState()) {
                                        lastItem.setDuration(lastItem.getDuration() + sleepItem.getDuration());
                                    } else {
                                        currentOperatedSleepData.getSleepItems().add(sleepItem);
                                    }
                                }
                            }
                        }
                    } else if (value[1] == (byte) 0xFF) {
                        pedometerGATTCallback.onGetDailyData(true, null, null);
                    }

                    // Slot 95 is the last slot: 96 slots of 15 minutes make 24 hours. Its arrival
                    // closes the day and delivers both accumulators. The end time and duration are
                    // filled only when at least one sleep item exists; otherwise they keep the
                    // values of a new PedometerSleepData.
                    if (value[5] == 95) {
                        if (currentOperatedSleepData.getSleepItems().size() > 0) {
                            // The slot number gives hours and quarter-hours. A last slot of 30
                            // gives an end hour of 30 / 4 = 7 and an end minute of (30 % 4) × 15 =
                            // 30.
                            currentOperatedSleepData.setEndHour(lastSleepItemIndex / 4);
                            currentOperatedSleepData.setEndMinute((lastSleepItemIndex % 4) * 15);

                            // Measured from the first to the last sleep slot. With first 4 and
                            // last 30 the duration is (30 − 4) × 15 = 390.
                            currentOperatedSleepData.setDuration((lastSleepItemIndex - firstSleepItemIndex) * 15);
                        }

                        pedometerGATTCallback.onGetDailyData(true, currentOperatedSportData, currentOperatedSleepData);
                    }
                    break;
                }

                // 0xC3 is 0x43 (67) with the high bit set; it fails the segment request with a
                // null segment.
                case (byte) 0xC3: {
                    pedometerGATTCallback.onGetDailySegment(false, null);
                    break;
                }

                // Code 70 packs 30 flags into bytes 1 to 4. Flags 0 to 7 come from byte 4, 8 to 15
                // from byte 3, 16 to 23 from byte 2, and 24 to 29 from byte 1, so the last byte
                // holds the lowest flags.
                case 70: {
                    Boolean[] activityInfo = new Boolean[30];
                    for (int index = 0; index < 30; index++) {
                        // index / 8 is already integer division; floor only converts it to double
                        // and back. For index 10 this reads byte 4 − 1 = 3 and passes bit position
                        // 10 % 8 = 2 to Tool.bitValue.
                        activityInfo[index] = Tool.bitValue(value[4 - (int) Math.floor(index / 8)], index % 8);
                    }

                    pedometerGATTCallback.onGetActivityDistribution(true, activityInfo);
                    break;
                }

                case (byte) 0xC6: {
                    pedometerGATTCallback.onGetActivityDistribution(false, null);
                    break;
                }

                // Code 7 arrives as two packets, told apart by byte 1. Only the second one
                // triggers onGetDailyInfo, so it must follow the first for the delivered object to
                // be complete.
                case 7: {
                    // Created once and then reused for every later code-7 exchange. Each delivery
                    // passes the same instance, overwritten by the next packets.
                    if (operatedPedometerDailyInfo == null) {
                        operatedPedometerDailyInfo = new PedometerDailyInfo();
                    }

                    if (value[1] == 0) {
                        // The year is stored as decoded, without the 2000 offset used by the time
                        // and segment replies.
                        operatedPedometerDailyInfo.setYear(Tool.bcdValue(value[3]));
                        operatedPedometerDailyInfo.setMonth(Tool.bcdValue(value[4]));
                        operatedPedometerDailyInfo.setDay(Tool.bcdValue(value[5]));
                        // These counters are three bytes, high byte first. Bytes 0, 1 and 44 give
                        // 0 × 65536 + 1 × 256 + 44 = 300. The calorie value is then multiplied by
                        // 10 as elsewhere.
                        operatedPedometerDailyInfo.setStep(Tool.uint(value[6]) * 256 * 256 + Tool.uint(value[7]) * 256 + Tool.uint(value[8]));
                        operatedPedometerDailyInfo.setAerobicStep(Tool.uint(value[9]) * 256 * 256 + Tool.uint(value[10]) * 256 + Tool.uint(value[11]));
                        operatedPedometerDailyInfo.setCalorie((Tool.uint(value[12]) * 256 * 256 + Tool.uint(value[13]) * 256 + Tool.uint(value[14])) * 10);
                    } else if (value[1] == 1) {
                        operatedPedometerDailyInfo.setDistance(Tool.uint(value[6]) * 256 * 256 + Tool.uint(value[7]) * 256 + Tool.uint(value[8]));
                        operatedPedometerDailyInfo.setDuration(Tool.uint(value[9]) * 256 + Tool.uint(value[10]));
                        pedometerGATTCallback.onGetDailyInfo(true, operatedPedometerDailyInfo);
                    }
                    break;
                }
                case (byte) 0x87: {
                    pedometerGATTCallback.onGetDailyInfo(false, null);
                    break;
                }
                // Code 8 carries an achievement record. The date bytes 2 to 4 go through
                // Tool.uint, not Tool.bcdValue, and byte 5 is not read.
                case 8: {
                    PedometerAchievement achievement = new PedometerAchievement();
                    achievement.setYear(Tool.uint(value[2]));
                    achievement.setMonth(Tool.uint(value[3]));
                    achievement.setDay(Tool.uint(value[4]));

                    // Speed and achievement are two bytes and the ex value is three bytes, each
                    // high byte first.
                    achievement.setSpeed(Tool.uint(value[6]) * 256 + Tool.uint(value[7]));
                    achievement.setEx(Tool.uint(value[8]) * 256 * 256 + Tool.uint(value[9]) * 256 + Tool.uint(value[10]));
                    achievement.setAchievement(Tool.uint(value[11]) * 256 + Tool.uint(value[12]));

                    pedometerGATTCallback.onGetAchievement(true, achievement);
                    break;
                }
                case (byte) 0x88: {
                    pedometerGATTCallback.onGetAchievement(false, null);
                    break;
                }
                case 11: {
                    pedometerGATTCallback.onSetGoal(true);
                    break;
                }
                case (byte) 0x8B: {
                    pedometerGATTCallback.onSetGoal(false);
                    break;
                }
                // Code 9 uses the same counter layout as the first daily-info packet, shifted to
                // start at byte 1 because it has no part or date bytes.
                case 9: {
                    // The sums are computed in int and then widened to long. The largest
                    // three-byte value, 16,777,215, times 10 is 167,772,150, which still fits in
                    // an int.
                    long step = Tool.uint(value[1]) * 256 * 256 + Tool.uint(value[2]) * 256 + Tool.uint(value[3]);
                    long aerobicStep = Tool.uint(value[4]) * 256 * 256 + Tool.uint(value[5]) * 256 + Tool.uint(value[6]);
                    long calorie = (Tool.uint(value[7]) * 256 * 256 + Tool.uint(value[8]) * 256 + Tool.uint(value[9])) * 10;
                    long distance = Tool.uint(value[10]) * 256 * 256 + Tool.uint(value[11]) * 256 + Tool.uint(value[12]);
                    long duration = Tool.uint(value[13]) * 256 + Tool.uint(value[14]);

                    pedometerGATTCallback.onGetPedometerRealTimeInfo(true, step, aerobicStep, calorie, distance, duration);

                    break;
                }

                case (byte) 0x89: {
                    pedometerGATTCallback.onGetPedometerRealTimeInfo(false, 0, 0, 0, 0, 0);
                    break;
                }

                case 10: {
                    pedometerGATTCallback.onStopRealTimeMode(true);
                    break;
                }
                case (byte) 0x8A: {
                    pedometerGATTCallback.onStopRealTimeMode(false);
                    break;
                }
                // Code 75 carries the goal as a three-byte count, high byte first.
                case 75: {
                    pedometerGATTCallback.onGetGoal(true, Tool.uint(value[1]) * 256 * 256 + Tool.uint(value[2]) * 256 + Tool.uint(value[3]));
                    break;
                }
                case (byte) 0xCB: {
                    pedometerGATTCallback.onGetGoal(false, 0);
                    break;
                }
                // Code 19 carries the battery level as the single byte 1.
                case 19: {
                    pedometerGATTCallback.onGetBatteryLevel(true, Tool.uint(value[1]));
                    break;
                }
                case (byte) 0x93: {
                    pedometerGATTCallback.onGetBatteryLevel(false, 0);
                    break;
                }
                case 37: {
                    pedometerGATTCallback.onSetSportAlarm(true);
                    break;
                }
                case (byte) 0xA5: {
                    pedometerGATTCallback.onSetSportAlarm(false);
                    break;
                }
                // Code 38 carries a period alarm. Bytes 1 to 4 give the start and end times, byte
                // 5 is a weekday bitmask, and byte 6 is the repeat period.
                case 38: {
                    PedometerAlarm alarm = new PedometerAlarm();

                    alarm.setStartHour(Tool.bcdValue(value[1]));
                    alarm.setStartMinute(Tool.bcdValue(value[2]));
                    alarm.setEndHour(Tool.bcdValue(value[3]));
                    alarm.setEndMinute(Tool.bcdValue(value[4]));

                    // Bit 0 is Sunday through bit 6 Saturday; bit 7 is ignored. A mask of 0x3E
                    // (0x02 + 0x04 + 0x08 + 0x10 + 0x20) enables Monday to Friday only.
                    alarm.setSundayEnable((value[5] & 0x01) == 0x01);
                    alarm.setMondayEnable((value[5] & 0x02) == 0x02);
                    alarm.setTuesDayEnable((value[5] & 0x04) == 0x04);
                    alarm.setWednesdayEnable((value[5] & 0x08) == 0x08);
                    alarm.setThursdayEnable((value[5] & 0x10) == 0x10);
                    alarm.setFridayEnable((value[5] & 0x20) == 0x20);
                    alarm.setSaturdayEnable((value[5] & 0x40) == 0x40);

                    alarm.setRepeatPeriod(Tool.uint(value[6]));

                    pedometerGATTCallback.onGetSportAlarm(true, alarm);

                    break;
                }
                case (byte) 0xA6: {
                    pedometerGATTCallback.onGetSportAlarm(false, null);
                    break;
                }
                case 87: {
                    pedometerGATTCallback.onSetDrinkingAlarm(true);
                    break;
                }
                case (byte) 0xD7: {
                    pedometerGATTCallback.onSetDrinkingAlarm(false);
                    break;
                }
                // Code 88 uses exactly the same layout as code 38 and differs only in the callback
                // it reaches.
                case 88: {
                    PedometerAlarm alarm = new PedometerAlarm();

                    alarm.setStartHour(Tool.bcdValue(value[1]));
                    alarm.setStartMinute(Tool.bcdValue(value[2]));
                    alarm.setEndHour(Tool.bcdValue(value[3]));
                    alarm.setEndMinute(Tool.bcdValue(value[4]));

                    alarm.setSundayEnable((value[5] & 0x01) == 0x01);
                    alarm.setMondayEnable((value[5] & 0x02) == 0x02);
                    alarm.setTuesDayEnable((value[5] & 0x04) == 0x04);
                    alarm.setWednesdayEnable((value[5] & 0x08) == 0x08);
                    alarm.setThursdayEnable((value[5] & 0x10) == 0x10);
                    alarm.setFridayEnable((value[5] & 0x20) == 0x20);
                    alarm.setSaturdayEnable((value[5] & 0x40) == 0x40);

                    alarm.setRepeatPeriod(Tool.uint(value[6]));

                    pedometerGATTCallback.onGetDrinkingAlarm(true, alarm);

                    break;
                }
                case (byte) 0xD8: {
                    pedometerGATTCallback.onGetDrinkingAlarm(false, null);
                    break;
                }
                case 89: {
                    pedometerGATTCallback.onSetRisingAlarm(true);
                    break;
                }
                case (byte) 0xD9: {
                    pedometerGATTCallback.onSetRisingAlarm(false);
                    break;
                }
                // Code 90 uses a different layout from 38 and 88. Byte 1 is the alarm's index and
                // byte 2 its master switch, followed by a start time only. Bytes 5 to 11 hold one
                // byte per day from Sunday to Saturday instead of a bitmask.
                case 90: {
                    PedometerAlarm alarm = new PedometerAlarm();

                    alarm.setIndex(Tool.uint(value[1]));
                    // Only an exact 0x01 counts as enabled; 0x02 or 0xFF read as disabled. The
                    // same holds for each weekday byte.
                    alarm.setGeneralEnable((value[2] == (byte) 0x01));
                    alarm.setStartHour(Tool.bcdValue(value[3]));
                    alarm.setStartMinute(Tool.bcdValue(value[4]));

                    alarm.setSundayEnable((value[5] == (byte) 0x01));
                    alarm.setMondayEnable((value[6] == (byte) 0x01));
                    alarm.setTuesDayEnable((value[7] == (byte) 0x01));
                    alarm.setWednesdayEnable((value[8] == (byte) 0x01));
                    alarm.setThursdayEnable((value[9] == (byte) 0x01));
                    alarm.setFridayEnable((value[10] == (byte) 0x01));
                    alarm.setSaturdayEnable((value[11] == (byte) 0x01));

                    pedometerGATTCallback.onGetRisingAlarm(true, alarm);

                    break;
                }
                case (byte) 0xDA: {
                    pedometerGATTCallback.onGetRisingAlarm(false, null);
                    break;
                }
                case 91: {
                    pedometerGATTCallback.onSetSleepingAlarm(true);
                    break;
                }
                case (byte) 0xDB: {
                    pedometerGATTCallback.onSetSleepingAlarm(false);
                    break;
                }
                // Same layout as code 90, reported as the sleeping alarm.
                case 92: {
                    PedometerAlarm alarm = new PedometerAlarm();

                    alarm.setIndex(Tool.uint(value[1]));
                    alarm.setGeneralEnable((value[2] == (byte) 0x01));
                    alarm.setStartHour(Tool.bcdValue(value[3]));
                    alarm.setStartMinute(Tool.bcdValue(value[4]));

                    alarm.setSundayEnable((value[5] == (byte) 0x01));
                    alarm.setMondayEnable((value[6] == (byte) 0x01));
                    alarm.setTuesDayEnable((value[7] == (byte) 0x01));
                    alarm.setWednesdayEnable((value[8] == (byte) 0x01));
                    alarm.setThursdayEnable((value[9] == (byte) 0x01));
                    alarm.setFridayEnable((value[10] == (byte) 0x01));
                    alarm.setSaturdayEnable((value[11] == (byte) 0x01));

                    pedometerGATTCallback.onGetSleepingAlarm(true, alarm);

                    break;
                }
                case (byte) 0xDC: {
                    pedometerGATTCallback.onGetSleepingAlarm(false, null);
                    break;
                }
                case 93: {
                    pedometerGATTCallback.onSetEatingAlarm(true);
                    break;
                }
                case (byte) 0xDD: {
                    pedometerGATTCallback.onSetEatingAlarm(false);
                    break;
                }
                // Same layout as code 90, reported as the eating alarm.
                case 94: {
                    PedometerAlarm alarm = new PedometerAlarm();

                    alarm.setIndex(Tool.uint(value[1]));
                    alarm.setGeneralEnable((value[2] == (byte) 0x01));
                    alarm.setStartHour(Tool.bcdValue(value[3]));
                    alarm.setStartMinute(Tool.bcdValue(value[4]));

                    alarm.setSundayEnable((value[5] == (byte) 0x01));
                    alarm.setMondayEnable((value[6] == (byte) 0x01));
                    alarm.setTuesDayEnable((value[7] == (byte) 0x01));
                    alarm.setWednesdayEnable((value[8] == (byte) 0x01));
                    alarm.setThursdayEnable((value[9] == (byte) 0x01));
                    alarm.setFridayEnable((value[10] == (byte) 0x01));
                    alarm.setSaturdayEnable((value[11] == (byte) 0x01));

                    pedometerGATTCallback.onGetEatingAlarm(true, alarm);

                    break;
                }
                case (byte) 0xDE: {
                    pedometerGATTCallback.onGetEatingAlarm(false, null);
                    break;
                }
            }
        }

    };

    /**
     * Replaces any earlier receiver. Replies are routed to whichever instance is stored when each
     * notification is handled, so set it before sending requests.
     */
    public void setPedometerGATTCallback(PedometerGATTCallback pedometerGATTCallback) {
        this.pedometerGATTCallback = pedometerGATTCallback;
    }

    /**
     * Like every request below, this does nothing unless hasConnection() is true. It builds the
     * command through CommandFactory from a parameter map whose key the factory looks up, and
     * sends it over the current connection. Its outcome arrives later through onSetTime, fed by
     * codes 1 and 0x81.
     */
    public void setTime(long timestamp) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set system time " + new Date(timestamp).toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("TIMESTAMP", timestamp);

            // The timestamp is passed as given, in milliseconds, and encoded by CommandFactory.
            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_TIME, params), 2);
        }
    }

    /**
     * The clock is reported through onGetTime, fed by the code-65 branch and its 0xC1 failure
     * form.
     */
    public void getTime() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get system time");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_TIME, null), 2);
        }
    }

    /**
     * profileData is also used in the log line through toString(), so that call runs before the
     * command is built.
     */
    public void setProfile(PedometerProfileData profileData) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set profile " + profileData.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("PROFILE", profileData);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_PROFILE, params), 2);
        }
    }

    /**
     * The profile is reported through onGetProfile, built in the code-66 branch.
     */
    public void getProfile() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get profile");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_PROFILE, null), 2);
        }
    }

    /**
     * Reported record by record through onGetDailySegment in the code-67 branch. Day totals are
     * reported through onGetDailyData only when the record with slot 95 arrives.
     */
    public void getDailySegments(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get daily segments " + unit);

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_DAILY_SEGMENTS, params), 2);
        }
    }

    /**
     * Uses the same UNIT key as the daily read requests, so the factory receives the unit in the
     * same form for reads and deletes.
     */
    public void deleteDailyInfo(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " delete daily info " + unit);

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_DELETE_DAILY_INFO, params), 2);
        }
    }

    /**
     * Sent without parameters; the 30 flags are reported through onGetActivityDistribution from
     * the code-70 branch.
     */
    public void getActivityDistribution() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get activity distribution");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_ACTIVITY_DISTRIBUTION, null), 2);
        }
    }

    /**
     * The result comes back as two code-7 packets. Only after the second one does onGetDailyInfo
     * receive the merged object.
     */
    public void getDailyInfo(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get daily info");

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_DAILY_INFO, params), 2);
        }
    }

    /**
     * The selected unit goes under the UNIT key; the record is reported through onGetAchievement
     * from the code-8 branch.
     */
    public void getAchievement(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get achievement " + unit);

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_ACHIEVEMENT, params), 2);
        }
    }

    /**
     * Real-time values are reported through onGetPedometerRealTimeInfo, filled by the code-9
     * branch.
     */
    public void startRealTimeMode() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " start real time mode");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_START_REAL_TIME_MODE, null), 2);
        }
    }

    /**
     * The outcome is reported through onStopRealTimeMode, from codes 10 and 0x8A.
     */
    public void stopRealTimeMode() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " stop real time mode");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_STOP_REAL_TIME_MODE, null), 2);
        }
    }

    /**
     * The goal is stored under the UNIT key rather than a key of its own, so the factory's
     * set-goal command must read UNIT. The outcome arrives through onSetGoal from codes 11 and
     * 0x8B.
     */
    public void setGoal(int goal) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set goal " + goal + " steps");

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", goal);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_GOAL, params), 2);
        }
    }

    /**
     * The stored goal comes back as a three-byte count in the code-75 branch.
     */
    public void getGoal() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get goal");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_GOAL, null), 2);
        }
    }

    /**
     * The level is reported through onGetBatteryLevel from code 19, or 0 with a failure flag for
     * 0x93.
     */
    public void getBatteryInfo() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get battery level");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_BATTERY_INFO, null), 2);
        }
    }

    /**
     * alarm.toString() is called for the log line, so the alarm is used before the command is
     * built. The outcome arrives through onSetSportAlarm from codes 37 and 0xA5.
     */
    public void setSportAlarm(PedometerAlarm alarm) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set sport alarm " + alarm.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", alarm);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_SPORT_ALARM, params), 2);
        }
    }

    /**
     * The alarm is reported through onGetSportAlarm, decoded with the bitmask layout of code 38.
     */
    public void getSportAlarm() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get sport alarm");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_SPORT_ALARM, null), 2);
        }
    }

    /**
     * Sent with a null parameter map, like the other requests that take no arguments.
     */
    public void getCurrentSportInfo() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get current sport info");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_CURRENT_SPORT_INFO, null), 2);
        }
    }

    /**
     * The outcome arrives through onSetDrinkingAlarm from codes 87 and 0xD7.
     */
    public void setDrinkingAlarm(PedometerAlarm alarm) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set drinking alarm " + alarm.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", alarm);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_DRINKING_ALARM, params), 2);
        }
    }

    /**
     * The alarm is reported through onGetDrinkingAlarm, decoded with the bitmask layout shared
     * with code 38.
     */
    public void getDrinkingAlarm() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get drinking alarm");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_DRINKING_ALARM, null), 2);
        }
    }

    /**
     * The outcome arrives through onSetRisingAlarm from codes 89 and 0xD9.
     */
    public void setRisingAlarm(PedometerAlarm alarm) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set rising alarm " + alarm.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", alarm);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_RISING_ALARM, params), 2);
        }
    }

    /**
     * The unit under UNIT picks which alarm to read. The code-90 reply carries an index in byte 1,
     * which is stored through setIndex.
     */
    public void getRisingAlarm(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get rising alarm " + unit);
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_RISING_ALARM, params), 2);
        }
    }

    /**
     * The outcome arrives through onSetSleepingAlarm from codes 91 and 0xDB.
     */
    public void setSleepingAlarm(PedometerAlarm alarm) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set sleeping alarm " + alarm.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", alarm);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_SLEEPING_ALARM, params), 2);
        }
    }

    /**
     * Reported through onGetSleepingAlarm, decoded with the per-day-byte layout of code 92. The
     * log text has no space before the unit.
     */
    public void getSleepingAlarm(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get sleeping alarm" + unit);

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_SLEEPING_ALARM, params), 2);
        }
    }

    /**
     * The outcome arrives through onSetEatingAlarm from codes 93 and 0xDD.
     */
    public void setEatingAlarm(PedometerAlarm alarm) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " set eating alarm " + alarm.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", alarm);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_EATING_ALARM, params), 2);
        }
    }

    /**
     * Reported through onGetEatingAlarm, decoded with the per-day-byte layout of code 94.
     */
    public void getEatingAlarm(int unit) {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " get eating alarm" + unit);

            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", unit);

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_EATING_ALARM, params), 2);
        }
    }

    /**
     * Sent without parameters, under the same hasConnection() guard as every other request.
     */
    public void reset() {
        if (hasConnection()) {
            DebugLog.log(this, 1, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ")" + " reset");

            getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_RESET, null), 2);
        }
    }

    @Override
    public String displayName() {
        return "MyCoach";
    }
}
