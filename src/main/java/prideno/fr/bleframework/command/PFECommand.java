/*
 * Builds raw byte payloads for ES treatment, Kegel, massage and vibration settings, cutting each
 * int argument to its low eight bits unless it is split into two bytes, with no header or checksum
 * added.
 */
package prideno.fr.bleframework.command;

public class PFECommand {
    /**
     * The clean, decrease and increase builders produce identical frames: 0x01 followed by the
     * intensity byte.
     */
    public static byte[] cleanESTreatmentIntensityCommand(int intensity) {
        return new byte[]{0x01, (byte) intensity};
    }

    public static byte[] decreaseESTreatmentIntensityCommand(int intensity) {
        return new byte[]{0x01, (byte) intensity};
    }

    public static byte[] increaseESTreatmentIntensityCommand(int intensity) {
        return new byte[]{0x01, (byte) intensity};
    }

    // The intensity value is sent twice (bytes 3 and 4); work and rest times are 16-bit big-endian
    public static byte[] setCustomESProgramCommand(int programNumber, int intensity, int frequency, int pulseWidth, int workTime, int restTime, int rampUp, int rampDown, int cycles, int duration) {
        // A workTime of 300 becomes 0x01 then 0x2C, and values above 65535 lose their high bits.
        return new byte[]{0x02, (byte) programNumber, 0x11, (byte) intensity, (byte) intensity, (byte) frequency, (byte) pulseWidth, (byte) ((workTime >> 8) & 0xFF), (byte) (workTime & 0xFF), (byte) ((restTime >> 8) & 0xFF), (byte) (restTime & 0xFF), (byte) rampUp, (byte) rampDown, (byte) cycles, (byte) duration};
    }

    public static byte[] setCustomKegelProgramCommand(int programNumber, int contractTime, int relaxTime, int repetitions) {
        // Unlike the ES program frame, no opcode byte leads, and contract and relax times are
        // 16-bit big-endian.
        return new byte[]{(byte) programNumber, (byte) ((contractTime >> 8) & 0xFF), (byte) (contractTime & 0xFF), (byte) ((relaxTime >> 8) & 0xFF), (byte) (relaxTime & 0xFF), (byte) repetitions};
    }

    public static byte[] setESTreatmentProgramCommand(int programNumber) {
        return new byte[]{(byte) programNumber};
    }

    public static byte[] setESTreatmentSuspensinCommand(boolean suspend, int force) {
        // Suspension is sent as 1 for true and 0 for false, followed by the force byte.
        byte suspendVal = (byte) (suspend ? 1 : 0);
        return new byte[]{suspendVal, (byte) force};
    }

    public static byte[] setMassageProgramCommand(int programNumber) {
        return new byte[]{(byte) programNumber};
    }

    public static byte[] setVibrationIntensityCommand(int progress, int force) {
        return new byte[]{(byte) progress, (byte) force};
    }
}
