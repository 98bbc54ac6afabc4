// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.thermometer.ThermometerData,
// missing from the vendored tree: one thermometer reading.
package prideno.fr.bleframework.data.thermometer;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * One reading of the thermometer, as the raw count the device sends: tenths of a degree Celsius
 * (365 is 36.5 °C).
 */
public class ThermometerData extends GenericDeviceData {

    private int temperature;

    public ThermometerData(String mac, long timestamp, int temperature) {
        super(mac, timestamp);
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }
}
