/*
 * Returns one fixed seven-byte start frame, and every call hands back the same shared array.
 */
package prideno.fr.bleframework.command;

public class OximeterCommand {
    public static final byte[] INITIAL_COMMAND = new byte[]{(byte) 0xAA, (byte) 0x55, 0x04, (byte) 0xB1, 0x00, 0x00, (byte) 0xB5};

    public static byte[] initialCommand() {
        return INITIAL_COMMAND;
    }
}
