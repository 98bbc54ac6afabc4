/*
 * Carries a PFE device's battery level as a plain int, stored unchanged and with no range check.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFEBatteryLevelEvent extends BLEEvent {
    private int batteryLevel;

    public PFEBatteryLevelEvent(String mac, int batteryLevel) {
        super(mac);
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
