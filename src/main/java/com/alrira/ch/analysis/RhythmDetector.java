/*
 * Finds runs of PAC beats in a beat list and flags them. detect hands the list to
 * findContinuousPac, which walks it once and counts PAC beats while allowing a few other beats in
 * between. It passes each long enough run to markSvt, which sets the SVT rhythm flag in place.
 * hasPacRun and hasRunOf use the same counting only to report whether such a run exists, and
 * countMatched tallies beats by type.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.List;

public class RhythmDetector {

    private static final String TAG = "RhythmDetector";
    private static int counter = 0;
    private static int MAX_COUNT = 100;

    private static int MIN_WINDOW = 60;


    private static int HALF_WINDOW = 30;

    private static int MIN_PAC_RUN = 4;

    /**
     * A run closes once this many non-matching beats have been seen. The count is cleared only by
     * a matching beat that arrives after the run has reached MIN_PAC_RUN, so gaps before that add
     * up.
     */
    private static int MAX_GAP = 3;


    private static float RATIO = 0.12F;


    /**
     * Each beat counts at most once, however many entries of types it matches; an empty types list
     * gives 0.
     */
    public static int countMatched(List<Beat> beats, List<Beat.BeatType> types) {

        int count = 0;
        int i = 0, j = 0;
        int allCount = beats.size();
        boolean isMatch;
        while (i < allCount) {
            isMatch = false;
            j = 0;
            int allMatch = types.size();
            while (j < allMatch) {
                if (beats.get(i).getType() == types.get(j)) {
                    isMatch = true;
                    break;
                } else {
                    j = j + 1;
                }
            }
            if (isMatch) {
                count = count + 1;
            }
            i = i + 1;
        }

        return count;
    }

    public static void detect(List<Beat> beats, int peakFrequency) {


        findContinuousPac(beats, peakFrequency);
    }

    private static void markSvt(List<Beat> beats, int start, int end, int peakFrequency) {
        Log.d(TAG, "classify to SVT ");
        // The range is inclusive, and every beat in it is flagged, including non-PAC beats inside
        // the run.
        for (int i = start; i <= end; i++) {
            beats.get(i).setRhythmFlag(Beat.RhythmFlag.SVT);
        }

    }

    private static boolean hasRunOf(List<Beat> beatList, int start, int len, Beat.RhythmFlag flag) {
        int consecutive = 0;
        int gap = 0;
        // The NORMAL flag searches for PAC beats, and any other flag searches for NORMAL beats.
        // start + len must stay within the list.
        Beat.BeatType searchType = flag == Beat.RhythmFlag.NORMAL ? Beat.BeatType.PAC : Beat.BeatType.NORMAL;
        for (int k = start; k < start + len; ++k) {
            Beat cur = beatList.get(k);
            if (cur.getType() == searchType) {
                ++consecutive;
                if (consecutive >= MIN_PAC_RUN) {
                    Log.d(TAG, "found a SVT at " + cur.getSignal().getRPos());
                    return true;
                }
            } else if (consecutive != 0 && (++gap >= MAX_GAP)) {
                consecutive = 0;
                gap = 0;
            }
        }
        return false;
    }

    /**
     * 检测是否包含类型 {@code type} 的间歇性连续 PAC（默认阈值）。
     * @param beatList 检测的心跳列表。
     * @param type 检测的目标心跳类型。
     * @return 如果存在则返回 {@code true}。
     */
    public static boolean hasPacRun (List<Beat> beatList, Beat.BeatType type) {
        int continuePacCount = 0;
        int noSvt = 0;
        for (int i = 0; i < beatList.size(); i++) {
            if (beatList.get(i).getType() == type) {
                if (continuePacCount >= MIN_PAC_RUN) {
                    noSvt = 0;

                }
                continuePacCount = continuePacCount + 1;
            } else if (continuePacCount != 0) {
                noSvt = noSvt + 1;
                // For P P N P N P the run reaches 4 with only two gaps, so the final check returns
                // true. For P N P N P N the third gap arrives at count 3, and counting restarts.
                if (noSvt >= MAX_GAP) {
                    if(continuePacCount>=MIN_PAC_RUN){
                        return true;
                    }
                    else{
                        noSvt = 0;
                        continuePacCount = 0;
                    }
                }
            }
        }
        // Once the count reaches MIN_PAC_RUN nothing lowers it again, so reaching it anywhere
        // gives true.
        return continuePacCount >= MIN_PAC_RUN;
    }

    /**
     * A run of at least MIN_PAC_RUN PAC beats is marked SVT from its first PAC to the beat just
     * before the closing gap. A run still open at the end of the list is marked up to its last PAC.
     */
    private static void findContinuousPac(List<Beat> beatList, int peakFrequency) {
        int continuePacCount = 0;
        int noSvt = 0;
        int startPac = -1;
        int endPac = -1;
        for (int i = 0; i < beatList.size(); i++) {
            if (beatList.get(i).getType() == Beat.BeatType.PAC) {
                if (continuePacCount == 0) {
                    startPac = i;
                }
                if (continuePacCount >= MIN_PAC_RUN) {
                    noSvt = 0;
                }

                continuePacCount = continuePacCount + 1;

            } else if (continuePacCount != 0) {
                noSvt = noSvt + 1;
                if (noSvt >= MAX_GAP) {
                    if (continuePacCount >= MIN_PAC_RUN) {

                        // For P P P P N N N at indices 0 to 6, the gap hits 3 at i = 6, so endPac
                        // = 3 and beats 0 to 3 are marked.
                        endPac = i - noSvt;

                        int s = beatList.get(startPac).getSignal().getRPos();
                        int e = beatList.get(endPac).getSignal().getRPos();

                        Log.d(TAG, "found continue PAC at " + s + " to " + e);
                        markSvt(beatList, startPac, endPac, peakFrequency);
                    }

                    noSvt = 0;
                    continuePacCount = 0;
                    startPac = -1;
                    endPac = -1;
                }
            }


        }
        if (continuePacCount >= MIN_PAC_RUN) {
            // For P P P P N at indices 0 to 4, noSvt is 1, so beats 0 to 3 are marked.
            markSvt(beatList, startPac, beatList.size() - 1 - noSvt, peakFrequency);
        }
    }

}
