/*
 * Connects to and drives a BLE body sensor: it scans for devices, connects, checks the device's
 * serial number against policy ranges, keeps the link alive and turns notification packets into
 * status and data callbacks. Incoming packets flow from GattListener to handlePacket, which
 * dispatches on the first byte. ECG samples accumulate in two buffers whose fills start background
 * heart-rate and arrhythmia/HRV analysis. Commands are spaced by Handler delays and Timers in a
 * fixed order. Connection state, the serial number, the unread block count and the sample counters
 * are shared between callbacks, timers and analysis threads.
 */
package com.alrira.ch.bc1sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alrira.ch.analysis.Beat;
import com.alrira.ch.analysis.BeatDetector2;
import com.alrira.ch.analysis.PulseAnalyzer;
import com.alrira.ch.analysis.SignalAnalyzer;
import com.alrira.ch.bluetoothLE.BLECommand;
import com.alrira.ch.bluetoothLE.BLEManager;
import com.alrira.ch.bluetoothLE.BLEParameter;
import com.alrira.ch.bluetoothLE.IConnectListener;
import com.alrira.ch.bluetoothLE.IGattListener;
import com.alrira.ch.bluetoothLE.IScanListener;
import com.alrira.ch.policy.SnPolicy;
import com.alrira.ch.handler.HandlerHub;
import com.alrira.ch.log.LogSystemCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BC1DeviceModule  {

    /**
     * Single shared module created lazily by getInstance; every caller gets this same object.
     */
    private static BC1DeviceModule instance;
    private static final String LOG_TAG = BC1DeviceModule.class.getSimpleName();
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_READING = 3;
    private static final int STATE_ERROR = 5;
    private static final int STATE_BUSY = 6;

    /**
     * Delivered one value at a time through notifyStatus to the registered listener's
     * statusChanged.
     */
    public enum BC1StatusCode {
        BC1StatusCodeScanStop,
        BC1StatusCodeDeviceConnect,
        BC1StatusCodeDeviceDisconnect,
        BC1StatusCodeBatteryEmpty,
        BC1StatusCodeDeviceError,
        BC1StatusCodeNoECG,
        BC1StatusCodeStoredData,
        BC1StatusCodeReadStored,
        BC1StatusCodeReadStoredEnd,
        BC1StatusCodeSecurityPass
    }

    public enum BC1DataCode {
        BC1DataCodeHeartRate,                       // Arrayist<Integer>
        BC1DataCodeBreathRate,                      // Arrayist<Integer>
        BC1DataCodeBatteryLevel,                    // Arrayist<Integer>
        BC1DataCodeDeviceInfo,                      // Arrayist<String>, device version
        BC1DataCodeStep,                            // Arrayist<Integer>
        BC1DataCodeECGRaw,                          // Arrayist<Float>
        BC1DataCodeArrhythmia,                      // Arrayist<Arraylist<Integer>>
        BC1DataCodeCallingEvent,                    // Arrayist<Integer>
        BC1DataCodeDate,                            // Arrayist<Date>
        BC1DataCodeECGRawADC,                       // Arrayist<Integer>
        BC1DataCodeHRVRRI,                          // Arrayist<Float>
        BC1DataCodeHRVSD,                           // Arrayist<Float>
        BC1DataCodeHRVHistogram,                    // Arrayist<Float>
        BC1DataCodeHRVPSD,
        BC1DataCodeHRVFrequency,                    // Arrayist<Float>
    }

    /**
     * Calling events reach listeners as ordinals (SOS is 0, cancel is 1), so reordering these
     * constants changes the integers sent.
     */
    public enum BC1CallingEvent {
        BC1CallingEventSOS,
        BC1CallingEventSOSCancel
    }

    /**
     * Arrhythmia results carry these constants as ordinals, so their order defines the integers
     * listeners decode.
     */
    public enum BC1BeatEvent {
        BC1BeatEventNormal,
        BC1BeatEventVPC,                            // Ventricular premature complex
        BC1BeatEventAPC,                            // Atria premature complex
        BC1BeatEventVF,                             // ventricular fibrillation
        BC1BeatEventAF,                             // Atria fibrillation
        BC1BeatEventUnknow
    }

    private LogSystemCore logSystem;
    private BLEManager bleManager;
    PulseAnalyzer vitalSignsParser;

    /**
     * Filled from the 0x94 reply and reset to empty on disconnect.
     */
    private String serialNumber = "";

    /**
     * Set from the 0xC1 reply, decremented once per downloaded block, and reported only while
     * supported and connected.
     */
    private int unreadBlockCount = 0;
    /**
     * ecgBuffer holds 1000 samples for heart and breath rate; ecgHistory holds 60000 samples for
     * arrhythmia and HRV analysis.
     */
    private float ecgBuffer[] = new float [1000], ecgHistory[] = new float [60000];
    private int ecgBufferIndex = 0, ecgHistoryIndex = 0;
    private boolean rawEcgEnabled = true;
    /**
     * Computed once in the constructor from SnPolicy; when false, most public operations return
     * without sending anything.
     */
    private boolean deviceSupported = false;
    /**
     * Becomes true only after a serial-number check passes, and false again on disconnect.
     */
    private boolean connected = false;
    private float voltageScale = 0.097f;

    /**
     * Counts every ECG sample received; the arrhythmia thread turns it into beat positions and
     * then subtracts one history length.
     */
    int sampleCount = 0;
    /**
     * Only ECGRaw is tested: any other value makes ECG packets be delivered as integer ADC values.
     */
    private BC1DataCode dataFormat = BC1DataCode.BC1DataCodeECGRaw;

    /**
     * Delayed commands and status posts all run through this shared handler, and disconnect clears
     * its pending work.
     */
    private Handler handler = HandlerHub.getInstance().getHandler();
    IBC1DeviceNotification notificationListener = null;
    private List<String> deviceList;
    private ConnectListener connectListener;
    private ScanListener scanListener;
    private GattListener gattListener;

    private SnPolicy snPolicy;

    private Timer keepAliveTimer;
    private Timer blockAckTimer;

    /**
     * Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12".
     */
    private String formatByte(byte num) {
        String ret = (num < 10) ? "0" + Integer.toString(num) : Integer.toString(num);
        return ret;
    }

    private ArrayList<Integer> toIntList(int[] array){
        ArrayList<Integer> list = new ArrayList<Integer>();

        for (int i = 0; i < array.length; i++){
            list.add(array[i]);
        }
        return list;
    }

    private ArrayList<Float> toFloatList(float[] array){
        ArrayList<Float> list = new ArrayList<Float>();

        for (int i = 0; i < array.length; i++){
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Logs the handler's looper beside the context's main looper and posts a test runnable, which
     * logs only if the handler's looper is running.
     */
    private void checkLooper(Context context) {
        logSystem.writeLog(LOG_TAG, String.format("mHandler looper: %s\ncontext looper: %s",handler.getLooper().toString(),context.getMainLooper()), BC1LogSystem.LogLevel.LogLevelDebug);
        handler.post(new Runnable() {
            @Override
            public void run() {
                logSystem.writeLog(LOG_TAG, "mHandler test ok", BC1LogSystem.LogLevel.LogLevelDebug);
            }
        });
    }

    /**
     * Private so that getInstance is the only way in; authorization is checked once here and
     * cached in deviceSupported.
     */
    private BC1DeviceModule(Context context){
        logSystem = logSystem.getInstance(context);
        bleManager = bleManager.getInstance(context);
        vitalSignsParser = new PulseAnalyzer();
        ecgBufferIndex = 0;
        sampleCount = 0;
        snPolicy = new SnPolicy(logSystem);
        deviceSupported = snPolicy.isAuthorized(context);
    }

    /**
     * Records each scanned address once, using the current deviceList, and reports the end of a
     * scan as ScanStop.
     */
    class ScanListener implements IScanListener {
        @Override
        public void foundDevice(BluetoothDevice found) {
            if (!deviceList.contains(found.getAddress())){
                logSystem.writeLog(LOG_TAG, "foundDevice: " + found.getAddress(), BC1LogSystem.LogLevel.LogLevelDebug);
                deviceList.add(found.getAddress());
            }
        }

        @Override
        public void scanDone() {
            logSystem.writeLog(LOG_TAG, "scanDone", BC1LogSystem.LogLevel.LogLevelDebug);
            notifyStatus(BC1StatusCode.BC1StatusCodeScanStop);
        }
    }

    class ConnectListener implements IConnectListener {
        @Override
        public void connectFailed(String reason) {
            logSystem.writeLog(LOG_TAG,"ConnectListener: connectFailed - " + reason, BC1LogSystem.LogLevel.LogLevelDebug);
            notifyStatus(BC1StatusCode.BC1StatusCodeDeviceDisconnect);
        }

        /**
         * Waits 1000 ms, then asks for the serial number and starts the keep-alive; DeviceConnect
         * is not reported until the serial reply passes parseSerialNumber.
         */
        @Override
        public void connectSuccess(String deviceName, String deviceSN) {
            logSystem.writeLog(LOG_TAG, "ConnectListener: connectSuccess", BC1LogSystem.LogLevel.LogLevelDebug);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand(BLECommand.getComdDeviceSN());
                    startKeepAlive();
                }
            }, 1000);
        }

        @Override
        public void disconnect(String deviceName, String deviceSN, int reason) {
            logSystem.writeLog(LOG_TAG, "ConnectListener: disconnect - " + reason, BC1LogSystem.LogLevel.LogLevelDebug);
            // Drops every pending delayed command so queued SN, START or upload commands are not
            // sent after the link is gone.
            handler.removeCallbacksAndMessages(null);
            stopKeepAlive();
            // Resets the session state so a later connection starts with empty buffers, no serial
            // number and no stored-block count.
            connected = false;
            serialNumber = "";
            unreadBlockCount = 0;
            ecgBufferIndex = 0;
            ecgHistoryIndex = 0;
            sampleCount = 0;

            notifyStatus((BC1StatusCode.BC1StatusCodeDeviceDisconnect));
        }
    }

    /**
     * Only non-empty values from the notify characteristic reach handlePacket; other
     * characteristics are ignored.
     */
    class GattListener implements IGattListener {
        @Override
        public void response(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (BLEParameter.NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                final byte[] rtnBytes = characteristic.getValue();
                if ((rtnBytes != null) && (rtnBytes.length > 0)) {
                    final StringBuilder stringBuilder = new StringBuilder(rtnBytes.length);
                    for (byte byteChar : rtnBytes)
                        stringBuilder.append(String.format("%02X ", byteChar));

                    handlePacket(rtnBytes);
                }
            }
        }
    }

    /**
     * Silently drops the status when no listener is registered.
     */
    private void notifyStatus(BC1StatusCode statusCode) {
        if (notificationListener != null){
            logSystem.writeLog(LOG_TAG, "Callback statusChanged: " + statusCode.toString(), BC1LogSystem.LogLevel.LogLevelDebug);
            notificationListener.statusChanged(statusCode);
        }
    }

    private void handlePacket(byte[] values) {
        if (values.length == 0 && values == null)
            return;
        // Frames under 20 bytes are dropped, which keeps the fixed byte offsets read by the
        // handlers below within the array.
        int len = values.length;
        if (len < 20)
            return;

        // PACKET HEADER
        switch(values[0]){
            case (byte)0x91:
                handleFirmwareInfo(values);
                break;
            case (byte)0x92:
                handleErrorCodes(values);
                break;
            case (byte)0x94:
                parseSerialNumber(values, len);
                break;
            case (byte)0x96:
                handleSecurityResponse(values);
                break;
            case (byte)0x9C:
                handleReserved(values);
                break;
            case (byte)0xB1:
                handleEcgPacket(values);
                break;
            case (byte)0xB2:
                handleNoOp(values);
                handleStepCount(values);
                break;
            case (byte)0xB3:
                handleStepCount(values);
                break;
            case (byte)0xB5:
                handleBattery(values);
                break;
            case (byte)0xC1:
                handleUnreadCount(values);
                break;
            case (byte)0xC8:
                handleBlockTime(values);
                break;
            case (byte)0xca:            // reading stored data
                handleReadFinished(values);
                break;
            case (byte)0xcb:
                handleBlockDownloaded(values);
                break;
            case (byte)0xe0:
                handleCallingEventByte9(values);
                break;
            case (byte)0xe2:
                handleCallingEventByte5(values);
                break;
        }
    }

    /**
     * The serial number is bytes 1 through length-3 taken as chars, so a 20-byte frame yields 17
     * characters.
     */
    private void parseSerialNumber(byte[] values, int length) {
        int i, count = length - 3;
        char chars[] = new char[count];
        for (i = 1; i <= count; i++) {
            chars[i-1] = (char) values[i];
        }
        this.serialNumber = new String(chars);
        logSystem.writeLog(LOG_TAG, "SN: " + this.serialNumber, BC1LogSystem.LogLevel.LogLevelDebug);

        // Each comma-separated entry is "pattern-start-end": the pattern is searched in the
        // serial, then the last five characters, read as a number, must fall in the inclusive
        // range.
        String snRangeList = snPolicy.getSerialRanges();
        String[] serialScope = snRangeList.split(",");

        boolean supported = false;
        for (i = 0; i < serialScope.length; i++) {
            String[] serials = serialScope[i].split("-");
            if (serials != null && serials.length > 0) {
                Pattern pattern;
                Matcher matcher;
                pattern = Pattern.compile(serials[0]);
                matcher = pattern.matcher(this.serialNumber);
                // Example: entry "X1-00100-00500" with a serial containing X1 and ending in
                // "00250" gives 250, which lies in 100..500, so the device is supported.
                if (matcher.find() && this.serialNumber.length() >= 5) {
                    String serialStr = this.serialNumber.substring(this.serialNumber.length() - 5, this.serialNumber.length());
                    int serial;
                    try {
                        serial = Integer.parseInt(serialStr);
                    } catch (NumberFormatException e) {
                        logSystem.writeLog(LOG_TAG, "SN suffix is not numeric", BC1LogSystem.LogLevel.LogLevelDebug);
                        // A non-numeric suffix rejects only this entry; the next range is still
                        // tried.
                        continue;
                    }
                    int start = Integer.parseInt(serials[1]);
                    int end = Integer.parseInt(serials[2]);
                    if (start <= serial && serial <= end) {
                        supported = true;
                        break;
                    }
                }
            }
        }

        // Passing marks the link connected, asks for the stored block count 400 ms later and
        // reports DeviceConnect; failing disconnects, and the disconnect callback then reports
        // DeviceDisconnect.
        if (supported) {
            connected = true;
            bleManager.setCommunicated();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand(BLECommand.getSDComdUnreadCount());
                }
            }, 400);
            notifyStatus(BC1StatusCode.BC1StatusCodeDeviceConnect);
        }
        else {
            logSystem.writeLog(LOG_TAG, "Auto disconnect due to SN limitation", BC1LogSystem.LogLevel.LogLevelInfo);
            disconnectDevice();
        }
    }

    /**
     * Replaces any running keep-alive timer, then sends the keep-alive command 1200 ms after the
     * start and every 10000 ms after that, on the Timer's own thread.
     */
    final void startKeepAlive() {
        if (keepAliveTimer != null)
            stopKeepAlive();
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new TimerTask() { @Override public void run() {
            sendCommand(BLECommand.getComdBLE());
        }}, 1200, 10000);
    }

    /**
     * All outgoing commands pass through here, and every one registers the same lazily created
     * GattListener, so all replies reach handlePacket.
     */
    final void sendCommand(final byte[] values) {
        try {
            StringBuilder stringBuilder = new StringBuilder(values.length);
            for (byte byteChar : values)
                stringBuilder.append(String.format("%02x", byteChar));
            logSystem.writeLog(LOG_TAG, "Send Command:" + stringBuilder.toString(), BC1LogSystem.LogLevel.LogLevelDebug);

            if (null == gattListener){
                gattListener = new GattListener();
            }
            bleManager.sendCommand(values, gattListener);

        } catch (Exception e) {
            e.printStackTrace();
            logSystem.writeLog(LOG_TAG, e.getMessage(), BC1LogSystem.LogLevel.LogLevelDebug);
        }
    }

    /**
     * Cancels the pending delayed block acknowledgment, if any, and clears the field so
     * scheduleBlockAck can create a new timer.
     */
    private void cancelBlockAck() {
        if (null != blockAckTimer) {
            blockAckTimer.cancel();
            blockAckTimer.purge();
            blockAckTimer = null;
        }
    }

    // Non-public Methods
    private void handleNoOp(final byte[] values) {
        // DO NOTHING
    }

    /**
     * Each 0xB1 frame is decoded into samples of which the first 8 are used; as 1000 and 60000 are
     * multiples of 8, the buffers fill exactly after 125 and 7500 frames.
     */
    private void handleEcgPacket(final byte[] values) {
        float dArray[] = vitalSignsParser.decodeFrame(values, rawEcgEnabled);
        for (int i = 0; i < 8; i++) {
            ecgBuffer[ecgBufferIndex++] = dArray[i];
            ecgHistory[ecgHistoryIndex++] = dArray[i];
            sampleCount += 1;
        }

        if (null != notificationListener) {
            if (dataFormat == BC1DataCode.BC1DataCodeECGRaw) {
                notificationListener.dataReceived(BC1DataCode.BC1DataCodeECGRaw, toFloatList(dArray));
            }
            else {
                // ADC mode shifts each sample by 1.6 and scales by 1000 before truncating, so a
                // sample of 0.5 becomes 2100.
                int i, intArray[] = new int[8];
                for(i = 0; i < 8; i++) {
                    intArray[i] = (int) ((dArray[i] + 1.6f) * 1000);
                }

                notificationListener.dataReceived(BC1DataCode.BC1DataCodeECGRawADC, toIntList(intArray));
            }
        }

        // Indexes wrap to zero before analysis starts, so the next frame begins refilling while
        // the analysis works on its own copy.
        if (ecgBufferIndex >= 1000) {
            ecgBufferIndex = 0;
            startHeartRateParsing(ecgBuffer);
        }
        if (ecgHistoryIndex >= 60000) {
            ecgHistoryIndex = 0;
            startArrhythmiaParsing(ecgHistory);
        }
    }

    private void stopKeepAlive() {
        if (null != keepAliveTimer) {
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
            keepAliveTimer = null;
        }
    }

    /**
     * Copies the buffer before starting the thread, so later samples written into ecgBuffer cannot
     * change the data being analyzed.
     */
    private void startHeartRateParsing(final float[] values){
        final float[] dArray = Arrays.copyOf(values, values.length);

        new Thread(new Runnable(){
            @Override
            public void run() {
                logSystem.writeLog(LOG_TAG, "HR/BR Parsing.", BC1LogSystem.LogLevel.LogLevelDebug);

                vitalSignsParser.addSamples(dArray);

                // getRate is sent as heart rate and getSmoothedRate as breath rate, each as a
                // one-element list, after the new samples are added.
                int[] heartRate = new int[]{vitalSignsParser.getRate()};
                if (notificationListener != null){
                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeHeartRate, toIntList(heartRate));
                }

                int[] breathRate = new int[]{vitalSignsParser.getSmoothedRate()};
                if (notificationListener != null){
                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeBreathRate, toIntList(breathRate));
                }

                logSystem.writeLog(LOG_TAG, "HR:" + Integer.toString(heartRate[0]) + " BR:" + Integer.toString(breathRate[0]), BC1LogSystem.LogLevel.LogLevelDebug);
            }
        }).start();
    }

    /**
     * Runs beat detection at a rate of 200 on a private copy of the 60000-sample history, then
     * reports beat classes, positions and HRV figures from a separate thread.
     */
    private void startArrhythmiaParsing(final float[] values){
        final float[] dArray = Arrays.copyOf(values, values.length);

        new Thread(new Runnable(){
            @Override
            public void run() {
                logSystem.writeLog(LOG_TAG, "Arrhythmia Parsing.", BC1LogSystem.LogLevel.LogLevelDebug);

                BeatDetector2 beatDetector = new BeatDetector2();
                List<Beat> beats = beatDetector.analyze(dArray, 200);

                List<Integer> arrhythmiaEvents = new ArrayList<>();
                List<Integer> arrhythmiaIndex = new ArrayList<>();
                int idx, eventVal, beatCount = beats.size();

                for (Beat b : beats) {
                    // Rhythm flags take priority: VF, then AF, then the beat type PVC, PAC or
                    // NORMAL; a beat matching none of these stays Unknow.
                    eventVal = BC1BeatEvent.BC1BeatEventUnknow.ordinal();
                    if (b.getRhythmFlags() == Beat.RhythmFlag.VF.ordinal())
                        eventVal = BC1BeatEvent.BC1BeatEventVF.ordinal();
                    else if (b.getRhythmFlags() == Beat.RhythmFlag.AF.ordinal())
                        eventVal = BC1BeatEvent.BC1BeatEventAF.ordinal();
                    else if (b.getType() == Beat.BeatType.PVC)
                        eventVal = BC1BeatEvent.BC1BeatEventVPC.ordinal();
                    else if (b.getType() == Beat.BeatType.PAC)
                        eventVal = BC1BeatEvent.BC1BeatEventAPC.ordinal();
                    else if (b.getType() == Beat.BeatType.NORMAL)
                        eventVal = BC1BeatEvent.BC1BeatEventNormal.ordinal();
                    arrhythmiaEvents.add(eventVal);
                    idx = b.getSignal().getRPos();
                    // Positions are counted back from the current sampleCount, so a beat at rPos
                    // 59800 while sampleCount is 60000 is reported as 200.
                    arrhythmiaIndex.add(sampleCount - idx);
                }
                // Subtracting one history length keeps sampleCount aligned with the start of the
                // next 60000-sample window.
                if (sampleCount >= dArray.length)
                    sampleCount -= dArray.length;
                logSystem.writeLog(LOG_TAG, "Arrhythmia Event: " + TextUtils.join(", ", arrhythmiaEvents), BC1LogSystem.LogLevel.LogLevelDebug);
                logSystem.writeLog(LOG_TAG, "Arrhythmia Index: " + TextUtils.join(", ", arrhythmiaIndex), BC1LogSystem.LogLevel.LogLevelDebug);


                float[] rriArray = new float[beatCount];
                for (idx = 0; idx < beatCount; idx++)
                    rriArray[idx] = (float)beats.get(idx).getRrInterval() * 0.005f;
                SignalAnalyzer signalAnalyzer = new SignalAnalyzer();
                signalAnalyzer.analyze(rriArray);
                List<Float> diffList = new ArrayList<>();
                diffList.add(signalAnalyzer.getSd());
                diffList.add(signalAnalyzer.getRms());
                logSystem.writeLog(LOG_TAG, "Poincare Event: " + TextUtils.join(", ", diffList), BC1LogSystem.LogLevel.LogLevelDebug);
                List<Float> histogramList = new ArrayList<>();
                histogramList.add(signalAnalyzer.getMean());
                histogramList.add(signalAnalyzer.rmssd());
                histogramList.add(signalAnalyzer.getSignalStdDev());
                histogramList.add((float) signalAnalyzer.countChanges());
                histogramList.add(signalAnalyzer.changePercent());
                logSystem.writeLog(LOG_TAG, "Histogram Event: " + TextUtils.join(", ", histogramList), BC1LogSystem.LogLevel.LogLevelDebug);
                List<Float> freqList = new ArrayList<>();
                freqList.add(signalAnalyzer.getHfPower());
                freqList.add(signalAnalyzer.getLfPower());
                freqList.add(signalAnalyzer.getPeakFrequency());
                freqList.add(signalAnalyzer.getTotalPower());
                logSystem.writeLog(LOG_TAG, "Frequency Event: " + TextUtils.join(", ", freqList), BC1LogSystem.LogLevel.LogLevelDebug);


                logSystem.writeLog(LOG_TAG, "PSD Event: " + TextUtils.join(", ", signalAnalyzer.getPsd()), BC1LogSystem.LogLevel.LogLevelDebug);

                // Six callbacks follow in a fixed order: arrhythmia as a two-element list of event
                // ordinals and positions, then RRI, SD, histogram, frequency and PSD lists.
                if (notificationListener != null){
                    List eventLists = new ArrayList();
                    eventLists.add(arrhythmiaEvents);
                    eventLists.add(arrhythmiaIndex);
                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeArrhythmia, eventLists);

                    List<Float> hrvRRI = new ArrayList<>(beatCount);
                    for (idx = 0; idx < beatCount; idx++)
                        hrvRRI.add(rriArray[idx]);
                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeHRVRRI, hrvRRI);

                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeHRVSD, diffList);

                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeHRVHistogram, histogramList);

                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeHRVFrequency, freqList);

                    notificationListener.dataReceived(BC1DataCode.BC1DataCodeHRVPSD, signalAnalyzer.getPsd());
                }
            }
        }).start();
    }

    private void handleStepCount(final byte[] values) {
        int[] intArray = new int[1];
        // only the low byte survives the masks before the last shift, so bytes 15-16 form the count
        intArray[0] = (values[13] & 0xff);
        intArray[0] = ((intArray[0] << 8) | (values[14] & 0xff)) & 0xff;
        intArray[0] = ((intArray[0] << 8) | (values[15] & 0xff)) & 0xff;
        // Example: byte 15 = 0x01 and byte 16 = 0x2C give 0x012C, a count of 300.
        intArray[0] = (intArray[0] << 8) | (values[16] & 0xff);
        logSystem.writeLog(LOG_TAG, "Steps: " + Integer.toString(intArray[0]), BC1LogSystem.LogLevel.LogLevelDebug);

        if (notificationListener != null){
            notificationListener.dataReceived(BC1DataCode.BC1DataCodeStep, toIntList(intArray));
        }
    }

    /**
     * Only the first four-byte match raises SecurityPass and then sends CRQ at 100 ms and START
     * with 0xb2 at 500 ms; the other match only logs a failure, and any other reply does nothing.
     */
    private void handleSecurityResponse(final byte[] values) {
        if (values[10] == 0x4f && values[11] == 0x4b) {
            notifyStatus(BC1StatusCode.BC1StatusCodeSecurityPass);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand(BLECommand.getComdCRQ());
                    logSystem.writeLog(LOG_TAG, "Command CRQ", BC1LogSystem.LogLevel.LogLevelDebug);
                }
            }, 100);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCommand(BLECommand.getComdSTART((byte)0xb2));
                    logSystem.writeLog(LOG_TAG, "Command START:patch mode", BC1LogSystem.LogLevel.LogLevelDebug);
                }
            }, 500);
        }
        else if (values[10] == 0x46 && values[11] == 0x41 && values[12] == 0x49 && values[13] == 0x4c) {
            logSystem.writeLog(LOG_TAG, "Security fail", BC1LogSystem.LogLevel.LogLevelDebug);
        }
    }

    /**
     * Bytes 13 and 14 become the two version numbers; major 1 and minor 5 give
     * "BC1XXX-F-0-01-005".
     */
    private void handleFirmwareInfo(final byte[] values) {
        byte major = values[13];
        byte minor = values[14];

        ArrayList<String> output = new ArrayList<>();
        output.add(String.format("BC1XXX-F-0-%02d-%03d", major, minor));
        logSystem.writeLog(LOG_TAG, "FW version:" + output.get(0).toString(), BC1LogSystem.LogLevel.LogLevelDebug);

        if (notificationListener != null){
            notificationListener.dataReceived(BC1DataCode.BC1DataCodeDeviceInfo, output);
        }
    }

    /**
     * The level is byte 7 as read, sent as a one-element list.
     */
    private void handleBattery(final byte[] values) {
        int[] intArray = new int[1];
        intArray[0] = values[7];
        logSystem.writeLog(LOG_TAG, "Battery: " + Integer.toString(intArray[0]), BC1LogSystem.LogLevel.LogLevelDebug);

        if (notificationListener != null){
            notificationListener.dataReceived(BC1DataCode.BC1DataCodeBatteryLevel, toIntList(intArray));
        }
    }

    private void handleReserved(final byte[] values) {
        int status = values[6];
    }

    /**
     * 0xE0 frames carry the flag in byte 9 and 0xE2 frames in byte 5; zero means cancel, and any
     * other value means SOS.
     */
    private void handleCallingEventByte9(final byte[] values) {
        int[] intArray = new int[1];
        intArray[0] = (values[9] == 0) ? BC1CallingEvent.BC1CallingEventSOSCancel.ordinal() : BC1CallingEvent.BC1CallingEventSOS.ordinal();

        if (notificationListener != null){
            notificationListener.dataReceived(BC1DataCode.BC1DataCodeCallingEvent, toIntList(intArray));
        }
    }

    private void handleCallingEventByte5(final byte[] values) {
        int[] intArray = new int[1];
        intArray[0] = (values[5] == 0) ? BC1CallingEvent.BC1CallingEventSOSCancel.ordinal() : BC1CallingEvent.BC1CallingEventSOS.ordinal();

        if (notificationListener != null){
            notificationListener.dataReceived(BC1DataCode.BC1DataCodeCallingEvent, toIntList(intArray));
        }
    }

    /**
     * Big-endian 32-bit count from bytes 14 to 17, so 00 00 01 02 gives 258 blocks; StoredData is
     * reported only when the count is positive.
     */
    private void handleUnreadCount(final byte[] values) {
        unreadBlockCount = ((int)(values[14] & 0xFF)) << 24 | ((int)(values[15] & 0xFF)) << 16 | ((int)(values[16] & 0xFF)) << 8 | ((int)(values[17] & 0xFF)) << 0;
        logSystem.writeLog(LOG_TAG, "UnRead SD blocks: " + Integer.toString(unreadBlockCount), BC1LogSystem.LogLevel.LogLevelDebug);
        if (unreadBlockCount > 0)
            notifyStatus(BC1StatusCode.BC1StatusCodeStoredData);
    }

    /**
     * Bytes 7 to 12 are year, month, day, hour, minute and second, with "20" put before the
     * two-digit year; a string that fails to parse is logged and nothing is sent.
     */
    private void handleBlockTime(final byte[] values) {
        String dateTime = "20" + formatByte(values[7]) + "/" + formatByte(values[8]) + "/" + formatByte(values[9]) + " " + formatByte(values[10]) + ":" + formatByte(values[11]) + ":" + formatByte(values[12]);
        logSystem.writeLog(LOG_TAG, "block time mark :" + dateTime + ", packet :" + formatByte(values[18]), BC1LogSystem.LogLevel.LogLevelDebug);

        List<Date> output = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            output.add(sdf.parse(dateTime));

            if (notificationListener != null){
                notificationListener.dataReceived(BC1DataCode.BC1DataCodeDate, output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a stored-data read: stops the upload at once, returns to START 0xb2 after 400 ms, and
     * reports ReadStoredEnd right away.
     */
    private void handleReadFinished(final byte[] values) {
        sendCommand(BLECommand.getSDComdStopUpload());
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendCommand(BLECommand.getComdSTART((byte)0xb2));
            }},400);
        logSystem.writeLog(LOG_TAG, "Read SD finished.", BC1LogSystem.LogLevel.LogLevelDebug);

        notifyStatus(BC1StatusCode.BC1StatusCodeReadStoredEnd);
    }

    /**
     * Replaces any pending acknowledgment with one that fires 2000 ms later, so a burst of blocks
     * leaves only the last acknowledgment pending.
     */
    private void scheduleBlockAck() {
        if (null != blockAckTimer)
            cancelBlockAck();
        blockAckTimer = new Timer();
        blockAckTimer.schedule(new TimerTask() { @Override public void run() {
            sendCommand(BLECommand.getSDComdBlockUploadOK());
        }}, 2000);
    }

    /**
     * Every block is acknowledged at once; while the count is positive it is decremented and a
     * second, delayed acknowledgment is scheduled.
     */
    private void handleBlockDownloaded(final byte[] values) {
        sendCommand(BLECommand.getSDComdBlockUploadOK());
        if (unreadBlockCount > 0){
            unreadBlockCount -= 1;
            scheduleBlockAck();
        }

        logSystem.writeLog(LOG_TAG, "Read SD block download OK. remind blocks:" + Integer.toString(unreadBlockCount), BC1LogSystem.LogLevel.LogLevelDebug);
    }

    private void handleErrorCodes(final byte[] values) {
        try {
            // Bytes 5 to 11 are flags for codes 0 to 6; each flag equal to 1 raises its own
            // status, so several can fire for one frame, and code 4 is only skipped.
            for (int i = 5; i <= 11; i++) {
                if (values[i] == 1) {
                    int errorCode = i - 5;
                    if (errorCode == 0) {
                        logSystem.writeLog(LOG_TAG, "Error code " + Integer.toString(errorCode) + ": Device has low remaining battery.", BC1LogSystem.LogLevel.LogLevelDebug);
                        notifyStatus(BC1StatusCode.BC1StatusCodeBatteryEmpty);
                    } else if (errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 5) {
                        logSystem.writeLog(LOG_TAG, "Error code " + Integer.toString(errorCode) + ": Device hardware error.", BC1LogSystem.LogLevel.LogLevelDebug);
                        notifyStatus(BC1StatusCode.BC1StatusCodeDeviceError);
                    }
                    else if (errorCode == 6) {
                        logSystem.writeLog(LOG_TAG, "Error code " + Integer.toString(errorCode) + ": ECG signal is gone", BC1LogSystem.LogLevel.LogLevelDebug);
                        notifyStatus(BC1StatusCode.BC1StatusCodeNoECG);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Public Methods
    public static BC1DeviceModule getInstance(Context context) {
        Context appContext = context.getApplicationContext();

        if (null == instance) {
            synchronized (BC1DeviceModule.class) {
                if (null == instance){
                    instance = new BC1DeviceModule(appContext);
                }
            }
        }

        instance.checkLooper(appContext);
        return instance;
    }

    /**
     * The steps must run in order: START 0xb3, erase at 400 ms, re-read the unread count at 800
     * ms, and START 0xb2 at 1200 ms.
     */
    public void clearStoredData() {
        logSystem.writeLog(LOG_TAG, "clearStoredData", BC1LogSystem.LogLevel.LogLevelInfo);
        if (!deviceSupported || !connected)
            return;

        sendCommand(BLECommand.getComdSTART((byte)0xb3));
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendCommand(BLECommand.getSDComdEraseData());
            }},400);

        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendCommand(BLECommand.getSDComdUnreadCount());
            }},800);

        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendCommand(BLECommand.getComdSTART((byte)0xb2));
            }},1200);
    }

    /**
     * The connection result arrives later through ConnectListener; nothing happens when the policy
     * check in the constructor failed.
     */
    public void connectDeviceByUUID(String uuid){
        logSystem.writeLog(LOG_TAG,"connectDeviceByUUID", BC1LogSystem.LogLevel.LogLevelInfo);
        logSystem.writeLog(LOG_TAG, "UUID:" + uuid, BC1LogSystem.LogLevel.LogLevelDebug);
        if (!deviceSupported)
            return;

        if (connectListener == null){
            connectListener = new ConnectListener();
        }
        bleManager.connect(uuid, connectListener);
    }

    public void disconnectDevice() {
        logSystem.writeLog(LOG_TAG, "disconnectDevice", BC1LogSystem.LogLevel.LogLevelInfo);
        if (null != bleManager){
            bleManager.disconnect();
        }
    }

    /**
     * Returns the live list that ScanListener adds to, creating it when empty; a new scan replaces
     * it with a new list, so an earlier reference stops changing.
     */
    public List<String> getDeviceList() {
        logSystem.writeLog(LOG_TAG, "getDeviceList", BC1LogSystem.LogLevel.LogLevelInfo);
        if (deviceList == null){
            deviceList = new ArrayList<String>();
        }
        return deviceList;
    }

    public String getSerialNumber() {
        logSystem.writeLog(LOG_TAG, "getSerialNumber", BC1LogSystem.LogLevel.LogLevelInfo);
        return this.serialNumber;
    }

    /**
     * Reports 0 unless the device is supported and connected, even if an earlier count is still
     * stored.
     */
    public int getStoredDataLength() {
        logSystem.writeLog(LOG_TAG, "getStoredDataLength", BC1LogSystem.LogLevel.LogLevelInfo);
        return (!deviceSupported || !connected) ? 0 : this.unreadBlockCount;
    }

    public void inputSecurityCode(String code) {
        logSystem.writeLog(LOG_TAG, "inputSecurityCode", BC1LogSystem.LogLevel.LogLevelInfo);
        if (!deviceSupported || !connected)
            return;

        // the code itself is kept out of the log
        logSystem.writeLog(LOG_TAG, "SC:" + (code == null ? "null" : "***"), BC1LogSystem.LogLevel.LogLevelDebug);
        if (code == null)
            return;
        // Only three-character codes are sent, one character per argument; other lengths are
        // dropped without notice.
        if (code.length() == 3)
            sendCommand(BLECommand.getComdHostIdentification(code.charAt(0), code.charAt(1), code.charAt(2)));
    }

    public void scanDevice(){
        logSystem.writeLog(LOG_TAG, "scanDevice", BC1LogSystem.LogLevel.LogLevelInfo);
        // An unauthorized module still reports ScanStop after 1000 ms, so callers always see a
        // scan end.
        if (!deviceSupported) {
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    notifyStatus(BC1StatusCode.BC1StatusCodeScanStop);
                }},1000);
            return;
        }
        // Each scan starts with a fresh list, so addresses from earlier scans are not carried
        // over.
        deviceList = new ArrayList<>();
        if (scanListener == null){
            scanListener = new ScanListener();
        }
        if (null != bleManager){
            bleManager.startScan(scanListener);
        }
    }

    public void setCallingEvent(BC1CallingEvent event) {
        logSystem.writeLog(LOG_TAG, "setCallingEvent", BC1LogSystem.LogLevel.LogLevelInfo);
        if (!deviceSupported || !connected)
            return;

        logSystem.writeLog(LOG_TAG, "Event:" + event.toString(), BC1LogSystem.LogLevel.LogLevelDebug);
        // Passes true only for SOS; the cancel event sends false.
        sendCommand(BLECommand.getComdSOS(event == BC1CallingEvent.BC1CallingEventSOS));
    }

    /**
     * Takes effect on the next ECG frame; already delivered samples are not converted.
     */
    public void setDataFormat(BC1DataCode data){
        logSystem.writeLog(LOG_TAG, "setDataFormat", BC1LogSystem.LogLevel.LogLevelInfo);
        logSystem.writeLog(LOG_TAG, "setDataFormat: " + data.toString(), BC1LogSystem.LogLevel.LogLevelDebug);
        dataFormat = data;
    }

    /**
     * Replaces any earlier listener; passing null stops every callback, since all notifications
     * check for null.
     */
    public void setListener(IBC1DeviceNotification listener){
        logSystem.writeLog(LOG_TAG, "setListener", BC1LogSystem.LogLevel.LogLevelInfo);
        notificationListener = listener;
    }

    /**
     * Moves straight to START 0xb2 without the CRQ step that a passed security check triggers.
     */
    public void skipSecurityCode() {
        logSystem.writeLog(LOG_TAG, "skipSecurityCode", BC1LogSystem.LogLevel.LogLevelInfo);
        if (!deviceSupported || !connected)
            return;

        sendCommand(BLECommand.getComdSTART((byte)0xb2));
    }

    /**
     * Switches to START 0xb3, starts the upload 400 ms later and reports ReadStored at once;
     * blocks then arrive as 0xCB frames and the end as 0xCA.
     */
    public void startReadStoredData() {
        logSystem.writeLog(LOG_TAG, "startReadStoredData", BC1LogSystem.LogLevel.LogLevelInfo);
        if (!deviceSupported || !connected)
            return;

        sendCommand(BLECommand.getComdSTART((byte)0xb3));
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                sendCommand(BLECommand.getSDComdStartUpload());
            }},400);
        notifyStatus(BC1StatusCode.BC1StatusCodeReadStored);
    }

}
