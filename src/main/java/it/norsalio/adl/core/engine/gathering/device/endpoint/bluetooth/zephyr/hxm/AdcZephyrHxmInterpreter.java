package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.hxm;

import android.bluetooth.BluetoothGattCharacteristic;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.EnumMap;

import org.joda.time.DateTime;

/**
 * Turns one heart rate characteristic into a single HeartRateBpm measure; it keeps the last
 * timestamp between calls.
 */
@SuppressWarnings("FieldCanBeLocal")
class AdcZephyrHxmInterpreter extends AdcGathererInterpreter<BluetoothGattCharacteristic> {

    // Fields
    private DateTime timestamp = null;

    /* * * * * * * * * * * * * * * * * * *
     *            CONSTRUCTORS           *
     * * * * * * * * * * * * * * * * * * */

    AdcZephyrHxmInterpreter(AdcDeviceModel.Meter meter,
                            AdcGatheringProcess currentProcess,
                            EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {

        super(meter, currentProcess, errorsMap);
    }

    /**
     * Here I parse and extract information from raw data received by the
     * various sensors
     *
     * @param rawData Parsed data from interface
     * @return EnumMap containing Measure as keys, and AdcMeasure objects
     * as elements
     */
    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(BluetoothGattCharacteristic rawData) {
        // Clear previous measures from data list
        measures.clear();
        // Update current timestamp
        timestamp = updateTimestamp(timestamp);

        int flag = rawData.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

        // Bit 0 of the flags byte selects 8 bit or 16 bit heart rate value
        final int value = rawData.getIntValue((flag & 0x01) == 0 ? BluetoothGattCharacteristic.FORMAT_UINT8 : BluetoothGattCharacteristic.FORMAT_UINT16, 1);

        // The value is stored as a decimal string; each call returns only this one measure because
        // the map was cleared above.
        measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(timestamp, AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(value)));

        // The same map instance is reused on every call, so callers must copy it if they keep it
        // past the next parse.
        return measures;
    }

}
