// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.oximeter.OximeterData, missing
// from the vendored tree: one pulse oximeter reading.
package prideno.fr.bleframework.data.oximeter;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * One reading of the pulse oximeter: pulse rate in beats per minute and oxygen saturation in
 * percent.
 */
public class OximeterData extends GenericDeviceData {

    private int pulse;
    private int oxygenContent;

    public OximeterData(String mac, long timestamp, int pulse, int oxygenContent) {
        super(mac, timestamp);
        this.pulse = pulse;
        this.oxygenContent = oxygenContent;
    }

    public int getPulse() {
        return pulse;
    }

    public int getOxygenContent() {
        return oxygenContent;
    }
}
