/*
 * Finds the P wave before each QRS beat of an ECG and returns its start, peak and end sample
 * indices. A public entry point stores the sample rate and neighbor distance in static fields and
 * filters the signal. It then, for each beat after the first, runs detectPWaveByRr, refineStart,
 * refineEnd, refinePeakAndEnd and scoreWave in that order, passing one WavePoint through a
 * ResultHolder. detectPWaveByRr also leaves the refine window in the static pStartOffset and
 * pEndOffset fields, which the refine steps read right afterwards. removeInvalidPWaves is a
 * separate pass that clears waves on finished Beat lists.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All detection methods are static and read the tunables below, so they only work after
 * detectPWaves or detectPWavesWithRate has set sampleRate and neighborOffset.
 */
public class PWaveDetector  {
    /**
     * Samples per second; every time window here is a fraction of it, e.g. 6% of 250 Hz is 15
     * samples.
     */
    protected static int sampleRate;
    protected static float sampleInterval;
    /**
     * Absolute sample indices bounding the refine window, written by detectPWaveByRr for the
     * current beat and read immediately by detectPWavesInBeats.
     */
    static int pStartOffset, pEndOffset;
    /**
     * Distance between a sample and the neighbors it is compared with in the extremum tests; the
     * entry points set it to 1.
     */
    protected static int neighborOffset;
    /**
     * Half-width of the window used to snap a point found in the filtered signal onto a raw-signal
     * extremum.
     */
    protected static int peakSearchRadius = 2;
    // slope
    protected static float slopeTolerance = 0.002f;
    // start
    protected static int startWindow = 5;
    /**
     * A start candidate needs the filtered signal to rise more than startRiseThreshold over
     * startWindow samples, with no step to its left steeper than startSlopeThreshold.
     */
    protected static float startRiseThreshold = 0.01f;
    protected static float startSlopeThreshold = 0.002f;
    // end
    protected static int endSearchWindow = 5;
    /**
     * Mirror of the start rules: an end candidate needs a fall of more than endRiseThreshold over
     * the previous endWindow samples, followed by endWindow steps that fall no faster than
     * endSlopeThreshold.
     */
    protected static int endWindow = 3;
    protected static float endRiseThreshold = 0.01f;
    protected static float endSlopeThreshold = 0.004f;
    // middle
    protected static int middleWindow = 5;
    // end voltage
    protected static float endVoltageThreshold = 0.05f;
    // max drop
    protected static float maxDropThreshold = 0.35f;

    protected static float initialThreshold = 0.09f;
    protected static float threshold;

    // too flat p
    protected static float flatRatioThreshold = 0.85f;
    protected static float peakRatio = 0.4f;

    protected static String sourceName;

    private static final String LOG_TAG = "PDeector2";
    private final Boolean disabled = false;

    /**
     * Returns -1 for NONE, otherwise a factor in [0, 1] that starts at 1, becomes 0 for a flat
     * wave and shrinks linearly for a wave shorter than 0.06 s.
     */
    protected static float scoreWave(WavePoint resultPoint, int pRPeak, float[] data, float[] filtered, int lowerP, int upperP) {
        float score = 1;
        if (resultPoint == WavePoint.NONE) {
            return -1;
        }
        int start = resultPoint.getStart();
        int peak = resultPoint.getPeak();
        int end =resultPoint.getEnd();

        int timeLen = (end - start);
        // The height is taken from the peak to the midpoint of the start and end voltages, so a
        // sloping baseline does not count as height.
        float voltageDiff = Math.abs(data[peak] -(data[start] + data[end]) /2);
        float ratio = voltageDiff / (timeLen / (float)sampleRate);


        // The ratio is height per second of duration; e.g. a height of 0.1 over 25 samples at 250
        // Hz (0.1 s) gives 1.0, which passes.
        if (ratio < flatRatioThreshold) {
            Log.d(LOG_TAG, String.format("too flat p at %1$d, ratio: %2$f", peak, ratio));
            score *= 0f;
        }
        // At 250 Hz the limit is 15 samples, so a 12-sample wave scores 12/15 = 0.8 and a 1-sample
        // wave scores about 0.07.
        if (timeLen < sampleRate * 0.06) {
            score *= (float) timeLen / (float) (sampleRate * 0.06);
        }
        return score;
    }


    /**
     * Ties go to the first occurrence because indexOf returns the first equal element; an empty
     * list makes Collections.max throw, so callers check the size first.
     */
    protected static int indexOfMax(List<Float> list) {
        return list.indexOf(Collections.max(list));
    }

    protected static int indexOfMin(List<Float> list) {
        return list.indexOf(Collections.min(list));
    }



    /**
     * @param start, inclusive
     * @param end,  inclusive if findMax is true, else exclusive
     * @return index of the highest (findMax) or lowest local extremum, or -1 if there is none
     */

    protected static int findLocalPeak(float[] data, int start, int end, boolean findMax, boolean adjustLeftNeighbor, boolean adjustRightNeighbor){
        // Collects every qualifying extremum and returns the best one, with ties going to the
        // earliest index. Reads data[start - neighborOffset] and data[end + neighborOffset], so
        // the range must lie that far inside the array.
        List<Float> peakValues = new ArrayList<>();
        List<Integer> potentialIndices = new ArrayList<>();
        int num = 0;
        if (findMax) {
            for (int i = start; i <= end; i++) {
                // The adjust flags let a flat top qualify: with data 0,2,2,1, adjustLeftNeighbor
                // set and adjustRightNeighbor not, only index 2 (the right end of the plateau)
                // qualifies.
                if ((data[i] > data[i - neighborOffset] || (adjustLeftNeighbor && data[i] == data[i - neighborOffset])) &&
                        (data[i] > data[i + neighborOffset] || (adjustRightNeighbor && data[i] == data[i + neighborOffset])) ){
                    peakValues.add(data[i]);
                    potentialIndices.add(i);
                }
            }
            if (peakValues.size() > 0) {
                int maxIdx = indexOfMax(peakValues);
                num = potentialIndices.get(maxIdx);
            } else {
                return -1;
            }
        } else {
            for (int i = start; i < end; i++) {
                if ((data[i] < data[i - neighborOffset] || (adjustLeftNeighbor && data[i] == data[i - neighborOffset])) &&
                        (data[i] < data[i + neighborOffset] || (adjustRightNeighbor && data[i] == data[i + neighborOffset]))) {
                    peakValues.add(data[i]);
                    potentialIndices.add(i);
                }
            }
            if (peakValues.size() > 0) {
                int minIdx = indexOfMin(peakValues);
                num = potentialIndices.get(minIdx);
            } else {
                return -1;
            }
        }
        return num;
    }



    /**
     * Searches between pRPeak + lowerP and pRPeak + upperP, where the bounds are offsets relative
     * to the R peak. It locates the peak in the filtered signal, then finds the start going
     * backwards and the end going forwards, and snaps each point to a nearby raw-signal extremum.
     */
    protected static WavePoint locatePWave(int pRPeak, float[] data, float[] filtered, int lowerP, int upperP, int knownPolarity) {
        List<Float> peakValues = new ArrayList<>();
        List<Integer> potentialIndices = new ArrayList<>();
        WavePoint vpRangeNotFiltered = new WavePoint(0, 0, 0);
        int peak = -1;

        collectPeaks(filtered, pRPeak + lowerP, pRPeak + upperP, peakValues, potentialIndices);

        // With polarity 0 the tallest filtered peak is taken; otherwise the choice is made from
        // the troughs between positive peaks.
        if (knownPolarity == 0) {
            if (peakValues.size() > 0) {
                int maxIdx = indexOfMax(peakValues);
                peak = potentialIndices.get(maxIdx);
            } else {
                Log.d(LOG_TAG, "can't find peak at R : " + indexString(pRPeak));
                return WavePoint.NONE;
            }

        } else {

            // Fewer than two peaks leaves peak at -1, so the method returns NONE below.
            if (peakValues.size() >= 2) {
                for (int i = 0; i < peakValues.size(); i++) {
                    if (peakValues.get(i) < 0) {
                        peakValues.remove(i);
                        potentialIndices.remove(i);
                        i--;
                    }
                }

                List<Float> breachPeakValues = new ArrayList<>();
                List<Integer> breachPotentialIndices = new ArrayList<>();

                // The lowest point between each pair of adjacent positive peaks is kept only if it
                // stays above zero, and the highest such point becomes the peak.
                for (int i = 0; i < peakValues.size()-1; i++) {
                    int breachPeak = findLocalPeak(filtered, potentialIndices.get(i), potentialIndices.get(i+1), false, false, false);
                    if (filtered[breachPeak] > 0) {
                        breachPeakValues.add(filtered[breachPeak]);
                        breachPotentialIndices.add(breachPeak);
                    }
                }
                if (breachPeakValues.size() > 0) {
                    int maxIdx = indexOfMax(breachPeakValues);
                    peak = breachPotentialIndices.get(maxIdx);
                }

            }
            if (peak == -1) {
                Log.d(LOG_TAG, "can't find breach peak at R : " + indexString(pRPeak));
                return WavePoint.NONE;
            }

        }

        // The peak found on the filtered signal is moved to the highest raw sample within
        // peakSearchRadius, keeping it if none qualifies.
        int localMax = findLocalPeak(data, peak - peakSearchRadius, peak + peakSearchRadius, true, true, true);
        if (localMax != -1) {
            peak = localMax;
        }


        int start = -1;
        int i = peak - startWindow;
        // Walks left from peakWindow before the peak and stops at the first sample below zero that
        // is followed by a rise and has startWindow flat or falling steps to its left.
        for ( ; i >= pRPeak + lowerP + startWindow; i--) {
            if(filtered[i] < 0 && filtered[i+startWindow] > filtered[i] + startRiseThreshold) {
                int diffCount = 0;
                for (int k = 0; k < startWindow; k++) {
                    if (!(filtered[i - k] - filtered[i - k - 1] > startSlopeThreshold)) {
                        diffCount += 1;
                    } else {
                        break;
                    }
                }
                if (diffCount == startWindow) {
                    break;
                }
            }
        }
        // When the loop runs out, i has dropped one below the lower limit, and this test turns
        // that into "not found".
        if (i < pRPeak + lowerP + startWindow) {
            i = -1;
        }

        List<Float> logAMaxList = new ArrayList<>();
        if (i == -1) {
            // Fallback: for each negative, rising sample, scores the curvature f[k+w] - 2f[k] +
            // f[k-w] (w = startWindow) and takes the sharpest bend.
            for (int k = pRPeak + lowerP + startWindow; k < peak - startWindow; k++) {
                if (filtered[k] < 0 && filtered[k + startWindow] > filtered[k - startWindow]) {
                    logAMaxList.add((filtered[k + startWindow] - filtered[k] - (filtered[k] - filtered[k - startWindow])));
                } else {
                    logAMaxList.add(0f);
                }
            }
            if (logAMaxList.size() > 0) {
                int logAMaxIdx = indexOfMax(logAMaxList);
                // Index 0, which is also what an all-zero list yields, counts as not found.
                if (logAMaxIdx > 0) {
                    i = pRPeak + lowerP + startWindow + logAMaxIdx;
                }
            }
        }

        if (i == -1) {
            Log.d(LOG_TAG, "can't find start at R : " + indexString(pRPeak));
            return WavePoint.NONE;
        }

        // A min search covers i - radius up to i + radius - 1, and the left-adjust flag picks the
        // right end of a flat bottom.
        int localStartPeak = findLocalPeak(data, i - peakSearchRadius, i + peakSearchRadius, false, true, false);
        if (localStartPeak != -1) {
            start = localStartPeak;
        } else {
            start = i;
        }

        int end = -1;
        // Walks right from endWindow after the peak and stops at the first negative sample that
        // sits below the sample endWindow earlier by more than endRiseThreshold and is followed by
        // endWindow gentle steps.
        for (i = peak + endWindow; i < pRPeak + upperP - endWindow; i++) {
            if(filtered[i] < 0 && filtered[i-endWindow] > filtered[i] + endRiseThreshold) {
                int diffCount = 0;
                for (int k = 0; k < endWindow; k++) {
                    if (!(filtered[i + k] - filtered[i + k + 1] > endSlopeThreshold)) {
                        diffCount += 1;
                    } else {
                        break;
                    }
                }
                if (diffCount == endWindow) {
                    break;
                }
            }
        }
        if (i >= pRPeak + upperP - endWindow) {
            i = -1;
        }
        if (i == -1 ) {
            float startValue = filtered[start];
            // Fallback: starts near the start mirrored about the peak, e.g. start 100, peak 120,
            // endSearchWindow 5 gives k = 135, and takes the first filtered value below the
            // start's.
            for (int k = peak - start + peak - endSearchWindow; k <= pRPeak + upperP; k++) {
                if (filtered[k] < startValue) {
                    i = k;
                    break;
                }
            }
        }

        if (i == -1) {
            Log.d(LOG_TAG, "can't find end at R : " + indexString(pRPeak));
            return WavePoint.NONE;
        }

        end = i;
        // The right-adjust flag lets the end land on the left edge of a flat bottom.
        int localPeak = findLocalPeak(data, end - peakSearchRadius, end + peakSearchRadius, false, false, true);
        if (localPeak != -1) {
            end = localPeak;
        }
        vpRangeNotFiltered = new WavePoint(start, peak, end);
        return vpRangeNotFiltered;
    }

    /**
     * Finds a candidate P peak between half the RR interval before R and 0.06 s before R. It then
     * recentres the refine window on that peak and stores the window's absolute bounds in
     * pStartOffset and pEndOffset. Start and end stay -1 for the refine steps to fill in. rIndex
     * must be at least 1.
     */
    protected static WavePoint detectPWaveByRr(int rIndex, int[] rPeaks, float[] data, float[] filtered) {
        int rri = rPeaks[rIndex] - rPeaks[rIndex - 1];
        int hrri = -(rri / 2);
        // Integer arithmetic: at 250 Hz this is -15 samples, and hrri truncates toward zero, so an
        // RR of 201 gives -100.
        int lowerBound = sampleRate * -6 / 100;
        // This return happens before pStartOffset and pEndOffset are written, so they keep the
        // previous beat's values; the refine steps skip a NONE result anyway.
        if (rri > sampleRate * 3) {
            Log.d(LOG_TAG, "skip finding P due to RRI over 3 seconds");
            return WavePoint.NONE;
        }

        List<Float> peakValues = new ArrayList<>();
        List<Integer> peakIndexes = new ArrayList<>();
        // Negative filtered peaks are dropped afterwards, so only bumps above zero can become the
        // P peak.
        collectPeaks(filtered,   rPeaks[rIndex] + hrri, rPeaks[rIndex] + lowerBound, peakValues, peakIndexes);
        for (int i = 0; i< peakValues.size(); i++) {
            if (peakValues.get(i) < 0) {
                peakValues.remove(i);
                peakIndexes.remove(i);
                i--;
            }
        }

        WavePoint result;
        if (peakValues.size() > 0) {
            result = new WavePoint(-1, -1, -1);
            // find in filtered data
            if (peakValues.size() == 1) {
                result.setPeak(peakIndexes.get(0));
            } else if (peakValues.size() >= 2) {
                // When several positive peaks are not separated by a negative trough, the peak is
                // placed halfway between the first and last of them, and such a run of more than
                // one peak marks the wave BIPHASIC.
                int[] peakRun = findPeakRun(filtered, peakValues, peakIndexes);
                result.setPeak((peakIndexes.get(peakRun[0]) + peakIndexes.get(peakRun[1])) / 2);
                if (peakRun[1] != peakRun[0]) {
                    result.setPolarity(WavePoint.Polarity.BIPHASIC);
                }
            }

            // shift the search window so its centre follows the found peak
            int searchLower = sampleRate * -30 / 100;
            int searchUpper = sampleRate * -2 / 100;
            // Example at 250 Hz: R = 1000, previous R = 800 (hrri -100), peak 950. The centre is
            // 1000 - 40 = 960, so the shift is -10 and the bounds become max(-85, -100) = -85 and
            // min(-15, -10) = -15, i.e. samples 915 to 985.
            int searchCenter = (searchLower + searchUpper) / 2 + rPeaks[rIndex];
            int shift = result.getPeak() - searchCenter;
            int max = Math.max(searchLower + shift, hrri);
            int min = Math.min(searchUpper + shift, sampleRate * -4 / 100);
            hrri = rPeaks[rIndex] + max;
            lowerBound = rPeaks[rIndex] + min;
            // The shift above uses the filtered-signal peak; only afterwards is the peak snapped
            // onto the raw signal.
            int localMax = findLocalPeak(data, result.getPeak() - peakSearchRadius, result.getPeak() + peakSearchRadius, true, true, true);
            if (localMax != -1) {
                result.setPeak(localMax);
            }
        } else {
            Log.d(LOG_TAG, "can't find prc peak at R : " + indexString(rIndex));
            result = WavePoint.NONE;
        }

        // In the found case these are absolute indices; in the NONE case they are relative offsets
        // that no refine step reads.
        pStartOffset = hrri;
        pEndOffset = lowerBound;
        return result;
    }

    protected static String indexString(int index) {
        return String.valueOf(index);

    }

    /**
     * Resets the shared static state before detection, so every call starts from initialThreshold
     * regardless of earlier calls.
     */
    public static List<WavePoint> detectPWaves(float[] ecgData, List<QrsBeat> beats, int rate, String fileName) {
        sampleRate = rate;
        sampleInterval = 1f / rate;
        neighborOffset = 1;
        sourceName = fileName;
        threshold = initialThreshold;

        int[] rPeaks = new int[beats.size()];
        for (int i = 0; i < beats.size(); i++) {
            rPeaks[i] = beats.get(i).getRPos();
        }

        return detectPWavesInBeats(ecgData, rPeaks);
    }

    /**
     * Returns one entry per beat from the second on, so entry j belongs to beat j + 1. Any
     * exception is logged and stops the loop, and the entries gathered so far are returned.
     */
    protected static List<WavePoint> detectPWavesInBeats(float[] ecgData, int[] rPeaks) {
        int pCnt = 0;
        List<WavePoint> result = new ArrayList<>();
        try {

            float[] filteredData = ecgData;
            // A signal sampled at 200 Hz uses applyFirTaps; every other rate uses firFilterTaps.
            if (sampleRate == 200) {
                filteredData = SignalFilters.applyFirTaps(ecgData, null);
            } else {
                filteredData = SignalFilters.firFilterTaps(ecgData, null);
            }
            for (int i = 1; i < rPeaks.length; i++) {
                Log.d(LOG_TAG, "The " + String.valueOf(i) + " p wave, RR: " + indexString(rPeaks[i - 1]) + " ~ " + indexString(rPeaks[i]));
                if (i == 285) {
                    detectPWaveByRr(i, rPeaks, ecgData, filteredData);
                }
                WavePoint resultPoint = detectPWaveByRr(i, rPeaks, ecgData, filteredData);
                // The order matters: refineEnd reads the start set by refineStart, and
                // refinePeakAndEnd needs both the start and the end.
                int tempLowerP = pStartOffset;
                int tempUpperP = pEndOffset;
                ResultHolder tempPRangeHolder = new ResultHolder(resultPoint);
                refineStart(ecgData, filteredData, tempLowerP, tempUpperP, tempPRangeHolder);
                refineEnd(ecgData, filteredData, tempLowerP, tempUpperP, tempPRangeHolder);
                refinePeakAndEnd(ecgData, filteredData, tempPRangeHolder);
                resultPoint = tempPRangeHolder.data;
                float score = scoreWave(resultPoint, rPeaks[i], ecgData, filteredData, tempLowerP, tempUpperP);
                // NONE scores -1, so beats without a detected wave are also counted in pCnt here.
                if (score < 0.1f) {
                    Log.d(LOG_TAG, "Score too low, remove this p: " + String.format("%.5f", score));
                    resultPoint = WavePoint.NONE;
                    pCnt++;
                }
                result.add(resultPoint);
                Log.d(LOG_TAG, "P wave: " + indexString(resultPoint.getStart()) + " " + indexString(resultPoint.getPeak()) + " " + indexString(resultPoint.getEnd()));
            }
            Log.d(LOG_TAG, "no p count: " + String.valueOf(pCnt));
        } catch (Exception e) {
            Log.d(LOG_TAG, "exception: " + e);
        }
        return result;
    }


    /**
     * Same as detectPWaves, but takes the R-peak positions directly.
     */
    public static List<WavePoint> detectPWavesWithRate(float[] ecgData, int[] rPeaks, int rate, String fileName) {
        sampleRate = rate;
        sampleInterval = 1f / rate;
        neighborOffset = 1;
        sourceName = fileName;
        threshold = initialThreshold;

        return detectPWavesInBeats(ecgData, rPeaks);
    }

    /**
     * Clears in place the wave of any PVC beat, and any wave whose peak lies within 0.08 s of the
     * previous beat's T peak (20 samples at 250 Hz).
     */
    public static void removeInvalidPWaves(List<Beat> beats, int rate) {
        // Starts at the second beat because each check needs the previous beat's T wave.
        int tToPmsInterval = (int)(rate * 0.08f);
        for (int i = 1; i < beats.size() ; i++) {
            Beat beat = beats.get(i);
            Delays preDelay = beats.get(i - 1).getTWave();
            WavePoint res = beat.getPWave();
            // The NONE tests compare references, and copyFrom changes only the contents, so a wave
            // cleared here still reaches the T-wave check with NONE's values.
            if (res != WavePoint.NONE && beat.getType() == Beat.BeatType.PVC) {
                Log.d(LOG_TAG, "remove p on PVC: " + beat.getSignal().getRPos());
                res.copyFrom(WavePoint.NONE);
            }

            if (res != WavePoint.NONE && Math.abs(res.getPeak() - preDelay.getPeak()) < tToPmsInterval) {
                Log.d(LOG_TAG, "remove p on t: " + beat.getSignal().getRPos());
                res.copyFrom(WavePoint.NONE);
            }
        }
    }

    /**
     * @param start, inclusive
     * @param end, exclusive
     */
    protected static void collectPeaks(float[] filtered, int start, int end, List<Float> outPeakValues, List<Integer> outPeakIndexes) {
        // Records a peak at every sample reached by a strict rise and left by a fall. Reads
        // filtered[start - 1] and up to about filtered[end + 1].
        int i = start;
        for ( ; i < end ; i++) {
            if (filtered[i] - filtered[i - 1] > 0) {
                if (filtered[i + 1] - filtered[i] < 0) {
                    outPeakValues.add(filtered[i]);
                    outPeakIndexes.add(i);
                } else if (filtered[i + 1] - filtered[i] < slopeTolerance) {
                    int k = i;
                    while(filtered[k + 1] - filtered[k] >= 0 &&
                            filtered[k + 1] - filtered[k] < slopeTolerance &&
                            k < end) {
                        k += 1;
                    }
                    // A plateau that ends in a further rise instead of a fall records nothing, and
                    // the scan resumes after the plateau.
                    if (filtered[k + 1] - filtered[k] < 0) {
                        int candIdx = (i + k) / 2;
                        outPeakValues.add(filtered[candIdx]);
                        outPeakIndexes.add(candIdx);
                    }
                    i = k;
                }
            }
        }
    }

    /**
     * Re-finds the start inside the absolute window from detectPWaveByRr, using the same backward
     * walk and curvature fallback as locatePWave but without requiring the filtered value to be
     * negative. Turns the result into NONE when both searches fail.
     */
    protected static void refineStart(float[] data, float[] filtered, int lowerP, int upperP, ResultHolder tempPRangeHolder) {
        if (tempPRangeHolder.data == WavePoint.NONE) return;

        int temppeak = tempPRangeHolder.data.getPeak();
        int i = temppeak - startWindow;
        for ( ; i >= lowerP + startWindow; i--) {
            // Only the rise over the next startWindow samples is tested here; the flatness to the
            // left is checked by the inner loop.
            if(filtered[i + startWindow] - filtered[i] > startRiseThreshold) {
                int diffCount = 0;
                for (int k = 0; k < startWindow; k++) {
                    if (!(filtered[i - k] - filtered[i - k - 1] > startSlopeThreshold)) {
                        diffCount += 1;
                    } else {
                        break;
                    }
                }
                if (diffCount == startWindow) {
                    break;
                }
            }
        }
        if (i < lowerP + startWindow) {
            i = -1;
        }

        List<Float> logAMaxList = new ArrayList<>();
        if (i == -1) {
            for (int k = lowerP + startWindow; k < temppeak - startWindow; k++) {
                // The fallback index is mapped back as lowerP + startWindow + position, and
                // position 0 is treated as not found.
                if (filtered[k + startWindow] > filtered[k - startWindow]) {
                    logAMaxList.add((filtered[k + startWindow] - filtered[k] - (filtered[k] - filtered[k - startWindow])));
                } else {
                    logAMaxList.add(0f);
                }
            }
            if (logAMaxList.size() > 0) {
                int logAMaxIdx = indexOfMax(logAMaxList);
                if (logAMaxIdx > 0) {
                    i = logAMaxIdx + lowerP + startWindow;
                }
            }
        }

        if (i == -1) {
            Log.d(LOG_TAG, "can't find start");
            tempPRangeHolder.data = WavePoint.NONE;
            return;
        }

        // The start is moved to the raw local minimum near i, or kept at i when there is none.
        int localPeak = findLocalPeak(data, i - peakSearchRadius, i + peakSearchRadius, false, true, false);
        int start1 = -1;
        if (localPeak != -1) {
            start1 = localPeak;
        } else {
            start1 = i;
        }

        tempPRangeHolder.data.setStart(start1);
    }


    /**
     * Moves a peak that is more than middleWindow samples from the centre of [start, end] to the
     * raw maximum near that centre. It pulls the end toward the start's voltage. For BIPHASIC
     * waves it either moves the peak to the first filtered extremum or relabels the wave as
     * POSITIVE.
     */
    protected static void refinePeakAndEnd(float[] data, float[] filtered, ResultHolder tempPRangeHolder) {
        if (tempPRangeHolder.data == WavePoint.NONE) return;

        int start = tempPRangeHolder.data.getStart();
        int peak = tempPRangeHolder.data.getPeak();
        int end = tempPRangeHolder.data.getEnd();
        int middlePoint = (start + end) / 2;
        // If no raw maximum lies within middleWindow of the centre, the centre itself becomes the
        // peak.
        if (Math.abs(peak - middlePoint) > middleWindow) {
            Log.d(LOG_TAG, "adjust peat to middle");
            peak = middlePoint;
            peak = findLocalPeak(data, peak - middleWindow, peak + middleWindow, true, true, true);
            if (peak != -1) {
                middlePoint = peak;
            }
        } else {
            middlePoint = peak;
        }
        peak = middlePoint;
        float startValue = data[start];
        float endValue = data[end];

        // The end steps toward the start's level, leftward when the start is higher and rightward
        // otherwise, for at most middleWindow samples.
        if (Math.abs(startValue - endValue) > endVoltageThreshold) {
            Log.d(LOG_TAG, "adjust end by voltage");
            int k;
            if (startValue > endValue) {
                for (k = end; k > end - middleWindow; k--) {
                    endValue = data[k];
                    if (Math.abs(startValue - endValue) <= endVoltageThreshold) break;
                }
            } else {
                for (k = end; k < end + middleWindow; k++) {
                    endValue = data[k];
                    if (Math.abs(startValue - endValue) <= endVoltageThreshold) break;
                }
            }
            // the end only moves when a point within the voltage threshold was found
            if (Math.abs(startValue - endValue) <= endVoltageThreshold) {
                end = k;
            }

        }

        float peakValue = data[peak];
        // A wave counts as truly biphasic only when its peak exceeds the end voltage by more than
        // 0.28; otherwise it is relabelled POSITIVE.
        if (tempPRangeHolder.data.getPolarity() == WavePoint.Polarity.BIPHASIC) {
            if (peakValue - endValue > 0.28) {
                Log.d(LOG_TAG, "adjust peak to first peak");
                // The first filtered local maximum in [start, end] wins; if there is none, the
                // first local minimum is used.
                int peaks[] = findExtremaIndices(filtered, start, end, true, true, true);

                if (peaks.length == 0) {
                    peaks = findExtremaIndices(filtered, start, end, false, true, true);
                }
                if (peaks.length > 0) {
                    peak = peaks[0];
                }

                // find highest peak in original wave form
                int temppeak = findLocalPeak(data, peak - peakSearchRadius, peak + peakSearchRadius,
                        true, true, true);
                if (temppeak != -1) {
                    peak = temppeak;
                }
            } else {
                Log.d(LOG_TAG, "adjust type to positive");
                tempPRangeHolder.data.setPolarity(WavePoint.Polarity.POSITIVE);
            }
        }

        float startValueB = filtered[start];
        float peakvalueB = filtered[peak];
        float endValueB = filtered[end];

        tempPRangeHolder.data.setStart(start);
        tempPRangeHolder.data.setPeak(peak);
        tempPRangeHolder.data.setEnd(end);
    }

    protected static float[] copyRange(float[] data, int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Uses the same extremum test as findLocalPeak but returns every qualifying index in ascending
     * order. The range is inclusive for maxima and end-exclusive for minima, and the result is
     * empty when nothing qualifies.
     */
    protected static int[] findExtremaIndices(float[] data, int start, int end, boolean findMax,
                                              boolean adjustLeftNeighbor, boolean adjustRightNeighbor) {
        List<Integer> result = new ArrayList<>();
        int i = 0;
        if (findMax) {
            for (i = start; i <= end; i++) {
                if ((data[i] > data[i - neighborOffset] || (adjustLeftNeighbor && data[i] == data[i - neighborOffset])) &&
                        (data[i] > data[i + neighborOffset] || (adjustRightNeighbor && data[i] == data[i + neighborOffset]))
                        ) {
                    result.add(i);
                }
            }
            int[] returnVal = new int[result.size()];
            i = 0;
            for (Integer peak: result) {
                returnVal[i] = peak;
                i++;
            }
            return returnVal;
        } else {
            for (i = start; i <  end; i++) {
                if ((data[i] < data[i - neighborOffset] || (adjustLeftNeighbor && data[i] == data[i - neighborOffset])) &&
                        (data[i] < data[i + neighborOffset] || (adjustRightNeighbor && data[i] == data[i + neighborOffset]))
                        ) {
                    result.add(i);
                }
            }
            int[] returnVal = new int[result.size()];
            i = 0;
            for (Integer peak: result) {
                returnVal[i] = peak;
                i++;
            }
            return returnVal;
        }
    }

    /**
     * Returns list positions, not sample indices, of the first and last peaks in the run around
     * the tallest peak. The run widens while the trough between neighboring peaks stays
     * non-negative.
     */
    protected static int[] findPeakRun(float[] filtered, List<Float> peakValues, List<Integer> peakIndices) {
        int maxIdx = indexOfMax(peakValues);
        int firstPeak = 0;
        int lastPeak = peakValues.size() - 1;
        boolean stop = false;
        int iFirstPeak = maxIdx;
        // Example: with peaks at positions 0 to 3, the tallest at 2, a positive trough between 1
        // and 2 and a negative one between 0 and 1, the walk stops with firstPeak = 1. A walk that
        // reaches position 0 keeps the default 0.
        while (iFirstPeak > 0 && !stop) {
            int zeroOffset = findLocalPeak(filtered, peakIndices.get(iFirstPeak - 1), peakIndices.get(iFirstPeak), false, true, true);
            if (zeroOffset >= 0) {
                if (filtered[zeroOffset] < 0) {
                    firstPeak = iFirstPeak;
                    stop = true;
                } else {
                    iFirstPeak--;
                }
            } else {
                firstPeak = iFirstPeak;
                stop = true;
            }
        }
        int iLastPeak = indexOfMax(peakValues);

        stop = false;
        // The rightward walk mirrors the left one, and a missing trough also ends the run.
        while (iLastPeak < peakValues.size() - 1 && !stop) {
            int zeroOffset = findLocalPeak(filtered, peakIndices.get(iLastPeak), peakIndices.get(iLastPeak + 1), false, true, true);
            if (zeroOffset >= 0) {
                if (filtered[zeroOffset] < 0) {
                    lastPeak = iLastPeak;
                    stop = true;
                } else {
                    iLastPeak++;
                }
            } else {
                lastPeak = iLastPeak;
                stop = true;
            }
        }
        return new int[] {firstPeak, lastPeak};
    }

    /**
     * Re-finds the end between the peak and the absolute upperP bound, trying three methods in
     * turn. The first is a forward slope walk, the second a raw minimum nearest the mirrored
     * start, and the third the first filtered sample below the start. The end is then snapped to a
     * raw minimum.
     */
    protected static void refineEnd(float[] data, float[] filtered, int lowerP, int upperP, ResultHolder tempPRangeHolder) {

        if (tempPRangeHolder.data == WavePoint.NONE) return;
        int peak = tempPRangeHolder.data.getPeak();
        int start = tempPRangeHolder.data.getStart();
        // The start mirrored about the peak; e.g. start 100, peak 120 gives 140.
        int referVal = peak + (peak - start);

        int i = peak + endWindow;
        for ( ; i <= upperP - endWindow; i++) {
            // Candidates may not fall more than maxDropThreshold below the start's filtered level,
            // and once below that level they may drop twice as steeply in the following steps.
            if(filtered[i] < 0 && filtered[start] - filtered[i] < maxDropThreshold && filtered[i-endWindow] > filtered[i] + endRiseThreshold) {
                float tempEndSlope = endSlopeThreshold;
                if (filtered[i] < filtered[start]) {
                    tempEndSlope *= 2;
                }
                int diffCount = 0;
                for (int k = 0; k < endWindow; k++) {
                    if (!(filtered[i + k] - filtered[i + k + 1] > tempEndSlope)) {
                        diffCount += 1;
                    } else {
                        break;
                    }
                }
                if (diffCount == endWindow) {
                    break;
                }

            }
        }
        if (i > upperP - endWindow) {
            i = -1;
        }


        if (i == -1) {
            float startValue = data[start];
            // Raw local minima from endSearchWindow after the peak up to upperP, kept only where
            // the filtered value is below the start's.
            int[] potentialEnds = findExtremaIndices(data, peak + endSearchWindow, upperP, false, false, true);
            float startBValue = filtered[start];
            List<Integer> resultSet = new ArrayList<>();
            for (int k=0; k< potentialEnds.length;k++) {
                if (filtered[potentialEnds[k]] < startBValue) {
                    resultSet.add(potentialEnds[k]);
                }
            }
            int[] lowIndices = new int[resultSet.size()];
            int count = 0;
            for (Integer index : resultSet) {
                lowIndices[count] = index;
                count++;
            }

            if (lowIndices.length > 0) {
                double distanceMin = Double.MAX_VALUE;
                int nearIdx = Integer.MAX_VALUE;
                // At 250 Hz, a minimum 10 samples from referVal with a voltage 0.05 away from the
                // start scores sqrt(1.0² + 0.5²) ≈ 1.12, so 0.04 s of offset costs as much as 0.1
                // of voltage.
                for (int k = 0; k < lowIndices.length; k++) {
                    int idxLib = lowIndices[k];

                    // weighs the time offset from the mirrored start against the voltage difference to the start
                    double distance = Math.sqrt(Math.pow(((Math.abs(idxLib - referVal)) * 25)/(double)sampleRate, 2) +
                            Math.pow((Math.abs(startValue - data[idxLib])) * 10.0, 2));
                    if (distanceMin > distance) {
                        distanceMin = distance;
                        nearIdx = idxLib;
                    }
                }
                i = nearIdx;
            }
        }


        if (i == -1) {
            float n = filtered[start];
            // Last resort: the first filtered sample below the start's level, scanning from
            // endSearchWindow before the mirrored start up to upperP inclusive.
            for (int k = referVal - endSearchWindow; k <= upperP; k++) {
                if (filtered[k] < n) {
                    i = k;
                    break;
                }
            }
        }

        if (i == -1) {
            Log.d(LOG_TAG, "can't find end");
            tempPRangeHolder.data = WavePoint.NONE;
            return;
        }

        int endBackup = i;
        // The end moves to the first raw minimum near it whenever any minimum there lies within
        // endVoltageThreshold of the start's raw voltage.
        int[] peaks = findExtremaIndices(data, endBackup - peakSearchRadius, endBackup + peakSearchRadius, false, false, true);
        if (peaks.length > 0) {
            for (int peakIdx : peaks) {
                if (Math.abs(data[peakIdx] - data[start]) < endVoltageThreshold) {
                    i = peaks[0];
                }
            }
        }


        tempPRangeHolder.data.setEnd(i);
    }

    /**
     * Returns {lower, upper} offsets relative to R, not absolute indices, from the raw maximum
     * between R - rri/2 and R - 0.06 s inclusive. For example, at 250 Hz with R = 1000, previous R
     * = 800 and peak 950, the result is {-75, -25}. Returns {0, 0} when no positive maximum is
     * found.
     */
    protected static int[] computeRefineBounds(int index, int[] rPeaks, float[] data) {
        int hrri = -((rPeaks[index] - rPeaks[index - 1]) / 2);
        int lowerBound = sampleRate * -6 / 100;

        int pLowerBound = 0, pUpperBound=0;
        int peak = findLocalPeak(data, rPeaks[index] + hrri,  rPeaks[index] + lowerBound, true, true, true);
        if (peak != -1 && data[peak] > 0) {
            int searchLower = sampleRate * -26 / 100;
            int searchUpper = sampleRate * -6 / 100;
            int refine = peak - ((searchLower + searchUpper) / 2 + rPeaks[index]);
            pLowerBound = Math.max(searchLower + refine, hrri);
            pUpperBound = Math.min(searchUpper + refine, sampleRate * -4 / 100);
        } else {
            Log.d(LOG_TAG, "can't find prc peak at R : " + indexString(index));
            pLowerBound = 0;
            pUpperBound = 0;
        }
        return new int[] {pLowerBound, pUpperBound};
    }

    /**
     * Computes the same bounds as computeRefineBounds: a 0.2 s window whose centre follows the
     * positive raw peak, clipped to at most half the RR interval before R and at least 0.04 s
     * before R.
     */
    protected static int[] computePRangeBounds(int index, int[] rPeaks, float[] data) {
        int hrri = -((rPeaks[index] - rPeaks[index - 1]) / 2);
        int lowerBound = sampleRate * -6 / 100;

        int pLowerBound = 0, pUpperBound=0;
        int peak = findLocalPeak(data, rPeaks[index] + hrri,  rPeaks[index] + lowerBound, true, true, true);
        if (peak != -1 && data[peak] > 0) {
            int searchLower = sampleRate * -26 / 100;
            int searchUpper = sampleRate * -6 / 100;
            int refine = peak - ((searchLower + searchUpper) / 2 + rPeaks[index]);
            pLowerBound = Math.max(searchLower + refine, hrri);
            pUpperBound = Math.min(searchUpper + refine, sampleRate * -4 / 100);
        } else {
            Log.d(LOG_TAG, "can't find prc peak at R : " + indexString(index));
            pLowerBound = 0;
            pUpperBound = 0;
        }
        return new int[] {pLowerBound, pUpperBound};
    }

    /**
     * Same computation again, with the offsets relative to rPeaks[index]. A peak at or below zero
     * gives {0, 0}, which callers cannot tell apart from an empty window at R itself.
     */
    protected static int[] computeSearchBounds(int index, int[] rPeaks, float[] data) {
        int hrri = -((rPeaks[index] - rPeaks[index - 1]) / 2);
        int lowerBound = sampleRate * -6 / 100;

        int pLowerBound = 0, pUpperBound=0;
        int peak = findLocalPeak(data, rPeaks[index] + hrri,  rPeaks[index] + lowerBound, true, true, true);
        if (peak != -1 && data[peak] > 0) {
            int searchLower = sampleRate * -26 / 100;
            int searchUpper = sampleRate * -6 / 100;
            int refine = peak - ((searchLower + searchUpper) / 2 + rPeaks[index]);
            pLowerBound = Math.max(searchLower + refine, hrri);
            pUpperBound = Math.min(searchUpper + refine, sampleRate * -4 / 100);
        } else {
            Log.d(LOG_TAG, "can't find prc peak at R : " + indexString(index));
            pLowerBound = 0;
            pUpperBound = 0;
        }
        return new int[] {pLowerBound, pUpperBound};
    }

}
