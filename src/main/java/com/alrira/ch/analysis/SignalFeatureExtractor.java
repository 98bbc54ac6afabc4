/*
 * Turns seven signal channels into one label per sliding window. setSignals stores the lists, and
 * extractFeatures resamples channelD with UniformResampler. For each window it computes spectral
 * low and mid powers, DFA alpha and sample-entropy values on resampled channelD, plus DFA alpha
 * and sample entropy on the raw window of each other channel. Each of the 17 feature series is
 * scaled to [-1, 1] across windows and fed window by window into NeuralNet, and the outputs are
 * rounded to levels and kept in labels. getAbnormalPercent and getNormalIndices read those labels,
 * so they reflect the latest extractFeatures call that did not return null.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class SignalFeatureExtractor {
    private static final String TAG = "cq";
    /**
     * Sets the resampled window at 300 * 4 = 1200 points and its step at 30 * 4 = 120 points.
     */
    private static final float SCALE_FACTOR = 4;
    private static final int EMBEDDING_DIM = 2;
    /**
     * These are null until setSignals runs, and the lists are stored by reference, not copied.
     */
    private ArrayList<Double> channelD = null, channelE = null, channelF = null, channelG = null,
            channelH = null, channelI = null, channelJ = null;
    /**
     * Starts empty, so before the first successful extraction getAbnormalPercent returns 0 and
     * getNormalIndices returns an empty list.
     */
    private ArrayList<Double> labels = new ArrayList<>();

    /**
     * Rescales the list in place so its minimum maps to -1 and its maximum to 1; for example, with
     * min 2 and max 6, the value 4 gives (2 / 4) * 2 - 1 = 0. It returns the same list it was
     * given, and an empty list comes back unchanged.
     */
    private ArrayList<Double> normalizeRange(ArrayList<Double> data) {
        if (data.size() != 0) {
            Double max = Collections.max(data);
            Double min = Collections.min(data);
            if (max == Double.NaN) max = 0d;
            if (min == Double.NaN) min = 0d;
            for (int i = 0; i < data.size(); i++) {
                double d;
                if (max != min) {
                    d = ((data.get(i) - min) / (max - min)) * 2 - 1;
                } else d = 0;
                data.set(i, d);
            }
        }
        return data;
    }
    /**
     * Copies the elements from startIndex up to but not including endIndex into a new list.
     */
    private ArrayList<Double> sublist(ArrayList<Double> data, int startIndex, int endIndex) {
        ArrayList<Double> result = new ArrayList<>();
        for (int i = startIndex; i < endIndex; i++) {
            result.add(data.get(i));
        }
        return result;
    }
    /**
     * Works like normalizeRange but maps onto [-1, 2] and rounds, so each result is -1, 0, 1 or 2.
     * For example, with min 0 and max 1: 0 gives -1, 0.5 gives 0.5 which rounds to 1, and 1 gives
     * 2.
     */
    private ArrayList<Double> quantizeLevels(ArrayList<Double> data) {
        if (data.size() != 0) {
            Double max = Collections.max(data);
            Double min = Collections.min(data);
            if (max == Double.NaN) max = 0d;
            if (min == Double.NaN) min = 0d;
            for (int i = 0; i < data.size(); i++) {
                double d;
                if (max != min) {
                    d = ((data.get(i) - min) / (max - min)) * 3 - 1;
                } else d = 0;
                data.set(i, (double) (int) Math.round(d));
            }
        }
        return data;
    }
    /**
     * Returns the share of labels equal to -1 as a whole percent, truncated by integer division,
     * so 3 of 7 gives 42.
     */
    public int getAbnormalPercent() {
        int result = 0;
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i) == -1) result++;
            }
        }
        if (result != 0 && labels.size() != 0) result = result * 100 / labels.size();
        return result;
    }
    public void setSignals(ArrayList<Double> channelD, ArrayList<Double> channelE,
                           ArrayList<Double> channelF, ArrayList<Double> channelG,
                           ArrayList<Double> channelH, ArrayList<Double> channelI,
                           ArrayList<Double> channelJ) {
        this.channelD = channelD;
        this.channelE = channelE;
        this.channelF = channelF;
        this.channelG = channelG;
        this.channelH = channelH;
        this.channelI = channelI;
        this.channelJ = channelJ;
    }
    /**
     * Returns the positions in labels whose value is 0.
     */
    public ArrayList<Integer> getNormalIndices() {
        ArrayList<Integer> result = new ArrayList<>();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i) == 0) result.add(i);
            }
        }
        return result;
    }
    /**
     * Returns null when any channel is null, or when channelD after resampling has fewer than 1200
     * points, or when any other channel has fewer than 600. A call that returns labels replaces those
     * of the earlier call.
     */
    public ArrayList<Double> extractFeatures() {
        if (channelD != null && channelE != null && channelF != null && channelG != null &&
                channelH != null && channelI != null && channelJ != null) {
            ArrayList<Double> lfPower, mfPower, dfaAlpha, sampEnA, sampEnB,
                    sampEnE, dfaE, sampEnF, dfaF, sampEnG, dfaG, sampEnH, dfaH, sampEnI, dfaI,
                    sampEnJ, dfaJ;
            lfPower = new ArrayList<>();
            mfPower = new ArrayList<>();
            dfaAlpha = new ArrayList<>();
            sampEnA = new ArrayList<>();
            sampEnB = new ArrayList<>();
            dfaE = new ArrayList<>();
            sampEnE = new ArrayList<>();
            dfaF = new ArrayList<>();
            sampEnF = new ArrayList<>();
            dfaG = new ArrayList<>();
            sampEnG = new ArrayList<>();
            dfaH = new ArrayList<>();
            sampEnH = new ArrayList<>();
            dfaI = new ArrayList<>();
            sampEnI = new ArrayList<>();
            dfaJ = new ArrayList<>();
            sampEnJ = new ArrayList<>();
            // Only channelD is resampled; the other six channels are windowed on their raw
            // samples.
            UniformResampler resampler = new UniformResampler();
            resampler.setInterval(.25f);
            double[] dI = resampler.resample(channelD);
            ArrayList<Double> dILongData = new ArrayList<>();
            for (int j = 0; j < dI.length; j++) {
                dILongData.add(dI[j]);
            }
            // Sliding windows: 1200 resampled points stepping by 120, 600 raw points stepping by 60
            int start = 0, end = 1200;
            int startI = 0, endI = 600;
            // If even the first window does not fit, the method returns null and labels keep their
            // earlier contents.
            if (end <= dILongData.size() && endI <= channelE.size() && endI <= channelF.size()
                    && endI <= channelG.size() && endI <= channelH.size() && endI <= channelI.size()
                    && endI <= channelJ.size()) {
                // The resampled length and every raw channel length limit the loop, so each
                // window fits in all of them.
                while (end <= dILongData.size() && endI <= channelE.size()
                        && endI <= channelF.size() && endI <= channelG.size()
                        && endI <= channelH.size() && endI <= channelI.size()
                        && endI <= channelJ.size()) {
                    // Start time for the per-window timing that is logged below.
                    Long tsLong = System.currentTimeMillis();
                    SpectralAnalyzer spectrumAnalyzer = new SpectralAnalyzer();
                    // Fresh analyzers are made for each window. dfaAnalyzer2 and sampEnAnalyzer2
                    // are then reused for all six raw channels, which works because each result is
                    // read right after its analyze call overwrites it.
                    DetrendedFluctuationAnalyzer dfaAnalyzer1 = new DetrendedFluctuationAnalyzer();
                    SampleEntropyCalculator sampEnAnalyzer1 = new SampleEntropyCalculator();
                    SampleEntropyCalculator sampEnAnalyzer2 = new SampleEntropyCalculator();
                    DetrendedFluctuationAnalyzer dfaAnalyzer2 = new DetrendedFluctuationAnalyzer();
                    // The same resampled window feeds the spectral, DFA and sample-entropy
                    // analyzers.
                    ArrayList<Double> data = sublist(dILongData, start, end);
                    if (spectrumAnalyzer.analyze(data)) {
                        lfPower.add((double) spectrumAnalyzer.getLowFreqPower());
                        mfPower.add((double) spectrumAnalyzer.getMidFreqPower());
                    }
                    if (dfaAnalyzer1.analyze(data)) {
                        dfaAlpha.add(dfaAnalyzer1.getAlpha());
                    }
                    if (sampEnAnalyzer1.analyze(data)) {
                        sampEnA.add(sampEnAnalyzer1.getSampleEntropy());
                        // sampEnA and sampEnB come from the same calculator call on this window.
                        sampEnB.add(sampEnAnalyzer1.getStandardError());
                    }

                    // Raw windows span 600 samples starting at startI, so the first one is [0,
                    // 600).
                    ArrayList<Double> rr = sublist(channelE, startI, endI);
                    if (dfaAnalyzer2.analyze(rr)) {
                        dfaE.add(dfaAnalyzer2.getAlpha());
                    }
                    if (sampEnAnalyzer2.analyze(rr)) {
                        sampEnE.add(sampEnAnalyzer2.getSampleEntropy());
                    }

                    rr = sublist(channelF, startI, endI);
                    if (dfaAnalyzer2.analyze(rr)) {
                        dfaF.add(dfaAnalyzer2.getAlpha());
                    }
                    if (sampEnAnalyzer2.analyze(rr)) {
                        sampEnF.add(sampEnAnalyzer2.getSampleEntropy());
                    }

                    rr = sublist(channelG, startI, endI);
                    if (dfaAnalyzer2.analyze(rr)) {
                        dfaG.add(dfaAnalyzer2.getAlpha());
                    }
                    if (sampEnAnalyzer2.analyze(rr)) {
                        sampEnG.add(sampEnAnalyzer2.getSampleEntropy());
                    }

                    rr = sublist(channelH, startI, endI);
                    if (dfaAnalyzer2.analyze(rr)) {
                        dfaH.add(dfaAnalyzer2.getAlpha());
                    }
                    if (sampEnAnalyzer2.analyze(rr)) {
                        sampEnH.add(sampEnAnalyzer2.getSampleEntropy());
                    }

                    rr = sublist(channelI, startI, endI);
                    if (dfaAnalyzer2.analyze(rr)) {
                        dfaI.add(dfaAnalyzer2.getAlpha());
                    }
                    if (sampEnAnalyzer2.analyze(rr)) {
                        sampEnI.add(sampEnAnalyzer2.getSampleEntropy());
                    }

                    rr = sublist(channelJ, startI, endI);
                    if (dfaAnalyzer2.analyze(rr)) {
                        dfaJ.add(dfaAnalyzer2.getAlpha());
                    }
                    if (sampEnAnalyzer2.analyze(rr)) {
                        sampEnJ.add(sampEnAnalyzer2.getSampleEntropy());
                    }

                    // Moves to the next window: the resampled start moves by 120 with end at start
                    // + 1200, and the raw start moves by 60 with end at start + 600. For example,
                    // with 1500 resampled points and 700 raw ones, windows [0,1200)/[0,600) and
                    // [120,1320)/[60,660) run, then endI = 720 stops the loop.
                    start += 30 * SCALE_FACTOR;
                    end = (int) (start + 300 * SCALE_FACTOR);
                    startI += 60;
                    endI = startI + 600;
                    // Logs the resampled length, the next window's bounds and this window's
                    // elapsed milliseconds.
                    Log.e(TAG, Integer.toString(dILongData.size()) + "\n" +
                            Integer.toString(start) + "," + Integer.toString(end) + "," +
                            Integer.toString(startI) + "," + Integer.toString(endI) + "\n" +
                            Long.toString(System.currentTimeMillis() - tsLong));
                }
                //combine
                lfPower = normalizeRange(lfPower);
                // Each series is scaled over this call's windows only, so the same window can get
                // different inputs when the signals are longer or shorter.
                mfPower = normalizeRange(mfPower);
                dfaAlpha = normalizeRange(dfaAlpha);
                sampEnA = normalizeRange(sampEnA);
                sampEnB = normalizeRange(sampEnB);
                sampEnE = normalizeRange(sampEnE);
                sampEnF = normalizeRange(sampEnF);
                sampEnG = normalizeRange(sampEnG);
                dfaE = normalizeRange(dfaE);
                dfaF = normalizeRange(dfaF);
                dfaG = normalizeRange(dfaG);
                sampEnH = normalizeRange(sampEnH);
                sampEnI = normalizeRange(sampEnI);
                sampEnJ = normalizeRange(sampEnJ);
                dfaH = normalizeRange(dfaH);
                dfaI = normalizeRange(dfaI);
                dfaJ = normalizeRange(dfaJ);
                // One 17-slot input array is reused and fully rewritten for every window.
                double[] inputs = new double[17];
                labels = new ArrayList<>();
                // All 17 lists are read at the same index i, so entry i describes one window only
                // while every analyze call succeeds; lfPower.size() sets the count.
                for (int i = 0; i < lfPower.size(); i++) {
                    inputs[0] = lfPower.get(i);
                    inputs[1] = mfPower.get(i);
                    inputs[2] = dfaAlpha.get(i);
                    inputs[3] = sampEnA.get(i);
                    inputs[4] = sampEnB.get(i);
                    inputs[5] = dfaE.get(i);
                    inputs[6] = sampEnE.get(i);
                    inputs[7] = dfaF.get(i);
                    inputs[8] = sampEnF.get(i);
                    inputs[9] = dfaG.get(i);
                    inputs[10] = sampEnG.get(i);
                    inputs[11] = dfaH.get(i);
                    inputs[12] = sampEnH.get(i);
                    inputs[13] = dfaI.get(i);
                    inputs[14] = sampEnI.get(i);
                    inputs[15] = dfaJ.get(i);
                    inputs[16] = sampEnJ.get(i);
                    NeuralNet neuralNet = new NeuralNet();
                    // A window whose evaluate call returns false adds no label, and after that
                    // label positions no longer match window numbers.
                    if (neuralNet.evaluate(inputs)) {
                        labels.add(neuralNet.getOutput());
                    }
                }
                // Quantizes over this call's labels.
                labels = quantizeLevels(labels);
                return labels;
            }
            return null;
        } else return null;
    }
}
