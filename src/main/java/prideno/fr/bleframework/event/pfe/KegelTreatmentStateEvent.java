/*
 * Reports, for one device, whether the Kegel treatment is vibrating and which cycle it is on, both
 * fixed once the event is built.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class KegelTreatmentStateEvent extends BLEEvent {
    private boolean vibrating;
    private int cycle;

    public KegelTreatmentStateEvent(String mac, boolean vibrating, int cycle) {
        super(mac);
        this.vibrating = vibrating;
        this.cycle = cycle;
    }

    public boolean isVibrating() {
        return vibrating;
    }

    public int getCycle() {
        return cycle;
    }
}
