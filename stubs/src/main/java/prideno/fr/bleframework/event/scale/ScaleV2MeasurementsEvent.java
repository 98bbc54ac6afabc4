// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.scale.ScaleV2MeasurementsEvent,
// missing from the vendored tree: the stored measurement records of one ScaleV2 profile.
package prideno.fr.bleframework.event.scale;

import java.util.ArrayList;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Result of the get measurement record command for a profile; the list is null when the scale
 * has no record or reports an error.
 */
public class ScaleV2MeasurementsEvent extends BLECommandStateEvent {
    private ScaleV2ProfileData profile;
    private ArrayList<ScaleV2MeasurementData> measurements;

    public ScaleV2MeasurementsEvent(String mac, BLECommand command, int state, ScaleV2ProfileData profile, ArrayList<ScaleV2MeasurementData> measurements) {
        super(mac, command, state);
        this.profile = profile;
        this.measurements = measurements;
    }

    public ScaleV2ProfileData getProfile() {
        return profile;
    }

    public ArrayList<ScaleV2MeasurementData> getMeasurements() {
        return measurements;
    }
}
