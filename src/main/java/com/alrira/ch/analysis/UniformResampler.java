/*
 * Resamples a sequence of successive intervals onto a uniform time grid. Running sums give each
 * value's time, and the output holds the value at times interval, 2*interval, and so on up to the
 * total, linearly interpolated between the two values whose times bracket each point. The spacing
 * defaults to 0.5 or is 1/samplingFrequency.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class UniformResampler {
    private float interval = 0.5F;

    public UniformResampler() {
    }

    public UniformResampler(float samplingFrequency) {
        interval = 1.0F / samplingFrequency;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public double[] resample(ArrayList<Double> values) {
        if (values.size() == 0) {
            return new double[0];
        }
        Double cumulative[] = new Double[values.size()];
        cumulative[0] = values.get(0);
        for (int i = 1; i < cumulative.length; i++) {
            cumulative[i] = cumulative[i - 1] + values.get(i).floatValue();
        }

        // Output length is floor(total / interval): values 0.8, 0.9, 1.0 sum to 2.7, giving 5
        // points at 0.5 to 2.5. A single value leaves every entry 0.
        double resampled[] = new double[(int) (cumulative[cumulative.length - 1].doubleValue() / (double) interval)];
        if (cumulative.length > 1) {
            int j = 0;
            for (int k = 0; k < resampled.length; ) {
                if (cumulative[j].doubleValue() < (double) ((float) (k + 1) * interval) && (double) ((float) (k + 1) * interval) <= cumulative[j + 1].doubleValue()) {
                    resampled[k] = values.get(j).doubleValue() + ((double) ((float) (k + 1) * interval) - cumulative[j].doubleValue()) / (cumulative[j + 1].doubleValue() - cumulative[j].doubleValue()) * (values.get(j + 1).doubleValue() - values.get(j).doubleValue());
                    k++;
                } else if ((double) ((float) (k + 1) * interval) <= cumulative[j].doubleValue() && j == 0) {
                    resampled[k] = (float) (k + 1) * interval;
                    k++;
                }
                // Index j moves forward when the next point lies beyond the next value's time, and
                // back when a point falls before the current one.
                if ((double) ((float) (k + 1) * interval) > cumulative[j + 1].doubleValue()) {
                    j++;
                }
                if ((double) ((float) (k + 1) * interval) < cumulative[j].doubleValue() && j != 0) {
                    j--;
                }
            }

        }

        return resampled;
    }

    public float[] resampleFloats(float[] samples) {
        float[] cumulative = new float[samples.length];
        cumulative[0] = samples[0];

        for (int i = 1; i < cumulative.length; i++) {
            cumulative[i] = cumulative[i - 1] + samples[i];
        }

        float[] resampled = new float[(int) (cumulative[cumulative.length - 1] / interval)];

        if (cumulative.length > 1) {
            int index = 0;
            int pos = 0;

            while (pos < resampled.length) {
                // Interpolate value for current resample point
                if (cumulative[index] < (interval * (pos + 1)) &&
                        (interval * (pos + 1)) <= cumulative[index + 1]) {
                    // samples[index + 1] equals the gap between the two cumulative times, so this
                    // matches resample: the point 1.0 between 0.8 and 1.7 gives 0.8 + 0.1 * 0.2 /
                    // 0.9 ≈ 0.822.
                    resampled[pos] = samples[index]
                            + (samples[index + 1] - samples[index])
                            * ((pos + 1) * interval - cumulative[index]) / samples[index + 1];
                    pos++;
                } else if ((interval * (pos + 1)) <= cumulative[index] && index == 0) {
                    // Points before the first time get that time multiplied by the first value:
                    // 0.5 * 0.8 = 0.4.
                    resampled[pos] = (pos + 1) * interval * samples[index];
                    pos++;
                }

                // Advance to next sample interval
                if ((interval * (pos + 1)) > cumulative[index + 1]) {
                    index++;
                }

                // Step back if necessary
                if ((interval * (pos + 1)) < cumulative[index] && index != 0) {
                    index--;
                }
            }
        }

        return resampled;
    }
}
