// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.scale.ScaleV2MeasurementEvent,
// missing from the vendored tree: the bus event carrying a ScaleV2 (SC3W/SC4W/SC6W) reading.
package prideno.fr.bleframework.event.scale;

import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing a {@link ScaleV2MeasurementData}, stable or not (see its lock flag).
 */
public class ScaleV2MeasurementEvent extends BLEEvent {
    private ScaleV2MeasurementData measurement;

    public ScaleV2MeasurementEvent(String mac, ScaleV2MeasurementData measurement) {
        super(mac);
        this.measurement = measurement;
    }

    public ScaleV2MeasurementData getMeasurement() {
        return measurement;
    }
}
