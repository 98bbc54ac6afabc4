// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.scale.ScaleV2ProfilesEvent,
// missing from the vendored tree: the list of profiles a ScaleV2 holds.
package prideno.fr.bleframework.event.scale;

import java.util.ArrayList;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Result of the get profiles command: the profile slots in slot order.
 */
public class ScaleV2ProfilesEvent extends BLECommandStateEvent {
    private ArrayList<ScaleV2ProfileData> profiles;

    public ScaleV2ProfilesEvent(String mac, BLECommand command, int state, ArrayList<ScaleV2ProfileData> profiles) {
        super(mac, command, state);
        this.profiles = profiles;
    }

    public ArrayList<ScaleV2ProfileData> getProfiles() {
        return profiles;
    }
}
