package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03;

import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;

import java.util.EnumMap;
import java.util.Map;

/**
 * One batch of HC-03 readings as text values keyed by measure. A batch holding ECG samples is
 * high-frequency data and carries nothing else.
 */
public class AdcLinktopHc03Data {

  /**
   * One value per measure: adding a measure again replaces its value. Iteration, and so toString,
   * follows enum order.
   */
  final Map<AdcMeasureModel.Measure, String> values = new EnumMap<>(AdcMeasureModel.Measure.class);

  public AdcLinktopHc03Data() {
  }

  /**
   * Nothing stops an ECG value being added beside others; the one-measure batches come from the
   * callback.
   */
  public void addMeasure(AdcMeasureModel.Measure measure, String value) {
    values.put(measure, value);
  }

  public boolean hasEcg() {
    return values.containsKey(AdcMeasureModel.Measure.EcgMvRaw);
  }

  @Override
  public String toString() {
    return "AdcLinktopHc03Data" + values;
  }
}
