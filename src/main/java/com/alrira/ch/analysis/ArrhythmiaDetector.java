/*
 * Builds a running template of beat shape as a 50-by-100 count matrix and scores each new
 * 50-sample beat window against it. Each scoring method maps every sample to an amplitude column,
 * adds a hit there and in both neighbouring columns (capped at MAX_COUNT), and decrements all
 * nonzero cells every third or fifth call through the shared decayCounter. Until matrixReady is
 * set, processSignal, processPeaks, classifySignal and processScaled return ROW_COUNT and
 * detectArrhythmia returns false. Most report spikeCount, the number of rows whose sample hits a
 * well-visited cell; classifySignal stores a correlation score there instead. The print and show
 * methods write the matrix or a window to Android's Log.
 */
package com.alrira.ch.analysis;

import android.util.Log;

public class ArrhythmiaDetector {

    /**
     * Width in slope bits of each buildHistogram window; 8 bits give 2^8 = 256 histogram bins.
     */
    private final int PATTERN_BITS = 8;
    public final static Boolean DEBUG_MODE = false;
    private final static String LOG_TAG = "Arrhythmia";

    /**
     * Initial values for upperThreshold and lowerThreshold; this class only stores and returns
     * them through the threshold getters and setters.
     */
    public final static float UPPER_LIMIT = 35.0f;
    public final static float LOWER_LIMIT = 25.0f;
    public final static float EPSILON = 0.01f;

    /**
     * Rows of the pattern matrix, one per sample position in a beat window; each scoring method
     * reads the first 50 entries of its input array.
     */
    public final static int ROW_COUNT = 50;
    public final static int PRE_R_SAMPLES = 13;
    /** Samples of a beat window from the R peak on; PRE_R_SAMPLES + POST_R_SAMPLES = ROW_COUNT. */
    public final static int POST_R_SAMPLES = ROW_COUNT - PRE_R_SAMPLES;

    private final Boolean enabled = false;
    /**
     * Amplitude columns of the pattern matrix; toColumn maps amplitude 0 to column 50 and clamps
     * results to 0..99.
     */
    public final int columnCount = 100;             //column count
    /**
     * A row scores when its hit cell holds more than this after the hit is added, i.e. it already
     * had at least 3.
     */
    private final int SPIKE_THRESHOLD = 3;
    private final int warmupLevel = 1;
    private final int triggerCount = 3;
    private final int stepSize = 1;
    private final int minSpan = 1;
    /**
     * Cap on each cell, so a cell left unhit empties after at most ten decay steps.
     */
    private final int MAX_COUNT = 10;
    private final float gainFactor = 5.0f;
    /**
     * Columns per unit of amplitude: a sample of 0.5 maps to column 50 + 10 = 60.
     */
    private final float samplesPerUnit = 20.0f;

    /**
     * Set by checkReady on any cell above 3, or by detectArrhythmia on a cell reaching MAX_COUNT;
     * nothing in this class clears it.
     */
    private boolean matrixReady;
    /**
     * Last window given to processPeaks or classifySignal, kept for showSignal.
     */
    private float[] signal;
    /**
     * pattern[row][column] holds decaying hit counts: row is the sample position within the
     * window, column the quantized amplitude.
     */
    private int[][] pattern;
    private int spikeCount;
    /**
     * Percent change of the beat value against its reference, set by detectArrhythmia or
     * setChangePercent.
     */
    private int changePercent;

    private float upperThreshold;
    private float lowerThreshold;
    /**
     * Scoring calls since the last decay; it is shared by every scoring method, though they reset
     * it at different periods (5 or 3).
     */
    private int decayCounter;

    public ArrhythmiaDetector() {
        decayCounter = 0;
        matrixReady = false;
        spikeCount = 0;
        changePercent = 0;
        pattern = new int[ROW_COUNT][];
        for(int i=0; i<ROW_COUNT; ++i)
            pattern[i] = new int[columnCount];
        upperThreshold = UPPER_LIMIT;
        lowerThreshold = LOWER_LIMIT;
    }

    /**
     * Logs every cell in hex, one column at a time from 99 down to 0, each column as its 50 rows
     * in order. After column 50, where toColumn puts amplitude 0, fifty dash lines mark the
     * boundary below zero amplitude.
     */
    private void printMatrix(int [][] matrix) {
        for(int j=columnCount-1; j >= 0; j--) {
            for(int i=0; i < ROW_COUNT; i++) {
                Log.d(LOG_TAG, Integer.toHexString(matrix[i][j]));
            }
            if(j==50)
                for(int i=0; i < ROW_COUNT; i++) {
                    Log.d(LOG_TAG, "-");
                }
        }
    }

    /**
     * Turns each step of the envelope into a bit (1 when the next value is higher) and reads each
     * run of 8 bits as a number, with the first bit lowest. It then counts how often each of the
     * 256 numbers occurs; for example, bits 1,1,0,0,0,0,0,0 give 1 + 2 = 3. Length n yields n - 8
     * windows, so n below 8 gives a negative array size and throws.
     */
    private int []     buildHistogram (double [] envelope) {
        int [] bits = new int[envelope.length-1];

        // produce a vector of bits based on the sign of each slope
        for (int position = 0; position < bits.length; ++position)
            bits[position] = ((envelope[position + 1] > envelope[position]) ? 1 : 0);

        int [] pattern = new int[envelope.length - PATTERN_BITS];

        // calculate a binary integer for each window in turn
        for (int i = 0; i < pattern.length; ++i)
        {
            pattern[i] = 0;
            for (int bit = 0; bit < PATTERN_BITS; ++bit)
                if (bits[i + bit] == 1)
                    pattern[i] += (int)Math.pow(2, bit);
        }

        int [] histogram = new int[(int)Math.pow(2, PATTERN_BITS)];

        for (int i = 0; i < pattern.length; ++i)
            ++histogram[pattern[i]];

        return histogram;
    }

    /**
     * Same steps as the double overload, for float envelopes.
     */
    private int []     buildHistogram (float [] envelope) {
        int [] bits = new int[envelope.length-1];

        // produce a vector of bits based on the sign of each slope
        for (int position = 0; position < bits.length; ++position)
            bits[position] = ((envelope[position + 1] > envelope[position]) ? 1 : 0);

        int [] pattern = new int[envelope.length - PATTERN_BITS];

        // calculate a binary integer for each window in turn
        for (int i = 0; i < pattern.length; ++i)
        {
            pattern[i] = 0;
            for (int bit = 0; bit < PATTERN_BITS; ++bit)
                if (bits[i + bit] == 1)
                    pattern[i] += (int)Math.pow(2, bit);
        }

        int [] histogram = new int[(int)Math.pow(2, PATTERN_BITS)];

        for (int i = 0; i < pattern.length; ++i)
            ++histogram[pattern[i]];

        return histogram;
    }

    /**
     * Scales samples above and below the mean of the first five samples
     * with separate factors.
     */
    private float [] normalizeSignal(float [] peaks) {
        float [] outPeaks = new float[peaks.length];
        float scale;
        float scale1 = 1.0f;
        float avg = 0.0f;
        // Needs at least PRE_R_SAMPLES + 1 = 14 samples; the baseline is the mean of samples 0 to
        // 4.
        for(int i = 0; i<5; i++)
            avg +=peaks[i];

        avg = avg/5.0f;
        // Uses the first five samples as a baseline. If the sample at PRE_R_SAMPLES is above the
        // baseline, it maps to +2 and the deepest value from there on maps to -0.5. Otherwise the
        // scaling is mirrored.
        if(peaks[PRE_R_SAMPLES]>=avg) {
            float peakValue = peaks[PRE_R_SAMPLES];
            float extremeValue = peaks[PRE_R_SAMPLES];
            for (int i = PRE_R_SAMPLES; i < peaks.length; i++) {
                if (peaks[i] < extremeValue) {
                    extremeValue = peaks[i];
                }
            }
            // This guards against a zero sample value, not a zero distance from avg. peakValue
            // equal to avg still divides by zero.
            scale = (peakValue!=0)?(2.0f / (peakValue - avg)):1.0f;
            if(extremeValue!=0)
                scale1 = -0.5f / (avg - extremeValue);
        }
        else {
            float peakValue = peaks[PRE_R_SAMPLES];
            float extremeValue = peaks[PRE_R_SAMPLES];
            for (int i = PRE_R_SAMPLES; i < peaks.length; i++) {
                if (peaks[i] > extremeValue) {
                    extremeValue = peaks[i];
                }
            }
            scale = (extremeValue!=0)?(0.5f / (extremeValue - avg)):1.0f;
            if(peakValue!=0)
                scale1 = -2.0f / (avg - peakValue);
        }

        // Example: avg 0, sample 13 at 1.0 and lowest later sample -0.4 give scale 2 and scale1
        // -0.5 / 0.4 = -1.25, so 1.0 maps to 2 and -0.4 to -0.5.
        for(int i=0; i < peaks.length; i++) {
            if(peaks[i]>avg) {
                outPeaks[i] = (peaks[i] - avg) * scale;
            }
            else if(peaks[i]<avg) {
                outPeaks[i] = (avg - peaks[i]) * scale1;
            }
            else
                outPeaks[i] = 0.0f;
        }
        return outPeaks;
    }

    public float getUpperThreshold() { return upperThreshold; }

    /**
     * Returns the value just stored, as do the other setters.
     */
    public float setUpperThreshold(float threshold) {
        upperThreshold = threshold;
        return threshold;
    }


    public int setSpikeCount(int count) {
        spikeCount = count;
        return spikeCount;
    }


    /**
     * Adds this window to the matrix row by row: each row adds 1 to its column and both
     * neighbours, capped at MAX_COUNT, and a column at 0 or 99 gets only its inner neighbour.
     * spikeCount counts the rows whose hit cell exceeds SPIKE_THRESHOLD after the increment.
     */
    public int processSignal(float [] peaks) {
        spikeCount = 0;

        for(int i=0; i < ROW_COUNT; i++) {
            int sampleIdx = toColumn(peaks[i]);

            pattern[i][sampleIdx] = Math.min(pattern[i][sampleIdx] + 1, MAX_COUNT);
            if(sampleIdx + 1 <=99)
                pattern[i][sampleIdx + 1] = Math.min(pattern[i][sampleIdx + 1] + 1, MAX_COUNT);
            if(sampleIdx - 1 >= 0)
                pattern[i][sampleIdx - 1] = Math.min(pattern[i][sampleIdx - 1] + 1, MAX_COUNT);

            if(pattern[i][sampleIdx] > SPIKE_THRESHOLD)
                spikeCount++;

            // Readiness can change partway through the rows; the return value uses the state after
            // all rows are added.
            if(!matrixReady) {
                checkReady();
            }
        }

        decayCounter++;
        // Every fifth scoring call, counted together with the other scoring methods, removes one
        // hit from each nonzero cell.
        if(decayCounter >= 5) {
            decayPattern();
            decayCounter = 0;
        }

        if(matrixReady)
            return spikeCount;
        else
            return ROW_COUNT;
    }

    /**
     * Stops at the first cell above 3.
     */
    private void checkReady () {
        for(int i=0; i<pattern.length; ++i)
            for(int j=0; j<pattern[i].length; ++j)
                if(pattern[i][j]>3) {
                    matrixReady = true;
                    return;
                }
    }

    /**
     * Accumulates the window much as processSignal does, then judges the beat from spikeCount and
     * the percent change of bpm against saturation. RhythmAnalyzer passes a beat interval as bpm
     * and a reference interval as saturation.
     */
    public boolean detectArrhythmia(float [] peaks, float bpm, float saturation) {
        spikeCount = 0;

        for (int i = 0; i < ROW_COUNT; i++) {
            // Same mapping as toColumn but unclamped. A sample at or above 2.45, or at or below
            // -2.5, would put its column or a neighbour outside 0..99, so that row is skipped and
            // adds and scores nothing.
            int x = (int)(peaks[i]*samplesPerUnit) + 50;
            if ((x + 1 >= 100) || ((x-1) < 0)) {
                Log.d(LOG_TAG, "reach boundary");
                continue;
            }

            if (pattern[i][x] < MAX_COUNT)
                pattern[i][x]++;

            if((x == 0) || (i == 99)) {
                if(x==0) {
                    if (pattern[i][x + 1] < MAX_COUNT)
                        pattern[i][x + 1]++;
                } else {
                    if (pattern[i][x - 1] < MAX_COUNT)
                        pattern[i][x - 1]++;
                }
            } else {
                if (pattern[i][x - 1] < MAX_COUNT)
                    pattern[i][x - 1]++;

                if (pattern[i][x + 1] < MAX_COUNT)
                    pattern[i][x + 1]++;
            }

            // Counted after the increment, so the cell needed at least 3 hits before this one.
            if(pattern[i][x] > SPIKE_THRESHOLD)
                spikeCount++;

            // Readiness here needs a cell at MAX_COUNT, a stricter test than checkReady's count
            // above 3.
            if(pattern[i][x] >= MAX_COUNT) {
                if(!matrixReady)
                    Log.d(LOG_TAG, "Pattern matrix ready...");

                matrixReady = true;
            }
        }

        // Truncated toward zero. Example: bpm 0.5 and saturation 1.0 give (-0.5 * 100) / 1.0 =
        // -50.
        changePercent = (int)((bpm - saturation)*100/saturation);

        //Decay pattern matrix

        decayCounter++;
        if(decayCounter>=5) {
            decayPattern();
            decayCounter = 0;
        }

        // Fewer rows matching the template make flagging easier. Under 40 always flags, 40 to 44
        // needs any negative change, 45 to 49 needs -10 or lower, and 50 (the most one call can
        // score) needs below -15. For example, spikeCount 46 with changePercent -12 returns true.
        if(matrixReady) {
            if( spikeCount < 40 )
                return true;

            if((spikeCount >= 40) && (spikeCount < 45)  &&  (changePercent < 0))
                return true;

            if((spikeCount >= 45) && (spikeCount < 50) && (changePercent <= -10))
                return true;

            if((spikeCount >= 50) && (spikeCount <= 64) && (changePercent < -15))
                return true;

            // For beats not flagged by the bands, a change above 50 percent is never flagged;
            // otherwise a bpm below 0.31 is.
            if(changePercent > 50)
                return false;
            if(bpm < 0.31f)
                return true;
            return false;
        }
        else
            return false;
    }

    /**
     * Scales every sample so that the one at PRE_R_SAMPLES becomes 2.45, which toColumn puts at 49
     * + 50 = column 99; a zero there leaves the samples unchanged. Example: a sample 13 of 0.49
     * gives a scale of about 5.
     */
    private float [] normalizePeaks(float [] peaks) {
        float [] outPeaks = new float[peaks.length];
        float factor = peaks[PRE_R_SAMPLES];
        float scale = (factor != 0.0f)?(2.45f / factor):1.0f;
        for(int i=0; i < peaks.length; i++) {
            outPeaks[i] = peaks[i]*scale;
        }
        return outPeaks;
    }

    /**
     * A cell not hit again empties after as many decay steps as its count.
     */
    private void decayPattern() {
        for(int i=0; i < ROW_COUNT; i++) {
            for (int j = 0; j < columnCount; j++) {
                if(pattern[i][j]!=0)
                    pattern[i][j]--;
            }
        }
    }

    /**
     * Scales samples so that the largest absolute value becomes 2.45.
     */
    private float [] normalizeToMax(float [] peaks) {
        // An all-zero input keeps scale 1 and comes back unchanged. Example: a largest magnitude
        // of 4.9 gives scale 0.5, so -4.9 becomes -2.45.
        float max = 0.0f;
        for(int i=0; i < peaks.length; i++) {
            float abs = Math.abs(peaks[i]);
            if(max < abs)
                max = abs;
        }
        float scale = (max != 0.0f)?(2.45f / max):1.0f;
        float [] outPeaks = new float[peaks.length];
        for(int i=0; i < peaks.length; i++) {
            outPeaks[i] = peaks[i]*scale;
        }
        return outPeaks;
    }

    public float getLowerThreshold() {
        return lowerThreshold;
    }

    public float setLowerThreshold(float threshold) {
        lowerThreshold = threshold;
        return threshold;
    }

    public int setChangePercent(int percent) {
        changePercent = percent;
        return changePercent;
    }

    /**
     * Builds this window's hits as a 0/1 matrix m, adds it to pattern with the MAX_COUNT cap, and
     * decays every third call. Unlike processSignal, scoring runs after the decay step.
     */
    public int processPeaks(float [] peaks) {

        signal = peaks;

        int [][] m = new int[ROW_COUNT][columnCount];
        for(int i=0; i < ROW_COUNT; i++)
            for(int j=0; j < columnCount; j++)
                m[i][j] = 0;

        //Build filled matrix m
        for(int i=0; i < ROW_COUNT; i++) {

            int sampleIdx = toColumn(peaks[i]);

            m[i][sampleIdx] = 1;
            if(sampleIdx + 1 <=99)
                m[i][sampleIdx + 1] = 1;
            if(sampleIdx - 1 >= 0)
                m[i][sampleIdx - 1] = 1;

        }
        //Sum up with pattern
        for(int i=0; i < ROW_COUNT; i++) {
            for (int j = 0; j < columnCount; j++) {
                pattern[i][j] = Math.min(pattern[i][j] + m[i][j], MAX_COUNT);
            }
        }

        decayCounter++;
        if(decayCounter >= 3) {
            decayPattern();
            decayCounter = 0;
        }

        // Before the matrix is ready spikeCount stays 0 and ROW_COUNT is returned; readiness found
        // now takes effect from the next call.
        spikeCount = 0;
        if(!matrixReady) {
            checkReady();
            return ROW_COUNT;
        }
        else {
            //Check if peak index in Pattern matrix
            for (int i = 0; i < ROW_COUNT; i++) {
                int sampleIdx = toColumn(peaks[i]);

                if(pattern[i][sampleIdx]> SPIKE_THRESHOLD)
                    spikeCount++;
            }
            return spikeCount;
        }
    }

    public int getSpikeCount() {
        return spikeCount;
    }


    /**
     * Truncation is toward zero: 1.0 gives (int)20.0 + 50 = 70, and -0.07 gives (int)-1.4 = -1, so
     * column 49. Samples between -0.05 and 0.05 share column 50. Values of 2.45 or more clamp to
     * 99, and -2.5 or less to 0.
     */
    protected int toColumn(float peak) {
        int idx = (int)(peak*samplesPerUnit) + 50;
        idx = Math.max(0, idx);
        idx = Math.min(99, idx);

        if((idx==0) || (idx==99))
            Log.d(LOG_TAG, "reach boundary");

        return idx;
    }



    /**
     * Accumulates like processPeaks. Once ready, it takes for each row the column
     * SignalMath.indexOfMax returns for that row's counts and correlates those 50 column numbers
     * with the raw samples through EcgUtils.correlation.
     */
    public int classifySignal (float [] peaks) {

        signal = peaks;

        int [][] m = new int[ROW_COUNT][columnCount];
        for(int i=0; i < ROW_COUNT; i++)
            for(int j=0; j < columnCount; j++)
                m[i][j] = 0;

        //Build filled matrix m
        for(int i=0; i < ROW_COUNT; i++) {

            int sampleIdx = toColumn(peaks[i]);

            m[i][sampleIdx] = 1;
            if(sampleIdx + 1 <=99)
                m[i][sampleIdx + 1] = 1;
            if(sampleIdx - 1 >= 0)
                m[i][sampleIdx - 1] = 1;

        }
        //Sum up with pattern
        for(int i=0; i < ROW_COUNT; i++) {
            for (int j = 0; j < columnCount; j++) {
                pattern[i][j] = Math.min(pattern[i][j] + m[i][j], MAX_COUNT);
            }
        }

        decayCounter++;
        if(decayCounter >= 3) {
            decayPattern();
            decayCounter = 0;
        }

        if(!matrixReady) {
            checkReady();
            return ROW_COUNT;
        }

        float [] pPeaks = new float[ROW_COUNT];

        for(int i=0; i<ROW_COUNT; i++)
            pPeaks[i] = SignalMath.indexOfMax(pattern[i]);

        double rho = EcgUtils.correlation(pPeaks, peaks);

        // Truncated: a correlation of 0.93 gives (int)46.5 = 46.
        spikeCount = (int)(50.0*rho);

        return spikeCount;
    }


    public int getChangePercent() {
        return changePercent;
    }

    public int processScaled (float [] peaks) {
        // Puts the sample at PRE_R_SAMPLES at column (100 - 4) / 2 = 48; for a reference sample of
        // 2.0 the scale is 24, and 2.0 * 24 = 48. With a positive reference, samples at or below
        // zero clamp to column 0 and those from about 2.06 times the reference clamp to 99.
        final float scale = (peaks[PRE_R_SAMPLES]!=0)?(columnCount-4)/(peaks[PRE_R_SAMPLES]*2.0f):1.0f;

        // Only the first ROW_COUNT entries are filled and read.
        int [] sPeaks = new int[peaks.length];

        for (int i=0; i<ROW_COUNT; i++) {
            int sampleIdx = Math.max(0, (int)(peaks[i] * scale));
            sampleIdx = Math.min(99, sampleIdx);

            if((sampleIdx==0) || (sampleIdx==99)) {
                Log.d(LOG_TAG, "reach boundary");
            }

            sPeaks[i] = sampleIdx;
        }

        int [][] m = new int[ROW_COUNT][columnCount];
        for(int i=0; i < ROW_COUNT; i++)
            for(int j=0; j < columnCount; j++)
                m[i][j] = 0;

        //Build filled matrix m
        for(int i=0; i < ROW_COUNT; i++) {

            int sampleIdx = sPeaks[i];

            m[i][sampleIdx] = 1;
            if(sampleIdx + 1 <=99)
                m[i][sampleIdx + 1] = 1;

            if(sampleIdx - 1 >= 0)
                m[i][sampleIdx - 1] = 1;
        }

        //Sum up with pattern
        for(int i=0; i < ROW_COUNT; i++) {
            for (int j = 0; j < columnCount; j++) {
                pattern[i][j] = Math.min(pattern[i][j] + m[i][j], MAX_COUNT);
            }
        }

        decayCounter++;
        if(decayCounter >= 3) {
            decayPattern();
            decayCounter = 0;
        }

        spikeCount = 0;

        if(!matrixReady) {
            checkReady();
            return ROW_COUNT;
        }

        //Check if peak index in Pattern matrix
        for (int i = 0; i < ROW_COUNT; i++) {
            int sampleIdx = sPeaks[i];

            if(pattern[i][sampleIdx]> SPIKE_THRESHOLD)
                spikeCount++;
        }

        return spikeCount;
    }


    /**
     * Display signal samples in matrix format
     * @param samples Array of signal samples
     */
    public void showPattern(float [] samples) {

        // m holds 10 at a sample's column when it has more than SPIKE_THRESHOLD hits and 11
        // otherwise, with all other cells 0; printMatrix logs these as a, b and 0.
        int [][] m = new int[ROW_COUNT][];
        for(int i = 0; i< ROW_COUNT; ++i)
            m[i] = new int[columnCount];

        for(int i=0; i < ROW_COUNT; ++i) {
            int idx = toColumn(samples[i]);

            if(pattern[i][idx] > SPIKE_THRESHOLD)
                m[i][idx] = 10;
            else
                m[i][idx] = 11;
        }
        printMatrix(m);
    }

    public int [] flattenPattern() {
        int [] flatPattern = new int[ROW_COUNT*columnCount];
        int index = 0;
        // Same column-major order as printMatrix: pattern[y][x] lands at (99 - x) * 50 + y, so
        // pattern[0][98] sits at index 50.
        for(int x=columnCount-1; x>=0; x--) {
            for (int y = 0; y < ROW_COUNT; y++, index++) {
                flatPattern[index] = pattern[y][x];
            }
        }
        return flatPattern;
    }

    public void printPattern() {
        printMatrix(pattern);
    }

    /**
     * Needs a prior processPeaks or classifySignal call; while signal is still null, showPattern
     * throws NullPointerException.
     */
    public void showSignal() {
        showPattern(signal);
    }
}
