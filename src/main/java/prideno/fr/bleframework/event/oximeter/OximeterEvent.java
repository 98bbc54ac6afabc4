/*
 * Wraps one OximeterData reading for a device. The second constructor takes the mac from the data
 * itself, so it needs non-null data, while the first accepts any mac alongside the data.
 */
package prideno.fr.bleframework.event.oximeter;

import prideno.fr.bleframework.data.oximeter.OximeterData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing {@link OximeterData}
 */
public class OximeterEvent extends BLEEvent {
    private OximeterData oximeterData;

    public OximeterEvent(String mac, OximeterData oximeterData) {
        super(mac);
        this.oximeterData = oximeterData;
    }

    public OximeterEvent(OximeterData oximeterData) {
        super(oximeterData.getMac());
        this.oximeterData = oximeterData;
    }

    public OximeterData getOximeterData() {
        return oximeterData;
    }
}
