/*
 * Holds one sleep record: a state decoded from a byte by PedoSleepState.stateOf, and an int
 * duration. The enum's getValue gives back the byte for each state, so the values 0x01 to 0x03
 * round-trip through stateOf and getValue.
 */
package prideno.fr.bleframework.data.pedometer.common;

public class PedometerSleepItem {

    private PedoSleepState state;
    private int duration;

    public PedoSleepState getState()
    {
        return this.state;
    }

    public void setState(PedoSleepState state)
    {
        this.state = state;
    }

    public int getDuration()
    {
        return this.duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public enum PedoSleepState{
        PedoSleepStateAwake((byte) 0x01),
        PedoSleepStateLight((byte)0x02),
        PedoSleepStateDeep((byte) 0x03);

        private byte value;

        PedoSleepState(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Any byte other than 0x01 or 0x02, including 0x00 or 0x04, falls into the last branch and
         * yields PedoSleepStateDeep.
         */
        public static PedoSleepState stateOf(byte value)
        {
            if(value == 0x01)
            {
                return PedoSleepStateAwake;
            }
            else if(value == 0x02)
            {
                return PedoSleepStateLight;
            }
            else
            {
                return PedoSleepStateDeep;
            }
        }
    }
}
