/*
 * Holds one glucose reading for a device address and a timestamp, and formats it for display
 * together with that time.
 */
package prideno.fr.bleframework.data.glucometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class GlucometerMeasurementData extends GenericDeviceData {

    /**
     * Stays 0 unless set by the three-argument constructor or setGlucose.
     */
    private int glucose;

    @Override
    public String toString() {
        // The timestamp prints as day/month/year and 24-hour time in the default locale and time
        // zone, so a glucose of 105 reads "105 mg/dL  [" followed by that time and "]".
        SimpleDateFormat mSimService = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return glucose +" mg/dL "+ "  ["+mSimService.format(new Date(getTimestamp()))+"]";
    }

    public GlucometerMeasurementData(String address, long timeStamp){
        super(address, timeStamp);
    }

    /**
     * Stamps the reading with the current wall-clock time in milliseconds.
     */
    public GlucometerMeasurementData(String address){
        super(address, System.currentTimeMillis());
    }

    public GlucometerMeasurementData(String address, long timeStamp, int glucose){
        super(address, timeStamp);
        this.glucose = glucose;
    }

    public int getGlucose() {
        return glucose;
    }

    public void setGlucose(int glucose) {
        this.glucose = glucose;
    }
}
