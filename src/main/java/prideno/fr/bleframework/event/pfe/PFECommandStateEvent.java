/*
 * Command-state event for PFE commands; it adds no fields and passes mac, command and state
 * straight to BLECommandStateEvent.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Stores the status of a {@link PFECommand}
 */
public class PFECommandStateEvent extends BLECommandStateEvent {
    public PFECommandStateEvent(String mac, BLECommand command, int state) {
        super(mac, command, state);
    }
}
