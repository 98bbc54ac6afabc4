/*
 * Maps the heart rate mode to and from its byte: 0x88 for auto and 0xAA for off.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

public enum PedometerVFHRMode {

    PedoVFHRModeAuto((byte) 0x88),
    PedoVFHRModeOff((byte) 0xAA);

    private byte value;

    PedometerVFHRMode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public static PedometerVFHRMode modeOf(byte valueMode) {
        // The cast is needed because 0xAA alone is the int 170, which a signed byte never equals.
        // Any other byte yields auto.
        if (valueMode == (byte) 0xAA) return PedoVFHRModeOff;
        return PedoVFHRModeAuto;
    }

    public String toString()
    {
        // Prints "auto" for the 0x88 constant and "manual" for the other.
        return String.format(Locale.getDefault(), "%s", (this.value == (byte)0x88) ? "auto" : "manual");
    }
}
