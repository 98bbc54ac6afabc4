/*
 * Holds a snapshot of device status: identifier and firmware text, current mode, battery state and
 * level, and bind and reboot flags. Its two nested enums decode the mode and battery bytes and
 * encode them back with getValue; PedometerVFBatteryInfo also uses PedoVFBatteryState. Fields are
 * stored as given with no checks, and the reference fields stay null until set.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFDeviceInfo {

    private String identifier;
    private String firmwareVersion;
    private PedoVFMode mode;
    private PedoVFBatteryState batteryState;
    /**
     * batteryLevel is a plain int held next to batteryState; nothing here keeps the two
     * consistent.
     */
    private int batteryLevel;
    private boolean bind;
    private boolean reboot;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public PedoVFMode getMode() {
        return mode;
    }

    public void setMode(PedoVFMode mode) {
        this.mode = mode;
    }

    public PedoVFBatteryState getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(PedoVFBatteryState batteryState) {
        this.batteryState = batteryState;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

    public enum PedoVFMode {
        PedoVFModeSport((byte) 0x00),
        PedoVFModeSleeping((byte) 0x01);

        private byte value;

        PedoVFMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Only 0 gives sport; any nonzero byte, 0x01 or otherwise, gives sleeping.
         */
        public static PedoVFMode modeOf(byte valueMode) {
            if (valueMode == 0) {
                return PedoVFModeSport;
            } else {
                return PedoVFModeSleeping;
            }
        }
    }

    /**
     * Four states coded 0x00 to 0x03; stateOf(getValue()) returns each constant unchanged.
     */
    public enum PedoVFBatteryState {

        PedoVFBatteryStateNormal((byte) 0x00),
        PedoVFBatteryStateCharging((byte) 0x01),
        PedoVFBatteryStateFull((byte) 0x02),
        PedoVFBatteryStateLow((byte) 0x03);

        private byte value;

        PedoVFBatteryState(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Checks 0x00, 0x01 and 0x02 in turn. Every remaining byte, such as 0x03, 0x04 or a
         * negative byte, falls through to PedoVFBatteryStateLow.
         */
        public static PedoVFBatteryState stateOf(byte value) {
            if (value == 0x00) return PedoVFBatteryStateNormal;
            if (value == 0x01) return PedoVFBatteryStateCharging;
            if (value == 0x02) return PedoVFBatteryStateFull;
            return PedoVFBatteryStateLow;
        }
    }

}
