/*
 * Converts a single Velveria record into a map of measures keyed by measure type. The record's
 * concrete class decides which measures are produced: blood pressure, glucose, temperature, SpO2
 * or weight. Every value is stored as its decimal string. The map returned is the inherited
 * measures field, cleared at the start of each call, so the same object is filled again on every
 * parse. A null record or a record class not listed here yields null.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.velveria;

import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.record.BloodPressureRecord;
import com.velveria.pclinklibrary.meter.record.SpO2Record;
import com.velveria.pclinklibrary.meter.record.TemperatureRecord;
import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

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

import timber.log.Timber;

/**
 * Turns one Velveria SDK record into measures keyed by measure type, all stamped with the local time
 * of parsing rather than a time taken from the record.
 */
class AdcVelveriaInterpreter extends AdcGathererInterpreter<AbstractRecord> {

    AdcVelveriaInterpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess process, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, process, errorsMap);
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(AbstractRecord rawMeasurement) {
        // A null record returns before measures is cleared, so the previous result stays in the
        // map.
        if (rawMeasurement == null) {
            return null;
        }

        // Removes entries from the previous parse so that, for example, a weight-only result
        // cannot carry an old heart rate.
        measures.clear();

        // One timestamp is taken and shared by every measure built from this record.
        final DateTime localNow = MmcTimeUtils.nowAsDateTime();

        if (rawMeasurement instanceof BloodPressureRecord) {
            BloodPressureRecord record = (BloodPressureRecord) rawMeasurement;

            int hr = record.getPulseValue();
            int dias = record.getDiastolicValue();
            int sist = record.getSystolicValue();
            // The pulse from a blood-pressure record is stored as a heart-rate measure, alongside
            // the diastolic and systolic values.
            measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(localNow, AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(hr)));
            measures.put(AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, createMeasure(localNow, AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, String.valueOf(dias)));
            measures.put(AdcMeasureModel.Measure.BloodPressureSystolicMmhg, createMeasure(localNow, AdcMeasureModel.Measure.BloodPressureSystolicMmhg, String.valueOf(sist)));

        } else if (rawMeasurement instanceof BloodGlucoseRecord) {
            BloodGlucoseRecord record = (BloodGlucoseRecord) rawMeasurement;

            int gl = record.getGlucoseValue();
            measures.put(AdcMeasureModel.Measure.GlycemiaMgdl, createMeasure(localNow, AdcMeasureModel.Measure.GlycemiaMgdl, String.valueOf(gl)));

        } else if (rawMeasurement instanceof TemperatureRecord) {
            TemperatureRecord record = (TemperatureRecord) rawMeasurement;

            final double t = record.getObjectTemperatureValue();

            EnumMap<AdcMeasure.Meta.Key, String> meta = new EnumMap<>(AdcMeasure.Meta.Key.class);
            // Only the TD1261 is tagged as tympanic; every other Velveria thermometer is tagged as a
            // distance reading.
            final String typeValue = meter == AdcDeviceModel.Meter.Velveria_TD1261 ? "thermo_ir_tympanic" : "thermo_ir_distance";
            meta.put(AdcMeasure.Meta.Key.ThermoType, typeValue);

            // The double is written by String.valueOf, so 36.6 becomes "36.6". The thermometer
            // type travels as metadata on the measure.
            measures.put(AdcMeasureModel.Measure.TemperatureC, createMeasure(localNow, AdcMeasureModel.Measure.TemperatureC, String.valueOf(t), meta));

        } else if (rawMeasurement instanceof SpO2Record) {
            SpO2Record record = (SpO2Record) rawMeasurement;
            int hr = record.getPulse();
            int saO2 = record.getSpO2();
            // The pulse is stored under the same HeartRateBpm key that blood-pressure records use.
            measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(localNow, AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(hr)));
            measures.put(AdcMeasureModel.Measure.OxygenPartialPressurePerc, createMeasure(localNow, AdcMeasureModel.Measure.OxygenPartialPressurePerc, String.valueOf(saO2)));

        } else if (rawMeasurement instanceof WeightScaleRecord) {
            WeightScaleRecord record = (WeightScaleRecord) rawMeasurement;

            // Both values are narrowed to float before formatting, so the strings follow float
            // rather than double formatting.
            float w = (float) record.getWeight();
            float bmi = (float) record.getBmi();

            measures.put(AdcMeasureModel.Measure.BodyWeightKg, createMeasure(localNow, AdcMeasureModel.Measure.BodyWeightKg, String.valueOf(w)));
            // BMI is added only when positive. A value of 0 leaves the map holding just the
            // weight.
            if (bmi > 0F) {
                measures.put(AdcMeasureModel.Measure.BodyMassIndexKgmq, createMeasure(localNow, AdcMeasureModel.Measure.BodyMassIndexKgmq, String.valueOf(bmi)));
            }

        } else {
            Timber.e("Unhandled Velveria SDK record for meter %s", meter);
            // The map has already been cleared at this point, yet null is returned instead of the
            // empty map.
            return null;
        }

        return measures;
    }
}
