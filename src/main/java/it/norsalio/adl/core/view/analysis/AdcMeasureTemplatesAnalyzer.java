/*
 * Narrows a fixed array of measures by time of day and by one metadata key/value pair, then groups
 * the remaining measures of a template view by measure type, sorts each group and computes
 * statistics for it. The statistics are threshold category counts, percentages, a per-day count,
 * an average and a standard deviation. withinInterval and filter each store their criterion and
 * fill a cached set of matching measures. analyze intersects those sets, so each restriction must
 * be set through its method before analyze for it to take effect. Analysis objects are only built
 * and executed inside analyze, and the latest result is also kept in lastAnalysis.
 */
package it.norsalio.adl.core.view.analysis;

import android.text.TextUtils;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.util.MmcMathUtils;
import it.norsalio.mmc.core.util.time.MmcTimeInterval;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class AdcMeasureTemplatesAnalyzer {

	/**
	 * The full input array, kept by reference; the constructor does not copy it, while getMeasures
	 * hands out a copy.
	 */
	private final AdcMeasure[] measures;
	/**
	 * Filled by withinInterval; analyze reads it only while interval is non-null.
	 */
	private final Set<AdcMeasure> measuresPerInterval;
	private final Set<AdcMeasure> measuresPerFilter;
	private AdcMeasureUtils.Sort sort;

	/**
	 * Null until analyze runs, and set back to null when analyze finds no templates.
	 */
	private EnumMap<AdcMeasureView.Type, Analysis> lastAnalysis;

	private MmcTimeInterval interval;
	private AdcMeasure.Meta filter;

	public AdcMeasureTemplatesAnalyzer(AdcMeasure[] measures) {
		this.measures = measures;
		this.measuresPerInterval = new HashSet<>();
		this.measuresPerFilter = new HashSet<>();
		this.sort = AdcMeasureUtils.Sort.Ascending;
	}

	public AdcMeasure[] getMeasures() {
		return Arrays.copyOf(measures, measures.length);
	}

	public EnumMap<AdcMeasureView.Type, Analysis> getLastAnalysis() {
		return lastAnalysis;
	}

	/**
	 * Only the time of day of each measure is tested, so the interval selects matching measures on
	 * every date. A null interval selects all measures.
	 */
	public AdcMeasureTemplatesAnalyzer withinInterval(MmcTimeInterval interval) {
		this.interval = interval;
		measuresPerInterval.clear();
		if (interval == null) {
			measuresPerInterval.addAll(Arrays.asList(measures));
		} else {
			for (AdcMeasure measure : measures) {
				LocalTime when = MmcTimeUtils.toLocalTime(measure.when);
				if (interval.contains(when)) {
					measuresPerInterval.add(measure);
				}
			}
		}
		return this;
	}

	public AdcMeasureTemplatesAnalyzer withinInterval() {
		return withinInterval(null);
	}

	public AdcMeasureTemplatesAnalyzer filter(AdcMeasure.Meta filter) {
		this.filter = filter;
		measuresPerFilter.clear();
		// Passing null clears the restriction and selects every measure.
		if (filter == null) {
			measuresPerFilter.addAll(Arrays.asList(measures));
		} else {
			for (AdcMeasure measure : measures) {
				String value = measure.getMeta(filter.key);
				// A measure matches only when its meta value for the key is non-empty and equal to
				// filter.value, so measures without that key are dropped, and an empty
				// filter.value matches nothing.
				if (!TextUtils.isEmpty(value) && value.equals(filter.value)) {
					measuresPerFilter.add(measure);
				}
			}
		}
		return this;
	}

	public AdcMeasureTemplatesAnalyzer filter() {
		return filter(null);
	}

	/**
	 * Only stored; the new order applies from the next analyze call and needs no recomputation of
	 * the cached sets.
	 */
	public AdcMeasureTemplatesAnalyzer sort(AdcMeasureUtils.Sort sort) {
		this.sort = sort;
		return this;
	}

	public EnumMap<AdcMeasureView.Type, Analysis> analyze(AdcMeteringTemplateView.Template view) {
		AdcMeasure[] measures;
		// The fast path applies only when both restrictions are cleared. Otherwise the sets of
		// the restrictions in place are intersected; a cleared one selects every measure.
		if (filter == null && interval == null) {
			measures = Arrays.copyOf(this.measures, this.measures.length);
		} else {
			// The HashSet loses the input order, so the array built below has no defined order;
			// each type group is sorted later for that reason.
			Set<AdcMeasure> set = new HashSet<>(interval == null ? Arrays.asList(this.measures) : measuresPerInterval);
			if (filter != null) {
				set.retainAll(measuresPerFilter);
			}
			measures = set.toArray(new AdcMeasure[0]);
		}

		AdcMeasureTemplate[] measureTemplates = AdcMeasureTemplate.fromMeasures(view, measures);
		// With nothing to analyze, lastAnalysis is cleared so that getLastAnalysis does not return
		// results from an earlier call.
		if (measureTemplates == null || measureTemplates.length == 0) {
			lastAnalysis = null;
			return null;
		}

		//fetch all measures per type
		final AdcMeasureView.Type[] measuresTypes = view.view.getAllMeasures();
		final EnumMap<AdcMeasureView.Type, List<AdcMeasure>> measuresPerType = new EnumMap<>(AdcMeasureView.Type.class);

		for (AdcMeasureTemplate measureTemplate : measureTemplates) {
			for (AdcMeasureView.Type type : measuresTypes) {
				AdcMeasure measure = measureTemplate.fromType(type);
				if (measure != null) {
					// A type gets a list only when at least one template has a measure of that
					// type.
					if (!measuresPerType.containsKey(type)) {
						measuresPerType.put(type, new ArrayList<>());
					}
					measuresPerType.get(type).add(measure);
				}
			}
		}

		//Sort measures per type and build analyzer
		EnumMap<AdcMeasureView.Type, Analysis> analysis = new EnumMap<>(AdcMeasureView.Type.class);
		// Types with no measures have no entry in the result, so callers must expect a missing key
		// for some types of the view.
		for (AdcMeasureView.Type type : measuresTypes) {
			if (measuresPerType.containsKey(type)) {
				// Each group is sorted with the current sort before Analysis sees it, so
				// Analysis.getMeasures returns measures in that order.
				Analysis analyzer = new Analysis(type, AdcMeasureUtils.sortMeasures(measuresPerType.get(type).toArray(new AdcMeasure[0]), sort));
				analyzer.execute();
				analysis.put(type, analyzer);
			}
		}
		lastAnalysis = analysis;
		return analysis;
	}

	/**
	 * Statistics for the measures of one type. The private constructor means only analyze creates
	 * it, and analyze runs execute right after construction.
	 */
	public static class Analysis {

		private final AdcMeasureView.Type type;
		private final AdcMeasure[] measures;

		private int numberOfInTarget;
		private int numberOfHyper;
		private int numberOfHypo;
		private int numberOfNormal;
		private int numberOfAlarm;
		private int numberOfNotify;

		private int[] percentagesHyperHypoInTarget;
		private int[] percentagesThresholds;

		private Number avgNumberOfResultsPerDay;
		private Number average;
		private Number standardDeviation;

		private final List<LocalDate> days;
		private final List<AdcMeasure> measuresInTarget;
		private final List<AdcMeasure> measuresHyper;
		private final List<AdcMeasure> measuresHypo;
		private final List<AdcMeasure> measuresNotify;
		private final List<AdcMeasure> measuresAlarm;
		private final List<AdcMeasure> measuresNormal;

		private Analysis(AdcMeasureView.Type type, AdcMeasure[] measures) {
			this.type = type;
			this.measures = measures;

			this.days = new ArrayList<>();
			this.measuresInTarget = new ArrayList<>();
			this.measuresHyper = new ArrayList<>();
			this.measuresHypo = new ArrayList<>();
			this.measuresNotify = new ArrayList<>();
			this.measuresAlarm = new ArrayList<>();
			this.measuresNormal = new ArrayList<>();
		}

		/**
		 * Each measure lands in exactly one of inTarget/hyper/hypo and exactly one of
		 * normal/notify/alarm. Each of the two count triples therefore sums to measures.length,
		 * and numberOfInTarget always equals numberOfNormal.
		 */
		private void execute() {
			LocalDate day;
			String[] values = new String[measures.length];

			for (int i = 0; i < measures.length; i++) {
				AdcMeasure measure = measures[i];
				day = MmcTimeUtils.toLocalDate(measure.when);
				// days keeps distinct calendar dates only; its size is the day count passed to
				// getWeightedValuesCount.
				if (!days.contains(day)) {
					days.add(day);
				}

				// A measure without a threshold counts as in target and normal, the same as a
				// threshold level outside the four handled cases.
				if (measure.hasThreshold()) {
					switch (measure.threshold.thresholdLvl) {
						case AlarmHi:
							measuresHyper.add(measure);
							measuresAlarm.add(measure);
							break;
						case AlarmLo:
							measuresHypo.add(measure);
							measuresAlarm.add(measure);
							break;
						case NotifyHi:
							measuresHyper.add(measure);
							measuresNotify.add(measure);
							break;
						case NotifyLo:
							measuresHypo.add(measure);
							measuresNotify.add(measure);
							break;
						default:
							measuresNormal.add(measure);
							measuresInTarget.add(measure);
							break;
					}
				} else {
					measuresNormal.add(measure);
					measuresInTarget.add(measure);
				}
				values[i] = AdcMeasureUtils.getMeasureValue(measure);
			}

			numberOfInTarget = measuresInTarget.size();
			numberOfHyper = measuresHyper.size();
			numberOfHypo = measuresHypo.size();
			numberOfNormal = measuresNormal.size();
			numberOfAlarm = measuresAlarm.size();
			numberOfNotify = measuresNotify.size();

			// toString reads indexes 0, 1 and 2 of each array in the same order as the counts
			// passed here.
			percentagesHyperHypoInTarget = MmcMathUtils.getPercentages(numberOfInTarget, numberOfHyper, numberOfHypo);
			percentagesThresholds = MmcMathUtils.getPercentages(numberOfNormal, numberOfNotify, numberOfAlarm);

			avgNumberOfResultsPerDay = MmcMathUtils.getWeightedValuesCount(values, days.size());
			average = MmcMathUtils.getAverage(values);
			standardDeviation = MmcMathUtils.calculateStandardDeviation(values);
		}

		public AdcMeasureView.Type getType() {
			return type;
		}

		/**
		 * Returns the sorted array itself rather than a copy, so changes made by a caller are
		 * visible in this analysis.
		 */
		public AdcMeasure[] getMeasures() {
			return measures;
		}

		public int getNumberOfInTarget() {
			return numberOfInTarget;
		}

		public int getNumberOfHyper() {
			return numberOfHyper;
		}

		public int getNumberOfHypo() {
			return numberOfHypo;
		}

		public int getNumberOfNormal() {
			return numberOfNormal;
		}

		public int getNumberOfAlarm() {
			return numberOfAlarm;
		}

		public int getNumberOfNotify() {
			return numberOfNotify;
		}

		public int[] getPercentagesHyperHypoInTarget() {
			return percentagesHyperHypoInTarget;
		}

		public int[] getPercentagesThresholds() {
			return percentagesThresholds;
		}

		public Number getAvgNumberOfResultsPerDay() {
			return avgNumberOfResultsPerDay;
		}

		public Number getAverage() {
			return average;
		}

		public Number getStandardDeviation() {
			return standardDeviation;
		}

		@Override
		public String toString() {
			// The percentage arrays are set by execute, which analyze always runs before the
			// Analysis is returned.
			return "Analysis{" +
					"numbersOfInTarget: " + numberOfInTarget + "(" + (percentagesHyperHypoInTarget[0]) +
					"), numbersOfHyper:" + numberOfHyper + "(" + (percentagesHyperHypoInTarget[1]) +
					"), numbersOfHypo: " + numberOfHypo + "(" + (percentagesHyperHypoInTarget[2]) +
					"), numberOfNormal: " + numberOfNormal + "(" + (percentagesThresholds[0]) +
					"), numberOfNotify: " + numberOfNotify + "(" + (percentagesThresholds[1]) +
					"), numberOfAlarm: " + numberOfAlarm + "(" + (percentagesThresholds[2]) +
					"), avgNumberOfResultsPerDay: " + avgNumberOfResultsPerDay +
					", average: " + average +
					", Standard Deviation: " + standardDeviation +
					", measures: " + Arrays.toString(measures) +
					'}';
		}
	}
}
