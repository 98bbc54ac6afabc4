/*
 * Holds a PFE device state reading: battery and overload flags plus strength, state, position,
 * duration, countdown and program values, with the MAC and timestamp passed to the base class;
 * nested enums name load, battery and treatment states.
 */
package prideno.fr.bleframework.data.pfe;

import prideno.fr.bleframework.data.GenericDeviceData;

/**
 * Implement a Bluetooth data class for the pfe device
 */
public class PFEDeviceStateData extends GenericDeviceData {

    private boolean battery;
    private int strength;
    private int state;
    private int position;
    private int duration;
    private int countDown;
    private int program;
    private boolean overload;

    public PFEDeviceStateData(String mac, long timestamp) {
        super(mac, timestamp);
    }

    public enum LoadState {
        LoadStateOK,
        LoadStateKO
    }

    public enum BatteryState {
        BATTERY_STATE
    }

    public enum TreatmentState {
        TreatmentStateInProgress,
        TreatmentStateStop,
        TreatmentStatePause
    }
}
