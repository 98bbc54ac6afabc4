/*
 * Holds one recorded TENS treatment for a device address. Its timestamp is supplied by the caller
 * rather than taken at construction. The six int fields are set once in the constructor and
 * exposed only through getters, with no range or unit checks.
 */
package prideno.fr.bleframework.data.tens;

import prideno.fr.bleframework.data.GenericDeviceData;

public class TENSTreatmentData extends GenericDeviceData {

    private int position;
    private int program;
    private int painLevel;
    private int everageStrength;
    private int duration;
    private int review;

    /**
     * Every value is stored exactly as passed, so a caller that swaps two int arguments gets no
     * error.
     */
    public TENSTreatmentData(String deviceAddress, long timestamp, int position, int program, int painLevel, int everageStrength, int duration, int review) {
        super(deviceAddress, timestamp);
        this.position = position;
        this.program = program;
        this.painLevel = painLevel;
        this.everageStrength = everageStrength;
        this.duration = duration;
        this.review = review;
    }

    public int getPosition() {
        return position;
    }

    public int getProgram() {
        return program;
    }

    public int getPainLevel() {
        return painLevel;
    }

    public int getEverageStrength() {
        return everageStrength;
    }

    public int getDuration() {
        return duration;
    }

    public int getReview() {
        return review;
    }

}
