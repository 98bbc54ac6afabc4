/*
 * Reports a command result together with the SerialNumber read from the device; command and state
 * go to BLECommandStateEvent while the serial number stays here.
 */
package prideno.fr.bleframework.event.common;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.SerialNumber;

/**
 * Stores a {@link SerialNumber} of a device
 */
public class SerialNumberEvent extends BLECommandStateEvent {
	private SerialNumber serialNumber;
	
	public SerialNumberEvent(String mac, BLECommand command, int state, SerialNumber serialNumber) {
		super(mac, command, state);
		this.serialNumber = serialNumber;
	}
	
	public SerialNumber getSerialNumber() {
		return serialNumber;
	}
}
