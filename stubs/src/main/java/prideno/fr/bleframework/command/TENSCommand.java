// Stand-in for the Bewell SDK class prideno.fr.bleframework.command.TENSCommand, missing from the
// vendored tree: the request frames of the TENS (electro-stimulation) device. The real device
// bytes are not in the tree; this is a plain encoding of our own, documented below, whose opcodes
// are the first bytes of the replies that TENS decodes. A device stand-in reads the same layout.
package prideno.fr.bleframework.command;

import java.util.HashMap;

/**
 * Request frames for the TENS device: [opcode, payload length N, N payload bytes, checksum], the
 * checksum being the low byte of the unsigned sum of all bytes before it. The device answers with
 * [opcode, status, ...], status 0x81 for a bad checksum and 0x82 for a bad format. Opcodes:
 * 0x31 strength, 0x32 duration, 0x33 position, 0x34 program, 0x35 pain level [value];
 * 0x36 suspension [1 pause, 0 resume]; 0x37 review [value]; 0x38 clear records; 0x39 start;
 * 0x3A configure [position, program, pain level, duration, strength];
 * 0x3B stop [duration, strength]; 0x3C synchronise wave; 0x41 device info;
 * 0x42 treatment record [record number, from 1]; 0x43 device state;
 * 0x55 overload acknowledgement [1 on, 0 off]. Values go as one byte each.
 * Parameters are read from the map under the CommandFactory.COMMAND_PARAMETER_* keys.
 */
public class TENSCommand {

    public static final byte SET_TREATMENT_STRENGTH = 0x31;
    public static final byte SET_TREATMENT_DURATION = 0x32;
    public static final byte SET_TREATMENT_POSITION = 0x33;
    public static final byte SET_TREATMENT_PROGRAM = 0x34;
    public static final byte SET_TREATMENT_PAIN_LEVEL = 0x35;
    public static final byte SET_TREATMENT_SUSPENSION = 0x36;
    public static final byte SET_TREATMENT_REVIEW = 0x37;
    public static final byte CLEAN_TREATMENT_RECORD = 0x38;
    public static final byte START_TREATMENT = 0x39;
    public static final byte CONFIG_TREATMENT = 0x3A;
    public static final byte STOP_TREATMENT = 0x3B;
    public static final byte SYNCHRONY_WAVE = 0x3C;
    public static final byte GET_DEVICE_INFO = 0x41;
    public static final byte GET_TREATMENT_RECORD = 0x42;
    public static final byte GET_DEVICE_STATE = 0x43;
    public static final byte OVERLOAD_ACK = 0x55;

    private TENSCommand() {
    }

    public static byte[] getDeviceInfoCommand() {
        return frame(GET_DEVICE_INFO);
    }

    public static byte[] getDeviceStateCommand() {
        return frame(GET_DEVICE_STATE);
    }

    public static byte[] getTreatmentRecordCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(GET_TREATMENT_RECORD, unit(parameters));
    }

    public static byte[] setTreatmentStrengthCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_STRENGTH, unit(parameters));
    }

    public static byte[] setTreatmentDurationCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_DURATION, unit(parameters));
    }

    public static byte[] setTreatmentPositionCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_POSITION, unit(parameters));
    }

    public static byte[] setTreatmentProgramCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_PROGRAM, unit(parameters));
    }

    public static byte[] setTreatmentPainLevelCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_PAIN_LEVEL, unit(parameters));
    }

    public static byte[] setTreatmentSuspensionCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_SUSPENSION, flag(parameters));
    }

    public static byte[] setTreatmentReviewCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(SET_TREATMENT_REVIEW, unit(parameters));
    }

    public static byte[] cleanTreatmentRecordCommand() {
        return frame(CLEAN_TREATMENT_RECORD);
    }

    public static byte[] startTreatmentCommand() {
        return frame(START_TREATMENT);
    }

    public static byte[] configTreatmentCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(CONFIG_TREATMENT,
                value(parameters, CommandFactory.COMMAND_PARAMETER_POSITION),
                value(parameters, CommandFactory.COMMAND_PARAMETER_PROGRAM),
                value(parameters, CommandFactory.COMMAND_PARAMETER_PAIN_LEVEL),
                value(parameters, CommandFactory.COMMAND_PARAMETER_DURATION),
                value(parameters, CommandFactory.COMMAND_PARAMETER_STRENGTH));
    }

    public static byte[] stopTreatmentCommandWithParameter(HashMap<String, Object> parameters) {
        return frame(STOP_TREATMENT,
                value(parameters, CommandFactory.COMMAND_PARAMETER_DURATION),
                value(parameters, CommandFactory.COMMAND_PARAMETER_STRENGTH));
    }

    public static byte[] synchronyWaveCommand() {
        return frame(SYNCHRONY_WAVE);
    }

    public static byte[] overloadACK(HashMap<String, Object> parameters) {
        return frame(OVERLOAD_ACK, flag(parameters));
    }

    private static byte unit(HashMap<String, Object> parameters) {
        return value(parameters, CommandFactory.COMMAND_PARAMETER_UNIT);
    }

    private static byte value(HashMap<String, Object> parameters, String key) {
        return (byte) (int) (Integer) parameters.get(key);
    }

    private static byte flag(HashMap<String, Object> parameters) {
        return (byte) (((Boolean) parameters.get(CommandFactory.COMMAND_PARAMETER_BOOL)) ? 1 : 0);
    }

    private static byte[] frame(byte opcode, byte... payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = opcode;
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        int sum = 0;
        for (int index = 0; index < frame.length - 1; index++) {
            sum += frame[index] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
