/*
 * Holds a battery reading: type, charge state, voltage, level and two use durations, all stored as
 * set without checks. The state reuses PedoVFBatteryState from PedometerVFDeviceInfo, so both
 * classes decode the same state bytes the same way.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFBatteryInfo {

    private PedoVFBatteryType type;
    private PedometerVFDeviceInfo.PedoVFBatteryState state;
    /**
     * voltage and level are plain ints with no unit or range enforced in this class.
     */
    private int voltage;
    private int level;
    private int currentUseDuration;
    private int totalUseDuration;

    public PedoVFBatteryType getType() {
        return type;
    }

    public void setType(PedoVFBatteryType type) {
        this.type = type;
    }

    public PedometerVFDeviceInfo.PedoVFBatteryState getState() {
        return state;
    }

    public void setState(PedometerVFDeviceInfo.PedoVFBatteryState state) {
        this.state = state;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCurrentUseDuration() {
        return currentUseDuration;
    }

    public void setCurrentUseDuration(int currentUseDuration) {
        this.currentUseDuration = currentUseDuration;
    }

    public int getTotalUseDuration() {
        return totalUseDuration;
    }

    public void setTotalUseDuration(int totalUseDuration) {
        this.totalUseDuration = totalUseDuration;
    }

    public enum PedoVFBatteryType {

        /**
         * One battery type exists, coded 0.
         */
        PedoVFBatteryTypeLithium((byte) 0);

        private byte value;

        PedoVFBatteryType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * The argument is not consulted: any byte yields PedoVFBatteryTypeLithium, so a type byte
         * from the device cannot produce another constant.
         */
        public static PedoVFBatteryType typeOf(byte value) {
            return PedoVFBatteryTypeLithium;
        }
    }
}
