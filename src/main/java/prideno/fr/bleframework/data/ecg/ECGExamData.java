/*
 * Holds one ECG exam's wave bytes and heart rate along with the address and timestamp of
 * GenericDeviceData, and can make a copy with its own wave array.
 */
package prideno.fr.bleframework.data.ecg;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ECGExamData extends GenericDeviceData implements Cloneable{

    public byte[] getWaveData() {
        return waveData;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show here; only copy()
     * separates them.
     */
    public void setWaveData(byte[] waveData) {
        this.waveData = waveData;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    private byte[] waveData;
    private int heartRate;

    /**
     * Passes a null address and timestamp 0 to the superclass.
     */
    public ECGExamData(){
        super(null,0);
    }

    public ECGExamData(String address, long timeStamp) {
        super(address, timeStamp);
    }

    /**
     * Returns null, after printing the stack trace, instead of throwing when cloning fails.
     */
    public ECGExamData copy(){
        try {
            return (ECGExamData)this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The wave array is reallocated below so the copy does not share bytes with this object; a
        // null array stays null.
        ECGExamData cloned = (ECGExamData)super.clone();
        cloned.heartRate = this.heartRate;
        if(this.waveData != null){
            cloned.waveData = new byte[this.waveData.length];
            System.arraycopy(this.waveData,0,cloned.waveData,0,this.waveData.length);
        }
        return cloned;
    }
}
