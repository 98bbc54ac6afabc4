/*
 * Reports treatment progress as a current phase out of a total phase count; both ints are stored
 * as given, with no check that current stays within total.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFETreatmentPhaseEvent extends BLEEvent {
    private int totalPhase;
    private int currentPhase;

    public PFETreatmentPhaseEvent(String mac, int totalPhase, int currentPhase) {
        super(mac);
        this.totalPhase = totalPhase;
        this.currentPhase = currentPhase;
    }

    public int getTotalPhase() {
        return totalPhase;
    }

    public int getCurrentPhase() {
        return currentPhase;
    }
}
