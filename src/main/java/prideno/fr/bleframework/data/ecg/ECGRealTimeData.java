package prideno.fr.bleframework.data.ecg;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ECGRealTimeData extends GenericDeviceData implements Cloneable{
    private int heartRate;
    private byte[] waveData;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public byte[] getWaveData() {
        return waveData;
    }

    public void setWaveData(byte[] waveData) {
        this.waveData = waveData;
    }

    public ECGRealTimeData(){
        super(null,0);
    }

    public ECGRealTimeData(String address, long timeStamp) {
        super(address, timeStamp);
    }

    /**
     * Returns null instead of throwing if cloning fails.
     */
    public ECGRealTimeData copy(){
        try {
            return (ECGRealTimeData) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints each wave byte as two hex digits followed by a space. A null wave array prints
        // no wave bytes.
        StringBuilder strbuilder = new StringBuilder(waveData == null ? 0 : waveData.length);
        for(byte datum: waveData == null ? new byte[0] : waveData){
            strbuilder.append(String.format("%02X ",datum));
        }

        return "HR :"+heartRate+" WAVE: "+ strbuilder.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        ECGRealTimeData cloned = (ECGRealTimeData)super.clone();
        cloned.heartRate = this.heartRate;
        // The wave array is deep-copied for independence. A null wave array stays null in the
        // copy.
        if (this.waveData != null) {
            cloned.waveData = new byte[this.waveData.length];
            System.arraycopy(this.waveData,0,cloned.waveData,0,this.waveData.length);
        }
        return cloned;
    }
}
