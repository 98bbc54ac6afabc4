/*
 * Carries one blood pressure reading, with systolic, diastolic and pulse values plus an
 * irregular-pulse flag, on top of the address and timestamp kept by GenericDeviceData.
 */
package prideno.fr.bleframework.data.bpm;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * Represents a measurement provided by a blood pressure monitor.
 */
public class BPMData extends GenericDeviceData {
    private int systolic, diastolic, pulse;
    private boolean irregularPulse;

    /**
     * Leaves all three readings at 0 and the flag false; with no setters, the object keeps those
     * values.
     */
    public BPMData(String address, long timeStamp){
        super(address, timeStamp);
    }

    /**
     * Values are stored as given, with no range check and no check that systolic exceeds
     * diastolic.
     */
    public BPMData(String address, long timeStamp, int systolic, int diastolic, int pulse, boolean irregularPulse){
        super(address, timeStamp);
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.irregularPulse = irregularPulse;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public boolean isIrregularPulse() {
        return irregularPulse;
    }
}
