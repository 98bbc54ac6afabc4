/*
 * Carries the treatment time left for one device as an int, stored unchanged and never checked.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFETreatmentTimeLeftEvent extends BLEEvent {
    private int timeLeft;

    public PFETreatmentTimeLeftEvent(String mac, int timeLeft) {
        super(mac);
        this.timeLeft = timeLeft;
    }

    public int getTimeLeft() {
        return timeLeft;
    }
}
