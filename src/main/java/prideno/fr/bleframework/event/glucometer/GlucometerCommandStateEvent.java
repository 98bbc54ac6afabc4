/*
 * Glucometer command-state event that adds nothing of its own; it forwards mac, command and state
 * to its parent.
 */
package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

public class GlucometerCommandStateEvent extends BLECommandStateEvent {
	public GlucometerCommandStateEvent(String mac, BLECommand command, int state) {
		super(mac, command, state);
	}
}
