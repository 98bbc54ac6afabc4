// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.tens.TENSOverloadEvent, missing
// from the vendored tree: the overload alarm of the TENS device.
package prideno.fr.bleframework.event.tens;

import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * The device reports that its output is overloaded (on) or no longer (off).
 */
public class TENSOverloadEvent extends BLEEvent {
    private boolean overload;

    public TENSOverloadEvent(String mac, boolean overload) {
        super(mac);
        this.overload = overload;
    }

    public boolean isOverload() {
        return overload;
    }
}
