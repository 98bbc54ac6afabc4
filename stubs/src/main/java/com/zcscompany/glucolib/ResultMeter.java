// Stand-in for ResultMeter (GlucoMen Areo NFC library, com.zcscompany.glucolib, served by no registry): one reading read
// from the meter's tag.
package com.zcscompany.glucolib;

public class ResultMeter {

    /** Unit: "mg/dL" or "mmol/L". */
    public String um;
    /** The value as text, in um. */
    public String value;
    /** Control-solution reading. */
    public boolean ctl;
    /** Marked as before a meal. */
    public boolean fish;
    /** Marked as after a meal. */
    public boolean fishBone;

    @Override
    public String toString() {
        return "ResultMeter{" + value + " " + um + (ctl ? ", control" : "") + (fish ? ", pre-meal" : "")
                + (fishBone ? ", post-meal" : "") + "}";
    }
}
