// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.scale.ScaleV2ProfileOperationEvent,
// missing from the vendored tree: the outcome of a bind, delete, update or choose profile command
// on a ScaleV2.
package prideno.fr.bleframework.event.scale;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * State of one profile command: 0 on success, else a code from SCALE_V2_COMMAND_STATE_OFFSET on
 * (501 to 505). The profile is the one the scale bound, or the one the command was sent for.
 */
public class ScaleV2ProfileOperationEvent extends BLECommandStateEvent {
    private ScaleV2ProfileData profile;

    public ScaleV2ProfileOperationEvent(String mac, BLECommand command, int state, ScaleV2ProfileData profile) {
        super(mac, command, state);
        this.profile = profile;
    }

    public ScaleV2ProfileData getProfile() {
        return profile;
    }
}
