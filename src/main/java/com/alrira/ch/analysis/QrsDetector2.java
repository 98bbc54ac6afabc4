/*
 * Detects beats in a single-channel signal from the turning points of its first difference.
 * findSlopeChanges reduces the mean-removed difference to one extreme value per same-sign run,
 * with that value's index. collectBeats pairs each strongly negative extreme with a strong
 * positive one nearby, and uses the two to bound the searches that build each QrsBeat.
 * updateThreshold then sets amplitudes and drops weak beats, suppressNeighbors drops weaker beats
 * near stronger ones, and shiftBeats moves positions into the caller's index frame. collectBeatsAt
 * builds beats only at given reference R positions. amplitudeThreshold is static state written by
 * updateThreshold and read by aboveThreshold, so every caller shares it.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QrsDetector2 {
    private static final String LOG_TAG = "QRSDetector";
    // Beats whose amplitude is at or below this value are removed.
    public static float amplitudeThreshold;

    /**
     * Returns a raw list whose element 0 is a float[] of extreme values and element 1 an int[] of
     * their positions in the difference array; callers cast by position, so the order must not
     * change.
     */
    public static ArrayList findSlopeChanges(float[] signal) {
        float[] df = SignalMath.diff(signal);
        float dfMean = SignalMath.mean(df);
        float[] df2 = new float[df.length];

        //remove DC component
        for (int i = 0; i < df.length - 1; i++) {
            df2[i] = df[i] - dfMean;
        }

        // At each sign change, record the extreme value of the run that ends there.
        int last_sign = 0;
        List<Float> slopeChangePoints = new ArrayList<Float>();
        List<Integer> slopeChangeIndexes = new ArrayList<Integer>();

        // last_sign tracks the most extreme index of the current run; with df2 = [1, 3, 2, -1, -4,
        // 2], index 1 (value 3) is recorded at the first sign change, index 4 (value -4) at the
        // second, and the final run is never recorded.
        for (int i = 0; i < df2.length - 1; i++) {
            int sign = SignalMath.sign(df2[i]);
            if (sign != SignalMath.sign(df2[i + 1])) {
                slopeChangePoints.add(df2[last_sign]);
                slopeChangeIndexes.add(last_sign);
                last_sign = i + 1;
            } else {
                if (sign == 1) {
                    if (df2[i + 1] >= df2[last_sign])
                        last_sign = i + 1;
                } else if (sign == -1) {
                    if (df2[i + 1] <= df2[last_sign])
                        last_sign = i + 1;
                } else {
                    // A zero value closes nothing but restarts the run at the next index.
                    Log.d(LOG_TAG, String.format("WARNING:the sign of df2[%d] is 0.", i));
                    last_sign = i + 1;
                }
            }
        }

        ArrayList rtv = new ArrayList();
        float[] points = new float[slopeChangePoints.size()];
        int[] indexes = new int[slopeChangeIndexes.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = slopeChangePoints.get(i);
            indexes[i] = slopeChangeIndexes.get(i);
        }
        rtv.add(points);
        rtv.add(indexes);

        return rtv;
    }

    /**
     * Reads column dType of the block and passes sb.channel as the rate argument; updateThreshold
     * runs before suppressNeighbors because suppression compares the amplitudes it sets, and
     * shifting comes last because updateThreshold indexes ecg with unshifted positions.
     */
    public static List<QrsBeat> detectBeats(
            DataFileParser.SampleBlock sb,
            short dType,
            int redundantRSamples) {
        float[] valuesFloat = new float[sb.length];
        for (int i = 0; i < sb.length; i++) valuesFloat[i] = sb.values[i][dType];
        ArrayList slopeChanges = findSlopeChanges(valuesFloat);
        List<QrsBeat> beats = collectBeats(valuesFloat, slopeChanges, sb.channel);
        updateThreshold(valuesFloat, beats);
        suppressNeighbors(redundantRSamples, beats);
        shiftBeats(sb.startIndex, beats);
        return beats;
    }

    public static List<QrsBeat> detectBeatsFromSignal(
            float[] signal,
            int sampRate,
            int redundantRSamples,
            int shiftDist) {
        ArrayList slopeChanges = findSlopeChanges(signal);
        List<QrsBeat> beats = collectBeats(signal, slopeChanges, sampRate);
        updateThreshold(signal, beats);
        suppressNeighbors(redundantRSamples, beats);
        shiftBeats(shiftDist, beats);
        return beats;
    }

    /**
     * Reference R positions must ascend and share the signal's index frame; this path skips
     * updateThreshold and suppressNeighbors, so beats keep amplitude 0.
     */
    public static List<QrsBeat> detectBeatsWithReference(
            float[] signal,
            int sampRate,
            int redundantRSamples,
            int shiftDist,
            List<Beat> refBeats) {
        int nBeats = refBeats.size();
        int[] referenceRPos = new int[nBeats];
        for (int i = 0; i < nBeats; i++) referenceRPos[i] = refBeats.get(i).getSignal().getRPos();
        ArrayList slopeChanges = findSlopeChanges(signal);
        List<QrsBeat> beats = collectBeatsAt(signal, slopeChanges, sampRate, referenceRPos);
        shiftBeats(shiftDist, beats);
        return beats;
    }


    /**
     * Thresholds are mean + 1 std and mean - 1.5 std of the extremes; at sampRate 250, minRR is 50
     * and minQRS is 35 samples. The loop keeps i between 11 and length - 11, so the windows of up
     * to 9 neighbours and the i - 3 and upperInd + 1 lookups stay inside the arrays.
     */
    public static List<QrsBeat> collectBeats(float[] ecg, ArrayList slopeChanges, int sampRate) {
        float[] df2 = (float[]) slopeChanges.get(0);
        int[] ind = (int[]) slopeChanges.get(1);
        List<QrsBeat> beats = new ArrayList<QrsBeat>();
        float dfMean = SignalMath.mean(df2);
        float dfStd = SignalMath.stdDev(df2, true);
        float upperThreshold = dfMean + 1 * dfStd;
        float lowerThreshold = dfMean - 1.5f * dfStd;
        int minRR = (int) (0.2 * sampRate);
        int minQRS = (int) (0.14 * sampRate);
        int refractoryCount = 0;
        for (int i = 0 + 11; i < df2.length - 10; i++) {
            if (df2[i] < lowerThreshold) {
                // Narrows each side until it spans less than minQRS signal samples from ind[i],
                // using at most 9 neighbours.
                int start = i - 9;
                while (start < i && (ind[i] - ind[start]) >= minQRS) start++;
                int end = i + 9;
                while (end > i && (ind[end] - ind[i]) >= minQRS) end--;
                // No neighbouring extreme lies within minQRS on either side, so no positive
                // partner can be sought.
                if (start == i && end == i) {
                    Log.d(LOG_TAG, String.format("R %d be canceled due to head and tail == i", ind[i]));
                    continue;
                }
                float[] blot = new float[end - start + 1];
                float[] b = Arrays.copyOfRange(df2, start, end + 1);
                int[] index = new int[b.length];

                for (int j = 0; j < b.length; j++) index[j] = j;
                // Candidates are read from the last element down, pairing b[j] with index[j] so
                // that start + index[j] maps back into df2.
                index = SignalMath.reorderByKey(b, index);
                int baseRPos = ind[i];
                Integer upperInd = null;

                // refractoryCount holds the df2 index of the last accepted negative extreme and
                // starts at 0, so the first test measures from ind[0].
                if (baseRPos - ind[refractoryCount] >= minRR) {
                    // Scans while values exceed upperThreshold, skipping candidates at or before
                    // refractoryCount; the first value at or below the threshold sets upperInd to
                    // null and ends the scan.
                    for (int j = b.length - 1; j >= 0; j--) {
                        if (b[j] > upperThreshold) {
                            upperInd = start + index[j];
                            if (upperInd <= refractoryCount) continue;
                            else {
                                refractoryCount = i;
                                break;
                            }
                        } else upperInd = null;
                        break;
                    }
                } else {
                    // Within the minimum RR interval of the previous beat.
                    if (b[b.length - 1] > upperThreshold) {
                        upperInd = start + index[b.length - 1];
                        Log.d(LOG_TAG, "within the same beat");
                        refractoryCount = i;
                    }
                }

                if (upperInd == null) {
                    Log.d(LOG_TAG, String.format("R %d be canceled due to upperInd is not found", ind[i]));
                    continue;
                }
                // When the positive extreme comes first, it starts the R range and the negative
                // one ends it; Q and P searches start one and two extremes before it, while S and
                // T searches end one and two after i.
                if (upperInd < i) {
                    QrsBeat beat = new QrsBeat(ecg,
                            ind[upperInd], ind[i],
                            ind[upperInd - 1], ind[i + 1],
                            ind[upperInd - 2], ind[i + 2]);
                    beats.add(beat);
                } else if (upperInd > i) {
                    // When the positive extreme follows, R is searched between the preceding
                    // extreme and i, and S and T extend to upperInd and the extreme after it.
                    QrsBeat beat = new QrsBeat(ecg,
                            ind[i - 1], ind[i],
                            ind[i - 2], ind[upperInd],
                            ind[i - 3], ind[upperInd + 1]);
                    beats.add(beat);
                } else {
                    Log.d(LOG_TAG, String.format("R %d be canceled due to upperInd == i %d", ind[i], upperInd));
                }
            }
        }
        return beats;
    }

    /**
     * Each loop step consumes at most one reference, the next one at or below ind[i], so
     * references sharing one slope change are taken on successive steps. There is no lower
     * threshold or minRR here, and the method returns once every reference is used.
     */
    public static List<QrsBeat> collectBeatsAt(float[] ecg, ArrayList slopeChanges, int sampRate, int[] referenceRPos) {
        float[] df2 = (float[]) slopeChanges.get(0);
        int[] ind = (int[]) slopeChanges.get(1);
        List<QrsBeat> beats = new ArrayList<QrsBeat>();
        float dfMean = SignalMath.mean(df2);
        float dfStd = SignalMath.stdDev(df2, true);
        float upperThreshold = dfMean + 1 * dfStd;
        int minQRS = (int) (0.14 * sampRate);
        int refractoryCount = 0;
        int rRefPosInd = 0;
        for (int i = 0 + 11; i < df2.length - 10; i++) {
            // Skips ahead to the first slope change at or past each reference R; once the last
            // reference has been taken, it returns.
            if (rRefPosInd == referenceRPos.length) {
                return beats;
            }
            if (ind[i] >= referenceRPos[rRefPosInd]) {
                rRefPosInd++;
            } else
                continue;
            int start = i - 9;
            while (start < i && (ind[i] - ind[start]) >= minQRS) start++;
            int end = i + 9;
            while (end > i && (ind[end] - ind[i]) >= minQRS) end--;
            if (start == i && end == i) {
                Log.d(LOG_TAG, String.format("R %d be canceled due to head and tail == i", referenceRPos[rRefPosInd - 1]));
                continue;
            }
            float[] b = SignalMath.copyRange(df2, new float[end - start + 1], start, 0, end - start + 1);
            int[] index = new int[b.length];

            for (int j = 0; j < b.length; j++) index[j] = j;
            index = SignalMath.reorderByKey(b, index);
            Integer upperInd = null;


            // Same candidate scan as collectBeats, without the minRR branch.
            for (int j = b.length - 1; j >= 0; j--) {
                if (b[j] > upperThreshold) {
                    upperInd = start + index[j];
                    if (upperInd <= refractoryCount) continue;
                    else {
                        refractoryCount = i;
                        break;
                    }
                } else upperInd = null;
                break;
            }

            if (upperInd == null) {
                Log.d(LOG_TAG, String.format("R %d be canceled due to upperInd is not found", referenceRPos[rRefPosInd - 1]));
                continue;
            }
            // Unlike collectBeats, upperInd == i is kept here and gives an R range of a single
            // extreme.
            if (upperInd <= i) {
                QrsBeat beat = new QrsBeat(ecg,
                        ind[upperInd], ind[i],
                        ind[upperInd - 1], ind[i + 1],
                        ind[upperInd - 2], ind[i + 2]);
                beats.add(beat);
            } else if (upperInd > i) {
                QrsBeat beat = new QrsBeat(ecg,
                        ind[i - 1], ind[i],
                        ind[i - 2], ind[upperInd],
                        ind[i - 3], ind[upperInd + 1]);
                beats.add(beat);
            }
        }
        return beats;
    }

    /**
     * Marks a beat invalid when a beat whose R position lies within
     * redundantRSamples of its own has a larger amplitude, and removes the
     * invalid beats.
     *
     * @param redundantRSamples distance in samples within which R positions are compared
     * @param beats             beats to filter in place
     */
    public static void suppressNeighbors(int redundantRSamples, List<QrsBeat> beats) {
        // Remove those R positions are too close to each other.
        for (int i = 0; i < beats.size(); i++) {
            // The backward scan stops at the first R before s, so it assumes beats are ordered by
            // R. With redundantRSamples 20 and own R 100, a beat at R 90 with amplitude 1.2 beats
            // an amplitude of 1.0; equal amplitudes keep both.
            int s = beats.get(i).getRPos() - redundantRSamples;
            int e = beats.get(i).getRPos() + redundantRSamples;
            int j = i - 1;
            while ((j >= 0) && (beats.get(j).getRPos() >= s)) {
                if (beats.get(j).getAmplitude() > beats.get(i).getAmplitude()) {
                    beats.get(i).setValid(false);
                    break;
                }
                j--;
            }
            if (beats.get(i).isValid()) {
                j = i + 1;
                while ((j < beats.size()) && (beats.get(j).getRPos() <= e)) {
                    if (beats.get(j).getAmplitude() > beats.get(i).getAmplitude()) {
                        beats.get(i).setValid(false);
                        break;
                    }
                    j++;
                }
            }
        }
        // Removal waits until the pass ends so that indexes stay stable while comparing; beats
        // already marked invalid still take part in later comparisons.
        SignalMath.removeFlagged(beats, invalidMask(beats));

        // Drop a beat that equals the one before it.
        List slopeTemp = new ArrayList();
        // Because equals is Object identity, only the same instance appearing twice in a row is
        // dropped.
        for (int i = 0; i < beats.size() - 1; i++) {
            if (beats.get(i).equals(beats.get(i + 1)))
                beats.get(i + 1).setValid(false);
            else
                continue;
        }
        SignalMath.removeFlagged(beats, invalidMask(beats));
    }

    /**
     * Sets each beat's amplitude to the R minus S value, sets the threshold
     * to 40% of the mean amplitude (at least 0.4) and removes the beats at
     * or below it.
     */
    public static void updateThreshold(float[] ecg, List<QrsBeat> beats) {
        // Amplitude is the signal at R minus the signal at S, read before any shift; with
        // amplitudes 2.0 and 1.0 the mean is 1.5, so the threshold becomes 0.6.
        float sum = 0f;
        for (QrsBeat beat : beats) {
            beat.setAmplitude(ecg[beat.getRPos()] - ecg[beat.getSPos()]);
            sum += beat.getAmplitude();
        }
        // On an empty list the mean is NaN and the comparison is false, so the threshold falls
        // back to 0.4.
        if (sum / beats.size() * 0.4f > 0.4f)
            amplitudeThreshold = sum / beats.size() * 0.4f;
        else
            amplitudeThreshold = 0.4f;
        // Entries flagged true, amplitude at or below amplitudeThreshold, are the ones passed for
        // removal.
        SignalMath.removeFlagged(beats, aboveThreshold(beats));
    }

    public static boolean[] aboveThreshold(List<QrsBeat> beats) {
        boolean[] rtv = new boolean[beats.size()];
        for (int i = 0; i < beats.size(); i++) {
            // Reads the shared static field, so it reflects the latest updateThreshold call from
            // any caller.
            if (beats.get(i).getAmplitude() <= QrsDetector2.amplitudeThreshold)
                rtv[i] = true;
            else
                rtv[i] = false;
        }
        return rtv;
    }

    public static void shiftBeats(int shiftDist, List<QrsBeat> beats) {
        for (QrsBeat beat : beats) {
            // Adds shiftDist to every stored position of each beat.
            beat.shift(shiftDist);
        }
    }

    public static boolean[] invalidMask(List<QrsBeat> beats) {
        boolean[] mask = new boolean[beats.size()];
        for (int i = 0; i < beats.size(); i++) {
            // True marks beats whose valid flag was cleared, matching the removal mask used above.
            if (beats.get(i).isValid() == false)
                mask[i] = true;
            else
                mask[i] = false;
        }
        return mask;
    }
}
