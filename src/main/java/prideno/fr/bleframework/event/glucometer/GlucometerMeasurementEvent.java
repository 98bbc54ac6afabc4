/*
 * Pairs a glucometer command result with one measurement. The mac is read from measurementData
 * before anything is stored, so passing null data throws a NullPointerException at construction.
 */
package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

public class GlucometerMeasurementEvent extends GlucometerCommandStateEvent {
    private GlucometerMeasurementData measurementData;

    public GlucometerMeasurementEvent(BLECommand command, int state, GlucometerMeasurementData measurementData) {
        super(measurementData.getMac(), command, state);
        this.measurementData = measurementData;
    }

    public GlucometerMeasurementData getMeasurementData() {
        return measurementData;
    }
}
