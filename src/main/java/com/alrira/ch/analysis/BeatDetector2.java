/*
 * Finds heartbeats in a long ECG record by cutting it into overlapping five-minute blocks and
 * merging the beats found in each block into one list indexed by sample. analyze drives the whole
 * pass. Each block goes through Segmenter, then appendShiftedBeats, which moves beat positions to
 * whole-record offsets and drops beats already taken from the overlap. When more than MAX_BEATS
 * beats are found, AF labelling runs first, then markPacedBeats, which re-detects P waves, builds
 * per-beat features with buildFeatures and lets PacDetector mark PAC beats. Last,
 * insertBoundaryBeats adds VF onset and offset marker beats for long VF regions, using the beats
 * list and sampleRate that each analyze call rewrites.
 */
package com.alrira.ch.analysis;

import java.util.ArrayList;
import java.util.List;

public class BeatDetector2 {

    /**
     * analyze runs AF and PAC labelling, and sets analyzed, only when it finds more than this many
     * beats.
     */
    private static int MAX_BEATS = 128;

    /**
     * Positions are samples from the start of the whole record. analyze clears and returns this
     * same list, so a reference kept from an earlier call changes on the next one.
     */
    private List<Beat> beats;
    private int sampleRate;
    private boolean analyzed;

    public BeatDetector2(){
        beats = new ArrayList<Beat>();
        analyzed = false;
    }

    /**
     * Regions of 2.5 s or less (625 samples at 250 Hz) are skipped. For each longer region, a
     * VFOff marker goes before the first beat whose R lies after the region end, and a VFOn marker
     * goes before the first beat whose R lies after its start. Each marker holds only that R
     * position.
     */
    private List<Beat> insertBoundaryBeats(List<int[]> vfBoundaries){
        int minDuration = (int)(sampleRate * 2.5f);
        if(vfBoundaries!=null){
            for(int i = vfBoundaries.size()-1; i >= 0; i--){
                if((vfBoundaries.get(i)[1] - vfBoundaries.get(i)[0]) <= minDuration)
                    continue;

                // After the loop, j is the offset marker's index, or the list size if no beat lies
                // past the end and nothing was inserted.
                int j = 0;
                for(; j < beats.size(); j++){
                    if(beats.get(j).getSignal().getRPos() > vfBoundaries.get(i)[1]){
                        QrsBeat qrsOff = new QrsBeat(0,0,vfBoundaries.get(i)[1],0,0);
                        Delays delaysOff = new Delays(0,0,0);
                        WavePoint pwaveOff = new WavePoint(0,0,0);
                        Beat beatOff = new Beat(qrsOff, delaysOff, pwaveOff, 0, 0.0f);
                        beatOff.setRhythmFlag(Beat.RhythmFlag.VF);
                        beatOff.setType(Beat.BeatType.VFOff);
                        beats.add(j, beatOff);
                        break;
                    }
                }
                for (int k = 0; k < beats.size(); k++) {
                    if(beats.get(k).getSignal().getRPos() > vfBoundaries.get(i)[0]){
                        QrsBeat qrsOn = new QrsBeat(0,0,vfBoundaries.get(i)[0],0,0);
                        Delays delaysOn = new Delays(0,0,0);
                        WavePoint pwaveOn = new WavePoint(0,0,0);
                        Beat beatOn = new Beat(qrsOn, delaysOn, pwaveOn, 0, 0.0f);
                        beatOn.setRhythmFlag(Beat.RhythmFlag.VF);
                        beatOn.setType(Beat.BeatType.VFOn);
                        // Inserting here moves the offset marker from j to j + 1, which is why the
                        // loop below stops at j.
                        beats.add(k, beatOn);

                        // mark every beat between the VF onset and offset markers
                        for (int l = k + 1; l < j + 1; l++) {
                            beats.get(l).setRhythmFlag(Beat.RhythmFlag.VF);
                        }

                        break;
                    }
                }
            }
        }

        return beats;
    }

    /**
     * Gives one 8-value vector per non-AF beat, so the list is shorter than beats when AF beats
     * exist. Times are converted from samples to seconds, and meanRr averages the RR of every
     * beat, AF beats included.
     */
    private List<float[]> buildFeatures(float[] ecgData, List<Beat> beats, int sampleRate){
        List<float[]> features = new ArrayList<float[]>();

        float invRate = 1.0f/sampleRate;
        float[] rrData = new float[beats.size()];
        for(int i = 0; i < beats.size(); i++){
            rrData[i] = beats.get(i).getRrInterval();
        }
        float meanRr = SignalMath.mean(rrData);
        meanRr *= invRate;

        for(int i = 0; i < beats.size(); i++) {
            if (beats.get(i).getRhythmFlags() == Beat.RhythmFlag.AF.value())
                continue;

            QrsBeat qrs = beats.get(i).getSignal();
            WavePoint pwav = beats.get(i).getPWave();

            float pr = 0.0f;
            if (pwav != WavePoint.NONE) {
                pr = qrs.getRPos() - pwav.getStart();
                pr *= invRate;
            }

            float qtc = (qrs.getTPos() - qrs.getPPos())*invRate;

            float rr = beats.get(i).getRrInterval();
            // The last beat has no successor, so it reuses its own RR.
            float nextRr;
            if ((i + 1) < beats.size())
                nextRr = beats.get(i + 1).getRrInterval();
            else
                nextRr = rr;

            // The window runs from i - 5 to i + 4 and is clamped at the ends: for i = 2, indices
            // -3 to -1 all read beat 0, so beat 0 counts four times.
            float[] nearRr = new float[10];
            for(int j = 0; j < 10; j++){
                int index = i + j - 5;
                if(index < 0)
                    nearRr[j] = beats.get(0).getRrInterval();
                else if(index >= beats.size())
                    nearRr[j] = beats.get(beats.size()-1).getRrInterval();
                else{
                    nearRr[j] = beats.get(index).getRrInterval();
                }
            }
            float localMeanRr = SignalMath.mean(nearRr);
            localMeanRr *= invRate;

            rr *= invRate;
            nextRr *= invRate;

            float[] area = new float[10];
            for(int j = 0; j < 10; j++){
                int index = i + j - 5;
                if(index < 0)
                    area[j] = beats.get(0).getAmplitude();
                else if(index >= beats.size())
                    area[j] = beats.get(beats.size()-1).getAmplitude();
                else{
                    area[j] = beats.get(index).getAmplitude();
                }
            }
            float areaMean = SignalMath.mean(area);
            // A zero window mean makes this value infinite or NaN.
            float normalizedArea = beats.get(i).getAmplitude()/areaMean;

            float isPac;
            if(beats.get(i).getType() == Beat.BeatType.PAC)
                isPac = 1.0f;
            else
                isPac = -1.0f;

            float[] feature = new float[] {pr, qtc, rr, nextRr, localMeanRr, meanRr ,normalizedArea, isPac};

            features.add(feature);
        }

        return features;
    }

    /**
     * While beats is non-empty, a block beat is skipped if its shifted R comes before the last
     * stored R or lies within 0.24 s of it (60 samples at 250 Hz), since that part of the overlap
     * is already covered. The first beat past that point ends the check.
     */
    private void appendShiftedBeats(List<Beat> blockBeat, int shiftRegionCount){
        boolean clearCount = true;


        int tPRT = (int) (this.sampleRate * 0.24f); //unit is sample point
        int index = 0;
        if(0 == beats.size()){
            clearCount = false;
        }
        else{
            index = beats.size() - 1;
        }
        for(int i = 0; i < blockBeat.size(); i++){
            Beat beat = blockBeat.get(i);

            QrsBeat beatQrs = beat.getSignal();
            if(clearCount){
                int beatQrsNormalization = beatQrs.getRPos() + shiftRegionCount;
                if (beatQrsNormalization < beats.get(index).getSignal().getRPos())
                    continue;
                else{
                    if (Math.abs(beatQrsNormalization - beats.get(index).getSignal().getRPos()) < tPRT) {
                        continue;
                    }
                    else
                        clearCount = false;
                }
            }

            Delays beatDelays = beat.getTWave();
            WavePoint beatPwav = beat.getPWave();


            // Delays fields that are zero stay zero instead of being shifted, and WavePoint.NONE
            // passes through unchanged.
            Beat block = new Beat(
                                new QrsBeat(
                                    beatQrs.getPPos() + shiftRegionCount,
                                    beatQrs.getQPos() + shiftRegionCount,
                                    beatQrs.getRPos() + shiftRegionCount,
                                    beatQrs.getSPos() +shiftRegionCount,
                                    beatQrs.getTPos() + shiftRegionCount),
                                new Delays(beatDelays.getOnset() != 0 ? beatDelays.getOnset() + shiftRegionCount : 0,
                                            beatDelays.getPeak() != 0 ? beatDelays.getPeak() + shiftRegionCount : 0,
                                            beatDelays.getOffset() != 0 ? beatDelays.getOffset() + shiftRegionCount : 0),
                                beatPwav != WavePoint.NONE ? new WavePoint(beatPwav.getStart() + shiftRegionCount,
                                                                            beatPwav.getPeak() + shiftRegionCount,
                                                                            beatPwav.getEnd() + shiftRegionCount) : WavePoint.NONE,
                                beat.getRrInterval(),
                                beat.getAmplitude()
                        );
            block.setType(beat.getType());
            block.setRhythmFlag(Beat.RhythmFlag.fromValue(beat.getRhythmFlags()));

            beats.add(block);
        }
    }

    /**
     * blockBeat must be non-empty. P waves are searched from n + 1 anchors: one RR interval before
     * the first R, then every R. Copies carrying the detected P waves are classified, and only
     * NORMAL non-AF beats of blockBeat can be retyped, and only to PAC.
     */
    private void markPacedBeats(List<Beat> blockBeat, float[] ecgData){

        int[] pwaveDetectLocations = new int[blockBeat.size()+1];
        pwaveDetectLocations[0] = blockBeat.get(0).getSignal().getRPos() - blockBeat.get(0).getRrInterval();
        for(int m = 0; m < blockBeat.size(); m++){
            QrsBeat beatQrs = blockBeat.get(m).getSignal();
            if(m + 1 < pwaveDetectLocations.length)
                pwaveDetectLocations[m + 1] = beatQrs.getRPos();
        }

        List<WavePoint> locPWave;
        // Results are read back by beat index below, so the detector must return at least one
        // WavePoint per beat.
        locPWave = PWaveDetector.detectPWavesWithRate(ecgData, pwaveDetectLocations, sampleRate, "");

        List<Beat> pacedData = new ArrayList<Beat>(blockBeat.size());
        for(int j = 0; j < blockBeat.size(); j++){
            Beat tmpBeat = blockBeat.get(j);
            pacedData.add(new Beat(
                    tmpBeat.getSignal(),
                    tmpBeat.getTWave(),
                    locPWave.get(j),
                    tmpBeat.getRrInterval(),
                    tmpBeat.getAmplitude(),
                    tmpBeat.getRhythmFlags()));
        }

        List<float[]> cnnInputs = buildFeatures(ecgData, pacedData, sampleRate);
        PacDetector.detectPacByNetwork(cnnInputs, pacedData);

        for(int j = 0; j < blockBeat.size(); j++){
            if(pacedData.get(j).getType() == Beat.BeatType.PAC &&
                    blockBeat.get(j).getType() == Beat.BeatType.NORMAL &&
                    blockBeat.get(j).getRhythmFlags() != Beat.RhythmFlag.AF.value()){
                blockBeat.get(j).setType(Beat.BeatType.PAC);
            }
        }
    }


    /**
     * These are 5 minutes and 15 s of samples: at 250 Hz, 75000 and 3750, so blocks start every
     * 71250 samples and neighbouring blocks overlap by 3750.
     */
    public List<Beat> analyze(float[] ecg, int srate){
        beats.clear();
        analyzed = false;

        sampleRate = srate;

        Segmenter segmenter = new Segmenter();

        int blockSize = srate * 60 * 5;
        int blockShift = srate * 60 / (1 * 4);
        float[] block = new float[blockSize];

        int indexCurrentBlock = 0;
        while((indexCurrentBlock + blockSize) <= ecg.length){
            block = SignalMath.copyRange(ecg, block, indexCurrentBlock, 0, blockSize);

            List<Beat> blockBeat;
            blockBeat = segmenter.segment(block);

            appendShiftedBeats(blockBeat, indexCurrentBlock);

            indexCurrentBlock += blockSize - blockShift;
        }
        // A final block aligned to the end of the record covers the tail the loop missed, and
        // appendShiftedBeats drops its repeated beats. A record shorter than one block is copied
        // whole at offset 0.
        int reslidBlockIndex = ecg.length - blockSize;
        if (reslidBlockIndex < 0) {
            block = SignalMath.copyRange(ecg, block, 0, 0, ecg.length);
            reslidBlockIndex = 0;
        }
        else{
            block = SignalMath.copyRange(ecg, block, reslidBlockIndex, 0, blockSize);
        }
        List<Beat> blockBeat;
        blockBeat = segmenter.segment(block);
        appendShiftedBeats(blockBeat, reslidBlockIndex);

        // AF flags are set first because buildFeatures and markPacedBeats read them.
        if(beats.size() > MAX_BEATS){
            AfDetector.analyze(beats, sampleRate);
            markPacedBeats(beats, ecg);

            analyzed = true;
        }

        // This runs whether or not labelling ran, and after it, so marker beats never reach the
        // PAC features.
        List<int[]> vfBoundaries = VFDetector.detectVFRegions(ecg, sampleRate);
        insertBoundaryBeats(vfBoundaries);

        return beats;
    }

    public boolean isAnalyzed(){
        return this.analyzed;
    }
}
