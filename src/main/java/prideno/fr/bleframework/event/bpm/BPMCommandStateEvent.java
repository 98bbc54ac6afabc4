/*
 * Specialises the generic command-state event for blood pressure monitor commands; both
 * constructors pass everything straight to BLECommandStateEvent, and the map form also carries
 * extra key-value data.
 */
package prideno.fr.bleframework.event.bpm;

import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Stores the status of a {@link BPMCommand}
 */
public class BPMCommandStateEvent extends BLECommandStateEvent {
    public BPMCommandStateEvent(String mac, BLECommand command, int state) {
        super(mac, command, state);
    }

    public BPMCommandStateEvent(String mac, BLECommand command, int state, HashMap<String, Object> dataHashMap) {
        super(mac, command, state, dataHashMap);
    }
}
