/*
 * Reports whether the electrode of a PFE device is connected, as a single boolean fixed when the
 * event is built.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFEElectrodeConnectionStatusEvent extends BLEEvent {
    private boolean electrodeConnected;

    public PFEElectrodeConnectionStatusEvent(String mac, boolean electrodeConnected) {
        super(mac);
        this.electrodeConnected = electrodeConnected;
    }

    public boolean isElectrodeConnected() {
        return electrodeConnected;
    }
}
