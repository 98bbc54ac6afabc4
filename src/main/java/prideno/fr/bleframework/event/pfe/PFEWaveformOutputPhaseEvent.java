/*
 * Reports which waveform output phase a PFE device is in. The nested enum turns a raw phase byte
 * into a constant through phaseOf, and the event simply holds the chosen constant for its mac.
 */
package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.event.common.BLEEvent;

public class PFEWaveformOutputPhaseEvent extends BLEEvent {

    private PFEWaveformOutputPhase waveformOutputPhase;

    public PFEWaveformOutputPhaseEvent(String mac, PFEWaveformOutputPhase waveformOutputPhase) {
        super(mac);
        this.waveformOutputPhase = waveformOutputPhase;
    }

    public PFEWaveformOutputPhase getWaveformOutputPhase() {
        return waveformOutputPhase;
    }

    public enum PFEWaveformOutputPhase {
        PFEWaveformOutputPhaseRampUp ((byte)0x01),
        PFEWaveformOutputPhaseSteady ((byte)0x02),
        PFEWaveformOutputPhaseRampDown ((byte)0x03),
        PFEWaveformOutputPhaseRest ((byte)0x04);
        private byte value;
        PFEWaveformOutputPhase(byte value) {
            this.value = value;
        }
        /**
         * Maps bytes 0x01 to 0x04 to ramp up, steady, ramp down and rest; any other byte, e.g.
         * 0x00 or 0x05, falls through to rest, so the result is never null.
         */
        public static PFEWaveformOutputPhase phaseOf(byte value) {
            switch (value) {
                case 0x01:
                    return PFEWaveformOutputPhaseRampUp;
                case 0x02:
                    return PFEWaveformOutputPhaseSteady;
                case 0x03:
                    return PFEWaveformOutputPhaseRampDown;
                case 0x04:
                    return PFEWaveformOutputPhaseRest;
            }
            return PFEWaveformOutputPhaseRest;
        }
    }
}
