package com.alrira.ch.analysis;

import java.util.ArrayList;

public class SpectralAnalyzer {
    private float midFreqPower = 0.0f;
    private float lowFreqPower = 0.0f;

    /**
     * This method computes the AC portion of input data using the Fast Fourier
     * Transform algorithm. Member variables are updated appropriately.
     *
     * @param fInputData ArrayList<Double> containing the time series.
     * @return true
     */
    public boolean analyze(final ArrayList<Double> fInputData) {

        ArrayList<Float> fft = new ArrayList<>();
        Complex[] C;
        Complex[] F;
        float meanValue = (float)computeMean(fInputData);
        // The mean subtracted here is computeMean's, which leaves out sample 0, so refinedData[0]
        // is offset while the other samples are centred.
        float[] refinedData = new float[fInputData.size()];
        for(int i = 0; i < fInputData.size(); i++) {
            refinedData[i] = fInputData.get(i).floatValue() - meanValue;
        }
        int val = 0;
        int exp = 0;
        int l = fInputData.size(); // number of input samples
        // The loop leaves exp two past the largest power of two that is below the size; for
        // 200 samples it stops at val = 256, exp = 9, and then drops back to 7, giving 128.
        while (val < fInputData.size()) {
            val = (int) Math.pow(2, exp);
            exp++;
        }
        exp -= 2;
        val = (int) Math.pow(2, exp);
        // Series of 128 samples or fewer leave both powers at their previous values, so callers
        // still get the result of the last successful call.
        if (l > 128) {
            C = new Complex[val];
            for (int i = 0; i < C.length; i++) {
                // Taking from index 1 skips the first sample; val is the largest power of two
                // below the size, so i + 1 stays within range.
                C[i] = new Complex(refinedData[i+1], 0);
            }
            F = new Complex[val];

            Complex[] Y = FourierTransforms.fft(C);
            // Only the first half of the bins is kept, the non-mirrored half of a real-input
            // spectrum; each bin is stored as its magnitude.
            for (int i = 0; i < Y.length / 2; i++) {
                float tempF = (float) Math.sqrt(Math.pow(Math.abs(Y[i].getReal()), 2) + Math.pow(Math.abs(Y[i].getImaginary()), 2));
                fft.add(tempF);
            }
            // The single-argument constructor halves the bin count again, so binWidth spreads 0.5
            // over a quarter of the transform length.
            BandPowerCalculator bpc = new BandPowerCalculator(fft);

            midFreqPower = bpc.midBandPower();
            lowFreqPower = bpc.lowBandPower();
        }

        return true;
    }

    public float getLowFreqPower() { return lowFreqPower; }
    public float getMidFreqPower() {return midFreqPower; }

    /**
     * Averages samples 1 to n-1 only, skipping index 0; with one sample or none it returns 0.
     */
    private double computeMean(ArrayList<Double> series) {
        double mean = 0.0d;
        if(series.size() > 1) {
            for(int i = 1; i < series.size(); i++)
                mean += (double)series.get(i).floatValue();
            mean /= (double)(series.size() - 1);
        }
        return mean;
    }

}
