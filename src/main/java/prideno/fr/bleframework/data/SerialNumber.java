/*
 * Holds a serial number split into year, month, day and device number, built field by field
 * through Builder or parsed from a 13-character string; toString prints the fields back with zero
 * padding. No field is range-checked, so a month of 13 is kept as given.
 */
package prideno.fr.bleframework.data;

import java.io.Serializable;
import java.util.Formatter;
import java.util.Locale;

public class SerialNumber implements Serializable {
    private int year;
    private int month;
    private int day;
    private int deviceNumber;

    /**
     * All four fields stay 0.
     */
    public SerialNumber(){
        super();
    }

    public SerialNumber(Builder builder) {
        this.year = builder.year;
        this.month = builder.month;
        this.day = builder.day;
        this.deviceNumber = builder.deviceNumber;
    }

    /**
     * Reads 4 year digits, 2 month, 2 day and 5 device digits, so "0001020300004" gives year 1,
     * month 2, day 3, device 4; a wrong length or a non-numeric part throws NumberFormatException,
     * and a null string throws NullPointerException at the length check.
     */
    public SerialNumber(String serialNumber) throws NumberFormatException {
        super();

        if (serialNumber.length()!=13){
            throw new NumberFormatException("A serial number string should have 13 numbers");
        }
        this.year = Integer.valueOf(serialNumber.substring(0, 4));
        this.month =Integer.valueOf(serialNumber.substring(4, 6));
        this.day =Integer.valueOf(serialNumber.substring(6, 8));
        this.deviceNumber =Integer.valueOf(serialNumber.substring(8, 13));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    @Override
    public String toString() {
        // Year 1, month 2, day 3, device 4 prints as "0001 02 03 00004"; the spaces make it 16
        // characters, so this output is rejected by the String constructor.
        return new Formatter().format(Locale.getDefault(),"%04d %02d %02d %05d", year,month,day,deviceNumber).toString();
    }

    /**
     * Any field not set on the Builder reaches the SerialNumber as 0.
     */
    public static class Builder {
        private int year;
        private int month;
        private int day;
        private int deviceNumber;

        public Builder() {

        }

        public Builder year(int year) {
            this.year = year;
            return this;
        }

        public Builder month(int month) {
            this.month = month;
            return this;
        }

        public Builder day(int day) {
            this.day = day;
            return this;
        }

        public Builder deviceNumber(int deviceNumber) {
            this.deviceNumber = deviceNumber;
            return this;
        }

        public SerialNumber build() {
            return new SerialNumber(this);
        }
    }
}
