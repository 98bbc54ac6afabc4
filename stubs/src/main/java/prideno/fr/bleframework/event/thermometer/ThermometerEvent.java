// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.thermometer.ThermometerEvent,
// missing from the vendored tree: the bus event carrying a thermometer reading.
package prideno.fr.bleframework.event.thermometer;

import prideno.fr.bleframework.data.thermometer.ThermometerData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing {@link ThermometerData}; the mac is taken from the data.
 */
public class ThermometerEvent extends BLEEvent {
    private ThermometerData thermometerData;

    public ThermometerEvent(ThermometerData thermometerData) {
        super(thermometerData.getMac());
        this.thermometerData = thermometerData;
    }

    public ThermometerData getThermometerData() {
        return thermometerData;
    }
}
