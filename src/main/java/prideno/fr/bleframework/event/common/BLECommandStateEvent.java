/*
 * Carries the outcome of one BLECommand sent to a device as an integer state, optionally with
 * extra data held by BLEEvent. The constants give the generic OK and KO codes and one offset per
 * device family.
 */
package prideno.fr.bleframework.event.common;

import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;

/**
 * Stores the global state of a {@link BLECommand}
 */
public class BLECommandStateEvent extends BLEEvent {
    /**
     * 0 means success and 1 failure; any other int is stored unchanged, as neither constructor
     * checks the value.
     */
    public static final int COMMAND_STATE_OK = 0;
    public static final int COMMAND_STATE_KO = 1;

    /**
     * Offsets are distinct multiples of 100, from 100 to 1100, declared out of numeric order; this
     * class only defines them and never adds them to state.
     */
    public static final int THERMOMETER_COMMAND_STATE_OFFSET = 100;

    public static final int PEDOMETER_COMMAND_STATE_OFFSET = 300;
    public static final int OXIMETER_COMMAND_STATE_OFFSET = 700;
    public static final int GLUCOMETER_COMMAND_STATE_OFFSET = 800;

    public static final int BPM_COMMAND_STATE_OFFSET = 200;

    public static final int SCALE_COMMAND_STATE_OFFSET = 400;
    public static final int BABY_SCALE_COMMAND_STATE_OFFSET = 600;

    public static final int SCALE_V2_COMMAND_STATE_OFFSET = 500;
    public static final int TENS_COMMAND_STATE_OFFSET = 900;
    public static final int ECG_COMMAND_STATE_OFFSET = 1000;

    public static final int PFE_COMMAND_STATE_OFFSET = 1100;

    private BLECommand command;
    private int state;

    public BLECommandStateEvent(String mac, BLECommand command, int state) {
        super(mac);
        this.command = command;
        this.state = state;
    }

    public BLECommandStateEvent(String mac, BLECommand command, int state, HashMap<String, Object> dataHashMap) {
        super(mac, dataHashMap);
        this.command = command;
        this.state = state;
    }

    public BLECommand getCommand() {
        return command;
    }

    public int getState() {
        return state;
    }
}
