/*
 * Decodes notification packets from a pedometer into typed data objects and hands each one to a
 * PedometerVFGATTCallback. Every packet is routed by its first two bytes. Most packets map
 * one-to-one onto a single callback method. Activity, sleep and heart-rate records span several
 * packets, so the receiver keeps one partially filled record per kind in its fields and fills it
 * across calls. The first packet creates the record, the second sizes its item list, later packets
 * fill item slots, and a final 0xee packet reports the record together with a flag saying whether
 * every slot arrived. Multi-byte numbers are read little-endian, with the low byte first.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepItem;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBatteryInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFDeviceInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRInterval;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRItem;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFNotificationCenter;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSupportFunction;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFTarget;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;

import static prideno.fr.bleframework.tool.Tool.uint;

/**
 * Keeps transfer state between notifications, so packets of one kind must arrive in order: init,
 * then element 1, then the item packets, then the 0xee end marker. A new init packet for a kind
 * discards whatever record of that kind was still being filled.
 */
public class PedometerVFDataReceiver {
    /**
     * Receiver of every decoded result. While it is null, onCharacteristicChanged drops all
     * packets without decoding them.
     */
    private PedometerVFGATTCallback pedometerVFGATTCallback;
    /**
     * Activity record being assembled. It is shared by the today transfer (second byte 0x03) and
     * the history transfer (second byte 0x05), so one of these transfers must end before the other
     * starts.
     */
    private PedometerSportData currentOperatedActivityData;
    /**
     * Sleep record being assembled, shared by the today (0x04) and history (0x06) sleep transfers.
     */
    private PedometerSleepData currentOperatedSleepData;
    /**
     * Heart-rate record being assembled, shared by the today (0x07) and history (0x08) heart-rate
     * transfers.
     */
    private PedometerVFHRData currentOperatedHRData;
    /**
     * Bytes per packed activity item; each item carries 2 + 12 + 4 + 10 + 12 = 40 bits of fields.
     * Each item packet fills three consecutive slots, so the slot index is packet index * 3 + item
     * position.
     */
    private static final int SPORT_ITEM_LENGTH = 5;
    /**
     * Bytes per sleep item: one state byte followed by one duration byte.
     */
    private static final int SLEEP_ITEM_LENGTH = 2;
    /**
     * Bytes per heart-rate item: one offset byte followed by one heart-rate byte.
     */
    private static final int HR_ITEM_LENGTH = 2;

    /**
     * Only the callback is kept; the pedometer argument is not stored.
     */
    public PedometerVFDataReceiver(PedometerVF currentOperatedPedo, PedometerVFGATTCallback pedometerVFGATTCallback) {
        this.pedometerVFGATTCallback = pedometerVFGATTCallback;
    }

    /**
     * Swaps the result receiver; decoding state in the fields is kept, so a transfer already in
     * progress continues into the new receiver.
     */
    public void setPedometerVFGATTCallback(PedometerVFGATTCallback pedometerVFGATTCallback) {
        this.pedometerVFGATTCallback = pedometerVFGATTCallback;
    }

    /**
     * Writes an item into a placeholder slot only when the list exists and the index falls inside
     * it. Packets that arrive before element 1 created the list, or that carry a sequence number
     * that maps to a negative or too-large slot, are silently dropped. For example, with 10 slots,
     * index 12 does nothing and index 4 replaces slot 4.
     */
    private static <T> void setItem(List<T> items, int index, T item) {
        if (items != null && index >= 0 && index < items.size()) {
            items.set(index, item);
        }
    }

    /**
     * Listener to register with the connection layer. All decoding happens in
     * onCharacteristicChanged, which routes on byte 0 (packet family) and byte 1 (command) through
     * one if-else chain, so at most one branch handles a packet.
     */
    public BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Adds nothing to the inherited handling of connection state changes.
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Every branch reads at least bytes 0 and 1, so shorter packets and packets with no
            // receiver are ignored here. Each branch below also reads fixed offsets further in,
            // and expects the packet to be long enough for them.
            if (pedometerVFGATTCallback == null || value == null || value.length < 2) {
                return;
            }

            // Device info reply, read from bytes 2 to 9. Bind and reboot are true only when their
            // byte is exactly 1, so any other value, including 2, reads as false.
            if (value[0] == (byte) 0x02 && value[1] == (byte) 0x01) {
                PedometerVFDeviceInfo deviceInfo = new PedometerVFDeviceInfo();
                // The identifier prints byte 2 then byte 3 as two upper-case hex digits each; for
                // example 0x1A and 0x0B give "1A0B".
                deviceInfo.setIdentifier(String.format(Locale.getDefault(), "%02X%02X", uint(value[2]), uint(value[3])));
                deviceInfo.setFirmwareVersion(String.format(Locale.getDefault(), "%02X", uint(value[4])));
                // Mode and battery state bytes are passed raw to the enum lookups, which choose
                // the constant for that code.
                deviceInfo.setMode(PedometerVFDeviceInfo.PedoVFMode.modeOf(value[5]));
                deviceInfo.setBatteryState(PedometerVFDeviceInfo.PedoVFBatteryState.stateOf(value[6]));
                deviceInfo.setBatteryLevel(uint(value[7]));
                deviceInfo.setBind(uint(value[8]) == 1);
                deviceInfo.setReboot(uint(value[9]) == 1);

                if (pedometerVFGATTCallback != null) {
                    pedometerVFGATTCallback.onGetDeviceInfo(deviceInfo);
                }
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x02) {
                PedometerVFSupportFunction supportFunction = new PedometerVFSupportFunction();
                // Support-function reply: bytes 2, 4, 5, 6, 7, 8, 9 and 11 are bit masks, one flag
                // per bit. Byte 3 is a plain count, and byte 10 is not read. For example, byte 2 =
                // 0x21 sets the pedometer flag (bit 0) and the heart-rate flag (bit 5), and clears
                // the rest of that byte's flags.
                supportFunction.setPedometer((uint(value[2]) & 0x1) == 0x1);
                supportFunction.setPSG((uint(value[2]) & 0x2) == 0x2);
                supportFunction.setSingleMovement((uint(value[2]) & 0x4) == 0x4);
                supportFunction.setRealTimeData((uint(value[2]) & 0x8) == 0x8);
                supportFunction.setUpdate((uint(value[2]) & 0x10) == 0x10);
                supportFunction.setHR((uint(value[2]) & 0x20) == 0x20);
                supportFunction.setNotificationCenter((uint(value[2]) & 0x40) == 0x40);
                // The alarm count is a whole byte value, not a bit flag.
                supportFunction.setAlarmCount(uint(value[3]));
                supportFunction.setGetUpAlarm((uint(value[4]) & 0x1) == 0x1);
                supportFunction.setSleepAlarm((uint(value[4]) & 0x2) == 0x2);
                supportFunction.setWorkoutAlarm((uint(value[4]) & 0x4) == 0x4);
                supportFunction.setMedicineAlarm((uint(value[4]) & 0x8) == 0x8);
                supportFunction.setAppointmentAlarm((uint(value[4]) & 0x10) == 0x10);
                supportFunction.setPartyAlarm((uint(value[4]) & 0x20) == 0x20);
                supportFunction.setMeetingAlarm((uint(value[4]) & 0x40) == 0x40);
                supportFunction.setCustomAlarm((uint(value[4]) & 0x80) == 0x80);
                supportFunction.setCameraControl((uint(value[5]) & 0x1) == 0x1);
                supportFunction.setMusicControl((uint(value[5]) & 0x2) == 0x2);
                supportFunction.setCallReminder((uint(value[6]) & 0x1) == 0x1);
                supportFunction.setCallContactReminder((uint(value[6]) & 0x2) == 0x2);
                supportFunction.setCallNumberReminder((uint(value[6]) & 0x4) == 0x4);
                supportFunction.setMessageReminder((uint(value[7]) & 0x1) == 0x1);
                supportFunction.setEmailReminder((uint(value[7]) & 0x2) == 0x2);
                supportFunction.setQQReminder((uint(value[7]) & 0x4) == 0x4);
                supportFunction.setWeChatReminder((uint(value[7]) & 0x8) == 0x8);
                supportFunction.setSinaWeiBoReminder((uint(value[7]) & 0x10) == 0x10);
                supportFunction.setFacebookReminder((uint(value[7]) & 0x20) == 0x20);
                supportFunction.setTwitterReminder((uint(value[7]) & 0x40) == 0x40);
                supportFunction.setOtherReminder((uint(value[7]) & 0x80) == 0x80);
                supportFunction.setSedentaryReminder((uint(value[8]) & 0x1) == 0x1);
                supportFunction.setAntiLostReminder((uint(value[8]) & 0x2) == 0x2);
                supportFunction.setOneClicCall((uint(value[8]) & 0x4) == 0x4);
                supportFunction.setFindPhone((uint(value[8]) & 0x8) == 0x8);
                supportFunction.setFindPedometer((uint(value[8]) & 0x10) == 0x10);
                supportFunction.setOneClicResetting((uint(value[8]) & 0x20) == 0x20);
                supportFunction.setWristSense((uint(value[8]) & 0x40) == 0x40);
                supportFunction.setRestingHeartRate((uint(value[11]) & 0x1) == 0x1);
                supportFunction.setNoDisturbMode((uint(value[11]) & 0x2) == 0x2);
                supportFunction.setDisplayMode((uint(value[11]) & 0x4) == 0x4);
                supportFunction.setHeartRateMonitoringControl((uint(value[11]) & 0x8) == 0x8);
                supportFunction.setMessageContactReminder((uint(value[9]) & 0x1) == 0x1);
                supportFunction.setMessageNumberReminder((uint(value[9]) & 0x2) == 0x2);
                supportFunction.setMessageContentReminder((uint(value[9]) & 0x4) == 0x4);
                pedometerVFGATTCallback.onGetSupportFunction(supportFunction);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x03) {
                // Clock reply: year in bytes 2 and 3, then month, day, hour, minute and second,
                // one byte each, interpreted in the default time zone.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // Two-byte year with the low byte first; for example bytes 0x10 and 0x27 would
                // give 16 + 39 * 256 = 10000.
                calendar.set(Calendar.YEAR, uint(value[2]) + uint(value[3]) * 256);
                // The device sends months 1 to 12, while Calendar.MONTH counts from 0, hence the
                // minus one.
                calendar.set(Calendar.MONTH, uint(value[4]) - 1);
                calendar.set(Calendar.DATE, uint(value[5]));
                calendar.set(Calendar.HOUR_OF_DAY, uint(value[6]));
                calendar.set(Calendar.MINUTE, uint(value[7]));
                calendar.set(Calendar.SECOND, uint(value[8]));
                // Calendar.getInstance starts from the current instant, so the leftover
                // milliseconds are cleared. Without this, the reported time would carry a
                // sub-second value that the device never sent.
                calendar.set(Calendar.MILLISECOND, 0);
                pedometerVFGATTCallback.onGetSystemClock(calendar.getTimeInMillis());
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x04) {
                // MAC reply: bytes 2 to 7 are printed in received order as colon-separated
                // upper-case hex pairs, for example "A0:1B:...".
                pedometerVFGATTCallback.onGetMAC(
                        String.format(Locale.getDefault(),
                                "%02X:%02X:%02X:%02X:%02X:%02X",
                                uint(value[2]),
                                uint(value[3]),
                                uint(value[4]),
                                uint(value[5]),
                                uint(value[6]),
                                uint(value[7])));
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x05) {
                PedometerVFBatteryInfo batteryInfo = new PedometerVFBatteryInfo();
                batteryInfo.setType(PedometerVFBatteryInfo.PedoVFBatteryType.typeOf(value[2]));
                // Voltage is a two-byte little-endian value; for example 0x3C, 0x0F gives 60 + 15
                // * 256 = 3900.
                batteryInfo.setVoltage(uint(value[3]) + uint(value[4]) * 256);
                // The battery state uses the same state enum as the device info reply.
                batteryInfo.setState(PedometerVFDeviceInfo.PedoVFBatteryState.stateOf(value[5]));
                batteryInfo.setLevel(uint(value[6]));
                // Both use durations are four-byte little-endian counters, in bytes 7 to 10 and 11
                // to 14; the reply needs at least 15 bytes.
                batteryInfo.setCurrentUseDuration(uint(value[7]) + uint(value[8]) * 256 + uint(value[9]) * 256 * 256 + uint(value[10]) * 256 * 256 * 256);
                batteryInfo.setTotalUseDuration(uint(value[11]) + uint(value[12]) * 256 + uint(value[13]) * 256 * 256 + uint(value[14]) * 256 * 256 * 256);
                pedometerVFGATTCallback.onGetBatteryInfo(batteryInfo);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x10) {
                PedometerVFNotificationCenter notificationCenter = new PedometerVFNotificationCenter();
                // Notification-center reply: byte 2 is the overall state, and bits 1 to 7 of byte
                // 3 are per-app switches; bit 0 of byte 3 and all of byte 4 are not read.
                notificationCenter.setState(PedometerVFNotificationCenter.PedoVFNotificationCenterState.stateOf(value[2]));
                notificationCenter.setMessageOn((uint(value[3]) & 0x2) == 0x2);
                notificationCenter.setEmailOn((uint(value[3]) & 0x4) == 0x4);
                notificationCenter.setWeChatOn((uint(value[3]) & 0x8) == 0x8);
                notificationCenter.setqQOn((uint(value[3]) & 0x10) == 0x10);
                notificationCenter.setWeiBoOn((uint(value[3]) & 0x20) == 0x20);
                notificationCenter.setFacebookOn((uint(value[3]) & 0x40) == 0x40);
                notificationCenter.setTwitterOn((uint(value[3]) & 0x80) == 0x80);
                // The call state comes from byte 5 and the call delay is the raw value of byte 6.
                notificationCenter.setCallState(PedometerVFNotificationCenter.PedoVFNotificationCenterCallState.stateOf(value[5]));
                notificationCenter.setCallDelay(uint(value[6]));
                pedometerVFGATTCallback.onGetNotificationCenter(notificationCenter);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x20) {
                PedometerVFAlarm alarm = new PedometerVFAlarm();
                // Alarm reply. Byte 7 packs the enable switch in bit 0 and the weekday repeats in
                // bits 1 to 7, Monday through Sunday.
                alarm.setIndex(uint(value[2]));
                alarm.setDisplayState(PedometerVFAlarm.PedoVFAlarmDisplayState.stateOf(value[3]));
                alarm.setType(PedometerVFAlarm.PedoVFAlarmType.typeOf(value[4]));
                alarm.setHour(uint(value[5]));
                alarm.setMinute(uint(value[6]));
                // For example, byte 7 = 0x83 means enabled, repeating on Monday (bit 1) and Sunday
                // (bit 7) only.
                alarm.setAlarmEnable((uint(value[7]) & 0x1) == 0x1);
                alarm.setMondayRepetition(((uint(value[7]) >> 1) & 0x1) == 0x1);
                alarm.setTuesdayRepetition(((uint(value[7]) >> 2) & 0x1) == 0x1);
                alarm.setWednesdayRepetition(((uint(value[7]) >> 3) & 0x1) == 0x1);
                alarm.setThursdayRepetition(((uint(value[7]) >> 4) & 0x1) == 0x1);
                alarm.setFridayRepetition(((uint(value[7]) >> 5) & 0x1) == 0x1);
                alarm.setSaturdayRepetition(((uint(value[7]) >> 6) & 0x1) == 0x1);
                alarm.setSundayRepetition(((uint(value[7]) >> 7) & 0x1) == 0x1);
                // The duration is the raw byte 8 value, so it ranges from 0 to 255.
                alarm.setDuration(uint(value[8]));
                pedometerVFGATTCallback.onGetAlarm(alarm);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x21) {
                PedometerVFTarget pedometerVFTarget = new PedometerVFTarget();
                pedometerVFTarget.setType(PedometerVFTarget.PedoVFTargetType.typeOf(value[2]));
                // Target reply: the type is in byte 2, and the step goal is four little-endian
                // bytes, 3 to 6.
                pedometerVFTarget.setStep(uint(value[3]) + uint(value[4]) * 256 + uint(value[5]) * 256 * 256 + uint(value[6]) * 256 * 256 * 256);
                pedometerVFGATTCallback.onGetTarget(pedometerVFTarget);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x22) {
                PedometerVFUserProfile pedometerVFUserProfile = new PedometerVFUserProfile();
                pedometerVFUserProfile.setHeight(uint(value[2]));
                // Profile reply: height is a single byte, while weight and birth year are two
                // bytes each with the low byte first.
                pedometerVFUserProfile.setWeight(uint(value[3]) + uint(value[4]) * 256);
                pedometerVFUserProfile.setGender(uint(value[5]));
                pedometerVFUserProfile.setBirthYear(uint(value[6]) + uint(value[7]) * 256);
                pedometerVFUserProfile.setBirthMonth(uint(value[8]));
                pedometerVFUserProfile.setBirthDay(uint(value[9]));
                pedometerVFGATTCallback.onGetUserProfile(pedometerVFUserProfile);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x23) {
                PedometerVFMetric pedometerVFMetric = new PedometerVFMetric();
                // Units reply: bytes 2 to 7 each map to one setting through its enum lookup,
                // except the stride in byte 5, which is taken as a plain number.
                pedometerVFMetric.setDistanceMetric(PedometerVFMetric.PedoVFDistanceMetric.metricOf(value[2]));
                pedometerVFMetric.setWeightMetric(PedometerVFMetric.PedoVFWeightMetric.metricOf(value[3]));
                pedometerVFMetric.setTemperatureMetric(PedometerVFMetric.PedoVFTemperatureMetric.metricOf(value[4]));
                pedometerVFMetric.setStride(uint(value[5]));
                pedometerVFMetric.setLanguage(PedometerVFMetric.PedoVFLanguage.languageOf(value[6]));
                pedometerVFMetric.setTimeMode(PedometerVFMetric.PedoVFTimeMode.modeOf(value[7]));
                pedometerVFGATTCallback.onGetMetric(pedometerVFMetric);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x24) {
                PedometerVFSedentaryAlarm pedometerVFSedentaryAlarm = new PedometerVFSedentaryAlarm();
                pedometerVFSedentaryAlarm.setStartHour(uint(value[2]));
                pedometerVFSedentaryAlarm.setStartMinute(uint(value[3]));
                pedometerVFSedentaryAlarm.setEndHour(uint(value[4]));
                pedometerVFSedentaryAlarm.setEndMinute(uint(value[5]));
                // Sedentary reply: the start and end times take one byte per field, and the
                // interval is two bytes with the low byte first.
                pedometerVFSedentaryAlarm.setInterval(uint(value[6]) + uint(value[7]) * 256);
                // Byte 8 uses the same layout as the alarm repeat byte: bit 0 is the enable
                // switch, and bits 1 to 7 are Monday to Sunday.
                pedometerVFSedentaryAlarm.setAlarmEnable((uint(value[8]) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setMondayRepetition(((uint(value[8]) >> 1) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setTuesdayRepetition(((uint(value[8]) >> 2) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setWednesdayRepetition(((uint(value[8]) >> 3) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setThursdayRepetition(((uint(value[8]) >> 4) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setFridayRepetition(((uint(value[8]) >> 5) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setSaturdayRepetition(((uint(value[8]) >> 6) & 0x1) == 0x1);
                pedometerVFSedentaryAlarm.setSundayRepetition(((uint(value[8]) >> 7) & 0x1) == 0x1);
                pedometerVFGATTCallback.onGetSedentaryAlarm(pedometerVFSedentaryAlarm);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x25) {
                PedometerVFHRInterval pedometerVFHRInterval = new PedometerVFHRInterval();
                // Heart-rate zone reply: three one-byte thresholds in bytes 2, 3 and 4.
                pedometerVFHRInterval.setFatBurningHR(uint(value[2]));
                pedometerVFHRInterval.setAerobicHR(uint(value[3]));
                pedometerVFHRInterval.setLimitHR(uint(value[4]));
                pedometerVFGATTCallback.onGetHRInterval(pedometerVFHRInterval);
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0x26) {
                // Heart-rate mode reply: the single mode code in byte 2 is mapped through the enum
                // lookup.
                pedometerVFGATTCallback.onGetHRMode(PedometerVFHRMode.modeOf(value[2]));
            } else if (value[0] == (byte) 0x02 && value[1] == (byte) 0xa0) {
                // Real-time reply: four little-endian four-byte counters at offsets 2, 6, 10 and
                // 14, then the heart rate in byte 18, so the packet needs 19 bytes.
                PedometerVFRealTimeData realTimeData = new PedometerVFRealTimeData();
                realTimeData.setStep(uint(value[2]) + uint(value[3]) * 256 + uint(value[4]) * 256 * 256 + uint(value[5]) * 256 * 256 * 256);
                // The calorie counter is multiplied by 1000 before it is stored, the same scaling
                // that every activity calorie value below gets.
                realTimeData.setCalorie((uint(value[6]) + uint(value[7]) * 256 + uint(value[8]) * 256 * 256 + uint(value[9]) * 256 * 256 * 256) * 1000);
                realTimeData.setDistance(uint(value[10]) + uint(value[11]) * 256 + uint(value[12]) * 256 * 256 + uint(value[13]) * 256 * 256 * 256);
                realTimeData.setDuration(uint(value[14]) + uint(value[15]) * 256 + uint(value[16]) * 256 * 256 + uint(value[17]) * 256 * 256 * 256);
                realTimeData.setHeartRate(uint(value[18]));
                pedometerVFGATTCallback.onGetRealTimeData(realTimeData);
            } else if (value[0] == (byte) 0x08 && (value[1] == (byte) 0x03 || (value[1] == (byte) 0xee && value[2] == (byte) 0x00))) {
                if (value[1] == 0x03) {
                    // Reception Init
                    if (value[2] == 0x01) {
                        // Sequence 1 starts a fresh record; any unfinished activity record,
                        // whether today or history, is dropped here.
                        currentOperatedActivityData = null;
                        currentOperatedActivityData = new PedometerSportData();
                        // Year in bytes 4 and 5 with the low byte first; bytes 8 and 9 are
                        // skipped, and byte 11 gives how many items will follow.
                        currentOperatedActivityData.setYear(uint(value[4]) + uint(value[5]) * 256);
                        currentOperatedActivityData.setMonth(uint(value[6]));
                        currentOperatedActivityData.setDay(uint(value[7]));
                        currentOperatedActivityData.setTimeSpan(uint(value[10]));
                        currentOperatedActivityData.setSportItemSize(uint(value[11]));
                        currentOperatedActivityData.setPacketSize(uint(value[12]));
                    }
                    //  Reception Element 1
                    else if (value[2] == 0x02 && currentOperatedActivityData != null) {
                        // Sequence 2 is handled only after an init packet. It carries the day
                        // totals as four-byte little-endian values at offsets 4, 8, 12 and 16,
                        // with calories scaled by 1000.
                        currentOperatedActivityData.setStep(uint(value[4]) + uint(value[5]) * 256 + uint(value[6]) * 256 * 256 + uint(value[7]) * 256 * 256 * 256);
                        currentOperatedActivityData.setCalorie((uint(value[8]) + uint(value[9]) * 256 + uint(value[10]) * 256 * 256 + uint(value[11]) * 256 * 256 * 256) * 1000);
                        currentOperatedActivityData.setDistance(uint(value[12]) + uint(value[13]) * 256 + uint(value[14]) * 256 * 256 + uint(value[15]) * 256 * 256 * 256);
                        currentOperatedActivityData.setDuration(uint(value[16]) + uint(value[17]) * 256 + uint(value[18]) * 256 * 256 + uint(value[19]) * 256 * 256 * 256);

                        // Creates one null placeholder per expected item, so that the end marker
                        // can tell which items never arrived. The list is rebuilt each time a
                        // sequence 2 packet comes in, which erases items already filled.
                        currentOperatedActivityData.setSportItems(new ArrayList<>());
                        for (int i = 0; i < currentOperatedActivityData.getSportItemSize(); i++) {
                            currentOperatedActivityData.getSportItems().add(null);
                        }

                    }
                    //  Reception Element 2/N
                    else {
                        // Sequence numbers from 3 upward carry items. Packet 3 maps to index 0, so
                        // its items start at slot 0, packet 4 starts at slot 3, and so on.
                        int packetIndex = uint(value[2]) - 3;
                        // Byte 3 states the payload length. It is capped at the bytes actually
                        // present after the 4-byte header, so a length that overstates the packet
                        // cannot push reads past its end. For example, a 20-byte packet stating 18
                        // yields min(18, 16) = 16.
                        int packageSize = value.length > 3 ? Math.min(uint(value[3]), value.length - 4) : 0;

                        // Whole items only: 16 payload bytes give 16 / 5 = 3 items, and the
                        // leftover byte is ignored.
                        int activitySize = packageSize / SPORT_ITEM_LENGTH;
                        List<PedometerSportItem> sportItems = currentOperatedActivityData != null ? currentOperatedActivityData.getSportItems() : null;

                        // The first packed byte holds the mode in bits 0–1 and the low 6 step bits
                        // in bits 2–7. The next byte's bits 0–5 supply step bits 6–11, and so on
                        // through active time, calories and distance.
                        for (int i = 0; i < activitySize; i++) {
                            PedometerSportItem pedometerSportItem = new PedometerSportItem();
                            pedometerSportItem.setMode(PedometerSportItem.PedoSportItemMode.modeOf((byte) (uint(value[4 + i * SPORT_ITEM_LENGTH]) & 0x3)));
                            // For example, bytes 0x05 and 0x01 give mode 1, and step 1 + (1 << 6)
                            // = 65.
                            pedometerSportItem.setStep((uint(value[4 + i * SPORT_ITEM_LENGTH]) & 0xfc) >> 2);
                            pedometerSportItem.setStep(pedometerSportItem.getStep() + ((uint(value[5 + i * SPORT_ITEM_LENGTH]) & 0x3f) << 6));
                            // Active time is 4 bits: bits 6–7 of the second byte, plus bits 0–1 of
                            // the third byte shifted up by 2.
                            pedometerSportItem.setActiveTime((uint(value[5 + i * SPORT_ITEM_LENGTH]) >> 6) & 0xff);
                            pedometerSportItem.setActiveTime(pedometerSportItem.getActiveTime() + ((uint(value[6 + i * SPORT_ITEM_LENGTH]) & 0x03) << 2));
                            // Calories are 10 bits: bits 2–7 of the third byte plus bits 0–3 of
                            // the fourth shifted by 6, then scaled by 1000. For example, third
                            // byte 0x04 with fourth byte 0x01 gives (1 + 64) * 1000 = 65000.
                            pedometerSportItem.setCalorie((uint(value[6 + i * SPORT_ITEM_LENGTH]) >> 2) & 0xff);
                            pedometerSportItem.setCalorie((pedometerSportItem.getCalorie() + ((uint(value[7 + i * SPORT_ITEM_LENGTH]) & 0x0f) << 6)) * 1000);
                            // Distance is 12 bits: the high nibble of the fourth byte, plus the
                            // whole fifth byte shifted up by 4.
                            pedometerSportItem.setDistance((uint(value[7 + i * SPORT_ITEM_LENGTH]) >> 4) & 0xff);
                            pedometerSportItem.setDistance((pedometerSportItem.getDistance() + (uint(value[8 + i * SPORT_ITEM_LENGTH]) << 4)));
                            // Three items per packet, so the slot is packetIndex * 3 + i. The
                            // result does not depend on the order in which item packets arrive.
                            setItem(sportItems, packetIndex * 3 + i, pedometerSportItem);
                        }
                    }
                }

                // The end marker reports the record whether or not it is full. isComplete is false
                // as soon as any placeholder is still null, for example when an item packet was
                // lost.
                if (value[1] == (byte) 0xee && currentOperatedActivityData != null && currentOperatedActivityData.getSportItems() != null) {
                    boolean isComplete = true;
                    for (PedometerSportItem item : currentOperatedActivityData.getSportItems()) {
                        if (item == null) {
                            isComplete = false;
                            break;
                        }
                    }
                    pedometerVFGATTCallback.onGetTodayActivityData(currentOperatedActivityData, isComplete);
                    // Returns right after reporting. The record stays in the field until the next
                    // init packet replaces it.
                    return;
                }
            } else if (value[0] == (byte) 0x08 && (value[1] == (byte) 0x04 || (value[1] == (byte) 0xee && value[2] == (byte) 0x02))) {
                // Today's sleep transfer: the same init, totals, items and end sequence, closed by
                // a 0xee packet whose byte 2 is 0x02.
                if (value[1] == 0x04) {
                    // Reception Init
                    if (value[2] == 0x01) {
                        // The init packet adds the sleep end time (bytes 8 and 9) and a two-byte
                        // duration (bytes 10 and 11). The item count is in byte 12 and the packet
                        // count in byte 13.
                        currentOperatedSleepData = null;
                        currentOperatedSleepData = new PedometerSleepData();
                        currentOperatedSleepData.setYear(uint(value[4]) + uint(value[5]) * 256);
                        currentOperatedSleepData.setMonth(uint(value[6]));
                        currentOperatedSleepData.setDay(uint(value[7]));
                        currentOperatedSleepData.setEndHour(uint(value[8]));
                        currentOperatedSleepData.setEndMinute(uint(value[9]));
                        currentOperatedSleepData.setDuration(uint(value[10]) + uint(value[11]) * 256);
                        currentOperatedSleepData.setSleepItemSize(uint(value[12]));
                        currentOperatedSleepData.setPacketSize(uint(value[13]));
                    }
                    //  Reception Element 1
                    else if (value[2] == 0x02 && currentOperatedSleepData != null) {
                        // Sequence 2 carries one-byte phase counts and two-byte light and deep
                        // durations, then resets the item placeholders.
                        currentOperatedSleepData.setLightSleepCount(uint(value[4]));
                        currentOperatedSleepData.setDeepSleepCount(uint(value[5]));
                        currentOperatedSleepData.setAwakeCount(uint(value[6]));
                        currentOperatedSleepData.setLightSleepDuration(uint(value[7]) + uint(value[8]) * 256);
                        currentOperatedSleepData.setDeepSleepDuration(uint(value[9]) + uint(value[10]) * 256);

                        currentOperatedSleepData.setSleepItems(new ArrayList<>());
                        for (int i = 0; i < currentOperatedSleepData.getSleepItemSize(); i++) {
                            currentOperatedSleepData.getSleepItems().add(null);
                        }
                    }
                    //  Reception Element 2/N
                    else {
                        // The payload length is capped at the bytes present, exactly as for
                        // activity packets.
                        int packetIndex = uint(value[2]) - 3;
                        int packageSize = value.length > 3 ? Math.min(uint(value[3]), value.length - 4) : 0;

                        // Items are 2 bytes each, so a 16-byte payload gives 8 sleep items.
                        int sleepSize = packageSize / SLEEP_ITEM_LENGTH;
                        List<PedometerSleepItem> sleepItems = currentOperatedSleepData != null ? currentOperatedSleepData.getSleepItems() : null;

                        for (int i = 0; i < sleepSize; i++) {
                            PedometerSleepItem pedometerSleepItem = new PedometerSleepItem();
                            pedometerSleepItem.setState(PedometerSleepItem.PedoSleepState.stateOf(value[4 + i * SLEEP_ITEM_LENGTH]));
                            pedometerSleepItem.setDuration(uint(value[5 + i * SLEEP_ITEM_LENGTH]));
                            // Eight items per packet, so packet 4 (index 1) fills slots 8 to 15.
                            setItem(sleepItems, packetIndex * 8 + i, pedometerSleepItem);
                        }
                    }
                }

                // End marker for today's sleep: the record is reported with isComplete true only
                // if every slot was filled.
                if (value[1] == (byte) 0xee && currentOperatedSleepData != null && currentOperatedSleepData.getSleepItems() != null) {
                    boolean isComplete = true;
                    for (PedometerSleepItem item : currentOperatedSleepData.getSleepItems()) {
                        if (item == null) {
                            isComplete = false;
                            break;
                        }
                    }
                    pedometerVFGATTCallback.onGetTodaySleepData(currentOperatedSleepData, isComplete);
                    return;
                }
            } else if (value[0] == (byte) 0x08 && (value[1] == (byte) 0x07 || (value[1] == (byte) 0xee && value[2] == (byte) 0x04))) {
                // Today's heart-rate transfer, closed by a 0xee packet whose byte 2 is 0x04.
                if (value[1] == 0x07) {
                    // Reception Init
                    if (value[2] == 0x01) {
                        // This init replaces the previous heart-rate record directly; the old
                        // record is discarded.
                        currentOperatedHRData = new PedometerVFHRData();
                        currentOperatedHRData.setYear(uint(value[4]) + uint(value[5]) * 256);
                        currentOperatedHRData.setMonth(uint(value[6]));
                        currentOperatedHRData.setDay(uint(value[7]));
                        currentOperatedHRData.setOffset(uint(value[8]) + uint(value[9]) * 256);
                        currentOperatedHRData.setSilenceHR(uint(value[10]));
                        // Unlike activity and sleep, the heart-rate item count takes two bytes, 11
                        // and 12, so it can exceed 255; for example 0x2C, 0x01 gives 300.
                        currentOperatedHRData.setHrItemSize(uint(value[11]) + uint(value[12]) * 256);
                        currentOperatedHRData.setPacketSize(uint(value[13]));
                    }
                    //  Reception Element 1
                    else if (value[2] == 0x02 && currentOperatedHRData != null) {
                        // Sequence 2 carries the three zone thresholds and the time spent in each
                        // zone, then resets the item placeholders.
                        currentOperatedHRData.setBurnFatThreshold(uint(value[4]));
                        currentOperatedHRData.setAerobicThreshold(uint(value[5]));
                        currentOperatedHRData.setLimitThreshold(uint(value[6]));
                        currentOperatedHRData.setBurnFatDuration(uint(value[7]) + uint(value[8]) * 256);
                        currentOperatedHRData.setAerobicDuration(uint(value[9]) + uint(value[10]) * 256);
                        currentOperatedHRData.setLimitDuration(uint(value[10]) + uint(value[11]) * 256);
                        currentOperatedHRData.setHrItems(new ArrayList<>());
                        // One null placeholder per announced item; a count of 0 leaves an empty
                        // list, which the end marker then reports as complete.
                        for (int i = 0; i < currentOperatedHRData.getHrItemSize(); i++) {
                            currentOperatedHRData.getHrItems().add(null);
                        }
                    }
                    //  Reception Element 2/N
                    else {
                        int packetIndex = uint(value[2]) - 3;
                        int packageSize = value.length > 3 ? Math.min(uint(value[3]), value.length - 4) : 0;

                        // Each heart-rate item is an offset byte followed by a heart-rate byte.
                        int hrSize = packageSize / HR_ITEM_LENGTH;
                        List<PedometerVFHRItem> hrItems = currentOperatedHRData != null ? currentOperatedHRData.getHrItems() : null;

                        for (int i = 0; i < hrSize; i++) {
                            PedometerVFHRItem pedometerHRItem = new PedometerVFHRItem();
                            pedometerHRItem.setOffset(uint(value[4 + i * HR_ITEM_LENGTH]));
                            pedometerHRItem.setHr(uint(value[5 + i * HR_ITEM_LENGTH]));
                            // Eight items per packet, so the slot is packetIndex * 8 + i.
                            setItem(hrItems, packetIndex * 8 + i, pedometerHRItem);
                        }
                    }
                }

                // End marker for today's heart rate: reports the record together with the
                // completeness flag.
                if (value[1] == (byte) 0xee && currentOperatedHRData != null && currentOperatedHRData.getHrItems() != null) {
                    boolean isComplete = true;
                    for (PedometerVFHRItem item : currentOperatedHRData.getHrItems()) {
                        if (item == null) {
                            isComplete = false;
                            break;
                        }
                    }
                    pedometerVFGATTCallback.onGetTodayHRData(currentOperatedHRData, isComplete);
                    return;
                }
            } else if (value.length == 6 && value[0] == (byte) 0x08 && value[1] == (byte) 0x05 && value[2] == (byte) 0x02) {
                pedometerVFGATTCallback.onSetSynchronisationActivityHistoryEnd(true);
            } else if (value[0] == (byte) 0x08 && (value[1] == (byte) 0x05 || (value[1] == (byte) 0xee && value[2] == (byte) 0x01))) {
                if (value[1] == 0x05) {
                    // Reception Init
                    if (value[2] == 0x01) {
                        // Starting a history day discards any activity record still being filled,
                        // including one from today's transfer.
                        currentOperatedActivityData = null;
                        currentOperatedActivityData = new PedometerSportData();
                        currentOperatedActivityData.setYear(uint(value[4]) + uint(value[5]) * 256);
                        currentOperatedActivityData.setMonth(uint(value[6]));
                        currentOperatedActivityData.setDay(uint(value[7]));
                        currentOperatedActivityData.setTimeSpan(uint(value[10]));
                        currentOperatedActivityData.setSportItemSize(uint(value[11]));
                        currentOperatedActivityData.setPacketSize(uint(value[12]));
                    }
                    //  Reception Element 1
                    else if (value[2] == 0x02 && currentOperatedActivityData != null) {
                        // Day totals with the same offsets and the same calorie scaling as the
                        // today packets.
                        currentOperatedActivityData.setStep(uint(value[4]) + uint(value[5]) * 256 + uint(value[6]) * 256 * 256 + uint(value[7]) * 256 * 256 * 256);
                        currentOperatedActivityData.setCalorie((uint(value[8]) + uint(value[9]) * 256 + uint(value[10]) * 256 * 256 + uint(value[11]) * 256 * 256 * 256) * 1000);
                        currentOperatedActivityData.setDistance(uint(value[12]) + uint(value[13]) * 256 + uint(value[14]) * 256 * 256 + uint(value[15]) * 256 * 256 * 256);
                        currentOperatedActivityData.setDuration(uint(value[16]) + uint(value[17]) * 256 + uint(value[18]) * 256 * 256 + uint(value[19]) * 256 * 256 * 256);

                        currentOperatedActivityData.setSportItems(new ArrayList<>());
                        for (int i = 0; i < currentOperatedActivityData.getSportItemSize(); i++) {
                            currentOperatedActivityData.getSportItems().add(null);
                        }

                    }
                    //  Reception Element 2/N
                    else {
                        // Item packets start at sequence 3, which maps to slot group 0.
                        int packetIndex = uint(value[2]) - 3;
                        int packageSize = value.length > 3 ? Math.min(uint(value[3]), value.length - 4) : 0;

                        int activitySize = packageSize / SPORT_ITEM_LENGTH;
                        List<PedometerSportItem> sportItems = currentOperatedActivityData != null ? currentOperatedActivityData.getSportItems() : null;

                        for (int i = 0; i < activitySize; i++) {
                            PedometerSportItem pedometerSportItem = new PedometerSportItem();
                            pedometerSportItem.setMode(PedometerSportItem.PedoSportItemMode.modeOf((byte) (uint(value[4 + i * SPORT_ITEM_LENGTH]) & 0x3)));
                            // Shifting right and masking gives the same 6 step bits as masking
                            // 0xfc and then shifting: bits 2–7 of the first byte.
                            pedometerSportItem.setStep((uint(value[4 + i * SPORT_ITEM_LENGTH]) >> 2) & 0xff);
                            pedometerSportItem.setStep(pedometerSportItem.getStep() + ((uint(value[5 + i * SPORT_ITEM_LENGTH]) & 0x3f) << 6));
                            pedometerSportItem.setActiveTime((uint(value[5 + i * SPORT_ITEM_LENGTH]) >> 6) & 0xff);
                            pedometerSportItem.setActiveTime(pedometerSportItem.getActiveTime() + ((uint(value[6 + i * SPORT_ITEM_LENGTH]) & 0x03) << 2));
                            pedometerSportItem.setCalorie((uint(value[6 + i * SPORT_ITEM_LENGTH]) >> 2) & 0xff);
                            pedometerSportItem.setCalorie((pedometerSportItem.getCalorie() + ((uint(value[7 + i * SPORT_ITEM_LENGTH]) & 0x0f) << 6)) * 1000);
                            pedometerSportItem.setDistance((uint(value[7 + i * SPORT_ITEM_LENGTH]) >> 4) & 0xff);
                            pedometerSportItem.setDistance((pedometerSportItem.getDistance() + (uint(value[8 + i * SPORT_ITEM_LENGTH]) << 4)));
                            // Three items per packet; slots outside the placeholder list are
                            // ignored.
                            setItem(sportItems, packetIndex * 3 + i, pedometerSportItem);
                        }
                    }
                }

                // End of one history day: reported through the history callback instead of the
                // today callback.
                if (value[1] == (byte) 0xee && currentOperatedActivityData != null && currentOperatedActivityData.getSportItems() != null) {
                    boolean isComplete = true;
                    for (PedometerSportItem item : currentOperatedActivityData.getSportItems()) {
                        if (item == null) {
                            isComplete = false;
                            break;
                        }
                    }
                    pedometerVFGATTCallback.onGetHistoryActivityData(currentOperatedActivityData, isComplete);
                    return;
                }
            } else if (value.length == 6 && value[0] == (byte) 0x08 && value[1] == (byte) 0x06 && value[2] == (byte) 0x02) {
                pedometerVFGATTCallback.onSetSynchronisationSleepHistoryEnd(true);
            } else if (value[0] == (byte) 0x08 && (value[1] == (byte) 0x06 || (value[1] == (byte) 0xee && value[2] == (byte) 0x03))) {
                if (value[1] == 0x06) {
                    // Reception Init
                    if (value[2] == 0x01) {
                        // The init layout is the same as for today's sleep: date, end time,
                        // duration, item count and packet count.
                        currentOperatedSleepData = null;
                        currentOperatedSleepData = new PedometerSleepData();
                        currentOperatedSleepData.setYear(uint(value[4]) + uint(value[5]) * 256);
                        currentOperatedSleepData.setMonth(uint(value[6]));
                        currentOperatedSleepData.setDay(uint(value[7]));
                        currentOperatedSleepData.setEndHour(uint(value[8]));
                        currentOperatedSleepData.setEndMinute(uint(value[9]));
                        currentOperatedSleepData.setDuration(uint(value[10]) + uint(value[11]) * 256);
                        currentOperatedSleepData.setSleepItemSize(uint(value[12]));
                        currentOperatedSleepData.setPacketSize(uint(value[13]));
                    }
                    //  Reception Element 1
                    else if (value[2] == 0x02 && currentOperatedSleepData != null) {
                        // Totals and the reset of the item placeholders, the same as for today's
                        // sleep.
                        currentOperatedSleepData.setLightSleepCount(uint(value[4]));
                        currentOperatedSleepData.setDeepSleepCount(uint(value[5]));
                        currentOperatedSleepData.setAwakeCount(uint(value[6]));
                        currentOperatedSleepData.setLightSleepDuration(uint(value[7]) + uint(value[8]) * 256);
                        currentOperatedSleepData.setDeepSleepDuration(uint(value[9]) + uint(value[10]) * 256);

                        currentOperatedSleepData.setSleepItems(new ArrayList<>());
                        for (int i = 0; i < currentOperatedSleepData.getSleepItemSize(); i++) {
                            currentOperatedSleepData.getSleepItems().add(null);
                        }
                    }
                    //  Reception Element 2/N
                    else {
                        // Sequence 3 fills slots 0 to 7, sequence 4 fills slots 8 to 15, and so
                        // on.
                        int packetIndex = uint(value[2]) - 3;
                        int packageSize = value.length > 3 ? Math.min(uint(value[3]), value.length - 4) : 0;

                        int sleepSize = packageSize / SLEEP_ITEM_LENGTH;
                        List<PedometerSleepItem> sleepItems = currentOperatedSleepData != null ? currentOperatedSleepData.getSleepItems() : null;

                        for (int i = 0; i < sleepSize; i++) {
                            PedometerSleepItem pedometerSleepItem = new PedometerSleepItem();
                            pedometerSleepItem.setState(PedometerSleepItem.PedoSleepState.stateOf(value[4 + i * SLEEP_ITEM_LENGTH]));
                            pedometerSleepItem.setDuration(uint(value[5 + i * SLEEP_ITEM_LENGTH]));
                            // Out-of-range slots are dropped by setItem instead of growing the
                            // list.
                            setItem(sleepItems, packetIndex * 8 + i, pedometerSleepItem);
                        }
                    }
                }

                // End of one history night, reported through the history sleep callback.
                if (value[1] == (byte) 0xee && currentOperatedSleepData != null && currentOperatedSleepData.getSleepItems() != null) {
                    boolean isComplete = true;
                    for (PedometerSleepItem item : currentOperatedSleepData.getSleepItems()) {
                        if (item == null) {
                            isComplete = false;
                            break;
                        }
                    }
                    pedometerVFGATTCallback.onGetHistorySleepData(currentOperatedSleepData, isComplete);
                    return;
                }
            } else if (value.length == 6 && value[0] == (byte) 0x08 && value[1] == (byte) 0x08 && value[2] == (byte) 0x02) {
                pedometerVFGATTCallback.onSetSynchronisationHRHistoryEnd(true);
            } else if (value[0] == (byte) 0x08 && (value[1] == (byte) 0x08 || (value[1] == (byte) 0xee && value[2] == (byte) 0x05))) {
                if (value[1] == 0x08) {
                    // Reception Init
                    if (value[2] == 0x01) {
                        // The init layout matches today's heart rate, including the two-byte item
                        // count.
                        currentOperatedHRData = new PedometerVFHRData();
                        currentOperatedHRData.setYear(uint(value[4]) + uint(value[5]) * 256);
                        currentOperatedHRData.setMonth(uint(value[6]));
                        currentOperatedHRData.setDay(uint(value[7]));
                        currentOperatedHRData.setOffset(uint(value[8]) + uint(value[9]) * 256);
                        currentOperatedHRData.setSilenceHR(uint(value[10]));
                        currentOperatedHRData.setHrItemSize(uint(value[11]) + uint(value[12]) * 256);
                        currentOperatedHRData.setPacketSize(uint(value[13]));
                    }
                    //  Reception Element 1
                    else if (value[2] == 0x02 && currentOperatedHRData != null) {
                        // Zone thresholds and durations, then one null placeholder per announced
                        // item.
                        currentOperatedHRData.setBurnFatThreshold(uint(value[4]));
                        currentOperatedHRData.setAerobicThreshold(uint(value[5]));
                        currentOperatedHRData.setLimitThreshold(uint(value[6]));
                        currentOperatedHRData.setBurnFatDuration(uint(value[7]) + uint(value[8]) * 256);
                        currentOperatedHRData.setAerobicDuration(uint(value[9]) + uint(value[10]) * 256);
                        currentOperatedHRData.setLimitDuration(uint(value[10]) + uint(value[11]) * 256);
                        currentOperatedHRData.setHrItems(new ArrayList<>());
                        for (int i = 0; i < currentOperatedHRData.getHrItemSize(); i++) {
                            currentOperatedHRData.getHrItems().add(null);
                        }
                    }
                    //  Reception Element 2/N
                    else {
                        // Payload length capped at the bytes present; 2 bytes per item.
                        int packetIndex = uint(value[2]) - 3;
                        int packageSize = value.length > 3 ? Math.min(uint(value[3]), value.length - 4) : 0;

                        int hrSize = packageSize / HR_ITEM_LENGTH;
                        List<PedometerVFHRItem> hrItems = currentOperatedHRData != null ? currentOperatedHRData.getHrItems() : null;

                        for (int i = 0; i < hrSize; i++) {
                            PedometerVFHRItem pedometerHRItem = new PedometerVFHRItem();
                            pedometerHRItem.setOffset(uint(value[4 + i * HR_ITEM_LENGTH]));
                            pedometerHRItem.setHr(uint(value[5 + i * HR_ITEM_LENGTH]));
                            // Eight items per packet, written by slot index.
                            setItem(hrItems, packetIndex * 8 + i, pedometerHRItem);
                        }
                    }
                }

                // End of one history heart-rate day, reported through the history callback.
                if (value[1] == (byte) 0xee && currentOperatedHRData != null && currentOperatedHRData.getHrItems() != null) {
                    boolean isComplete = true;
                    for (PedometerVFHRItem item : currentOperatedHRData.getHrItems()) {
                        if (item == null) {
                            isComplete = false;
                            break;
                        }
                    }
                    pedometerVFGATTCallback.onGetHistoryHRData(currentOperatedHRData, isComplete);
                    return;
                }
            } else if (value[0] == (byte) 0xaa && value[1] == (byte) 0x0c) {
                // Serial-number reply: byte 2 is skipped, and bytes 3 to 19 (17 bytes) are joined
                // as 34 upper-case hex digits without separators. The packet needs 20 bytes.
                pedometerVFGATTCallback.onGetSerialNumber(String.format(Locale.getDefault(),
                        "%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X",
                        uint(value[3]),
                        uint(value[4]),
                        uint(value[5]),
                        uint(value[6]),
                        uint(value[7]),
                        uint(value[8]),
                        uint(value[9]),
                        uint(value[10]),
                        uint(value[11]),
                        uint(value[12]),
                        uint(value[13]),
                        uint(value[14]),
                        uint(value[15]),
                        uint(value[16]),
                        uint(value[17]),
                        uint(value[18]),
                        uint(value[19])));
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x01) {
                // 0x03 replies acknowledge settings writes. Most report success without reading
                // any further byte.
                pedometerVFGATTCallback.onSetSystemClock(true);
            } else if (value[0] == (byte) 0x04 && value[1] == (byte) 0x01) {
                // Binding reports success only when byte 2 is 0; any other status reports failure.
                pedometerVFGATTCallback.onBindDevice(uint(value[2]) == 0);
            } else if (value[0] == (byte) 0x04 && value[1] == (byte) 0x02) {
                // Unbinding is always reported as successful once its reply arrives.
                pedometerVFGATTCallback.onUnbindDevice(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x02) {
                pedometerVFGATTCallback.onSetAlarm(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x03) {
                pedometerVFGATTCallback.onSetTarget(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x10) {
                pedometerVFGATTCallback.onSetProfile(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x11) {
                pedometerVFGATTCallback.onSetMetric(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x20) {
                pedometerVFGATTCallback.onSetSedentaryAlarm(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x24) {
                pedometerVFGATTCallback.onSetHRInterval(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x25) {
                pedometerVFGATTCallback.onSetHRMode(true);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x28) {
                // The wrist-sensor acknowledgement follows the bind convention: byte 2 equal to 0
                // means success.
                pedometerVFGATTCallback.onSetWristSensor(uint(value[2]) == 0);
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x21) {
                // Anti-lost and find-phone acknowledgements carry no result value.
                pedometerVFGATTCallback.onSetPhoneAntiLost();
            } else if (value[0] == (byte) 0x03 && value[1] == (byte) 0x26) {
                pedometerVFGATTCallback.onSetFindPhone();
            } else if (value[0] == (byte) 0x07 && value[1] == (byte) 0x02) {
                // Family 0x07 is a request started by the device, asking the phone to make itself
                // found.
                pedometerVFGATTCallback.onRequireFindPhone();
            }
        }
    };

}
