/*
 * Relabels Beat objects as PAC, either by running the trained network on one feature vector per
 * beat or by checking the rhythm of RR intervals. The network methods pair features.get(j) with
 * beats.get(j) by index and build a new NeuralNetwork from FilterCoefficients on each call.
 * markPacByInterval keeps a running 20-beat RR sum in the static rrSum, which it resets on entry,
 * so concurrent calls would share it.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.List;

public class PacDetector {

    private static final String TAG = "PAC";

    protected static int MEAN_WINDOW = 6;
    protected static int MIN_HITS = 1;

    private static int CHECK_WINDOW = 20;
    private static float EARLY_RATIO = 0.85f;
    private static float LATE_RATIO = 1.11f;
    private static float TOLERANCE_RATIO = 0.6f;
    private static int rrSum;

    /**
     * Only beats typed PVC, NORMAL, OTHERS or UNCLASSIFIED can change, and beats must have at
     * least as many entries as features.
     */
    public static void detectPacByNetwork(List<float[]> features, List<Beat> beats) {
        NeuralNetwork nn = new NeuralNetwork();
        float[] pacFullData;
        int j;
        for (j = 0; j < features.size(); j++) {
            /** Computing PAC Result from Trained Network **/
            pacFullData = features.get(j);
            if (nn.predict(pacFullData)) {
                //特殊情況，原判定為PVC的心跳被判定成PAC時，以有無P波方式再確認是否為PVC
                if (beats.get(j).getType() == Beat.BeatType.PVC) {
                    Log.d("PAC","found a PAC on PVC");
                    // A PVC without a P wave keeps its type; one with a P wave is relabeled as
                    // PAC.
                    if (WavePoint.sameSpan(beats.get(j).getPWave(),WavePoint.NONE)) {
                        Log.d("PAC","and no P wave");
                        continue;
                    }
                    else {
                        beats.get(j).setType(Beat.BeatType.PAC);
                    }
                }
                else if (beats.get(j).getType() == Beat.BeatType.NORMAL
                        || beats.get(j).getType() == Beat.BeatType.OTHERS
                        || beats.get(j).getType() == Beat.BeatType.UNCLASSIFIED) {
                    beats.get(j).setType(Beat.BeatType.PAC);
                }
            }
        }
    }

    /**
     * Overwrites every beat that has a feature, PVC included, with PAC or NORMAL regardless of its
     * previous type.
     */
    public static void markPacByNetwork(List<float[]> features, List<Beat> beats) {
        NeuralNetwork nn = new NeuralNetwork();
        int j;
        float[] wData;

        for (j = 0; j < features.size(); j++) {
            /** Computing PAC Result from Trained Network **/
            wData = features.get(j);
            if (nn.predict(wData)) {
                beats.get(j).setType(Beat.BeatType.PAC);
            }
            else {
                beats.get(j).setType(Beat.BeatType.NORMAL);
            }
        }
    }


    /**
     * 檢查心跳間隔，check window大小內附近兩次心跳，當第一次心跳間隔小於check window內心跳平均間隔85%，
     * 第二次心跳間隔大於check window內心跳平均間隔111%，且兩次間隔總和與平均間隔兩倍之差在平均間隔的60%內，
     * 判定第一次心跳為PAC
     * @param oSignal 原始訊號（未使用）
     * @param beats 心跳列表
     * @param rrInterval 未使用
     */
    public static void markPacByInterval(float[] oSignal, List<Beat> beats, int rrInterval) {
        int cur,
                next,
                offset = CHECK_WINDOW / 2;
        float mean;
        rrSum = 0;
        // Too few beats for one window to average over: nothing is marked.
        if (beats.size() < CHECK_WINDOW) return;

        //計算前面window內rr interval平均，用以判斷這window內的心跳有無心跳間距異常狀況
        for (int j = 0; j < CHECK_WINDOW; j++) {
            rrSum += beats.get(j).getRrInterval();
        }

        //偵測pac
        for (int j = 0; j < beats.size() - 1; j++) {
            // The mean is recomputed from rrSum on every pass, so it follows the sliding window.
            mean = (float) rrSum / CHECK_WINDOW;
            cur = beats.get(j).getRrInterval();
            if(cur < EARLY_RATIO * mean) {
                next = beats.get(j+1).getRrInterval();
                // Example with mean 800: cur 600 < 680, next 950 > 888, and |1550 - 1600| = 50 <
                // 480, so the beat is marked.
                if(next > LATE_RATIO *mean
                        && Math.abs(cur + next - 2.0f*mean) < TOLERANCE_RATIO*mean) {
                    Log.d("PAC", String.format("found a PAC, cur:%1$d, next:%2$d, mean:%3$d", cur, next, (int) mean));
                    if (beats.get(j).getType() == Beat.BeatType.PVC) {
                        Log.d("PAC","found a PAC on PVC");
                        if (WavePoint.sameSpan(beats.get(j).getPWave(),WavePoint.NONE)) {
                            Log.d("PAC","and no P wave");
                        }
                        else {
                            beats.get(j).setType(Beat.BeatType.PAC);
                        }
                    }
                    else if (beats.get(j).getType() == Beat.BeatType.NORMAL
                            || beats.get(j).getType() == Beat.BeatType.OTHERS
                            || beats.get(j).getType() == Beat.BeatType.UNCLASSIFIED) {
                        beats.get(j).setType(Beat.BeatType.PAC);
                    }
                }
                else {
                    // A beat that is early but whose next interval fails the test is only logged
                    // and keeps its type.
                    Log.d("PAC", String.format("suspected a PAC, cur:%1$d, next:%2$d, mean:%3$d", cur, next, (int) mean));
                }
            }

            //往後看window個心跳
            if ((j >= offset) && ((j + offset) < beats.size())) {
                rrSum = rrSum - beats.get(j - offset).getRrInterval() + beats.get(j + offset).getRrInterval();
            }
        }
    }
}
