// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.tens.TENSGetTreatmentRecordsEvent,
// missing from the vendored tree: the treatment records read from the TENS device.
package prideno.fr.bleframework.event.tens;

import java.util.ArrayList;

import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.data.tens.TENSTreatmentData;

/**
 * Result of reading the treatment records; the list is null when the device holds none or
 * reports an error.
 */
public class TENSGetTreatmentRecordsEvent extends TENSCommandStateEvent {
    private ArrayList<TENSTreatmentData> records;

    public TENSGetTreatmentRecordsEvent(String mac, BLECommand command, int state, ArrayList<TENSTreatmentData> records) {
        super(mac, command, state);
        this.records = records;
    }

    public ArrayList<TENSTreatmentData> getRecords() {
        return records;
    }
}
