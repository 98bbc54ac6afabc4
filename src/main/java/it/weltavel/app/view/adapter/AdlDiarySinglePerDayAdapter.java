/*
 * Lists one row per day for a chosen metering template, newest day first, with five time-of-day
 * slots. For each slot the day supplies averages keyed by measure type; createValue picks the
 * types the template needs and showValue joins them with the separator, putting the default text
 * where a value is missing or zero. The constructor reads the date format and default text from
 * resources once, so binding only formats.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.weltavel.app.R;
import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesPerDay;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.util.time.MmcTimeInterval;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import java.util.EnumMap;

public class AdlDiarySinglePerDayAdapter
    extends MmcBaseRecyclerViewAdapter<AdcMeasureTemplatesPerDay, AdlDiarySinglePerDayViewHolder> {

  /**
   * Slots in display order; onBindViewHolder reads indices 0 to 4, so fewer than five throws, and
   * any extra are computed but never shown.
   */
  private final MmcTimeInterval[] intervals;

  private final AdcMeteringTemplateView.Template template;

  private final String separator;
  private final String dateFormat;

  private final String defaultValue;

  public AdlDiarySinglePerDayAdapter(AdcMeasureTemplatesPerDay[] data, Context context,
      int itemLayout, MmcTimeInterval[] intervals,
      AdcMeteringTemplateView.Template template, boolean longSeparator) {
    super(data, context, itemLayout);
    this.intervals = intervals;
    this.template = template;
    // A long separator keeps values on one line, as in a/b/c; otherwise each value sits on its own
    // line.
    this.separator = longSeparator ? "/" : "\n";
    this.dateFormat = getContext().getString(R.string.date_format_diary);
    this.defaultValue = getContext().getString(R.string.telemetry_value_default);
  }

  @Override
  protected void setDefaultComparator() {
    // Comparing p2 to p1 sorts by date descending, so the latest day comes first.
    this.comparator = (p1, p2) -> p2.localDate.compareTo(p1.localDate);
  }

  @Override
  public AdlDiarySinglePerDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlDiarySinglePerDayViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AdlDiarySinglePerDayViewHolder viewHolder, int index) {
    AdcMeasureTemplatesPerDay item = data.get(index);
    viewHolder.date.setText(item.localDate.toString(dateFormat));
    String[] values = createValues(item);
    viewHolder.breakfast.setText(values[0]);
    viewHolder.lunch.setText(values[1]);
    viewHolder.evening.setText(values[2]);
    viewHolder.supper.setText(values[3]);
    viewHolder.night.setText(values[4]);
  }

  private String[] createValues(AdcMeasureTemplatesPerDay item) {
    // One string per interval, in the same order as intervals.
    String[] result = new String[intervals.length];
    for (int i = 0; i < intervals.length; i++) {
      EnumMap<AdcMeasureView.Type, String> dataPerTypePerInterval = item
          .getAveragesPerTypesPerInterval(intervals[i]);
      result[i] = createValue(dataPerTypePerInterval);
    }
    return result;
  }

  private String createValue(EnumMap<AdcMeasureView.Type, String> data) {
    switch (template) {
      case Weight:
        // With no averages for the slot, the placeholders still match the count of values the
        // template shows, here three.
        return data == null ?
            defaultValue + separator + defaultValue + separator + defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.BodyWeight),
                data.get(AdcMeasureView.Type.BodyFat),
                data.get(AdcMeasureView.Type.BodyMassIndex))
            ;
      case BloodPressure:
        return data == null ?
            defaultValue + separator + defaultValue + separator + defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.BloodPressureSystolic),
                data.get(AdcMeasureView.Type.BloodPressureDiastolic),
                data.get(AdcMeasureView.Type.HeartRate))
            ;
      case BloodGlucose:
        // Single-value templates show one placeholder and no separator.
        return data == null ? defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.Glycemia));
      case Temperature:
        return data == null ? defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.Temperature));
      case HeartRate:
        return data == null ? defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.HeartRate));
      case PulseOximetry:
        return data == null ? defaultValue + separator + defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.OxygenPartialPressure),
                data.get(AdcMeasureView.Type.HeartRate));
      case Spirometry:
        return data == null ?
            defaultValue + separator + defaultValue + separator + defaultValue :
            showValue(
                data.get(AdcMeasureView.Type.Fev1),
                data.get(AdcMeasureView.Type.Fev6),
                data.get(AdcMeasureView.Type.Fev1Fev6Ratio));
      // Templates not listed show a single default value.
      default:
        return defaultValue;
    }
  }

  // Missing or zero values are shown as the default value
  private String showValue(String ... values) {
    StringBuilder sb = new StringBuilder();
    // Example: values "120", "0" and null with separator "/" give "120/D/D", D being defaultValue;
    // no separator follows the last value.
    for (int i = 0; i < values.length; i++) {
      // The comma is swapped for a dot only to parse, so a locale decimal like "72,5" is accepted
      // while its original text is shown; non-numeric text throws NumberFormatException.
      String nonZero = (TextUtils.isEmpty(values[i])
          || Double.parseDouble(values[i].replace(",",".")) == 0) ? null : values[i];
      String value = TextUtils.isEmpty(nonZero) ? defaultValue : nonZero;
      sb.append(value);
      if (i < values.length - 1) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }
}
