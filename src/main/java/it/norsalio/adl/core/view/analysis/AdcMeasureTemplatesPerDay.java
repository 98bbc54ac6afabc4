/*
 * Groups a template view's measures first by calendar day and then by the first time-of-day
 * interval that contains them. For each day and interval it stores the average of each measure
 * type as display text formatted through the current measure model. organize is the only way to
 * create instances and returns one object per day. getAveragesPerTypesPerInterval then reads the
 * stored text for one interval.
 */
package it.norsalio.adl.core.view.analysis;

import android.text.TextUtils;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.util.MmcMathUtils;
import it.norsalio.mmc.core.util.time.MmcTimeInterval;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class AdcMeasureTemplatesPerDay {

	private static final AdcMeasureTemplatesPerDay[] EMPTY_ARRAY = new AdcMeasureTemplatesPerDay[0];

	public final LocalDate localDate;
	private final AdcMeasureModel currentModel;
	private final Map<MmcTimeInterval, EnumMap<AdcMeasureView.Type, String>> averagesPerTypesPerInterval;

	private AdcMeasureTemplatesPerDay(LocalDate localDate, Map<MmcTimeInterval, EnumMap<AdcMeasureView.Type, String>> averagesPerTypesPerInterval) {
		this.localDate = localDate;
		this.averagesPerTypesPerInterval = averagesPerTypesPerInterval;
		// The model is read from app state when the object is built and is used to format every
		// average this object stores.
		this.currentModel = AdcAppState.getMeasureModel();
	}

	private AdcMeasureTemplatesPerDay(LocalDate localDate) {
		this(localDate, new HashMap<>());
	}

	public static AdcMeasureTemplatesPerDay[] organize(AdcMeteringTemplateView.Template view, AdcMeasure[] measures,
	                                                   MmcTimeInterval... intervals) {
		// The two-argument organize passes ALL_DAY, so this null check only matters for callers
		// passing null explicitly.
		if (intervals == null) {
			return null;
		}

		AdcMeasureTemplate[] measureTemplates = AdcMeasureTemplate.fromMeasures(view, measures);
		if (measureTemplates == null) {
			return null;
		}

		final Map<LocalDate, Map<MmcTimeInterval, ArrayList<AdcMeasureTemplate>>> organiser = new HashMap<>();

		LocalDate localDate;
		MmcTimeInterval interval;
		Map<MmcTimeInterval, ArrayList<AdcMeasureTemplate>> measuresPerInterval;
		for (AdcMeasureTemplate measureTemplate : measureTemplates) {
			localDate = MmcTimeUtils.toLocalDate(measureTemplate.getWhen());
			// The day entry is created before the interval check, so a day whose measures fall in
			// no interval still yields an object, and every lookup on it returns null.
			if (!organiser.containsKey(localDate)) {
				organiser.put(localDate, new HashMap<>());
			}

			// The first interval in the array that contains the time wins when intervals overlap;
			// a template with no time also gets null and is skipped.
			interval = getInterval(measureTemplate.getWhen(), intervals);
			if (interval == null) {
				continue;
			}

			measuresPerInterval = organiser.get(localDate);
			if (!measuresPerInterval.containsKey(interval)) {
				measuresPerInterval.put(interval, new ArrayList<>());
			}
			measuresPerInterval.get(interval).add(measureTemplate);
		}

		List<AdcMeasureTemplatesPerDay> fixers = new ArrayList<>(organiser.size());
		AdcMeasureTemplatesPerDay fixer;
		ArrayList<AdcMeasureTemplate> tmp;

		for (Map.Entry<LocalDate, Map<MmcTimeInterval, ArrayList<AdcMeasureTemplate>>> each : organiser.entrySet()) {
			localDate = each.getKey();
			fixer = new AdcMeasureTemplatesPerDay(localDate);
			for (Map.Entry<MmcTimeInterval, ArrayList<AdcMeasureTemplate>> eachInterval : each.getValue().entrySet()) {
				interval = eachInterval.getKey();
				tmp = eachInterval.getValue();

				fixer.addAveragesPerTypesToInterval(interval, tmp);
			}
			fixers.add(fixer);
		}
		// The days come from HashMap iteration, so the returned array is in no particular date
		// order.
		return fixers.toArray(EMPTY_ARRAY);
	}

	public static AdcMeasureTemplatesPerDay[] organize(AdcMeteringTemplateView.Template view, AdcMeasure[] measures) {
		return organize(view, measures, MmcTimeInterval.ALL_DAY);
	}

	private static MmcTimeInterval getInterval(DateTime when, MmcTimeInterval[] intervals) {
		if (when == null || intervals == null || intervals.length == 0) {
			return null;
		}
		LocalTime localTime = MmcTimeUtils.toLocalTime(when);

		for (MmcTimeInterval interval : intervals) {
			if (interval.contains(localTime)) {
				return interval;
			}
		}
		return null;
	}

	private void addAveragesPerTypesToInterval(MmcTimeInterval interval, ArrayList<AdcMeasureTemplate> measureTemplates) {
		// Types come from the first template of the group. The list is never empty, because
		// organize creates an interval entry only when it adds a template to it.
		final AdcMeasureView.Type[] types = measureTemplates.get(0).getAllTypes();
		final EnumMap<AdcMeasureView.Type, ArrayList<String>> tmpValues = new EnumMap<>(AdcMeasureView.Type.class);

		//fetch all values per type
		for (AdcMeasureTemplate single : measureTemplates) {
			for (AdcMeasureView.Type type : types) {
				// Every type gets a list even when no template has a value for it, so
				// tmpValues.get(type) below never returns null.
				if (!tmpValues.containsKey(type)) {
					tmpValues.put(type, new ArrayList<>());
				}
				AdcMeasure measure = single.fromType(type);
				if (measure != null) {
					String value = AdcMeasureUtils.getMeasureValue(measure);
					// Empty measure values are left out so they do not enter the average.
					if (!TextUtils.isEmpty(value)) {
						tmpValues.get(type).add(value);
					}
				}
			}
		}

		//calculate averages for every type
		EnumMap<AdcMeasureView.Type, String> averagesPerType = new EnumMap<>(AdcMeasureView.Type.class);
		for (AdcMeasureView.Type type : types) {
			// The view type and the engine measure type share the same key, which is how the model
			// entry used for formatting is found.
			AdcMeasureModel.Measure model = currentModel.getMeasureFromDefaultModel(AdcMeasure.Type.fromKey(type.key));
			String average = MmcMathUtils.getAverage(tmpValues.get(type).toArray(new String[0])).toString();
			averagesPerType.put(type, AdcMeasureView.showValue(model, average));
		}
		// One call per day and interval; a second call for the same interval would replace the
		// earlier averages.
		averagesPerTypesPerInterval.put(interval, averagesPerType);
	}

	public EnumMap<AdcMeasureView.Type, String> getAveragesPerTypesPerInterval(MmcTimeInterval interval) {
		return averagesPerTypesPerInterval.get(interval);
	}

	@Override
	public String toString() {
		StringBuilder val = new StringBuilder("MeasureTemplatesOrganizer{" +
				"date: " + MmcTimeUtils.renderDate(localDate) +
				", values: [");

		for (MmcTimeInterval key : averagesPerTypesPerInterval.keySet()) {
			val.append("{")
					.append(key)
					.append(": ")
					.append(averagesPerTypesPerInterval.get(key).toString())
					.append("} ");
		}
		val.append("]}");
		return val.toString();
	}
}
