/*
 * Locates a T wave after each R peak of a single-lead ECG sample array and reports its onset, peak
 * and end as absolute sample indices. The public entry points store the caller's RR scale in the
 * static rrInterval and pass the signal to detectTWaves. For each pair of consecutive R peaks,
 * detectTWaves picks a search window from the R-R distance and has findTIndex average that window
 * into segment means. From the shape of those means it chooses an amplitude-based or a
 * squared-amplitude-based candidate search, and toDelays turns the resulting triples into Delays
 * objects. Intermediate results live in public static fields that every call overwrites, so
 * rrInterval must be set before detectTWaves or findTIndex runs, and concurrent calls share the
 * same state.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TWaveDetector {

    /**
     * Window offsets in samples after the R peak. Each band of detectTWaves sets them, then passes
     * them to findTIndex and to the candidate search for the same beat.
     */
    public static int searchStart;
    public static int searchEnd;
    /**
     * Chosen T peak as a segment index into smoothedCurve, after the band-specific adjustment. The
     * shape tests in detectTWaves compare segments around it.
     */
    public static int tPeak;
    /**
     * Raw index of the largest segment mean, kept before tPeak is adjusted. Case A may move it one
     * place right on a tie.
     */
    public static int tPeakCandidate;
    /**
     * Segment index of the lowest mean, as returned by findTIndex, so it is never below 2.
     */
    public static int tTrough;
    public static int tPeakNext;
    public static int tPeakFar;
    public static int prevPeak;
    public static int windowEnd;
    public static int windowEndPrev;
    /**
     * Scale for every window, step and offset, used as rrInterval * n / 360 in integer arithmetic.
     * The entry points set it before detection. With 360 each term equals n samples; with 720 it
     * doubles, so the findTIndex step of 10 becomes 20.
     */
    public static int rrInterval;
    /**
     * Segment means from the latest findTIndex call; detectTWaves reads them through
     * smoothedCurve.
     */
    public static float[] smoothedSignal;
    public static float[] smoothedCurve;
    /**
     * First and last segment means of the current beat, compared with the trough and peak levels
     * in the Case A tests.
     */
    public static float startLevel;
    public static float endLevel;
    /**
     * Index into the after-peak minima list from the latest candidate search. It picks which
     * minimum is mirrored when no minimum lies before the peak.
     */
    public static int tShift;


    private final Boolean debugFlag = false;
    private static final String TAG = "TDeector";

    // Averages the signal over segments after the R peak and returns the segment index of the T trough.
    public static int findTIndex(int rPeakIndex, float[] beats, int searchStart, int searchEnd) {
        int k = 0;
        int l = 0;
        // The step is rrInterval*10/360 samples, so rrInterval must be at least 36; a zero step
        // makes the division throw ArithmeticException. The boundary count (searchEnd -
        // searchStart)/step + 1 matches exactly the iterations of the loop below. Example:
        // rrInterval 360 and window 20..90 give step 10 and boundaries 20, 30, ..., 90, eight in
        // all.
        int[] tempStorage = new int[((searchEnd - searchStart) / (rrInterval * 10 / 360)) + 1];
        for (int o = searchStart; o <= searchEnd; o = o + (rrInterval * 10 / 360)) {
            tempStorage[l] = o;
            l = l + 1;
        }
        // There is one segment fewer than boundaries, so the example gives 7 segments.
        int lengthOfT = tempStorage.length - 1;
        float[] temp = new float[lengthOfT];
        for (int k_ = 0; k_ < lengthOfT; k_++) {
            // Boundaries are offsets from rPeakIndex, so beats must reach rPeakIndex + searchEnd.
            // Each segment averages both of its boundary samples inclusively, so a shared boundary
            // sample counts in two neighbouring segments. With step 10, each mean covers 11
            // samples.
            int currentk = tempStorage[k_] + rPeakIndex;
            int i = 0;
            while (currentk <= ((tempStorage[k_ + 1] + rPeakIndex))) {
                temp[k_] = temp[k_] + beats[currentk];
                currentk++;
                i++;
            }
            // i cannot be zero here, because the inclusive loop runs at least once for a positive
            // step.
            temp[k_] = temp[k_] / i;
        }
        // indexOfMin keeps the first of equal minima.
        int end = indexOfMin(temp);
        tTrough = end;
        if (end == 0) { // skip the first and last segment
            // A minimum in the first segment repeats the search over segments 1 to lengthOfT-2 and
            // shifts the result back by one. Example: means [-0.5, 0.1, -0.2, 0.0, 0.3] give end
            // 0; the inner means [0.1, -0.2, 0.0] have their minimum at 1, so tTrough becomes 2.
            // Fewer than two segments give a negative size here and throw
            // NegativeArraySizeException.
            float[] innerSegments = new float[lengthOfT - 2];
            for (int j = 1; j < lengthOfT - 1; j++) {
                innerSegments[k] = temp[j];
                k++;
            }
            // Math.max keeps the result at 2 or more, matching the branch below.
            tTrough = Math.max(indexOfMin(innerSegments) + 1, 2);
        } else if (end <= 2) {
            // A minimum in segment 1 or 2 is raised to 2, so every return is at least 2.
            // detectTWaves relies on this when it reads tTrough - 2.
            tTrough = 2;
        }

        // The means are published through the static field rather than returned, and detectTWaves
        // reads them right after this call.
        smoothedSignal = temp;

        return tTrough;
    }


    /**
     * Returns the index of the first largest value, scanning with a strict comparison from a floor
     * of -9999. An empty array, or one with every value at or below -9999, gives 0.
     */
    public static int indexOfMax(float[] data) {
        double max = -9999;
        int iPos = 0;
        for (int i = 0; i < data.length; i++) { if (data[i] > max){ max = data[i]; iPos = i; } }
        return iPos;
    }

    public static ArrayList detectTWaves(float[] signal, List<QrsBeat> rPeaks) {
        // Each R-R pair yields one [onset, peak, end] list, so the result holds rPeaks.size() - 1
        // entries and the last R peak gets none. An empty or single-beat list gives an empty
        // result.
        int arraysize = rPeaks.size();
        int rs[] = new int[arraysize];
        ArrayList tWaveDelays = new ArrayList();
        // placeholder for an undetected T position
        Integer tindex = Integer.valueOf(0);

        int k = 0;
        // Only R positions are taken from the beats. Distances below are next minus current, so a
        // non-increasing pair gives a distance under every threshold and lands in the first band.
        for (QrsBeat beat : rPeaks) {
            rs[k] = beat.getRPos();
            k++;
        }

        // The seven bands test the R-R distance against rrInterval*n/360 thresholds that rise with
        // n, so they are disjoint and together cover every distance: exactly one runs per pair.
        // With rrInterval 360 they are below 100, 100-139, 140-179, 180-239, 240-359, 360-419, and
        // 420 or more samples. Each band sets the window, calls findTIndex and takes the largest
        // segment mean as the first peak guess.
        for (int i = 0; i < rs.length - 1; i++) {
            ArrayList tWave;
            // Example: rrInterval 360 and R peaks at 1000 and 1080 give distance 80, which is
            // under 100, so the window is 20..90 samples after the R peak.
            if (rs[i + 1] - rs[i] < rrInterval * 100 / 360) {
                searchStart = rrInterval * 20 / 360;
                searchEnd = rrInterval * 90 / 360;

                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if (tPeak > tTrough) {
                    // In the four shorter bands, a maximum after the trough is pulled to three
                    // segments past it. A maximum at or before the trough is kept, which later
                    // sends the beat to the zero result, Case B or the plain search.
                    tPeak = tTrough + 3;
                }
                // Clamps tPeak into the segment array, since tTrough + 3 can run past its end.
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }

            }
            // Same steps as the first band, with a window that ends later.
            if ((rs[i + 1] - rs[i] >= rrInterval * 100 / 360) && (rs[i + 1] - rs[i] < rrInterval * 140 / 360)) {
                searchStart = rrInterval * 20 / 360;
                searchEnd = rrInterval * 120 / 360;
                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if (tPeak > tTrough) {
                    tPeak = tTrough + 3;
                }
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }
            }
            // This band uses the same window as the one before it.
            if (rs[i + 1] - rs[i] >= rrInterval * 140 / 360 && rs[i + 1] - rs[i] < rrInterval * 180 / 360) {
                searchStart = rrInterval * 20 / 360;
                searchEnd = rrInterval * 120 / 360;

                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if (tPeak > tTrough) {
                    tPeak = tTrough + 3;
                }
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }
            }
            if (rs[i + 1] - rs[i] >= rrInterval * 180 / 360 && rs[i + 1] - rs[i] < rrInterval * 240 / 360) {
                // From this band on, the window also starts later.
                searchStart = rrInterval * 40 / 360;
                searchEnd = rrInterval * 150 / 360;

                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if (tPeak > tTrough) {
                    tPeak = tTrough + 3;
                }
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }
            }
            if (rs[i + 1] - rs[i] >= rrInterval * 240 / 360 && rs[i + 1] - rs[i] < rrInterval * 360 / 360) {
                searchStart = rrInterval * 30 / 360;
                searchEnd = rrInterval * 160 / 360;
                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if ((tPeak > tTrough) && tPeak - tTrough >= 4) {
                    // In the three longest bands tPeak always lands after the trough. It goes five
                    // segments past the trough when the raw maximum is at least four segments
                    // later, and four otherwise; the last two bands use six and five. Example:
                    // tTrough 3 with raw maximum 8 gives tPeak 8, and raw maximum 1 gives 7.
                    tPeak = tTrough + 5;
                } else {
                    tPeak = tTrough + 4;
                }
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }
                // The raw maximum then replaces the offset position when it lies exactly one
                // segment later or its mean is at least as high. Example: tTrough 3 and raw
                // maximum 9 give tPeak 8, and 9 - 8 = 1 restores 9.
                if (tPeakTemp - tPeak == 1 || smoothedCurve[tPeakTemp] >= smoothedCurve[tPeak]) {
                    tPeak = tPeakTemp;
                }
            }
            if (rs[i + 1] - rs[i] >= rrInterval * 360 / 360 && rs[i + 1] - rs[i] < rrInterval * 420 / 360) {
                searchStart = rrInterval * 40 / 360;
                searchEnd = rrInterval * 180 / 360;

                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if ((tPeak > tTrough) && tPeak - tTrough >= 4) {
                    // Same adjustment as the previous band, with offsets of six and five segments.
                    tPeak = tTrough + 6;
                } else {
                    tPeak = tTrough + 5;
                }
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }
                if (tPeakTemp - tPeak == 1 || smoothedCurve[tPeakTemp] >= smoothedCurve[tPeak]) {
                    tPeak = tPeakTemp;
                }
            }
            if (rs[i + 1] - rs[i] >= rrInterval * 420 / 360) {
                searchStart = rrInterval * 40 / 360;
                searchEnd = rrInterval * 200 / 360;
                tTrough = findTIndex(rs[i], signal, searchStart, searchEnd);
                smoothedCurve = smoothedSignal;
                int tPeakTemp = indexOfMax(smoothedCurve);
                tPeak = tPeakTemp;
                tPeakCandidate = tPeak;
                //Range check
                if ((tPeak > tTrough) && tPeak - tTrough >= 4) {
                    tPeak = tTrough + 6;
                } else {
                    tPeak = tTrough + 5;
                }
                if (tPeak > smoothedCurve.length - 1) {
                    tPeak = smoothedCurve.length - 1;
                }
                if (tPeakTemp - tPeak == 1 || smoothedCurve[tPeakTemp] >= smoothedCurve[tPeak]) {
                    tPeak = tPeakTemp;
                }
            }


            // If the R interval is over three seconds, skip T detection.
            if (rs[i + 1] - rs[i] <= rrInterval * 3) {
                // tPeakNext and tPeakFar are the two segments after tPeak. Both equal tPeak itself
                // when tPeak is one of the last two segments.
                if (tPeak + 1 >= smoothedCurve.length - 1 || tPeak + 2 > smoothedCurve.length - 1) {
                    tPeakNext = tPeak;
                    tPeakFar = tPeak;
                } else {
                    tPeakNext = tPeak + 1;
                    tPeakFar = tPeak + 2;
                }
                // Calculate start point curve level and end point curve level
                startLevel = smoothedCurve[0];
                endLevel = smoothedCurve[smoothedCurve.length - 1];
                // Case A. Valley at or before the peak
                if (tTrough <= tPeak) {
                    // Case A is entered with tTrough <= tPeak, so this inner test holds only when
                    // they are equal. A trough and peak in the same segment yield the zero
                    // placeholder triple.
                    if (tTrough >= tPeak) {
                        tWave = new ArrayList();
                        // fill in empty T positions
                        tWave.add(tindex);
                        tWave.add(tindex);
                        tWave.add(tindex);
                    } else {
                        // Only reached with tPeak above tTrough. prevPeak goes two segments back
                        // when the last rise into the candidate is 0.001 or less, and one back
                        // otherwise.
                        if (smoothedCurve[tPeakCandidate] - smoothedCurve[tPeakCandidate - 1] <= 0.001) { //choose previous valley
                            prevPeak = tPeakCandidate - 2;
                        } else { //choose the current
                            prevPeak = tPeakCandidate - 1;
                        }

                        // Check duplicate values on where peak can fall on to make it fall on the right one (favor the right).
                        if (tPeakCandidate + 1 <= smoothedCurve.length - 1) {
                            // Example: equal means of 0.30 at the candidate and the next segment
                            // move the candidate one place right.
                            if (smoothedCurve[tPeakCandidate] == smoothedCurve[tPeakCandidate + 1]) {
                                tPeakCandidate = tPeakCandidate + 1;
                            }
                        }

                        // windowEnd is two segments past the candidate, clamped to the last
                        // segment, and windowEndPrev is the segment before it. The tests below use
                        // them to see how flat the curve stays after the peak.
                        if (tPeakCandidate + 2 <= smoothedCurve.length - 1) {
                            windowEnd = tPeakCandidate + 2;
                        } else {
                            windowEnd = smoothedCurve.length - 1;
                        }
                        windowEndPrev = windowEnd - 1;
                        // When the candidate is the last segment, this whole block is skipped and
                        // the combined shape test further down decides.
                        if (tPeakCandidate < smoothedCurve.length - 1) {
                            if (Math.abs(smoothedCurve[windowEnd] - smoothedCurve[tPeakCandidate]) <= 0.055) {
                                // The shape test used throughout Case A passes in either of two
                                // ways. First: the last segment is at least the candidate, the
                                // curve falls over the two segments into the trough with a first
                                // step of at least 0.018, and it rises over the two segments into
                                // tPeak. That way also needs the trough at least 0.02 from
                                // startLevel and endLevel within 0.047 of the candidate. Second:
                                // the trough is at least 0.021 from startLevel and at least 0.0015
                                // from the segment before it.
                                if ((smoothedCurve[smoothedCurve.length - 1] >= smoothedCurve[tPeakCandidate]
                                        && smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1]
                                        && smoothedCurve[tPeak - 2] < smoothedCurve[tPeak - 1] && smoothedCurve[tPeak - 1] < smoothedCurve[tPeak]
                                        && Math.abs(smoothedCurve[tTrough - 2] - smoothedCurve[tTrough - 1]) >= 0.018 && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.02 && Math.abs(endLevel - smoothedCurve[tPeakCandidate]) <= 0.047)
                                        || (Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021 && Math.abs(smoothedCurve[tTrough - 1] - smoothedCurve[tTrough]) >= 0.0015)) {
                                    // The power search is used when the curve falls over two
                                    // segments into a trough that is at least 0.021 from
                                    // startLevel and whose last step is 0.002 or more.
                                    if (smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1] && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021 && Math.abs(smoothedCurve[tTrough - 1] - smoothedCurve[tTrough]) >= 0.002) {
                                        tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                                    } else if (Math.abs(smoothedCurve[tTrough] - smoothedCurve[tTrough - 1]) < 0.02 && smoothedCurve[tTrough - 2] < smoothedCurve[tTrough - 1] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1]
                                            && smoothedCurve[tPeak - 2] < smoothedCurve[tPeak - 1] && smoothedCurve[tPeak - 1] < smoothedCurve[tPeak]) { //fix slit problem
                                        // Reached when the segment before the trough stands above
                                        // both of its neighbours, a dip under 0.02 deep, while the
                                        // curve still rises over two segments into tPeak.
                                        tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                                    } else {
                                        tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                                    }
                                } else if (Math.abs(smoothedCurve[tTrough] - startLevel) < 0.007 && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1] && smoothedCurve[tPeak - 2] < smoothedCurve[tPeak - 1] && smoothedCurve[tPeak - 1] < smoothedCurve[tPeak] && Math.abs(smoothedCurve[tTrough - 1] - smoothedCurve[tTrough]) >= 0.01) {
                                    // When the shape test fails, the power search is still used if
                                    // the trough is within 0.007 of startLevel, dips at least 0.01
                                    // below the previous segment, and is followed by a two-segment
                                    // rise into tPeak.
                                    tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                                }
                                else {
                                    tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                                }
                            } else {
                                // When the curve is not flat after the peak, the last step from
                                // windowEndPrev to windowEnd decides. A step of 0.039 or less
                                // reruns the shape test; a steeper step takes the plain search
                                // unless windowEndPrev is the candidate itself.
                                if (Math.abs(smoothedCurve[windowEnd] - smoothedCurve[windowEndPrev]) <= 0.039) {
                                    if ((smoothedCurve[smoothedCurve.length - 1] >= smoothedCurve[tPeakCandidate] && smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1]
                                            && smoothedCurve[tPeak - 2] < smoothedCurve[tPeak - 1] && smoothedCurve[tPeak - 1] < smoothedCurve[tPeak]
                                            && Math.abs(smoothedCurve[tTrough - 2] - smoothedCurve[tTrough - 1]) >= 0.018 && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.02 && Math.abs(endLevel - smoothedCurve[tPeakCandidate]) <= 0.047)
                                            || (Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021 && Math.abs(smoothedCurve[tTrough - 1] - smoothedCurve[tTrough]) >= 0.0015)) {
                                        // Same check as the flat branch, but without the 0.002
                                        // minimum on the last step.
                                        if (smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1] && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021 ) {
                                            tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                                        } else {
                                            tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                                        }
                                    } else {
                                        tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                                    }
                                } else if ((windowEndPrev != tPeakCandidate)) {
                                    tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                                } else {
                                    // With windowEndPrev equal to the candidate, the shape test
                                    // alone chooses the search.
                                    if ((smoothedCurve[smoothedCurve.length - 1] >= smoothedCurve[tPeakCandidate] && smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1]
                                            && smoothedCurve[tPeak - 2] < smoothedCurve[tPeak - 1] && smoothedCurve[tPeak - 1] < smoothedCurve[tPeak]
                                            && Math.abs(smoothedCurve[tTrough - 2] - smoothedCurve[tTrough - 1]) >= 0.018 && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.02 && Math.abs(endLevel - smoothedCurve[tPeakCandidate]) <= 0.047)
                                            || (Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021 && Math.abs(smoothedCurve[tTrough - 1] - smoothedCurve[tTrough]) >= 0.0015)) {
                                        tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                                    } else {
                                        tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                                    }
                                }
                            }
                        } else if ((smoothedCurve[smoothedCurve.length - 1] >= smoothedCurve[tPeakCandidate] && smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1]
                                && smoothedCurve[tPeak - 2] < smoothedCurve[tPeak - 1] && smoothedCurve[tPeak - 1] < smoothedCurve[tPeak]
                                && Math.abs(smoothedCurve[tTrough - 2] - smoothedCurve[tTrough - 1]) >= 0.018 && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.02 && Math.abs(endLevel - smoothedCurve[tPeakCandidate]) <= 0.047)
                                || (Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021 && Math.abs(smoothedCurve[tTrough - 1] - smoothedCurve[tTrough]) >= 0.0015)) {
                            // When the candidate is the last segment, the shape test and then the
                            // two-segment fall check decide, as in the flat branch.
                            if (smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1] && Math.abs(startLevel - smoothedCurve[tTrough]) >= 0.021) {
                                tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                            } else {
                                tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                            }
                        } else {
                            tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                        }
                    }
                    // Case B. Valley after the peak
                } else if (tPeakCandidate == 0) {
                    // Only a curve whose largest mean is its first segment, with the trough after
                    // it, gets the shape tests here; any other curve with the trough after the
                    // peak goes to the plain search. The bounds keep tTrough - 3 and tTrough + 3
                    // inside the array.
                    if (tTrough <= smoothedCurve.length - 4 && tTrough > 2) {
                        // The power search needs a V: three falling segments into the trough and
                        // three rising segments after it, up to a last segment at least as high.
                        // The segment three before the trough must also be below the first
                        // segment. Example with 10 segments: tTrough may be 3 to 6 here.
                        if (smoothedCurve[tTrough] < smoothedCurve[tTrough + 1]
                                && smoothedCurve[tTrough + 1] < smoothedCurve[tTrough + 2] && smoothedCurve[tTrough + 2] < smoothedCurve[tTrough + 3] && smoothedCurve[tTrough + 3] <= smoothedCurve[smoothedCurve.length - 1]
                                && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1] && smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough - 2] < smoothedCurve[tTrough - 3]) {
                            if (smoothedCurve[tTrough - 3] < smoothedCurve[0]) {
                                tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                            } else {
                                tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                            }
                        } else {
                            tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                        }
                    } else if (tTrough <= smoothedCurve.length - 3 && tTrough > 2) {
                        // With one segment less room after the trough, only two rising segments
                        // are checked. tTrough is then exactly length - 3, for example 7 with 10
                        // segments.
                        if (smoothedCurve[tTrough] < smoothedCurve[tTrough + 1]
                                && smoothedCurve[tTrough + 1] < smoothedCurve[tTrough + 2] && smoothedCurve[tTrough + 2] <= smoothedCurve[smoothedCurve.length - 1]
                                && smoothedCurve[tTrough] < smoothedCurve[tTrough - 1] && smoothedCurve[tTrough - 1] < smoothedCurve[tTrough - 2] && smoothedCurve[tTrough - 2] < smoothedCurve[tTrough - 3]) {
                            if (smoothedCurve[tTrough - 3] < smoothedCurve[0]) {
                                tWave = detectTopCandidatesPower(rs[i], signal, searchStart, searchEnd);
                            } else {
                                tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                            }
                        } else {
                            tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                        }
                    } else {
                        tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                    }
                } else {
                    tWave = detectTopCandidates(rs[i], signal, searchStart, searchEnd);
                }
            } else {
                Log.d(TAG, "skip finding T due to RRI over 3 seconds");

                // The placeholder triple keeps the result aligned at one entry per R-R pair.
                tWave = new ArrayList();
                // fill in empty T positions
                tWave.add(tindex);
                tWave.add(tindex);
                tWave.add(tindex);
            }

            // Every path adds exactly one list, so index i of the result stays tied to the pair
            // rs[i], rs[i+1].
            tWaveDelays.add(tWave);
        }
        return tWaveDelays;
    }

    public static List<Delays> detectTWavesFromRecord(EcgRecord.EcgData rawData, List<QrsBeat> rPeaks, short leadIndex, int rInterval) {
        // Copies column leadIndex of the first sampleCount sample rows into a flat array, so
        // samples must have at least sampleCount rows. rrInterval is stored before detection
        // because detectTWaves reads it.
        float[] signal = new float[rawData.sampleCount];
        rrInterval = rInterval;

        for (int i = 0; i < rawData.sampleCount; i++) {
            signal[i] = rawData.samples[i][leadIndex];
        }

        return toDelays(detectTWaves(signal, rPeaks));
    }

    public static List<Delays> toDelays(ArrayList tWaves) {
        List<Delays> delays = new ArrayList<>();
        for (int i = 0; i < tWaves.size(); i++) {
            // Each element must be a list holding onset, peak and end in that order, as both
            // candidate searches and the placeholder build it. A non-list element throws
            // ClassCastException.
            ArrayList tWave = (ArrayList) tWaves.get(i);
            // Rounding through floatValue leaves the boxed Integer positions unchanged.
            int onset = Math.round(((Number) tWave.get(0)).floatValue());
            int peak = Math.round(((Number) tWave.get(1)).floatValue());
            int offset = Math.round(((Number) tWave.get(2)).floatValue());
            delays.add(new Delays(onset, peak, offset));
        }
        return delays;
    }

    public static List<Delays> detectTWavesWithRR(float[] rawData, List<QrsBeat> rPeaks, int rInterval) {
        // Same as detectTWavesFromRecord, for a lead that is already extracted.
        rrInterval = rInterval;
        return toDelays(detectTWaves(rawData, rPeaks));
    }

    /**
     * Returns the index of the first smallest value, scanning with a strict comparison from a
     * ceiling of 100. An empty array, or one with no value below 100, gives 0.
     */
    public static int indexOfMin(float[] data) {
        double min = 100;
        int iPos = 0;
        for (int i = 0; i < data.length; i++) { if (data[i] < min){ min = data[i]; iPos = i; } }
        return iPos;
    }

    public static ArrayList detectTopCandidates(int position, float[] ecgSignal, int start, int end) {
        ArrayList TObject = new ArrayList();
        float[] checkingSignal = new float[ecgSignal.length];
        float[] peaks = null;
        // Offsets start and end are relative to position, the R peak sample. The peak scan stops
        // rrInterval*3/360 samples before position + end. With rrInterval 360, a window of 20..90
        // and the R peak at 1000, it covers samples 1020 to 1086.
        int startingpt = position+start;
        int endingpt = position+end - rrInterval*3/360;
        int[] storageAll = new int[endingpt-startingpt+1];
        int index = 0;
        int index2 = 0;
        float temppeak = -99;
        int valley = 0;
        int onset = 0;
        // Neighbour distances are 10 per 360 of rrInterval for the peak test and 7 per 360 for the
        // after-peak valley test.
        int ammendStep = 10* rrInterval/360;
        int internalAmmend = 7*rrInterval/360;
        int indexPt = 0;

        for(int i = startingpt;i<position+end - rrInterval*3/360;i++)
        {
            // A sample counts as a candidate peak when it is above the sample ammendStep earlier
            // and not below the one ammendStep later. ecgSignal must therefore extend ammendStep
            // samples past both ends of the scan. Hits are packed in scan order: storageAll holds
            // their positions and checkingSignal their values.
            if((ecgSignal[i]-ecgSignal[i-ammendStep]>0)&&(ecgSignal[i]-ecgSignal[i+ammendStep])>=0)
            {
                checkingSignal[index2] =ecgSignal[i];
                storageAll[index2] = i;
                index2++;
            }
        }
        // With no hit, a one-slot array is used; it holds 0 and maps to storageAll[0], which is
        // also 0.
        if(index2!= 0)
            peaks  = new float[index2];
        else
            peaks = new float[1];
        for(int i =0;i<peaks.length;i++)
        {
            peaks[i] = checkingSignal[index];
            index++;
        }
        int start_ = 0;
        // With more than three candidates, the first two are skipped in the choice below.
        if(peaks.length>3)
            start_ = 2;
        else
            start_ = 0;
        // Leaves temppeak as the index of the highest remaining candidate, keeping the first one
        // on ties. The initial -99 lets the first compared candidate win unless it is at or below
        // -99. Example: values [0.2, 0.5, 0.1, 0.7, 0.3] have five entries, so start_ is 2 and
        // index 3 wins.
        for(int i = start_;  i<peaks.length;  i++) {
            if(i<=start_)
            {
                if (peaks[i] > temppeak) {
                    temppeak = i;
                } else {
                    temppeak = 0;
                }
            }
            if(i>start_)
            {
                if (peaks[i] > peaks[Math.round(temppeak)]) {
                    temppeak = (i);
                }
            }
        }
        //store the first peak
        int firstpeak = 0;
        // A winning index of 0 counts as no peak, so the peak, end and onset all stay 0.
        if(temppeak > 0)
            firstpeak = storageAll[Math.round(temppeak)];

        tShift = 0;

        // The arrays are sized for every sample from the peak to position + end, enough for any
        // number of valley hits below.
        int valleyValeToWatch = position + end - storageAll[Math.round(temppeak)] + 1;
        int[] storageAll3 = new int[valleyValeToWatch];
        float[] valleychecking = new float[valleyValeToWatch];
        if(temppeak > 0) {
            // Scans from the peak up to position + end for local minima: samples below the one
            // internalAmmend earlier and not above the one internalAmmend later. This reads
            // internalAmmend samples beyond position + end.
            for (int i = storageAll[Math.round(temppeak)]; i < endingpt+ rrInterval*3/360 ; i++) {
                if ((ecgSignal[i] - ecgSignal[i - internalAmmend] < 0) && (ecgSignal[i] - ecgSignal[i + internalAmmend]) <= 0) {
                    valleychecking[indexPt] = ecgSignal[i];
                    storageAll3[indexPt] = i;
                    indexPt++;
                }
            }
            float[] valley_ = new float[indexPt];
            int indexValley = 0;
            for (int o = 0; o < indexPt; o++) {
                valley_[indexValley] = valleychecking[o];
                indexValley++;
            }
            float temp_ = 99;
            index = 0;
            // Picks the lowest local minimum. Index 0 is taken first, indices from 2 on replace it
            // when lower, and tShift follows the choice. Example: minima [-0.1, -0.3, -0.4] give
            // index 2.
            for (int i = index; i < valley_.length; i++) {
                if (i <= index) {
                    if (valley_[i] < temp_) {
                        temp_ = i;
                        tShift = Math.round(temp_);
                    } else {
                        tShift = 0;
                        temp_ = 0;
                    }
                }
                if (i > 1) {
                    if (valley_[i] < valley_[Math.round(temp_)]) {
                        temp_ = (i);
                        tShift = Math.round(temp_);
                    }
                }
            }
            // With no minima, temp_ stays at 99. Resetting it to 0 makes the end storageAll3[0],
            // which is then 0.
            if(temp_ == 99)
                temp_ = 0;
            valley = storageAll3[Math.round(temp_)];
        }
        else
            valley = 0;

        int index4 = 0;

        int ammendStep3 = 10* rrInterval/360;
        // The onset scan runs backward from the peak down to 40 per 360 of rrInterval after the R
        // peak, using the wider ammendStep3 neighbours. Hits are therefore ordered nearest to the
        // peak first.
        int startP4 = position + 40*rrInterval/360;
        int xxxx = Math.abs(storageAll[Math.round(temppeak)] - startP4)+1;

        int [] valleyStorage = new int[xxxx];
        float [] valleyValue = new float[xxxx];
        if(temppeak > 0) {
            for (int i = storageAll[Math.round(temppeak)]; i >= startP4; i--) {
                if ((ecgSignal[i] - ecgSignal[i - ammendStep3] < 0) && (ecgSignal[i] - ecgSignal[i + ammendStep3]) <= 0) {
                    valleyValue[index4] = ecgSignal[i];
                    valleyStorage[index4] = i;
                    index4++;
                }
            }
            float[] valley2 = new float[index4];
            int indexValley2 = 0;
            for (int o = 0; o < index4; o++) {
                valley2[indexValley2] = valleyValue[o];
                indexValley2++;
            }
            float temp_2 = 99;
            index4 = 0;
            // Picks the lowest pre-peak minimum by the same rule, except that a first value not
            // below 99 falls back to index 1.
            for (int i = index4; i < valley2.length; i++) {
                if (i <= index4) {
                    if (valley2[i] < temp_2) {
                        temp_2 = i;
                    } else {
                        temp_2 = 1;
                    }
                }
                if (i > 1) {
                    if (valley2[i] < valley2[Math.round(temp_2)]) {
                        temp_2 = (i);
                    }
                }
            }

            // tShift is moved one place back before it is used for mirroring.
            if (tShift > 1)
                tShift = tShift - 1;
            // valleyStorage[0] stays 0 when no minimum lies between the scan start and the peak,
            // and the onset is then mirrored. Example: with the peak at 500 and the chosen
            // after-peak minimum at 530, the onset is 470. If that minimum slot is also 0, the
            // onset stays 0.
            if (valleyStorage[0] == 0) {
                if (storageAll3[Math.round(tShift)] != 0) {
                    // mirror the valley distance to the other side of the peak
                    int valleyDistance = storageAll3[Math.round(tShift)] - storageAll[Math.round(temppeak)];
                    onset = storageAll[Math.round(temppeak)] - valleyDistance;
                }
            } else {
                if (temp_2 == 99) {
                    temp_2 = 0;
                }
                // Otherwise the chosen pre-peak minimum becomes the onset.
                onset = valleyStorage[Math.round(temp_2)];
            }
        }
        // The order onset, peak, end is what toDelays reads.
        TObject.add(onset);
        TObject.add(firstpeak);
        TObject.add(valley);
        return TObject;
    }

    //Power based algorithm
    public static ArrayList detectTopCandidatesPower(int position, float[] ecgSignal, int start, int end) {
        // Uses the same windows, arrays and output order as detectTopCandidates; only the
        // candidate test and the selection rules differ.
        ArrayList TObject = new ArrayList();
        float[] checkingSignal = new float[ecgSignal.length];
        float[] peaks = null;
        int startingpt = position+start;
        int endingpt = position+end - rrInterval*3/360;
        int[] storageAll = new int[endingpt-startingpt+1];
        int index = 0;
        int index2 = 0;
        float temppeak = -99;
        int valley = 0;
        int onset = 0;
        int ammendStep = 10*rrInterval/360;
        int internalAmmend = 7*rrInterval/360;
        int indexPt = 0;

        for(int i = startingpt;i<position+end - rrInterval*3/360;i++)
        {
            // Squaring makes the test compare magnitudes. A sample qualifies when it is farther
            // from zero than the one ammendStep earlier and at least as far as the one ammendStep
            // later, so negative deflections qualify as well as positive ones. Stored values keep
            // their sign.
            if((Math.pow(ecgSignal[i],2)-Math.pow(ecgSignal[i-ammendStep],2)>0)&&(Math.pow(ecgSignal[i],2)-Math.pow(ecgSignal[i+ammendStep],2))>=0)
            {
                checkingSignal[index2] =ecgSignal[i];
                storageAll[index2] = i;
                index2++;
            }
        }
        if(index2!= 0)
            peaks  = new float[index2];
        else
            peaks = new float[1];
        for(int i =0;i<peaks.length;i++)
        {
            peaks[i] = checkingSignal[index];
            index++;
        }
        int start_ = 0;
        if(peaks.length>3)
            start_ = 2;
        else
            start_ = 0;

        // Here the lowest candidate wins. The first compared one is taken only if below -99,
        // otherwise index 0; any lower later candidate then replaces it. Example: [0.2, -0.6, 0.4]
        // has three entries, so the scan starts at 0; 0.2 is not below -99, giving index 0, and
        // -0.6 then gives index 1.
        for(int i = start_;  i<peaks.length;  i++) {
            if(i<=start_)
            {
                if (peaks[i] < temppeak) {
                    temppeak = i;
                } else {
                    temppeak = 0;
                }
            }
            if(i>start_)
            {
                if (peaks[i] < peaks[Math.round(temppeak)]) {
                    temppeak = (i);
                }
            }
        }
        //store the first peak
        int firstpeak = 0;
        if(temppeak > 0)
            firstpeak = storageAll[Math.round(temppeak)];

        tShift = 0;

        int valleyValeToWatch = position + end - storageAll[Math.round(temppeak)] + 1;
        int[] storageAll3 = new int[valleyValeToWatch];
        float[] valleychecking = new float[valleyValeToWatch];
        if(temppeak > 0) {
            // The after-peak minima search is the same as in detectTopCandidates.
            for(int i = storageAll[Math.round(temppeak)];i<endingpt + rrInterval*3/360  ;i++)
            {
                if((ecgSignal[i]-ecgSignal[i-internalAmmend]<0)&&(ecgSignal[i]-ecgSignal[i+internalAmmend])<=0)
                {
                    valleychecking[indexPt] =ecgSignal[i];
                    storageAll3[indexPt] = i;
                    indexPt++;
                }
            }
            float [] valley_ = new float[indexPt];
            int indexValley = 0;
            for(int o = 0;o<indexPt;o++)
            {
                valley_[indexValley] = valleychecking[o];
                indexValley++;
            }
            float temp_ = 99;
            // Unlike the plain search, the end is the highest local minimum chosen from indices 1
            // to length - 2, so the first and last minima are not considered. Fewer than three
            // minima skip the loop and fall back to index 0. Example: minima [-0.5, -0.2, -0.3,
            // -0.1] give index 1.
            for(int i = 1;  i<valley_.length - 1;  i++) {
                if(i<=1)
                {
                    if (valley_[i] > temp_) {
                        temp_ = i;
                        tShift = Math.round(temp_);
                    } else {
                        tShift = Math.round(1);
                        temp_ = 1;
                    }
                }
                if(i>1)
                {
                    if (valley_[i] > valley_[Math.round(temp_)]) {
                        temp_ = (i);
                        tShift = Math.round(temp_);
                    }
                }
            }
            if(temp_ == 99)
                temp_ = 0;
            valley = storageAll3[Math.round(temp_)];
        }
        else
            valley = 0;

        int index4 = 0;
        int ammendStep3 = 10*rrInterval/360;
        int startP4 = position + 40*rrInterval/360;
        int xxxx = Math.abs(storageAll[Math.round(temppeak)] - startP4)+1;
        int [] valleyStorage = new int[xxxx];
        float [] valleyValue = new float[xxxx];
        if(temppeak > 0) {
            for(int i = storageAll[Math.round(temppeak)];i>=startP4;i--)
            {
                if((ecgSignal[i]-ecgSignal[i-ammendStep3]<0)&&(ecgSignal[i]-ecgSignal[i+ammendStep3])<=0)
                {
                    valleyValue[index4] =ecgSignal[i];
                    valleyStorage[index4] = i;
                    index4++;
                }
            }
            float[] valley2 = new float[index4];
            int indexValley2 = 0;
            for(int o = 0;o<index4;o++)
            {
                valley2[indexValley2] = valleyValue[o];
                indexValley2++;
            }
            float temp_2 = 99;
            // The onset also takes the highest pre-peak minimum, from index 1 on. With a single
            // minimum the loop is skipped and index 0 is used.
            for(int i = 1;  i<valley2.length;  i++) {
                if(i<=1)
                {
                    if (valley2[i] > temp_2) {
                        temp_2 = i;
                    } else {
                        temp_2 = 1;
                    }
                }
                if(i>1)
                {
                    if (valley2[i] > valley2[Math.round(temp_2)]) {
                        temp_2 = (i);
                    }
                }
            }

            // After the loop, tShift equals the chosen end index, or 0 if the loop did not run.
            // Above 1, it is stepped down one before the mirror below.
            if(tShift > 1)
                tShift = tShift -1 ;

            // Mirroring and the onset choice follow detectTopCandidates.
            if(valleyStorage[0] == 0)
            {
                if(storageAll3[Math.round(tShift)] != 0)
                {
                    // mirror the valley distance to the other side of the peak
                    int valleyDistance = storageAll3[Math.round(tShift)] - storageAll[Math.round(temppeak)];
                    onset = storageAll[Math.round(temppeak)] - valleyDistance;
                }
            }
            else {
                if(temp_2 == 99)
                    temp_2 = 0;
                onset = valleyStorage[Math.round(temp_2)];
            }
        }
        TObject.add(onset);
        TObject.add(firstpeak);
        TObject.add(valley);
        return TObject;
    }
}
