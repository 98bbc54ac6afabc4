/*
 * Converts one ResultMeter record into a single GlycemiaMgdl measure, storing the record's ctl,
 * fish and fishBone fields as string metadata.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.nfc;

import com.zcscompany.glucolib.ResultMeter;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.EnumMap;

class AdcNfcInterpreter extends AdcGathererInterpreter<ResultMeter> {

    AdcNfcInterpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess gatheringProcess, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, gatheringProcess, errorsMap);
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(ResultMeter resultMeter) {
        // measures is the inherited map handed back to the caller; clearing it first keeps entries
        // from a previous record out of this result.
        measures.clear();

        EnumMap<AdcMeasure.Meta.Key, String> metas = new EnumMap<>(AdcMeasure.Meta.Key.class);
        // Each field is stored as its String.valueOf text, so all three meta keys are present
        // whatever values the record holds.
        metas.put(AdcMeasure.Meta.Key.QualityControl, String.valueOf(resultMeter.ctl));
        metas.put(AdcMeasure.Meta.Key.PreMeal, String.valueOf(resultMeter.fish));
        metas.put(AdcMeasure.Meta.Key.PostMeal, String.valueOf(resultMeter.fishBone));

        // The record's value goes in unconverted under GlycemiaMgdl, the only measure this parser
        // produces.
        measures.put(AdcMeasureModel.Measure.GlycemiaMgdl, createMeasure(AdcMeasureModel.Measure.GlycemiaMgdl, resultMeter.value, metas));

        return measures;
    }

}
