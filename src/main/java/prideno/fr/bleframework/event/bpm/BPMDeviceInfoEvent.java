/*
 * Carries a BPMDeviceInfo for the device with the given mac; the one-argument constructor leaves
 * deviceInfo null, so getDeviceInfo returns null for events built that way.
 */
package prideno.fr.bleframework.event.bpm;

import prideno.fr.bleframework.data.bpm.BPMDeviceInfo;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing a {@link BPMDeviceInfo}
 */
public class BPMDeviceInfoEvent extends BLEEvent {

    private BPMDeviceInfo deviceInfo;

    public BPMDeviceInfoEvent(String mac) {
        super(mac);
    }

    public BPMDeviceInfoEvent(String mac, BPMDeviceInfo deviceInfo) {
        super(mac);
        this.deviceInfo = deviceInfo;
    }

    public BPMDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
