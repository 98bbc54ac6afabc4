// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRItem,
// missing from the vendored tree: one heart-rate sample of the VF pedometer.
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * One heart-rate sample: its offset from the previous sample, in minutes, and the rate in beats
 * per minute.
 */
public class PedometerVFHRItem {

    private int offset;
    private int hr;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }
}
