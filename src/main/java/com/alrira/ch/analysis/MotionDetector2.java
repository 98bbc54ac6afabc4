/*
 * Classifies motion from raw three-axis accelerometer samples, with one call to process per
 * sample. The x offset from the first sample becomes a trend of -1, 0 or 1 with a ±300 dead band.
 * Trend changes go into a 10-slot circular history that is matched backwards against fixed
 * patterns to set the status. Separately, the change in overall magnitude is accumulated and
 * turned into a speed every time more than 100 samples pass without a trend change. The status
 * persists between calls until a later sample sets it again.
 */
package com.alrira.ch.analysis;

import android.util.Log;

public class MotionDetector2 {
    private int count = 0;
    private float firstX = 0.0F;
    private float firstY = 0.0F;
    private float firstZ = 0.0F;
    /**
     * Each pattern is read from its last element backwards, so the last element must equal the
     * newest history entry.
     */
    private int[] fallingPattern = { 0, 0, 1 };
    private int[] invertedRisingPattern = { 0, 0, 1, 0, -1 };
    private int[] invertedFallingPattern = { 0, 0, -1 };
    private int[] flatPattern = { 0, 0, 0, 0, 0 };
    private double accumulated = 0.0D;
    private int head = 0;
    private int[] history = new int[10];
    private boolean initialized = false;
    private float[] lastGravity = new float[3];
    private double refer = 0.0D;
    private int[] risingPattern = { 0, 0, -1, 0, 1 };
    private int peakIndex = 0;
    private int stillCount = 0;
    private int changeCount = 0;
    private int status = 0;
    private float speed = 0.0F;
    private int trend = 0;

    public MotionDetector2() {
        this.peakIndex = 0;
        this.head = 0;
        this.trend = 0;
    }

    // 从 index 向前比较历史记录与模式的末尾
    private boolean checkStatus(int[] pattern, int index) {
        Log.i("checkStatus", Integer.toString(index));
        boolean matched = false;
        int i = pattern.length - 1;
        for (;;) {
            if (i < 0) {
                return matched;
            }
            // Example: risingPattern matches when the history, newest first, reads 1, 0, -1, 0, 0.
            if (pattern[i] != this.history[index]) {
                return false;
            }
            index += -1;
            if (index < 0) {
                // The wrap uses the history length, not the pattern length.
                index = this.history.length - 1;
            }
            i -= 1;
            matched = true;
        }
    }

    public float getSpeed() {
        return this.speed;
    }

    public int process(float x, float y, float z) {
        // Raw counts are scaled by 0.244/1000 before the magnitude sums; the trend checks use the
        // unscaled values.
        float gx = x * 0.244F / 1000.0F;
        float gy = y * 0.244F / 1000.0F;
        float gz = 0.244F * z / 1000.0F;

        if (!this.initialized) {  // 第一次启动
            this.firstX = x;
            this.firstY = y;
            this.firstZ = z;
            this.lastGravity[0] = gx;
            this.lastGravity[1] = gy;
            this.lastGravity[2] = gz;
            this.refer = Math.sqrt(Math.pow(gx, 2.0D) + Math.pow(gy, 2.0D) + Math.pow(gz, 2.0D));
            this.initialized = true;  // 设置为已经初始化了
        }

        // Status 4 skips every history update for this sample, though speed is still accumulated
        // below.
        if (Math.abs(x - this.firstX) > 3000.0F) {  // 与初始 x 值相差超过 3000 时，状态改为 4
            this.status = 4;
        } else {
            if (x - this.firstX > 300.0F) {
                this.trend = 1;
            } else if (x - this.firstX < -300.0F) {
                this.trend = -1;
            } else {
                this.trend = 0;
            }

            // stillCount counts samples since the last trend change and is reset to 0 when one
            // occurs.
            this.stillCount = (1 + this.stillCount);

            // Patterns are checked before the new trend is stored, so they match the history as it
            // was. The change-count test comes first, then rising or falling (status 1), then the
            // inverted patterns (status 3).
            if (this.trend != this.history[this.head]) {
                if (this.changeCount > 2) {
                    this.status = 2;
                    this.changeCount = 0;
                    // Clearing replaces the array but keeps head, so the new trend is written at
                    // the next slot of a zeroed history.
                    this.history = new int[10];
                } else if ((checkStatus(this.risingPattern, this.head)) || (checkStatus(this.fallingPattern, this.head)))
                  {
                    this.status = 1;
                    this.history = new int[10];
                } else if ((checkStatus(this.invertedRisingPattern, this.head)) || (checkStatus(this.invertedFallingPattern, this.head))) {
                    this.status = 3;
                    this.history = new int[10];
                }

                this.head = (1 + this.head);

                if (this.head >= this.history.length) {
                    this.head = 0;
                }

                this.history[this.head] = this.trend;
                this.stillCount = 0;
            }
        }

        double d = Math.sqrt(Math.pow(gx, 2.0D) + Math.pow(gy, 2.0D) + Math.pow(gz, 2.0D));
        // The lastGravity magnitude is the previous sample's, so the sum telescopes to the current
        // magnitude minus that of the first sample.
        this.accumulated += d - Math.sqrt(Math.pow(this.lastGravity[0], 2.0D) + Math.pow(this.lastGravity[1], 2.0D)
                + Math.pow(this.lastGravity[2], 2.0D));
        this.lastGravity[0] = gx;
        this.lastGravity[1] = gy;
        this.lastGravity[2] = gz;
        // After more than 100 samples without a change, the current trend is repeated into the
        // history and the speed is recomputed.
        if (this.stillCount > 100) {
            this.head = (1 + this.head);
            if (this.head >= this.history.length) {
                this.head = 0;
            }
            this.history[this.head] = this.trend;
            this.stillCount = 0;
            // 9.8100004196167 is the float 9.81 widened to double; an accumulated value of 0.1
            // gives 0.1·9.81·3.6 ≈ 3.53, which is above 2 and so increments changeCount.
            this.speed = ((float) (Math.abs(this.accumulated) * 9.8100004196167D / 1000.0D * 3600.0D));
            if (this.speed > 2.0F) {
                this.changeCount = (1 + this.changeCount);
            } else {
                this.changeCount = 0;
            }
        }
        return this.status;
    }
}
