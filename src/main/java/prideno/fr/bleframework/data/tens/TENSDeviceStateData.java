/*
 * Holds one snapshot of a TENS device's treatment state for a device address. The snapshot is
 * stamped with the time the object is built. Every field is set once in the constructor and is
 * only read back, through the getters or toString.
 */
package prideno.fr.bleframework.data.tens;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class TENSDeviceStateData extends GenericDeviceData {

    /**
     * These are the values meant for treatmentState. The constructor checks nothing, so any int is
     * stored as given.
     */
    public static final int TREATMENT_SUSPENDED = 1;
    public static final int TREATMENT_STOPPED = 2;
    public static final int TREATMENT_IN_PROGRESS = 3;

    /**
     * This source-retention marker lists no values and is dropped from compiled classes, so it
     * enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TreatmentState{}

    private @TreatmentState int treatmentState;
    private int treatmentProgram;
    private int treatmentIntensity;
    private boolean overload;
    private boolean lowBatteryLevel;
    private int treatmentElapsedTime;

    public TENSDeviceStateData(String deviceAddress, int treatmentState, int treatmentProgram, int treatmentIntensity, boolean overload, boolean lowBatteryLevel, int treatmentElapsedTime) {
        // The timestamp comes from System.currentTimeMillis() here, so it records when this object
        // was created, not when the device measured the state.
        super(deviceAddress, System.currentTimeMillis());
        this.treatmentState = treatmentState;
        this.treatmentProgram = treatmentProgram;
        this.treatmentIntensity = treatmentIntensity;
        this.overload = overload;
        this.lowBatteryLevel = lowBatteryLevel;
        this.treatmentElapsedTime = treatmentElapsedTime;
    }

    public int getTreatmentState() {
        return treatmentState;
    }

    public int getTreatmentProgram() {
        return treatmentProgram;
    }

    public int getTreatmentIntensity() {
        return treatmentIntensity;
    }

    public boolean isOverload() {
        return overload;
    }

    public boolean isLowBatteryLevel() {
        return lowBatteryLevel;
    }

    public int getTreatmentElapsedTime() {
        return treatmentElapsedTime;
    }

    @Override
    public String toString() {
        // treatmentState is formatted with %s, so it prints as a bare number such as 3, not as a
        // state name. The default locale only affects how the %d fields are written.
        return String.format(Locale.getDefault(), "%s program %d intensity %d overload %s low battery level %s elapsed time %d", treatmentState, treatmentProgram, treatmentIntensity, overload, lowBatteryLevel, treatmentElapsedTime);
    }
}
