package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia.s9;

import com.calrovia.ble.bean.WeightData_A3;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.EnumMap;

import org.joda.time.DateTime;

/**
 * Turns one S9 weighing into body weight, and body fat and body mass index when the scale sent
 * them (a value of 0 or less means not sent), all stamped with the time of parsing.
 */
class AdcCalroViaS9Interpreter extends AdcGathererInterpreter<WeightData_A3> {

    AdcCalroViaS9Interpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess process, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, process, errorsMap);
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(WeightData_A3 data) {
        // Null means the data could not be parsed; the caller ends the process with an error.
        if (data == null || data.getWeight() <= 0) return null;
        // measures is the map held by the base and is returned as is. Clearing it stops a body fat
        // or BMI from the previous weighing carrying over when this one lacks them.
        measures.clear();
        // One instant for all measures, so weight, fat and BMI of one weighing share the same
        // time.
        final DateTime now = MmcTimeUtils.nowAsDateTime();
        // The float cast makes the text carry float precision, e.g. 72.5 gives "72.5".
        measures.put(AdcMeasureModel.Measure.BodyWeightKg, createMeasure(now, AdcMeasureModel.Measure.BodyWeightKg, String.valueOf((float) data.getWeight())));
        if (data.getBodyFatRatio() > 0) {
            measures.put(AdcMeasureModel.Measure.BodyFatPerc, createMeasure(now, AdcMeasureModel.Measure.BodyFatPerc, String.valueOf((float) data.getBodyFatRatio())));
        }
        if (data.getBmi() > 0) {
            measures.put(AdcMeasureModel.Measure.BodyMassIndexKgmq, createMeasure(now, AdcMeasureModel.Measure.BodyMassIndexKgmq, String.valueOf((float) data.getBmi())));
        }
        return measures;
    }
}
