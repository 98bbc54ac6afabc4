// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.scale.ScaleMeasurementEvent,
// missing from the vendored tree: the bus event carrying a reading of the legacy, baby or kitchen
// scale.
package prideno.fr.bleframework.event.scale;

import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing a {@link ScaleMeasurementData}.
 */
public class ScaleMeasurementEvent extends BLEEvent {
    private ScaleMeasurementData measurement;

    public ScaleMeasurementEvent(String mac, ScaleMeasurementData measurement) {
        super(mac);
        this.measurement = measurement;
    }

    public ScaleMeasurementData getMeasurement() {
        return measurement;
    }
}
