/*
 * Carries the current PFE treatment intensity for one device as an unchecked int that cannot
 * change after construction.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFETreatmentIntensityEvent extends BLEEvent {
    private int intensity;

    public PFETreatmentIntensityEvent(String mac, int intensity) {
        super(mac);
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }
}
