// Stand-in for the Bewell SDK class prideno.fr.bleframework.event.tens.TENSDeviceStateEvent,
// missing from the vendored tree: the state the TENS device broadcasts.
package prideno.fr.bleframework.event.tens;

import prideno.fr.bleframework.data.tens.TENSDeviceStateData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * Event containing a {@link TENSDeviceStateData}; the mac is taken from the data.
 */
public class TENSDeviceStateEvent extends BLEEvent {
    private TENSDeviceStateData deviceState;

    public TENSDeviceStateEvent(TENSDeviceStateData deviceState) {
        super(deviceState.getMac());
        this.deviceState = deviceState;
    }

    public TENSDeviceStateData getDeviceState() {
        return deviceState;
    }
}
