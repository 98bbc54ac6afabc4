// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.tens.TENSCommandStateEvent,
// missing from the vendored tree: the state of a command sent to the TENS device.
package prideno.fr.bleframework.event.tens;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * State 0 is success; the TENS error codes sit in the TENS range of BLECommandStateEvent.
 */
public class TENSCommandStateEvent extends BLECommandStateEvent {
    /**
     * The device rejected the frame's checksum (reply status 0x81).
     */
    public static final int TENS_COMMAND_STATE_CHECKSUM_ERROR = TENS_COMMAND_STATE_OFFSET + 1;
    /**
     * The device rejected the frame's format (reply status 0x82).
     */
    public static final int TENS_COMMAND_STATE_FORMAT_ERROR = TENS_COMMAND_STATE_OFFSET + 2;

    public TENSCommandStateEvent(String mac, BLECommand command, int state) {
        super(mac, command, state);
    }
}
