/*
 * Integrates a magnitude spectrum over fixed frequency bands. Each constructor sets binCount,
 * which fixes binWidth as 0.5 divided by binCount. Every band method converts its band edges to
 * bin indices with that width and sums the spectrum between them by the trapezoid rule in
 * auxiliary. The ratio methods combine band powers, and peakFrequency scans the first binCount
 * entries.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;

public class BandPowerCalculator {
    private int binCount =  0;
    private ArrayList<Float> spectrum = new ArrayList<>();
    private float frequencyRange = 0.5f;


    public BandPowerCalculator(ArrayList<Float> fftResult) {
        spectrum = fftResult;
        this.binCount = fftResult.size() / 2;
    }

    public BandPowerCalculator(ArrayList<Float> fftResult, float frequency) {
        spectrum = fftResult;
        // With the frequency argument, binCount is the size divided by frequency/0.5, so 256
        // entries at frequency 1 give 128.
        this.binCount = (int)((float)fftResult.size() / (frequency / frequencyRange));
    }

    private float binWidth() {
        return (frequencyRange / binCount);
    }


    //Trapezoidal integration of the spectrum from bin a up to bin s
    private float auxiliary(int a,int s) {

        float sum = 0.0f;

        for (int i = a; i < s; i++) {

            // Each step reads bin i+1, so s must be below the spectrum size.
            sum += (spectrum.get(i)+spectrum.get(i + 1)) * binWidth() / 2;

        }

        return sum;

    }


    //获取当前频谱窗口的功率和
    public  float totalPower() {

        int a =0;
        int s = (int)Math.floor(0.4f / binWidth());
        return auxiliary(a,s);

    }

    //获取中频频谱的功率
    public  float midBandPower() {

        // With a binWidth of 0.5/128, a is ceil(38.4)=39 and s is floor(102.4)=102.
        int a = (int)Math.ceil(0.15f / binWidth());
        int s = (int)Math.floor(0.4f / binWidth());

        return auxiliary(a, s);

    }

    //获得低频频谱的功率
    public  float lowBandPower() {

        int a = (int)Math.ceil(0.04f / binWidth());
        int s = (int)Math.floor(0.15f / binWidth());

        return auxiliary(a, s);
    }

    //获取极低频频谱的功率
    public  float veryLowBandPower() {

        int a = (int)Math.ceil(0.0033333f /binWidth());
        int s = (int)Math.floor(0.04f / binWidth());

        return auxiliary(a, s);

    }

    //获取超低频频谱的功率
    public  float ultraLowBandPower() {

        int a = 1;
        int s = (int)Math.floor(0.0033333f / binWidth());

        // Truncates the power to three decimal places.
        float UltraLowBandPower = (int)(auxiliary(a, s) * 1000) / (float)1000;
        return UltraLowBandPower;
    }

    //获取低频功率与总功率的比值
    public   int lowToTotalRatio() {

        // Divides by total minus very-low power and truncates the percentage to an int.
        int ratio = (int)(100 * (lowBandPower() / (totalPower() - veryLowBandPower())));
        return ratio;
    }


    //获取高频功率与总功率的比值
    public    int midToTotalRatio() {

        int ratio = (int)(100 * (midBandPower() / (totalPower()-veryLowBandPower())));
        return ratio;

    }


    //获取频谱窗口的峰值频率
    public  float peakFrequency() {

        float maxValue = 0;
        int index = 0;

        for(int i  = 0; i < binCount; i++) {

            if (spectrum.get(i) > maxValue) {

                maxValue = spectrum.get(i);
                index = i;

            }
        }
        // Scales the bin index by binWidth and then by 60.
        return 60 * (binWidth() * index);
    }
}
