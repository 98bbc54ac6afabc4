/*
 * Turns each AdcLinktopHc03Data batch into the map of timed measures for the gathering process. A
 * batch carrying ECG yields a single raw ECG measure on a timestamp advanced once per batch. Other
 * batches convert every value, stamped with the last ECG timestamp in continuous mode or else with
 * the current time, and temperature readings get a thermometer-type meta.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.EnumMap;
import java.util.Map;

import org.joda.time.DateTime;

class AdcLinktopHc03Interpreter extends AdcGathererInterpreter<AdcLinktopHc03Data> {

  private final boolean isContinuous;
  /**
   * Last ECG sample time; null until the first ECG batch, and reused as the base time for non-ECG
   * batches in continuous mode.
   */
  private DateTime ecgTimestamp = null;

  public AdcLinktopHc03Interpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess process, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
    super(meter, process, errorsMap);
    this.isContinuous = process.isContinuous();
  }

  @Override
  public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(AdcLinktopHc03Data data) {
    // measures is the inherited map handed back to callers, so each parse replaces the previous
    // result's contents.
    measures.clear();
    // is an ecg high frequency data or discrete delayed one (like for first samples in continuous mode) ?
    if (data.hasEcg()) {
      // increment the value only when new data arrives
      ecgTimestamp = updateTimestamp(ecgTimestamp);
      // Only the EcgMvRaw value is taken from an ECG batch; other values in it are not parsed.
      measures.put(AdcMeasureModel.Measure.EcgMvRaw, createMeasure(ecgTimestamp, AdcMeasureModel.Measure.EcgMvRaw, data.values.get(AdcMeasureModel.Measure.EcgMvRaw)));
    } else {
      DateTime ts;
      // if ecg ok, then use it as base for every measure in this batch
      if (isContinuous && ecgTimestamp != null) {
        ts = ecgTimestamp;
      } else {
        ts = MmcTimeUtils.nowAsDateTime();
      }
      // parse every metrics accordingly
      for (Map.Entry<AdcMeasureModel.Measure, String> entry : data.values.entrySet()) {
        AdcMeasureModel.Measure measure = entry.getKey();
        AdcMeasure parsedMeasure = createMeasure(ts, measure, String.valueOf(entry.getValue()));
        // Any measure whose type is Temperature is tagged with the thermo_ir_distance thermometer
        // type.
        if (parsedMeasure.type == AdcMeasure.Type.Temperature) {
          parsedMeasure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.ThermoType, "thermo_ir_distance"));
        }
        measures.put(measure, parsedMeasure);
      }
    }
    return measures;
  }
}
