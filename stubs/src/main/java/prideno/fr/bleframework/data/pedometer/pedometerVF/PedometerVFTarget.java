// Stand-in for the Bewell SDK class prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFTarget,
// missing from the vendored tree: the daily goal of the VF pedometer.
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

/**
 * Daily goal: its kind and the amount to reach (a 32-bit count on the wire).
 */
public class PedometerVFTarget {

    private PedoVFTargetType type;
    private int step;

    public PedoVFTargetType getType() {
        return type;
    }

    public void setType(PedoVFTargetType type) {
        this.type = type;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "[type: %s step: %d]", type, step);
    }

    public enum PedoVFTargetType {
        PedoVFTargetTypeStep((byte) 0x00),
        PedoVFTargetTypeCalorie((byte) 0x01),
        PedoVFTargetTypeDistance((byte) 0x02);

        private byte value;

        PedoVFTargetType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Unknown bytes fall back to a step goal.
         */
        public static PedoVFTargetType typeOf(byte value) {
            if (value == 0x01) return PedoVFTargetTypeCalorie;
            if (value == 0x02) return PedoVFTargetTypeDistance;
            return PedoVFTargetTypeStep;
        }
    }
}
