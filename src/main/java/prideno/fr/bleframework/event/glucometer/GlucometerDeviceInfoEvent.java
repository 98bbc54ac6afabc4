/*
 * Pairs a glucometer command result with its device info data. The mac comes from infoData, so
 * infoData must be non-null or construction throws a NullPointerException.
 */
package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.glucometer.GlucometerDeviceInfoData;

public class GlucometerDeviceInfoEvent extends GlucometerCommandStateEvent {
    private GlucometerDeviceInfoData infoData;

    public GlucometerDeviceInfoEvent(BLECommand command, int state, GlucometerDeviceInfoData infoData) {
        super(infoData.getMac(), command, state);
        this.infoData = infoData;
    }

    public GlucometerDeviceInfoData getInfoData() {
        return infoData;
    }
}
