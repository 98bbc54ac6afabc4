/*
 * Reports a blood pressure monitor state change for one device, carrying up to three values: the
 * nested legacy BPMState, a pressure, and a BloodPressureMonitor.BPMState. Each constructor fills
 * only some of them, and unset references stay null. Only the (mac, state, pressure) constructor
 * sets pressure, and only the last constructor forwards an extra data map to BLEEvent.
 */
package prideno.fr.bleframework.event.bpm;

import java.util.HashMap;

import prideno.fr.bleframework.device.BloodPressureMonitor;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing a {@link BPMState}
 */
public class BPMStateEvent extends BLEEvent {
    private BPMState state;
    /**
     * Reads 0 unless the pressure constructor was used, so a 0 here cannot be told apart from an
     * unset value.
     */
    private int pressure;
    /**
     * Unqualified BPMState inside this class names the nested enum below, so the monitor's own
     * state type must stay qualified as BloodPressureMonitor.BPMState.
     */
    private BloodPressureMonitor.BPMState bpmState;

    public BPMStateEvent(String mac, BPMState state) {
        super(mac);
        this.state = state;
    }

    public BPMStateEvent(String mac, BPMState state, int pressure) {
        super(mac);
        this.state = state;
        this.pressure = pressure;
    }

    /**
     * Leaves the legacy state null, so getState returns null for events built this way.
     */
    public BPMStateEvent(String mac, BloodPressureMonitor.BPMState bpmState) {
        super(mac);
        this.bpmState = bpmState;
    }

    public BPMStateEvent(String mac, BPMState state, BloodPressureMonitor.BPMState bpmState) {
        super(mac);
        this.state = state;
        this.bpmState = bpmState;
    }

    public BPMStateEvent(String mac, BPMState state, BloodPressureMonitor.BPMState bpmState, HashMap<String, Object> dataHashMap) {
        super(mac, dataHashMap);
        this.state = state;
        this.bpmState = bpmState;
    }

    public BPMState getState() {
        return state;
    }

    public int getPressure() {
        return pressure;
    }

    public BloodPressureMonitor.BPMState getBpmState() {
        return bpmState;
    }

    /**
     * Legacy state codes with fixed ids 1 to 9 in declaration order; getId returns that id, e.g.
     * MEASUREMENT_FAILED gives 3.
     */
    public enum BPMState {
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        MEASUREMENT_STARTED(1),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        MEASUREMENT_SUCCEEDED(2),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        MEASUREMENT_FAILED(3),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        MEASUREMENT_IN_PROGRESS(4),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        MEASUREMENT_STARTED_BY_PHYSICAL_BUTTON(5),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON(6),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        DEVICE_TURNED_OFF_BY_PHYSICAL_BUTTON(7),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        DEVICE_TURNED_OFF_ITSELF(8),
        /**
         * @deprecated - use bpmState instead
         */
        @Deprecated
        DEVICE_LOW_BATTERY_LEVEL(9);

        private int id;

        BPMState(int id){
            this.id = id;
        }

        public int getId(){
            return id;
        }
    }
}
