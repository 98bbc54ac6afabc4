/*
 * Finds turning points in a sampled pulse waveform, turns peak-to-peak distances into RR
 * intervals, and scores how irregular they are. PrepareRR fills the wave list from three parallel
 * input lists and locates peaks and troughs. It then estimates data loss from a wrapping sequence
 * counter, drops amplitude outliers, and filters the intervals, leaving rrMean, rrStd, rrCount,
 * signalQuality and the irregular-beat flag in fields. AFAnalysis scores the most recent 11 to 23
 * cleaned intervals with four variability statistics. AFDiagnosis reads a counter and flag from
 * SharedPreferences, runs PrepareRR and then AFAnalysis, steps the counter and writes all three
 * results back.
 */
package com.velveria.pclinklibrary.af;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Results of the last PrepareRR live in public fields and working lists that each call overwrites,
 * so callers read them after the call.
 */
public class RRAnalysis {

    private Context context;
    private String shared_preference_name;
    /**
     * Preference keys and their defaults are all strings; the AF counter is written with
     * String.valueOf(double), so it reads back as text such as 1.0.
     */
    public static final String AF_PROB_ACC = "AF_PROB_ACC";
    public static final String IS_AF = "IS_AF";
    public static final String DEFAULT_AF_PROB_ACC = "0";
    public static final String DEFAULT_IS_AF = "0";
    public static final String PPIS_IHB = "PPIS_IHB";
    public static final String DEFAULT_PPIS_IHB = "0";

    /**
     * Samples per second; a peak-to-peak sample count divided by it gives seconds, e.g. 112
     * samples is 0.875 s.
     */
    private final int SAMPLE_RATE = 128;

    /**
     * Assigned by PrepareRR only when rrCount exceeds 1; otherwise it keeps the value from an
     * earlier call on this instance.
     */
    private boolean isIHB;
    /**
     * Loaded from preferences at the start of AFDiagnosis and written back at its end; 1 means AF
     * was confirmed.
     */
    private int isAF;

    /**
     * Created on the first PrepareRR and cleared in place on later ones, so references taken
     * earlier see the new contents.
     */
    public List<BPWave> BPWaveArray;
    private List<RRPoint> RRLocationArray;
    /**
     * Copy of the turning points with amplitude outliers removed by the step 6 state machine.
     */
    private List<RRPoint> RRLocationArray_Denoise;
    private List<LossPoint> DataLossArray;
    private List<RRInterval> RRIntervalArray;
    /**
     * Cleaned intervals in seconds; this is the list AFDiagnosis passes to AFAnalysis.
     */
    public List<RRInterval> RRIntervalArray_Denoise;

    /**
     * Statistics from the last PrepareRR; rrMean also sets the denoise limits and the IHBAnalysis
     * bounds.
     */
    public double rrMean;
    public double rrStd;
    /**
     * 0.95, 0.85 or 0.7, chosen at the end of PrepareRR from interval count, data loss and
     * absences.
     */
    public double signalQuality;
    public int rrCount;

    public RRAnalysis(Context context, String shared_preference_name) {
        this.context = context;
        this.shared_preference_name = shared_preference_name;
    }

    /**
     * Needs three parallel lists with one entry per sample; an extreme flag of 1 marks a candidate
     * turning point and 0 an ordinary sample. Results go to fields, not a return value, and
     * rrCount stays 0 on empty input.
     */
    public void PrepareRR(List<Integer> BPWaveValue, List<Integer> BPSNValue, List<Integer> BPIsExtremeValue){
        /**Step1.Record each wave emchanism**/
        /**values Definition**/
        int valA1 = 0, valValley1 = 0;
        int range;

        /**location Definition**/
        int locA1 = 0, locValley1 = 0;

        /**Assign BPWave value**/
        if(BPWaveArray == null){
            // The first call allocates every working list; later calls clear the same list
            // objects.
            BPWaveArray = new ArrayList<BPWave>();
            RRLocationArray = new ArrayList<RRPoint>();
            RRLocationArray_Denoise = new ArrayList<RRPoint>();
            DataLossArray = new ArrayList<LossPoint>();
            RRIntervalArray = new ArrayList<RRInterval>();
            RRIntervalArray_Denoise = new ArrayList<RRInterval>();
        }else{
            BPWaveArray.clear();
            RRLocationArray.clear();
            RRLocationArray_Denoise.clear();
            DataLossArray.clear();
            RRIntervalArray.clear();
            RRIntervalArray_Denoise.clear();
        }
        // Builds one BPWave per sample from the value, extreme flag and sequence number.
        readBPWave(BPWaveArray, BPWaveValue,BPSNValue, BPIsExtremeValue);

        /**Check array exist**/
        rrCount = 0;
        // Empty input returns with rrCount 0 and leaves rrMean, rrStd and signalQuality from any
        // earlier call.
        if(BPWaveArray.size() == 0){
            return;
        }
        /**Count RR Interval**/
        /**Step 2.Find wave peak & trough**/
        range = 13;
        // Set to 1 while a run-start peak may be accepted; cleared after any peak and set again
        // after any accepted trough, so the run-start path never records two peaks without a
        // trough between them.
        int isFindPeak = 1;
        // The loop stops range samples before the end so that the 13-sample windows that follow
        // stay in bounds.
        // The loop starts 18 samples in, the farthest the look-back windows below reach.
        for (int index=18 ; index < BPWaveArray.size() - range ; index++) {
            BPWave currentWave = BPWaveArray.get(index);
            // Only samples flagged 1 start a search; all others, including those flagged -1, are
            // skipped.
            if (currentWave.getIsExtreme() != 1) {
                continue;
            }

            // A sample starts a flagged run when the sample before it is flagged 0.
            boolean isFirstExtreme = BPWaveArray.get(index - 1).getIsExtreme() == 0;
            if (isFirstExtreme) {
                // At a run start the peak candidate is the larger of the samples 6 and 5 back
                // (range/2 is 6 for range 13); a tie picks the one 6 back.
                BPWave extremeWaveFront = BPWaveArray.get(index - range / 2); //Indicate APWave0
                BPWave extremeWaveBack = BPWaveArray.get(index - range / 2 + 1);  //Indicate APWave1
                if (extremeWaveFront.getValue() < extremeWaveBack.getValue()) {
                    valA1 = extremeWaveBack.getValue();
                    locA1 = index - range / 2 + 1;
                } else {
                    valA1 = extremeWaveFront.getValue();
                    locA1 = index - range / 2;
                }
            } else {
                /**Search the highest point among the preceding samples**/
                int searchStart = index - range / 2 + 1;
                // Inside a run the candidate is the maximum of the 8 samples from index-5 back to
                // index-12; the strict comparison keeps the one nearest index on ties.
                valA1 = BPWaveArray.get(searchStart).getValue();
                locA1 = searchStart;
                for (int counterVal = 0; counterVal < 8; counterVal++) {
                    BPWave peakWave = BPWaveArray.get(searchStart - counterVal);
                    if (valA1 < peakWave.getValue()) {
                        valA1 = peakWave.getValue();
                        locA1 = searchStart - counterVal;
                    }
                }
            }

            /**Peak must be the maximum of the surrounding window and above both sides' minima**/
            int maxValue = valA1, minValueFront = valA1, minValueBack = valA1;
            // The window spans locA1-6 to locA1+6; its first 6 samples feed the front minimum and
            // the last 7, which include locA1 itself, feed the back minimum.
            for (int counterMax = 0; counterMax < range; counterMax++) {
                BPWave middleWavePoint = BPWaveArray.get(locA1 - range / 2 + counterMax);
                maxValue = processBigForBPWaveArray(middleWavePoint, maxValue);
                if (counterMax < range / 2) {
                    minValueFront = processLessForBPWaveArray(middleWavePoint, minValueFront);
                } else {
                    minValueBack = processLessForBPWaveArray(middleWavePoint, minValueBack);
                }
            }
            // A candidate passes only if it equals the window maximum and lies strictly above the
            // lowest sample on each side, so a window of equal values fails.
            boolean A1Rule = valA1 > minValueFront &
                    valA1 == maxValue &
                    valA1 > minValueBack;

            if (isFirstExtreme) {
                if (!A1Rule) {
                    // When a run start fails as a peak, the trough candidate is the lower of the
                    // two samples just before index; a tie picks index-2.
                    BPWave minWaveFront2 = BPWaveArray.get(index - 2);
                    BPWave minWaveFront = BPWaveArray.get(index - 1);
                    valValley1 = minWaveFront2.getValue() > minWaveFront.getValue() ? minWaveFront.getValue() : minWaveFront2.getValue();
                    locValley1 = minWaveFront2.getValue() > minWaveFront.getValue() ? index - 1 : index - 2;
                    // The valley value is passed as the starting minimum and maximum, and the
                    // 13-sample window centred on locValley is checked.
                    boolean valley1Rule = isValley(range, locValley1, range / 2, valValley1, valValley1, valValley1);
                    if (valley1Rule) {
                        RRPoint rrPoint = new RRPoint(locValley1, valValley1, false);
                        RRLocationArray.add(rrPoint);
                        // The jump of 8 plus the loop's own increment resumes the scan 9 samples
                        // later.
                        index = index + 8;
                        isFindPeak = 1;
                    }
                } else if (isFindPeak != 0) {
                    RRPoint rrPoint = new RRPoint(locA1, valA1, true);
                    RRLocationArray.add(rrPoint);
                    index = index + 8;
                    isFindPeak = 0;
                }
            } else {
                if (!A1Rule) {
                    // Inside a run the trough candidate is the minimum of the 8 samples from
                    // index-1 back to index-8, ties keeping the one nearest index.
                    valValley1 = BPWaveArray.get(index - 1).getValue();
                    locValley1 = index - 1;
                    for (int counterVal = 0; counterVal < 8; counterVal++) {
                        BPWave minWave = BPWaveArray.get(index - 1 - counterVal);
                        if (valValley1 > minWave.getValue()) {
                            valValley1 = minWave.getValue();
                            locValley1 = index - 1 - counterVal;
                        }
                    }
                    boolean valley1Rule = this.isValley(range, locValley1, range / 2, valValley1, valValley1, valValley1);
                    if (valley1Rule) {
                        List<Object> extremeResult = new ArrayList<>();
                        // processIsExtreme records the point and returns, as element 0, the first
                        // index past the flagged run; the loop's increment then skips that sample
                        // too.
                        processIsExtreme(locValley1, valValley1, false, currentWave, index, extremeResult);
                        index = (Integer) extremeResult.get(0);
                        isFindPeak = 1;
                    }
                } else {
                    List<Object> extremeResult = new ArrayList<>();
                    processIsExtreme(locA1, valA1, true, currentWave, index, extremeResult);
                    index = (Integer) extremeResult.get(0);
                    isFindPeak = 0;
                }
            }
        }
        /**Find wave peak & trough **/
        /**Observe Data miss**/
        /**Step 3.Observe PPG wave missing**/
        int dataLossCount = 0;
        // Samples are taken in pairs: the sequence number of sample 2i is compared with that of
        // sample 2i+2, and a step above 1 marks missing data.
        for(int currentIndex = 0; currentIndex < BPWaveArray.size()/2 - 1; currentIndex++){
            BPWave currentFrontWave = BPWaveArray.get(currentIndex*2);
            BPWave currentBackWave = BPWaveArray.get(currentIndex*2 + 1);
            BPWave currentBackWaveNext = BPWaveArray.get(currentIndex*2 + 2);
            // SN is a 7-bit wrapping counter
            int nextGainWave = (currentBackWaveNext.getSN() - currentFrontWave.getSN() - 1 + 128) & 0x7f;
            // Example: SN 126 then 1 gives (1-126+128)&127 = 3, so nextGainWave is 2 and the loss
            // point gets sample 2i and 4; a step of exactly 1 records nothing.
            if(((currentBackWaveNext.getSN() - currentFrontWave.getSN() + 128) & 0x7f) > 1) {
                LossPoint lossPoint = new LossPoint(currentIndex*2, nextGainWave*2);
                DataLossArray.add(lossPoint);
                // dataLossQuality later becomes 1 minus these summed counts over the sample total;
                // 20 lost of 1000 gives 0.98.
                dataLossCount += lossPoint.getCount();
            }
            if(currentFrontWave.getIsExtreme() == -1){
                continue;
            }else{
                if(currentFrontWave.getIsExtreme() == 1){
                    continue;
                }else{
                    continue;
                }
            }

        }
        /**Observe Data miss**/

        /**Step 5.Save datalost quality**/
        double dataLossQuality = 1 - ((double)dataLossCount/BPWaveArray.size());
        /**Save datalost quality**/

        /**Step 6.Classification**/
        if(RRLocationArray.size() > 0){
            // The state machine walks the points in order: states 0 and 1 find a first trough and
            // then a peak, states 2 and 3 find the next trough and peak; a point of the wrong kind
            // for the current state is passed over.
            RRLocationArray_Denoise.addAll(RRLocationArray);
            int peak1_value = 0, trough1_value = 0, peak2_value = 0, trough2_value = 0;
            int location_peak1 = 0, location_trough1 =0, location_trough2 = 0;
            int state = 0;
            for (int index = 0; index < RRLocationArray_Denoise.size(); index++){
                RRPoint rrPoint = RRLocationArray_Denoise.get(index);
                switch (state){
                    case 0:
                        if(!rrPoint.getIsPeak()){
                            trough1_value = rrPoint.getValue();
                            location_trough1 = index;
                            state = 1;
                        }
                        break;
                    case 1:
                        if(rrPoint.getIsPeak()){
                            peak1_value = rrPoint.getValue();
                            location_peak1 = index;
                            state = 2;
                        }
                        break;
                    case 2:
                        if(!rrPoint.getIsPeak()){
                            trough2_value = rrPoint.getValue();
                            location_trough2 = index;
                            state = 3;
                        }
                        break;
                    case 3:
                        if(rrPoint.getIsPeak()){
                            peak2_value = rrPoint.getValue();
                            // Amplitude is peak minus preceding trough, and a pair more than 3
                            // times smaller than its neighbour is dropped. Example: trough 100 and
                            // peak 130 give 30, trough 120 and peak 125 give 5; 30 > 15, so the
                            // second pair goes.
                            int diff1 = peak1_value - trough1_value;
                            int diff2 = peak2_value - trough2_value;
                            boolean peak1Rule = (diff2 > 3*diff1) ? true : false;
                            boolean peak2Rule = (diff1 > 3*diff2) ? true : false;
                            if(peak1Rule){
                                // The peak is removed first because it sits at the higher index,
                                // so location_trough1 still points at the trough afterwards.
                                RRLocationArray_Denoise.remove(location_peak1);
                                RRLocationArray_Denoise.remove(location_trough1);
                                // After two earlier removals the second pair sits 2 places lower,
                                // and index-2 plus the loop increment resumes just after its peak.
                                location_peak1 = index - 2;
                                location_trough1 = location_trough2 - 2;
                                peak1_value = peak2_value;
                                trough1_value = trough2_value;
                                index = index - 2;
                            }else if(peak2Rule){
                                // Removing the peak first keeps the lower location_trough2 valid;
                                // the first pair stays as the reference for the next comparison.
                                RRLocationArray_Denoise.remove(index);
                                RRLocationArray_Denoise.remove(location_trough2);
                                index = index - 2;
                            }else{
                                // Neither pair dominates, so the second pair becomes the reference
                                // and state 2 looks for the next trough.
                                location_peak1 = index;
                                location_trough1 = location_trough2;
                                peak1_value = peak2_value;
                                trough1_value = trough2_value;
                            }
                            state = 2;
                        }
                        break;
                }

            }
            // A location_peak of 0 means no earlier peak yet; each later peak adds an interval of
            // sample distance over SAMPLE_RATE, e.g. peaks at 500 and 612 give 0.875 s.
            int location_peak = 0;
            for (int index = 0; index < RRLocationArray_Denoise.size(); index++){
                RRPoint rrPoint = RRLocationArray_Denoise.get(index);
                if(rrPoint.getIsPeak()){
                    if(location_peak > 0) {
                        RRInterval rrInterval = new RRInterval((double) (rrPoint.getLocation() - location_peak) / SAMPLE_RATE, rrPoint.getLocation() - location_peak, rrPoint.getLocation(), rrPoint.getLocation());
                        RRIntervalArray.add(rrInterval);
                    }
                    location_peak = rrPoint.getLocation();
                }
            }
        }
        /**Classification**/

        int absenceCount = 0;
        /**Find RR interval and calculate mean & std**/
        List<Double> doubleAllData = new ArrayList<Double>();
        if(RRIntervalArray.size() > 0){
            double lastValue = 0;
            for(int index = 0; index< RRIntervalArray.size(); index++){
                RRInterval data = RRIntervalArray.get(index);
                // The first interval is always kept; each later one is kept only when strictly
                // between 0.4 and 1.8 times the interval before it, which is the raw previous
                // value even if that was rejected. Example: 0.8 then 1.6 rejects 1.6, and the next
                // interval is judged against 1.6.
                if(lastValue == 0 || (data.getValue() < lastValue * 1.8d && data.getValue() > lastValue * .4d))
                    doubleAllData.add(data.getValue());
                // absenceCount counts intervals beyond that band from the second interval on; it
                // feeds the signal quality tiers.
                if(lastValue > 0){
                    if(data.getValue() > lastValue*1.8d || data.getValue() < lastValue*0.4d)
                        absenceCount++;
                }
                lastValue = data.getValue();
            }

        }

        if(doubleAllData.size() > 1){
            // A leading kept interval more than 1.5 times the next, e.g. 1.3 before 0.8, is
            // dropped and counted as an absence.
            if(doubleAllData.get(0) > doubleAllData.get(1)*1.5d) {
                doubleAllData.remove(0);
                absenceCount++;
            }
            // rrStd and rrMean are set here only when at least two values remain; otherwise they
            // keep earlier values and the limits below use those.
            rrStd = standardDeviation(doubleAllData);
            rrMean = average(doubleAllData);
        }
        rrCount = doubleAllData.size();
        /**Find RR interval and calculate mean & std**/

        /**Remove too long interval**/
        RRIntervalArray_Denoise.addAll(RRIntervalArray);
        // ArrayList.addAll copies references, so this list holds the same RRInterval objects as
        // RRIntervalArray and the merge below changes them in both lists.
        if(RRIntervalArray_Denoise.size() > 0){
            for (int index = 0; index<(RRIntervalArray_Denoise.size()-1); index++){
                RRInterval rrInterval1 = RRIntervalArray_Denoise.get(index);
                RRInterval rrInterval2 = RRIntervalArray_Denoise.get(index + 1);
                // An interval above 1.8 times the mean is removed, and index steps back so the
                // element that slid into its place is checked.
                if(rrInterval1.getValue() > rrMean*1.8d){
                    RRIntervalArray_Denoise.remove(index);
                    index -= 1;
                } else {
                    // Two neighbours summing below 1.1 times the mean are folded into the second;
                    // with mean 0.8, 0.3 and 0.4 sum to 0.7 < 0.88 and become one 0.7 interval.
                    if((rrInterval1.getValue() + rrInterval2.getValue()) < (rrMean * 1.1d)){
                        RRInterval combRRinterval = rrInterval2;
                        combRRinterval.setValue(rrInterval1.getValue() + rrInterval2.getValue());
                        combRRinterval.setInterval(rrInterval1.getInterval() + rrInterval2.getInterval());
                        RRIntervalArray_Denoise.remove(index);
                    }
                }
            }
            // The loop stops before the last element, so the final interval gets its own too-long
            // check here.
            if(RRIntervalArray_Denoise.size() > 0) {
                if (RRIntervalArray_Denoise.get(RRIntervalArray_Denoise.size() - 1).getValue() > rrMean * 1.8d) {
                    RRIntervalArray_Denoise.remove(RRIntervalArray_Denoise.size() - 1);
                }
            }
        }

        /**Remove too long interval**/

        /**RR interval denoise**/
        doubleAllData.clear();
        // Statistics are recomputed from the cleaned list, replacing the earlier rrMean, rrStd and
        // rrCount.
        for (int index = 0; index<RRIntervalArray_Denoise.size(); index++){
            doubleAllData.add(RRIntervalArray_Denoise.get(index).getValue());
        }
        rrCount = doubleAllData.size();
        if(rrCount > 0) {
            rrStd = standardDeviation(doubleAllData);
            rrMean = average(doubleAllData);
        }
        /**RR interval denoise**/

        if(rrCount >= 11 & dataLossQuality > 0.90 & absenceCount <=2){
            signalQuality = 0.95d;
        }else{
            if(rrCount >= 11 & dataLossQuality > 0.85 & absenceCount <=1){
                signalQuality = 0.85d;
            }else{
                signalQuality = 0.7d;
            }
        }

        // IHBAnalysis reads the recomputed rrMean and rrCount; with 11 or fewer intervals it
        // returns false.
        if(rrCount > 1){
            isIHB = IHBAnalysis(doubleAllData);
        }
    }

    /**
     * Returns 3 for fewer than 11 intervals, otherwise 0 (not AF), 1 (possible AF) or 2 (AF) from
     * four statistics over the most recent intervals. The input is only read through get and
     * getValue.
     */
    public int AFAnalysis(List<RRInterval> RRIntervalList){
        List<Double> RRIntervalData = new ArrayList<Double>();
        List<Double> RRIDifferData = new ArrayList<Double>();

        /**Too few intervals to analyse**/
        if(RRIntervalList.size() < 11){
            return 3;
        }

        double cvdiff = 0d, cvsps = 0d, spscv = 0d, consrr = 0d;
        double cvdiffTh1, spscvTh1, consrrTh1;
        double cvdiffTh2, cvspsTh2, spscvTh2, consrrTh2;
        double noisth_perc, k;

        /**CV Threshold**/
        if(RRIntervalList.size() >= 11 & RRIntervalList.size() < 15){
            for(int i = RRIntervalList.size() - 11; i < RRIntervalList.size(); i++)
            {
                RRIntervalData.add(RRIntervalList.get(i).getValue());
            }
            for(int i=0; i<10; i++)
            {
                RRIDifferData.add(RRIntervalData.get(i+1) - RRIntervalData.get(i));
            }
            cvdiffTh1 = 0.084d;
            spscvTh1 = 0.015d;
            consrrTh1 = 1.5d;
            cvdiffTh2 = 0.099d;
            cvspsTh2 = 0.075d;
            spscvTh2 = 0.032d;
            consrrTh2 = 2.0d;
            noisth_perc = 0.0748d;
            k = 18.0d;
        }
        else if(RRIntervalList.size() >= 15 & RRIntervalList.size() < 19){
            for(int i = RRIntervalList.size() - 15; i < RRIntervalList.size(); i++)
            {
                RRIntervalData.add(RRIntervalList.get(i).getValue());
            }
            for(int i=0; i<14; i++)
            {
                RRIDifferData.add(RRIntervalData.get(i+1) - RRIntervalData.get(i));
            }
            cvdiffTh1 = 0.104d;
            spscvTh1 = 0.021d;
            consrrTh1 = 1.9d;
            cvdiffTh2 = 0.110d;
            cvspsTh2 = 0.077d;
            spscvTh2 = 0.035d;
            consrrTh2 = 3.0d;
            noisth_perc = 0.051000000000000004d;
            k = 13.2d;
        }
        else if(RRIntervalList.size() >= 19 & RRIntervalList.size() < 23){
            for(int i = RRIntervalList.size() - 19; i < RRIntervalList.size(); i++)
            {
                RRIntervalData.add(RRIntervalList.get(i).getValue());
            }
            for(int i=0; i<18; i++)
            {
                RRIDifferData.add(RRIntervalData.get(i+1) - RRIntervalData.get(i));
            }
            cvdiffTh1 = 0.114d;
            spscvTh1 = 0.029d;
            consrrTh1 = 2.0d;
            cvdiffTh2 = 0.122d;
            cvspsTh2 = 0.078d;
            spscvTh2 = 0.038d;
            consrrTh2 = 3.4d;
            noisth_perc = 0.0442d;
            k = 10.3d;
        }
        else{
            for(int i = RRIntervalList.size() - 23; i < RRIntervalList.size(); i++)
            {
                RRIntervalData.add(RRIntervalList.get(i).getValue());
            }
            for(int i=0; i<22; i++)
            {
                RRIDifferData.add(RRIntervalData.get(i+1) - RRIntervalData.get(i));
            }
            cvdiffTh1 = 0.122d;
            spscvTh1 = 0.032d;
            consrrTh1 = 2.3d;
            cvdiffTh2 = 0.123d;
            cvspsTh2 = 0.078d;
            spscvTh2 = 0.041d;
            consrrTh2 = 4.0d;
            noisth_perc = 0.0408d;
            k = 8.6d;
        }

        /**CV Calculation**/
        double cvdiffNum = (standardDeviation(RRIDifferData));
        double cvdiffDen = average(RRIntervalData);
        cvdiff = cvdiffNum/cvdiffDen;
        /**CV Calculation**/

        /**SPS_CV**/
        List<RRInterval> as = new ArrayList<RRInterval>();
        List<Double> bs = new ArrayList<Double>();
        for(int ii=0; ii<RRIntervalData.size(); ii++)
        {
            as.add(new RRInterval((double)RRIntervalData.get(ii), 0, ii, 0));
        }
        List<RRInterval> asSort = as;
        List<RRInterval> asSort2 = new ArrayList<RRInterval>();
        asSort = sortingRR(asSort);
        // Every window size is odd, so floor(n/2) picks the true median, e.g. position 5 for n=11.
        int inddd = (int)Math.floor((double)asSort.size()/2);
        RRInterval at = asSort.get(inddd);
        double vMid = at.getValue();
        asSort2.addAll(asSort);
        // asSort2 holds the sorted values minus the median, so v0 (first) is the most negative
        // deviation and vn (last) the most positive.
        for(int ii=0; ii<asSort2.size(); ii++)
        {
            RRInterval at1 = new RRInterval(asSort2.get(ii));
            at1.setValue(at1.getValue() - vMid);
            asSort2.set(ii,at1);
        }
        double v0 = asSort2.get(0).getValue();
        int ilMin = RRIntervalData.size()/2;
        int il;
        // The lower bound scans down from the median position; the first deviation below both
        // 0.75*v0 and -0.05 stops it and the position above is kept. With no hit, il ends at
        // ceil(n/4).
        for(il = ilMin; il > (int)Math.ceil(RRIntervalData.size()/4.0); il--)
        {
            RRInterval at1 = asSort2.get(il);
            if(at1.getValue() < 0.75*v0 & at1.getValue() < -0.05)
            {
                il = il + 1;
                break;
            }
        }
        int ilMax = il + 1;
        int iuMin = RRIntervalData.size() -1;
        double vn = asSort2.get(iuMin).getValue();
        int iu;
        // The upper bound scans up to ceil(0.75n)-2 the same way using 0.75*vn and 0.05. Example
        // n=11 with no early stop: il ends at 3 so ilMax is 4, iu ends at 8 so iuMax is 7, and
        // itLimit1 is 3.
        for(iu = (int)Math.floor(RRIntervalData.size()/2.0); iu <= (int)Math.ceil(0.75*RRIntervalData.size()) - 2 ; iu++)
        {
            RRInterval at1 = asSort2.get(iu);
            if(at1.getValue() > 0.75*vn & at1.getValue() > 0.05)
            {
                iu = iu - 1;
                break;
            }
        }
        int iuMax = iu - 1;
        int itLimit1 = iuMax - ilMax;
        List<Double> RtSet = new ArrayList<Double>();
        // With at least 3 positions between the bounds, M is the spread of that central band;
        // otherwise spscv falls back to 0.1.
        if(itLimit1 >= 3)
        {
            double median_r = 0.0d;
            for(int ii = ilMax; ii<= iuMax; ii++)
            {
                RtSet.add(asSort.get(ii).getValue());
            }
            double M = standardDeviation(RtSet);
            after:
            for(int jo=ilMax-1; jo >= 0; jo--)
            {
                RRInterval at2 = asSort2.get(jo);
                RRInterval at3 = asSort.get(jo);
                double Pn = at3.getValue();
                RRInterval at4 = asSort.get(jo+1);
                double Pn1 = at4.getValue();
                double differReturn = Pn1 - Pn;
                if(at2.getValue() < k*M*(v0/(vn-v0)) && differReturn > (k*0.75)*M*(v0/(v0-vn)))
                {
                    median_r = jo + 2.0d;
                    break after;
                }
                median_r = 0.0d;
            }
            double median_s = asSort2.size() - 1;
            before:
            for(int jo=1; jo < asSort2.size(); jo++)
            {
                RRInterval at2 = asSort2.get(jo);
                RRInterval at4 = asSort.get(jo-1);
                double Pn = at4.getValue();
                RRInterval at5 = asSort.get(jo);
                double Pn1 = at5.getValue();
                double differReturn = Pn1 - Pn;
                if(at2.getValue() > k*M*(vn/(vn-v0)) & differReturn > (k*0.75)*M*(vn/(vn-v0)))
                {
                    median_s = jo-2;
                    break before;
                }
            }
            List<RRInterval> x = new ArrayList<RRInterval>();
            List<Integer> vArray = new ArrayList<Integer>();
            List<Integer> SortedvArray = new ArrayList<Integer>();
            List<Double> X_frac = new ArrayList<Double>();
            List<Double> sps_std = new ArrayList<Double>();
            // Sorted positions median_r to median_s are kept, mapped back to window positions and
            // sorted so x is in time order.
            for(int ii=(int)median_r; ii<= (int)median_s; ii++)
            {
                vArray.add(asSort.get(ii).getIndex());
            }
            SortedvArray = sorting(vArray);
            for(int ii = 0; ii < SortedvArray.size(); ii++)
            {
                x.add(new RRInterval(as.get(SortedvArray.get(ii))));
            }
            /** SPS Calculation**/
            for(int ii = 0; ii < x.size()-1; ii++)
            {
                RRInterval at2 = x.get(ii);
                RRInterval at3 = x.get(ii+1);
                sps_std.add((at3.getValue() - at2.getValue())/(at3.getIndex() - at2.getIndex()));
            }
            double sps_sd1 = standardDeviation(sps_std);
            double sps_sd2 = 0.0d;
            for(int ii = 0; ii < x.size(); ii++)
            {
                sps_sd2 += x.get(ii).getValue();
            }
            double sps_sd2_round = sps_sd2/x.size();
            // spscv is the slope spread relative to the mean of the kept intervals.
            spscv = sps_sd1/sps_sd2_round;
        }
        else{
            spscv = 0.1 ;
        }
        /** SPS_CV**/

        /**CONSEC_RR**/
        int arraysize = RRIntervalData.size();
        List<Double> RRIntervalmedianFilted = new ArrayList<Double>();
        List<Double> RRIDifferMedianFiltered = new ArrayList<Double>();

        // A median filter of order 3 yields n-2 values; 0.8, 1.2, 0.9 becomes 0.9, damping a
        // single outlier.
        for(int i=0; i < arraysize-2; i++)
        {
            List<Double> RRIntervalMed = new ArrayList<Double>();
            /**MedianFilter_order3**/
            RRIntervalMed.addAll(RRIntervalData.subList(i,i+3));
            List<Double> sortList = sortDoubleList(RRIntervalMed);
            RRIntervalmedianFilted.add(sortList.get(sortList.size()/2));
        }
        for(int i=0; i < RRIntervalmedianFilted.size()-1; i++)
        {
            RRIDifferMedianFiltered.add((double)(RRIntervalmedianFilted.get(i+1) - RRIntervalmedianFilted.get(i)));
        }

        /**CV Calculation_Median**/
        double cvdiffMFNum = standardDeviation(RRIDifferMedianFiltered);
        double cvdiffMFDen = average(RRIntervalmedianFilted);
        // cvsps is the spread of successive differences of the filtered series over its mean,
        // computed like cvdiff.
        cvsps = cvdiffMFNum/cvdiffMFDen;
        /**CV Calculation_Median**/

        int tmpSTchange1 = 0, tmpSTchange2 = 0;
        // noisth is the tier's percentage of the mean interval; 0.0748 times 0.8 s is about 0.06
        // s.
        double noisth = noisth_perc * cvdiffDen;
        // tmpSTchange1 counts every pair of successive differences that lie within noisth of each
        // other.
        for(int i=0; i < arraysize-2; i++)
        {
            for(int ii=(i+1); ii < arraysize-1; ii++)
            {
                if(Math.abs(RRIDifferData.get(i)-RRIDifferData.get(ii)) < noisth)
                {
                    tmpSTchange1++;
                }
            }
        }
        // tmpSTchange2 counts pairs where two consecutive differences both match; with no such
        // pair consrr is 4.0. Example: 12 single and 4 double matches give consrr 3.0.
        for(int i=0; i < arraysize-3; i++)
        {
            for(int ii=(i+1); ii < arraysize-2; ii++)
            {
                /**Check moving average RR interval difference, if it's not ectopic beats**/
                if(Math.max(Math.abs(RRIDifferData.get(i)-RRIDifferData.get(ii)) , Math.abs(RRIDifferData.get(i+1)-RRIDifferData.get(ii+1))) < noisth)
                {
                    tmpSTchange2++;
                }
            }
        }
        if(tmpSTchange2 == 0){ //avoid dividing by zero
            consrr = 4.0d;
        }else{
            consrr = (double)tmpSTchange1/tmpSTchange2;
        }
        /**CONSEC_RR**/
        int vExam = 0;
        // vExam stays 0 unless all four comparisons of this condition, as written, hold; then it
        // is 2 if all of the second set also hold, else 1. The & operator evaluates every
        // comparison.
        if(!((cvdiff >= cvdiffTh1) & (spscv >= cvdiffTh1) & (cvsps >= spscvTh1) & (consrr >= consrrTh1))) //Not AF
        {
            vExam = 0;
        }
        else{
            if(!((cvdiff >= cvdiffTh2) & (spscv >= cvspsTh2) & (cvsps >= spscvTh2) & (consrr >= consrrTh2))) //Maybe AF
            {
                vExam = 1;
            }
            else{
                vExam = 2; //AF
            }
        }
        return vExam;
    }

    /**
     * Counts intervals outside 0.833 to 1.25 times rrMean and reports irregular beats when more
     * than 2 fall outside; the rrCount field, not the list size, must exceed 11 or it returns
     * false. Example: rrMean 0.8 gives bounds 0.6664 and 1.0.
     */
    private boolean IHBAnalysis(List<Double> RRIntervalList){
        boolean isIHB;
        double coeff_small = 0.833d, coeff_large = 1.25d;
        double lower_bound = coeff_small * rrMean, upper_bound = coeff_large*rrMean;
        int countA = 0;
        if(rrCount > 11) {
            //count intervals outside the normal range
            for (int i = 0; i < RRIntervalList.size(); i++) {
                if (RRIntervalList.get(i) > upper_bound | RRIntervalList.get(i) < lower_bound) {
                    countA++;
                }
            }
            if (countA <= 2) //IHB not occurs
            {
                isIHB = false;
            } else { // IHB occurs
                isIHB = true;
            }
        }else{
            isIHB = false;
        }
        return isIHB;
    }

    /**
     * Returns true while the AF counter is 1 or 2, meaning suspicion is building but not
     * confirmed. The counter and flag persist in SharedPreferences between calls, so each result
     * depends on earlier calls.
     */
    public boolean AFDiagnosis(List<Integer> BPWaveValue, List<Integer> BPSNValue, List<Integer> BPIsExtremeValue) {
        // Both defaults are Strings, so the values are read with getString and parsed;
        // Double.valueOf accepts stored text such as 1.0.
        double aF_Prob_Accu = Double.valueOf(getValueFromSharedPreferences(context, AF_PROB_ACC, DEFAULT_AF_PROB_ACC).toString());
        isAF = Integer.valueOf(getValueFromSharedPreferences(context, IS_AF, DEFAULT_IS_AF).toString());
        int AFDetect = 0;
        PrepareRR(BPWaveValue, BPSNValue, BPIsExtremeValue);
        // With no intervals AFAnalysis is skipped and AFDetect stays 0, which clears both the
        // counter and the flag.
        if(rrCount > 0) {
            AFDetect = AFAnalysis(RRIntervalArray_Denoise);
        }
        // Results 1 and 2 step the counter 0, 1, 2 and on the next such result set isAF to 1 and
        // reset it to 0; 3 only lowers 2 to 1; 0 clears both. Three results of 1 in a row return
        // true, true, then false.
        switch (AFDetect){
            case 0:
                isAF = 0;
                aF_Prob_Accu = 0d;
                break;
            case 1:
                if(aF_Prob_Accu == 0){
                    aF_Prob_Accu = 1d;
                }else{
                    if(aF_Prob_Accu == 1d){
                        aF_Prob_Accu = 2d;
                    }else{
                        if(aF_Prob_Accu == 2){
                            isAF = 1;
                            aF_Prob_Accu = 0;
                        }
                    }
                }
                break;
            case 2:
                if(aF_Prob_Accu == 2d){
                    isAF = 1;
                    aF_Prob_Accu = 0;
                }else{
                    aF_Prob_Accu++;
                }
                break;
            case 3:
                if(aF_Prob_Accu == 2d){
                    aF_Prob_Accu = 1;
                }
                break;
        }
        // All three values are written with commit; isIHB is written even when PrepareRR left it
        // unchanged from an earlier call.
        setValueToSharedPreferences(context, AF_PROB_ACC, String.valueOf(aF_Prob_Accu));
        setValueToSharedPreferences(context, IS_AF, String.valueOf(isAF));
        setValueToSharedPreferences(context, PPIS_IHB, isIHB ? "1" : "0");
        // On the call that confirms AF the counter is back to 0, so this returns false while IS_AF
        // holds 1.
        return aF_Prob_Accu > 0d && aF_Prob_Accu < 3;
    }

    /**
     * Sample standard deviation, dividing by n-1; a single value gives 0/0, which is NaN in double
     * arithmetic.
     */
    private double standardDeviation(List<Double> Datalist)
    {
        int quantityData = Datalist.size();
        double all = average(Datalist);
        double sd_N =0;
        double temp = 0;
        for(int i=0; i < quantityData; i++)
        {
            temp +=  (Datalist.get(i) - all)*(Datalist.get(i) - all);
        }
        sd_N = Math.sqrt(temp/(quantityData-1));
        return sd_N;
    }

    /**
     * Arithmetic mean; an empty list gives 0/0, which is NaN.
     */
    private double average(List<Double> Datalist)
    {
        int quantityData = Datalist.size();
        double all = 0;
        for(int i=0; i < quantityData; i++)
        {
            all +=  Datalist.get(i);
        }
        all = all/quantityData;
        return all;
    }

    /**
     * Bubble sort by value, ascending, over a new list; each swap sets new objects with exchanged
     * fields into both slots, so the list passed in keeps its order.
     */
    private List<RRInterval> sortingRR (List<RRInterval> AddA)
    {
        int AddAlen = AddA.size();
        List<RRInterval> B = new ArrayList<RRInterval>();
        RRInterval at;
        RRInterval at1;
        RRInterval tempCCC = new RRInterval();
        B.addAll(AddA);
        for(int i=0 ; i < AddAlen; i++)
        {
            for(int j=0; j < (AddAlen-1);j++)
            {
                at = new RRInterval(B.get(j));
                at1 = new RRInterval(B.get(j+1));
                if(at.getValue() > at1.getValue()){
                    tempCCC.setValue(at.getValue());
                    tempCCC.setInterval(at.getInterval());
                    tempCCC.setIndex(at.getIndex());

                    at.setValue(at1.getValue());
                    at.setInterval(at1.getInterval());
                    at.setIndex(at1.getIndex());

                    at1.setValue(tempCCC.getValue());
                    at1.setInterval(tempCCC.getInterval());
                    at1.setIndex(tempCCC.getIndex());

                    B.set(j,at);
                    B.set(j+1,at1);
                }
            }
        }
        return B;
    }

    /**
     * Returns an ascending copy; the argument keeps its order.
     */
    private List<Integer> sorting (List<Integer> AddA)
    {
        List<Integer> ba = new ArrayList<Integer>();
        ba.addAll(AddA);
        sortArray(ba);
        return ba;
    }

    private void sortArray (List<Integer> data)
    {
        Collections.sort(data);
    }

    private List<Double> sortDoubleList (List<Double> Double_Datas)
    {
        List<Double> AddDouble = new ArrayList<Double>();
        AddDouble.addAll(Double_Datas);
        Collections.sort(AddDouble);
        return AddDouble;
    }

    /**
     * A null target returns without change; the SN and extreme lists must be at least as long as
     * the value list, or get throws.
     */
    private void readBPWave(List<BPWave> BPWaveArray,List<Integer> BPDataArray,List<Integer> BPSNArray ,List<Integer> BPIsExtremeArray){
        if(BPWaveArray == null){
            return;
        }

        for(int i=0; i<BPDataArray.size(); i++){
            BPWaveArray.add(new BPWave(Integer.valueOf(BPDataArray.get(i)), BPIsExtremeArray.get(i), BPSNArray.get(i)));
        }
    }

    private int processBigForBPWaveArray(BPWave middleWavePoint, int maxValue) {
        return middleWavePoint.getValue() > maxValue ? middleWavePoint.getValue() : maxValue;
    }

    private int processLessForBPWaveArray(BPWave frontWave, int minValue) {
        return frontWave.getValue() < minValue ? frontWave.getValue() : minValue;
    }

    /**
     * True when valValley equals the minimum of the range samples starting at
     * locationValley-halfRange and is strictly below their maximum; callers pass the valley value
     * as the starting minimum and maximum.
     */
    private boolean isValley(int range, int locationValley, int halfRange, int minWave, int minValue, int valValley) {
        for(int counterVal = 0; counterVal < range; counterVal++){
            BPWave minWaveBack = BPWaveArray.get(locationValley - halfRange + counterVal);
            minWave = processLessForBPWaveArray(minWaveBack, minWave);
            minValue = processBigForBPWaveArray(minWaveBack, minValue);
        }
        return  (valValley == minWave & valValley < minValue) ? true:false;
    }

    /**
     * The parameter range carries an index. The point is recorded, then the index advances while
     * the sample is flagged 1 or -1; listObject receives the first unflagged index, or the list
     * size if the run reaches the end, then that sample. Callers pass a sample flagged 1, so at
     * least one step is taken.
     */
    private void processIsExtreme(int locationValue, int valA1, boolean isfindPeak,
                                  BPWave currentWave, int range,
                                  List<Object> listObject) {

        RRPoint rrPoint = new RRPoint(locationValue, valA1, isfindPeak);
        RRLocationArray.add(rrPoint);
        while (currentWave.getIsExtreme() == 1 | currentWave.getIsExtreme() == -1){
            range++;
            if(range < BPWaveArray.size()){
                currentWave = BPWaveArray.get(range);
            }else{
                break;
            }
        }

        listObject.add(range);
        listObject.add(currentWave);
    }

    /**
     * Writes synchronously with commit to this instance's preference file; Boolean, Float,
     * Integer, Long and String are accepted and any other type throws.
     */
    private void setValueToSharedPreferences(Context context, String key, Object value){
        if(value instanceof Boolean){
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit().putBoolean(key, (Boolean) value).commit();
        }else if(value instanceof Float){
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit().putFloat(key, (Float) value).commit();
        }else if(value instanceof Integer){
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit().putInt(key, (Integer) value).commit();
        }else if(value instanceof Long){
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit().putLong(key, (Long) value).commit();
        }else if(value instanceof String){
            context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).edit().putString(key, (String) value).commit();
        }else{
            throw new RuntimeException("Save fail");
        }
    }

    /**
     * The default's class selects the typed getter; any exception during the read, such as a value
     * stored under another type, returns the default. A default of any other class throws.
     */
    private Object getValueFromSharedPreferences(Context context,String key, Object defValue){
        try{
            if(defValue.getClass() == Boolean.class){
                return context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).getBoolean(key, (Boolean) defValue);
            }else if(defValue.getClass() == Float.class){
                return context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).getFloat(key, (Float) defValue);
            }else if(defValue.getClass() == Integer.class){
                return context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).getInt(key, (Integer) defValue);
            }else if(defValue.getClass() == Long.class){
                return context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).getLong(key, (Long) defValue);
            }else if(defValue.getClass() == String.class){
                return context.getSharedPreferences(shared_preference_name, Context.MODE_PRIVATE).getString(key, (String) defValue);
            }
        }catch (Exception e){
            return defValue;
        }
        throw new RuntimeException("Restore fail");
    }
}
