/*
 * Runs a test-paper module that measures a blood sample: commands go out through mCommunicate, and
 * each reply reaches dealData, which dispatches on its first byte. Results reach an
 * OnBgResultListener as event or exception codes posted through eventHandler. A test moves through
 * stages: start() resets state and requests the reference value bgVersion, its reply waits for
 * paper, and inserted paper starts sampling. Ten samples are averaged to check the paper, later
 * samples watch for blood, and in-range resistances are collected until a native lookup and the
 * BsVal.db cursor turn them into a result. startFetchVersion and startCalibrationRead reuse the
 * same sample replies to average a new bgVersion or to read one calibration resistance. Timers and
 * the calculation thread call stop() and post messages from their own threads, so every listener
 * call runs on the looper of the thread that built the object.
 */
package com.zendatro.whealthService.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendatro.infs.OnBgResultListener;
import com.zendatro.infs.OnSendCodeToDevCallback;
import com.zendatro.utils.AssetsDatabaseManager;
import com.zendatro.utils.BleDevLog;
import com.zendatro.whealthService.OnBLEService;
import com.zendatro.whealthService.util.IBleDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class BgTask extends HcModuleTask {

    /**
     * Event and exception codes serve both as Message.what values for eventHandler and as the
     * codes handed to the listener; codes 10 and 12 are used without names.
     */
    public static final int BG_CALIBRATION_RESULT = 8;
    public static final int BG_SET_VER_RESULT = 7;
    public static final byte EVENT_PAGER_IN = 1;
    public static final int EVENT_PAGER_READ = 3;
    public static final int EVENT_TEST_RESULT = 5;
    public static final int EVENT_BLOOD_SAMPLE_DETECTING = 13;
    public static final byte EXCEPTION_PAGER_OUT = 0;
    public static final int EXCEPTION_TIMEOUT_FOR_CHECK_PAGER_IN = 2;
    public static final int EXCEPTION_TESTING_PAPER_OUT = 6;
    public static final int EXCEPTION_PAPER_USED = 9;
    public static final int EXCEPTION_TIMEOUT_FOR_DETECT_BLOOD_SAMPLE = 16;

    /**
     * In-range resistances collected in stage 4; the first element is the list minimum, because a
     * smaller sample clears the list before it is added.
     */
    private final ArrayList<Double> resistanceSamples = new ArrayList<>();
    /**
     * retryTimer drives version-request retries, timeoutTimer bounds stage 4 to one minute, and
     * checkPaperTimer is cancelled by stop() and onPaperStatus.
     */
    private Timer retryTimer, timeoutTimer, checkPaperTimer;
    private OnBgResultListener bgResultListener;
    /**
     * Cursor over every row and column of table BsValueAll, opened once in the constructor and
     * positioned by index for each calculation.
     */
    private final Cursor calibrationCursor;
    private boolean moduleExist;
    private int readMode = 0;/*read mode included 0,1,2, 0:test mode, 1:version(bg ver) mode, 2:calibration mode*/
    /**
     * Sum, then rounded average, of the first ten test-mode samples, compared with bgVersion to
     * judge the paper.
     */
    private int paperSum = 0;
    private int bgVersion = 0;
    /**
     * Sample replies counted since the last reset; the handle methods use it to pick their phase.
     */
    private int sampleCount = 0;

    private static final String logTag = BgTask.class.getSimpleName();
    /**
     * Counts every stage-4 sample, in range or not; an in-range sample that brings it to 600 ends
     * the test with a 0.0 result.
     */
    private int calSampleCount = 0;
    /**
     * 0 stopped, 1 version requested, 2 waiting for paper, 3 paper check and blood detection, 4
     * collecting resistances.
     */
    private int stage = 0;
    /**
     * Selects the onPaperStatus branch; set to 0 by resetStage, reset and stop.
     */
    private int paperCheckStage = 0;
    /**
     * Version requests sent; requestVersion keeps retrying while it is at most 3 and posts code 10
     * when it reaches 4.
     */
    private int retryCount = 0;

    /**
     * Column of BsValueAll read for the result; a null code makes readCalibrationValue return 0.0.
     */
    private String pagerCaliCode = "C20";
    private OnSendCodeToDevCallback sendCodeCallback;
    static {
        // Loads the native library behind getBgValue when the class is initialised.
        System.loadLibrary("bloodsuger");
    }

    /**
     * Looper.myLooper() must be non-null, so the object has to be built on a thread with a Looper;
     * each case forwards its code only when a listener is set.
     */
    @SuppressLint("HandlerLeak")
    final Handler eventHandler =
            new Handler(Objects.requireNonNull(Looper.myLooper())) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case EVENT_PAGER_IN: {
                            // The status byte arrives boxed; 1 means paper in, and any other
                            // value, including non-zero ones that already started detection, is
                            // reported as EXCEPTION_PAGER_OUT.
                            Byte detailCause = (Byte) msg.obj;
                            if (bgResultListener != null) {
                                if (detailCause == 1) {
                                    bgResultListener.onBgEvent(EVENT_PAGER_IN, null);

                                } else {
                                    bgResultListener.onBgException(EXCEPTION_PAGER_OUT);
                                }
                            }
                            break;
                        }
                        case EVENT_PAGER_READ: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgEvent(EVENT_PAGER_READ, null);
                            }
                            break;
                        }
                        case EVENT_TEST_RESULT: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgEvent(EVENT_TEST_RESULT, msg.obj);
                            }
                            break;
                        }
                        case BG_CALIBRATION_RESULT: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgEvent(BG_CALIBRATION_RESULT, msg.obj);
                            }
                            break;
                        }
                        case BG_SET_VER_RESULT: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgEvent(BG_SET_VER_RESULT, msg.obj);
                            }
                            break;
                        }
                        // Code 12 carries the averaged bgVersion from handleVersionSamples.
                        case 12: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgEvent(12, msg.obj);
                            }
                            break;
                        }
                        case EXCEPTION_TIMEOUT_FOR_CHECK_PAGER_IN: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgException(EXCEPTION_TIMEOUT_FOR_CHECK_PAGER_IN);
                            }
                            break;
                        }
                        case EXCEPTION_PAPER_USED: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgException(EXCEPTION_PAPER_USED);
                            }
                            break;
                        }
                        case EVENT_BLOOD_SAMPLE_DETECTING: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgEvent(EVENT_BLOOD_SAMPLE_DETECTING, null);
                            }
                            break;
                        }
                        case EXCEPTION_TIMEOUT_FOR_DETECT_BLOOD_SAMPLE: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgException(EXCEPTION_TIMEOUT_FOR_DETECT_BLOOD_SAMPLE);
                            }
                            break;
                        }
                        // Code 10 is posted by requestVersion once the fourth request has gone
                        // out.
                        case 10: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgException(10);
                            }
                            break;
                        }
                        case EXCEPTION_TESTING_PAPER_OUT: {
                            if (bgResultListener != null) {
                                bgResultListener.onBgException(EXCEPTION_TESTING_PAPER_OUT);
                            }
                            break;
                        }
                    }
                }
            };

    /**
     * The application context is handed to AssetsDatabaseManager, and the query reads table
     * BsValueAll of BsVal.db with no filter or order.
     */
    public BgTask(IBleDev bleDevice, Context context) {
        super(bleDevice);
        AssetsDatabaseManager.a(context.getApplicationContext());
        calibrationCursor = AssetsDatabaseManager.b()
                .a("BsVal.db")
                .query("BsValueAll", null, null, null, null, null, null);
    }

    /**
     * Native mapping from resistance to a row index of BsValueAll; readCalibrationValue treats
     * index 300 as no value.
     */
    public native static int getBgValue(double bgResistance);

    /**
     * Runs on NewCalBsThread. Extends the line from the first sample through the last by a factor
     * of 9.25: first 1000 and last 1100 give 100 * 9.25 + 1000 = 1925; since the first element is
     * the minimum, the result is never below it.
     */
    private double calcCalibratedValue(ArrayList<Double> resistanceList) {
        double bgResistance = (resistanceList.get(resistanceList.size() - 1) - resistanceList.get(0)) * 9.25 + resistanceList.get(0);
        return readCalibrationValue(pagerCaliCode, bgResistance);
    }

    private double readCalibrationValue(String paperCode, double bsResistance) {
        if (paperCode == null) {
            return 0.0f;
        }
        int sd = getBgValue(bsResistance);
        BleDevLog.b(logTag, "getBsValueResult() caliCode:" + paperCode + ", reg=" + bsResistance + ", index:" + sd);
        // moveToFirst then move(sd) lands on zero-based row sd, so index 0 reads the first row.
        calibrationCursor.moveToFirst();
        // Index 300 yields 0.0 without reading the cursor.
        if (sd != 300) {
            calibrationCursor.move(sd);
            return calibrationCursor.getDouble(calibrationCursor.getColumnIndex(paperCode));
        } else {
            return 0.0f;
        }
    }

    private void sendCalibrationCode(byte code) {
        // Echoes the paper status byte of a reply tagged 2 back to the module as command 0x10 with
        // payload 0x83 and the code, before the status is handled.
        mCommunicate.a((byte) 0x10, new byte[]{(byte) 0x83, code});
    }

    private void onPaperStatus(byte data) {
        BleDevLog.b(logTag, "data is " + data);
        BleDevLog.b(logTag, paperCheckStage + "");
        // In the first check stage, status 0 stops the test and any other value moves to stage 3;
        // the byte is then posted as EVENT_PAGER_IN either way, and the handler tells in from out.
        if (this.paperCheckStage == 0) {
            if (data == 0) {
                stop();
            } else {
                startBloodSampleDetect();
            }
            BleDevLog.b(logTag, "send_initpaper_status + " + data);
            Message.obtain(eventHandler, 1, data).sendToTarget();
        } else if (this.paperCheckStage == 1 || this.paperCheckStage == 2) {
            if (data == 1) {
                if (checkPaperTimer != null) {
                    checkPaperTimer.cancel();
                    checkPaperTimer = null;
                }
                startBloodSampleDetect();
            }
        }
    }

    private void startTestMode() {
        // Stage 2 sends the next paper status reply through onPaperStatus.
        this.stage = 2;
        mCommunicate.a((byte) 0x03, new byte[]{0x02});
    }

    private void notifyPagerRead() {
        Message.obtain(eventHandler, EVENT_PAGER_READ).sendToTarget();
    }

    /**
     * The reply tagged 0 stores the existence flag, then calls either OnBLEService.d() or this
     * callback, not both.
     */
    public void checkModuleExist(OnSendCodeToDevCallback callback) {
        sendCodeCallback = callback;
        mCommunicate.a((byte) 3, new byte[]{0});
    }

    /**
     * requestVersion increments retryCount before it is zeroed here, so its retry chain counts
     * from zero again and can send up to five requests before code 10; readMode 2 keeps the
     * version reply out of test mode and sends samples to handleResistanceResult.
     */
    public void startCalibrationRead() {
        requestVersion();
        sampleCount = 0;
        retryCount = 0;
        readMode = 2;
        mCommunicate.a((byte) 3, new byte[]{3});
    }

    @Override
    public void dealData(byte[] data) {
        // The first byte tags the reply type; 0xef needs the cast because Java bytes are signed.
        switch (data[0]) {
            case 0:
                // Reply 0: data[1] == 1 marks the module present.
                setModuleExist(data[1] == 1);
                if (mIBleDev instanceof OnBLEService) {
                    ((OnBLEService) mIBleDev).d();
                } else {
                    if (sendCodeCallback != null) {
                        sendCodeCallback.onReceived();
                    }
                }
                break;
            case 1:
                // A version reply cancels the pending retry, ending the requestVersion chain.
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
                // Big-endian 16-bit value whose high byte keeps its sign: 0x01, 0xF4 gives 256 +
                // 244 = 500, while a high byte of 0x80 or more gives a negative value.
                bgVersion = (data[1] << 8) + (data[2] & 0xff);
                BleDevLog.b(logTag, "read bg_ver = " + bgVersion);
                // Only a start() sequence, which sits in stage 1, continues into test mode. A
                // version reply in any other stage or read mode only updates bgVersion.
                if (stage == 1 && readMode == 0) {
                    startTestMode();
                }
                break;
            case 2:
                sendCalibrationCode(data[1]);
                handlePaperOut(data[1]);
                break;
            case 3:
                // Reply 3 carries a two-byte sample; readMode picks its consumer, and in test mode
                // samples outside stages 3 and 4 are dropped.
                if (readMode == 0) {
                    if (stage == 3 || stage == 4) {
                        byte[] bsData = new byte[2];
                        System.arraycopy(data, 1, bsData, 0, 2);
                        // With bgVersion 0 every 110 * bgVersion ratio below would be 0 and blood
                        // could never be detected, so a fixed fallback replaces it.
                        if (bgVersion == 0) {
                            bgVersion = 619;
                            BleDevLog.b(logTag, "bg_ver is not readed");
                        }
                        handleCheckSamples(bsData);
                    }
                } else if (readMode == 1) {
                    byte[] bsData = new byte[2];
                    System.arraycopy(data, 1, bsData, 0, 2);
                    handleVersionSamples(bsData);
                } else if (readMode == 2) {
                    byte[] bsData = new byte[2];
                    System.arraycopy(data, 1, bsData, 0, 2);
                    handleResistanceResult(bsData);
                }
                break;
            case (byte) 0xef:
                // Reply 0xef forwards data[1], boxed as a Byte, as BG_SET_VER_RESULT.
                Message.obtain(eventHandler, 7, data[1]).sendToTarget();
                break;
        }
    }

    private void handlePaperOut(byte state) {
        BleDevLog.b(logTag, "BsStage = " + this.stage);
        BleDevLog.b(logTag, "BsStageCheckPaperSub =" + this.paperCheckStage);
        // Stage 2 passes the status to onPaperStatus; in stages 3 and 4 only status 0 matters and
        // ends the test with EXCEPTION_TESTING_PAPER_OUT; other stages ignore it.
        switch (this.stage) {
            case 2:
                onPaperStatus(state);
                break;
            case 3:
            case 4:
                if (state == 0) {
                    this.stage = 0;
                    this.paperCheckStage = 0;
                    BleDevLog.b(logTag, "stopBsAdc() called  6");
                    stop();
                    BleDevLog.b(logTag, "testing paper out stop");
                    Message.obtain(eventHandler, EXCEPTION_TESTING_PAPER_OUT).sendToTarget();
                }
                break;
        }
    }

    /**
     * Sends one request and schedules a re-send after 500 ms on the Timer thread, which calls
     * requestVersion again while retryCount is at most 3. From start(), requests carry retryCount
     * 1 to 4, the fourth also posts code 10, and the timer it schedules ends the chain.
     */
    private void requestVersion() {
        this.stage = 1;
        retryCount += 1;
        mCommunicate.a((byte) 3, new byte[]{1});
        // The Timer is recreated after the timer task has cleared it.
        if (retryTimer == null) {
            retryTimer = new Timer();
        }
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                retryTimer = null;
                if (retryCount <= 3) {
                    requestVersion();
                }
            }
        }, 500);
        if (retryCount == 4) {
            Message.obtain(eventHandler, 10).sendToTarget();
        }
    }

    /**
     * bgVersion is zeroed because handleVersionSamples accumulates into it.
     */
    public void startFetchVersion() {
        bgVersion = 0;
        sampleCount = 0;
        readMode = 1;
        mCommunicate.a((byte) 3, new byte[]{3});
    }

    /**
     * Only the first sample counts: it calls stopAdc and converts the reading in floating point,
     * e.g. bgVersion 600 and bgVal 650 give 66000 / 50 = 1320.0; equal values give 0.0. Later
     * samples only raise sampleCount.
     */
    private void handleResistanceResult(byte[] data) {
        Double bgResistance;
        sampleCount++;
        if (sampleCount == 1) {
            BleDevLog.b(logTag, "stopBsAdc() called  2");
            stopAdc();
            int bgVal = (data[0] << 8) + (data[1] & 0xff);
            BleDevLog.b(logTag, "bg_ver = " + bgVersion);
            BleDevLog.b(logTag, "bg_val = " + bgVal);
            bgResistance = (bgVersion != bgVal) ? (double) (110 * this.bgVersion) / (bgVal - bgVersion) : 0.0;
            BleDevLog.b(logTag, "bg_resistance=" + bgResistance);
            Message.obtain(eventHandler, BG_CALIBRATION_RESULT, bgResistance).sendToTarget();
        }
    }

    /**
     * sampleCount picks the phase: samples 1 to 10 are summed, sample 11 judges the paper, samples
     * 12 to 599 in stage 3 wait for blood, and stage 4 samples are collected.
     */
    private void handleCheckSamples(byte[] data) {
        int bgValue = (data[0] << 8) + (data[1] & 0xff);
        Double bgResistance;
        BleDevLog.b(logTag, "bg_val = " + bgValue);
        sampleCount++;
        if (sampleCount >= 1 && sampleCount < 11) {
            //检测试纸版本
            this.paperSum += bgValue;
        } else if (sampleCount == 11) {
            // Integer arithmetic: 6195 gives 619 and 6196 gives 620.
            this.paperSum = (this.paperSum + 4) / 10; //四舍五入
            BleDevLog.b(logTag, "bg_paper_ok=" + this.paperSum);
            // Equal values short-circuit before dividing by paperSum - bgVersion and count as
            // readable paper; otherwise the integer ratio must reach 2000 in magnitude: bgVersion
            // 600 with paperSum 610 gives 6600 (readable), with 700 gives 660 (used).
            if (this.paperSum == this.bgVersion || !(Math.abs(110 * this.bgVersion / (this.paperSum - this.bgVersion)) < 2000)) {
                notifyPagerRead();
            } else {
                Message.obtain(eventHandler, EXCEPTION_PAPER_USED).sendToTarget();
                BleDevLog.b(logTag, "stopBsAdc() called  3");
                stop();
            }
        } else if (sampleCount > 11 && sampleCount < 600 && stage == 3) {//实时监测阶段判断是否插入了血样本
            // Divides in integers before converting: bgVersion 600 and bgValue 650 give 66000 / 50
            // = 1320.0; a reading below bgVersion gives a negative value, which the range test
            // rejects.
            bgResistance = (bgVersion != bgValue) ? (double) (110 * this.bgVersion / (bgValue - bgVersion)) : 0.0;
            BleDevLog.b(logTag, "check blood bg_resistance=" + bgResistance);
            if (bgResistance < 2000.0 && bgResistance > 0) {
                // Stage 4 routes later samples to the collection branch; the null check keeps a
                // single one-minute timer.
                stage = 4;
                Message.obtain(eventHandler, EVENT_BLOOD_SAMPLE_DETECTING).sendToTarget();
                if (timeoutTimer == null) {
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread, stops the test and reports the
                            // blood-sample timeout.
                            stop();
                            Message.obtain(eventHandler, EXCEPTION_TIMEOUT_FOR_DETECT_BLOOD_SAMPLE).sendToTarget();
                        }
                    }, 1000 * 60);//1分钟超时
                }
            }
        } else if (stage == 4) {
            // Counted before the range test, so out-of-range samples also advance toward 600.
            calSampleCount += 1;
            // Floating-point division here: bgVersion 600 and bgValue 635 give 66000 / 35 ≈
            // 1885.7.
            bgResistance = (bgVersion != bgValue) ? (double) (110 * this.bgVersion) / (bgValue - bgVersion) : 0.0;
            BleDevLog.b(logTag, "yyyy_cal_bg_resistance=" + bgResistance);
            if (bgResistance < 2000.0 && bgResistance > 0) {
                // a new minimum restarts the collected series
                if (resistanceSamples.size() > 0 && bgResistance < Collections.min(resistanceSamples)) {
                    resistanceSamples.clear();
                }
                resistanceSamples.add(bgResistance);
                // Exactly 100 samples start the calculation thread. The thread gets a copy of
                // this list.
                if (resistanceSamples.size() == 100) {
                    new NewCalBsThread(new ArrayList<>(resistanceSamples)).start();
                }
                // The 600 limit is tested only when the current sample is in range.
                if (calSampleCount == 600) {
                    BleDevLog.b(logTag, "bg_val_cal_counts = " + calSampleCount);
                    Message.obtain(eventHandler, EVENT_TEST_RESULT, 0.0).sendToTarget();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    BleDevLog.b(logTag, "stopBsAdc() called  5");
                    stop();
                    BleDevLog.b(logTag, "normal stop");
                }
            }
        }
    }


    /**
     * Sums samples 1 to 10 into bgVersion, then on sample 11 rounds with (sum + 4) / 10, calls
     * stopAdc and posts code 12: five samples of 500 and five of 501 sum to 5005 and give 500.
     * Later samples are ignored.
     */
    private void handleVersionSamples(byte[] data) {
        sampleCount++;
        int bgVal = (data[0] << 8) + (data[1] & 0xff);
        if (sampleCount < 11) {
            bgVersion += bgVal;
        } else if (sampleCount == 11) {
            bgVersion = (bgVersion + 4) / 10;
            BleDevLog.b(logTag, "get bg_ver=" + bgVersion);
            BleDevLog.b(logTag, "stopBsAdc() called  8");
            stopAdc();
            Message.obtain(eventHandler, 12, bgVersion).sendToTarget();
        }
    }

    private void startBloodSampleDetect() {
        // Stage 3 sends sample replies to handleCheckSamples; sampleCount is not reset here, so
        // phases count from the last reset.
        this.stage = 3;
        mCommunicate.a((byte) 3, new byte[]{3});
    }

    private void stopAdc() {
        mCommunicate.a((byte) 3, new byte[]{4});
    }

    /**
     * Package-private for CheckPaperTimeoutTask; unlike stop() it cancels no timers and sends no
     * command.
     */
    final void resetStage() {
        this.stage = 0;
        this.paperCheckStage = 0;
    }

    /**
     * Clears counters, samples and modes before a new start(); timers are left to stop().
     */
    private void reset() {
        this.stage = 0;
        this.paperCheckStage = 0;
        bgVersion = 0;
        sampleCount = 0;
        calSampleCount = 0;
        retryCount = 0;
        paperSum = 0;
        readMode = 0;
        resistanceSamples.clear();
    }

    public boolean isModuleExist() {
        return moduleExist;
    }

    public void setModuleExist(boolean exist) {
        this.moduleExist = exist;
        BleDevLog.b(logTag, "setModuleExist ? " + moduleExist);
    }

    public void setOnBgResultListener(OnBgResultListener bgResultListener) {
        this.bgResultListener = bgResultListener;
    }

    public void setPagerCaliCode(String pagerCaliCode) {
        this.pagerCaliCode = pagerCaliCode;
    }

    @Override
    public void start() {
        // reset() must run before requestVersion() so retryCount starts at 0 and readMode 0 lets
        // the version reply continue into test mode.
        super.start();
        reset();
        requestVersion();
    }

    @Override
    public void stop() {
        // Called from the handler thread, Timer threads and NewCalBsThread alike; it cancels the
        // one-minute timer, returns to stage 0 and calls stopAdc.
        super.stop();
        // checkPaperTimer is cancelled here only when stopping from stage 2.
        if (stage == 2) {
            if (checkPaperTimer != null) {
                checkPaperTimer.cancel();
                checkPaperTimer = null;
            }
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        this.stage = 0;
        this.paperCheckStage = 0;
        stopAdc();
    }

    /**
     * Computes the result off the reading thread from its own copy of the samples, reading
     * calibrationCursor from this thread, then posts EVENT_TEST_RESULT and stops the test.
     */
    private class NewCalBsThread extends Thread {
        private ArrayList<Double> resistanceList;

        NewCalBsThread(ArrayList<Double> calResistance) {
            resistanceList = calResistance;
        }

        @Override
        public void run() {
            super.run();
            double result = calcCalibratedValue(resistanceList);
            Message.obtain(eventHandler, EVENT_TEST_RESULT, result).sendToTarget();
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            BleDevLog.b(logTag, "stopBsAdc() called  9");
            stop();
        }
    }
}
