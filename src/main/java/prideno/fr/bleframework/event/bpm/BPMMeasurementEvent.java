/*
 * Wraps one BPMData reading for a device, with the mac either given or read from the data itself,
 * and lets the data be replaced later through setBpmData.
 */
package prideno.fr.bleframework.event.bpm;

import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing a {@link BPMData}
 */
public class BPMMeasurementEvent extends BLEEvent {
    BPMData bpmData;

    public BPMMeasurementEvent(String mac, BPMData bpmData) {
        super(mac);
        this.bpmData = bpmData;
    }

    public BPMMeasurementEvent(BPMData bpmData) {
        super(bpmData.getMac());
        this.bpmData = bpmData;
    }

    public BPMData getBpmData() {
        return bpmData;
    }

    public void setBpmData(BPMData bpmData) {
        this.bpmData = bpmData;
    }
}
