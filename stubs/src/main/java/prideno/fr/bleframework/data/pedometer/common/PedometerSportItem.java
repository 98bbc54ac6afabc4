// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.common.PedometerSportItem,
// missing from the vendored tree: the activity of one time slot of a pedometer day.
package prideno.fr.bleframework.data.pedometer.common;

/**
 * Activity of one time slot: its mode, steps, active minutes, calories and distance.
 */
public class PedometerSportItem {

    private PedoSportItemMode mode;
    private int step;
    private int activeTime;
    private int calorie;
    private int distance;

    public PedoSportItemMode getMode() {
        return mode;
    }

    public void setMode(PedoSportItemMode mode) {
        this.mode = mode;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Intensity of the slot, in the two low bits of the record's first byte.
     */
    public enum PedoSportItemMode {
        PedoSportItemModeStatic((byte) 0x00),
        PedoSportItemModeLight((byte) 0x01),
        PedoSportItemModeModerate((byte) 0x02),
        PedoSportItemModeIntense((byte) 0x03);

        private byte value;

        PedoSportItemMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Only the two low bits count, so every byte maps to a mode.
         */
        public static PedoSportItemMode modeOf(byte value) {
            switch (value & 0x03) {
                case 0x01:
                    return PedoSportItemModeLight;
                case 0x02:
                    return PedoSportItemModeModerate;
                case 0x03:
                    return PedoSportItemModeIntense;
                default:
                    return PedoSportItemModeStatic;
            }
        }
    }
}
