/*
 * Listener for ECG results: ECG's notification parser calls these hooks, and each has an empty
 * body, so a subclass overrides only the events it needs.
 */
package prideno.fr.bleframework.device.ecg;

import prideno.fr.bleframework.data.ecg.ECGDeviceInfoData;
import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public abstract class ECGGATTCallback {
    
    // get ecg info
    public void onGetRecordNumber(int recordNumber) {}
    public void onGetRecord(ECGExamData ecgExamData) {}
    public void onGetRecordWaveData(ECGExamData ecgExamData) {}
    /**
     * Receives wave bytes piece by piece during a record transfer, alongside the full record given
     * to onGetRecordWaveData at the end.
     */
    public void onGetRecordWaveDataSegment(byte[] segment) {}
    public void onGetRealTimeData(ECGRealTimeData ecgRealTimeData) {}
    public void onGetDeviceInfo(ECGDeviceInfoData ecgDeviceInfoData) {}

    // ECG control
    public void onSetDate(boolean ok) {}
    public void onSetTime(boolean ok) {}
}
