// Stand-in for the HC-03 SDK's EcgTask (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry). Module 6: start()
// sends 0x01, stop() 0x00; while started the device sends frames whose first byte says what
// follows: 1 = ECG samples (signed 16 bit big endian each), 2 = heart rate (1 byte, bpm),
// 3 = respiration rate (1 byte, per minute), 4 = HRV (unsigned 16 bit big endian, ms).
// Heart rate, respiration and HRV come computed from the device: there is no analysis on this
// side, so initEcgTg() only starts a fresh session and the user profile is kept, not read.
package com.zendatro.whealthService.task;

import com.zendatro.infs.IUserProfile;
import com.zendatro.infs.OnEcgResultListener;
import com.zendatro.whealthService.util.IBleDev;

public class EcgTask extends HcModuleTask {

    public static final byte MODULE = 6;

    private volatile OnEcgResultListener listener;
    private volatile boolean drawWaveDataArray;
    private IUserProfile userProfile;

    public EcgTask(IBleDev bleDev) {
        super(bleDev);
    }

    public void setOnEcgResultListener(OnEcgResultListener listener) {
        this.listener = listener;
    }

    public void setUserProfile(IUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /** Starts a fresh session: wave delivery is off until setDrawWaveDataArray(true). */
    public void initEcgTg() {
        drawWaveDataArray = false;
    }

    /** Whether the raw samples are handed to the listener. */
    public void setDrawWaveDataArray(boolean draw) {
        this.drawWaveDataArray = draw;
    }

    @Override
    public void start() {
        super.start();
        mCommunicate.a(MODULE, new byte[]{1});
    }

    @Override
    public void stop() {
        super.stop();
        mCommunicate.a(MODULE, new byte[]{0});
    }

    @Override
    public void dealData(byte[] data) {
        OnEcgResultListener current = listener;
        if (!isRunning() || current == null || data.length < 2) {
            return;
        }
        switch (data[0]) {
            case 1:
                if (drawWaveDataArray) {
                    int[] samples = new int[(data.length - 1) / 2];
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = (short) ((data[1 + 2 * i] << 8) | (data[2 + 2 * i] & 0xFF));
                    }
                    current.onDrawWave(samples);
                }
                break;
            case 2:
                current.onHeartRate(data[1] & 0xFF);
                break;
            case 3:
                current.onRespiratoryRate(data[1] & 0xFF);
                break;
            case 4:
                if (data.length >= 3) {
                    current.onHrv(((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
                }
                break;
            default:
                break;
        }
    }
}
