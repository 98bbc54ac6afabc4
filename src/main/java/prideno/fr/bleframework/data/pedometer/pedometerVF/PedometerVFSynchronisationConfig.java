/*
 * Holds how synchronisation runs, as a mode and a flag, each a one-byte enum read through
 * getValue. Neither enum has a lookup from byte to constant, so this type only goes from constants
 * to bytes. Both fields stay null until set.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Utilisé pour la montre pedometerVF
 */

public class PedometerVFSynchronisationConfig {
    private PedoVFSynchronisationMode mode;
    private PedoVFSynchronisationFlag flag;

    public PedoVFSynchronisationFlag getFlag() {return flag;}
    public void setFlag(PedoVFSynchronisationFlag flag) {this.flag = flag;}
    public void setMode(PedoVFSynchronisationMode mode) {this.mode =mode;}

    public PedoVFSynchronisationMode getMode() {
        return mode;
    }

    /**
     * Uses the codes 0x55 and 0xAA, the same pair the notification center uses for its on and off
     * states.
     */
    public enum PedoVFSynchronisationMode{
        PedoVFSynchronisationFlag((byte)0x55),
        PedoVFSynchronisationMode((byte)0xAA);
        private byte value;
        PedoVFSynchronisationMode(byte value) {this.value = value;}
        public byte getValue() {return value;}
    }

    /**
     * Uses small sequential codes, 0x01 and 0x02, with no zero-valued constant.
     */
    public enum PedoVFSynchronisationFlag{
        PedoVFSynchronisationFlagManuel((byte)0x01),
        PedoVFSynchronisationFlagAutoBackground((byte)0x02);
        private byte value;
        PedoVFSynchronisationFlag(byte value) {this.value = value;}
        public byte getValue() {return value;}
    }
}
