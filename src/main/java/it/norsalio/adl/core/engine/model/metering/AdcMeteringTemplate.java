/*
 * Describes one metering template: its meters, the endpoints those meters use, and measures split
 * into mandatory and optional, plus a kind, Single or Continuous. The package-private add methods
 * return this so calls can be chained. They keep every list free of duplicates and keep each
 * measure in only one of the two measure lists, with mandatory taking priority. The measure
 * getters return copies, but getMeters() and getEndpoints() return the live lists, so a caller
 * that changes them changes the template. matchingMeter scans the meters in the order they were
 * added.
 */
package it.norsalio.adl.core.engine.model.metering;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "SimplifiableIfStatement", "BooleanMethodIsAlwaysInverted"})
public class AdcMeteringTemplate {

	public final int id;
	private final Kind kind;
	// Meters in the order they were added, with duplicates judged by equals.
	private final ArrayList<AdcDeviceModel.Meter> meters;
	private final ArrayList<AdcMeasureModel.Measure> mandatoryMeasures;
	private final ArrayList<AdcMeasureModel.Measure> optionalMeasures;
	// Filled only as a side effect of addMeter, in order of first appearance, and never pruned.
	private final ArrayList<AdcDeviceModel.Endpoint> endpoints;

	AdcMeteringTemplate(int id, Kind kind) {

		this.id = id;
		this.kind = kind;

		meters = new ArrayList<>();

		mandatoryMeasures = new ArrayList<>();
		optionalMeasures = new ArrayList<>();

		endpoints = new ArrayList<>();
	}

	AdcMeteringTemplate addMeter(AdcDeviceModel.Meter meter) {
		if (!meters.contains(meter))
			meters.add(meter);
		if (!endpoints.contains(meter.endpoint))
			endpoints.add(meter.endpoint);
		return this;
	}

	// Moves a measure out of the optional list into the mandatory one. Example: optional [A, B]
	// and addMandatoryMeasure(B) gives optional [A] and mandatory [B]. A measure that is already
	// mandatory leaves both lists untouched.
	AdcMeteringTemplate addMandatoryMeasure(AdcMeasureModel.Measure measure) {
		if (!mandatoryMeasures.contains(measure)) {
			optionalMeasures.remove(measure);
			mandatoryMeasures.add(measure);
		}
		return this;
	}

	// Ignored when the measure is already mandatory, so either call order ends with the measure
	// placed once, as mandatory.
	AdcMeteringTemplate addOptionalMeasure(AdcMeasureModel.Measure measure) {
		if (!optionalMeasures.contains(measure) && !mandatoryMeasures.contains(measure))
			optionalMeasures.add(measure);
		return this;
	}

	boolean containsMeasure(AdcMeasure adcMeasure) {
		// A null result from the conversion counts as not contained.
		AdcMeasureModel.Measure measure = AdcMeasureModel.fromAdcMeasure(adcMeasure);
		return (measure != null && (mandatoryMeasures.contains(measure) || optionalMeasures.contains(measure)));
	}

	public boolean isSingle() {
		return kind == Kind.Single;
	}

	public boolean isContinuous() {
		return kind == Kind.Continuous;
	}

	// Equals getAllMeasures().size(), because the add methods keep the two lists disjoint.
	public int measuresCount() {
		return mandatoryMeasures.size() + optionalMeasures.size();
	}

	// Mandatory measures come first, then optional ones, in a fresh list the caller may modify.
	public ArrayList<AdcMeasureModel.Measure> getAllMeasures() {
		ArrayList<AdcMeasureModel.Measure> list = new ArrayList<>(mandatoryMeasures.size() + optionalMeasures.size());
		list.addAll(mandatoryMeasures);
		list.addAll(optionalMeasures);
		return list;
	}

	public ArrayList<AdcMeasureModel.Measure> getOptionalMeasures() {
		return new ArrayList<>(optionalMeasures);
	}

	public ArrayList<AdcMeasureModel.Measure> getMandatoryMeasures() {
		return new ArrayList<>(mandatoryMeasures);
	}

	public ArrayList<AdcDeviceModel.Meter> getMeters() {
		return meters;
	}

	public ArrayList<AdcDeviceModel.Meter> getMeters(AdcDeviceModel.Endpoint endpoint) {
		ArrayList<AdcDeviceModel.Meter> list = new ArrayList<>();
		for (AdcDeviceModel.Meter meter : meters)
			if (meter.endpoint == endpoint)
				list.add(meter);
		return list;
	}

	public ArrayList<AdcDeviceModel.Endpoint> getEndpoints() {
		return endpoints;
	}

	// Returns the first meter, in insertion order, that AdcDeviceModel.matches accepts for the
	// given string, or null when none does.
	public AdcDeviceModel.Meter matchingMeter(String deviceClusterIds) {
		for (AdcDeviceModel.Meter meter : meters)
			if (AdcDeviceModel.matches(meter, deviceClusterIds)) return meter;
		return null;
	}

	@Override
	public String toString() {
		return "MeteringTemplate{" +
				"id: " + id +
				", kind: " + kind +
				", meters: " + Arrays.toString(meters.toArray(new AdcDeviceModel.Meter[]{})) +
				", endpoints: " + Arrays.toString(endpoints.toArray(new AdcDeviceModel.Endpoint[]{})) +
				", mandatory measures: " + Arrays.toString(mandatoryMeasures.toArray(AdcMeasureModel.EMPTY_ARRAY)) +
				", optional measures: " + Arrays.toString(optionalMeasures.toArray(AdcMeasureModel.EMPTY_ARRAY)) +
				'}';
	}

	// Ids are narrowed to byte, and fromId returns null for an id with no constant, since
	// SparseArray.get gives null for a missing key.
	public enum Kind {

		Single(1), Continuous(2);

		public final byte id;

		private static final SparseArray<Kind> map = new SparseArray<>(values().length);

		Kind(int id) {
			this.id = (byte) id;
		}

		public static Kind fromId(int id) {
			return map.get(id);
		}

		static {
			// Static initialisers run in textual order: the constants are built before the map
			// exists, so the constructor could not register them and the map is filled here
			// instead.
			Kind[] values = values();
			for (Kind value : values)
				map.put(value.id, value);
		}
	}

}
