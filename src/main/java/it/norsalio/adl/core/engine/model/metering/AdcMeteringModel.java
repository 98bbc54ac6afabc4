/*
 * Builds one shared registry of metering templates. Each template pairs a continuous or single
 * kind with the meters it accepts and its mandatory and optional measures. The registry is created
 * lazily on the first getDefaultMeteringModel call and filled by chained addMeteringTemplate
 * calls. Template 11 is added only when the device reports GPS location. Templates live in a
 * SparseArray keyed by id and are fetched with getTemplate.
 */
package it.norsalio.adl.core.engine.model.metering;

import android.util.SparseArray;

import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import timber.log.Timber;

/**
 * Registry of the metering templates, keyed by template id.
 */
public class AdcMeteringModel {

	/**
	 * Stays null until the first getDefaultMeteringModel call; after that it holds the single
	 * built model.
	 */
	private static AdcMeteringModel defaultModel;

	private final SparseArray<AdcMeteringTemplate> templates;

	private AdcMeteringModel() {
		templates = new SparseArray<>();
	}

	/**
	 * Builds the model on the first call and returns the same instance on every later call. The
	 * model is logged at debug level on every call.
	 */
	public static AdcMeteringModel getDefaultMeteringModel() {

		if (defaultModel == null) {
			initDefaultMeteringModel();
		}

		Timber.d("Default metering model: %s", defaultModel);

		return defaultModel;
	}

	private static void initDefaultMeteringModel() {

		// This must be assigned before any template is added, because addMeteringTemplate writes
		// into defaultModel rather than into the receiver.
		defaultModel = new AdcMeteringModel();

		// Ids need not be contiguous: 12 is never added and 11 is added later. A repeated id would
		// replace the earlier template, because SparseArray.put overwrites. One meter may belong
		// to several templates; for example, the meter shared by templates 5, 6, 7, 9 and 17.
		// Templates 13, 14 and 16 list a mandatory measure but no meter.
		defaultModel
				.addMeteringTemplate(
					new AdcMeteringTemplate(1, AdcMeteringTemplate.Kind.Continuous)
						.addMeter(AdcDeviceModel.Meter.Zephyr_BioHarness3)
						.addMeter(AdcDeviceModel.Meter.Zephyr_BioHarness3_Ble)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateBpm)
						.addMandatoryMeasure(AdcMeasureModel.Measure.VentilationRateBpm)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateVariabilityMs)
						.addMandatoryMeasure(AdcMeasureModel.Measure.TemperatureC)
						.addMandatoryMeasure(AdcMeasureModel.Measure.PostureDeg)
						.addMandatoryMeasure(AdcMeasureModel.Measure.AccelerationPeakG)
						.addMandatoryMeasure(AdcMeasureModel.Measure.BatteryLevelPerc)
						.addMandatoryMeasure(AdcMeasureModel.Measure.EcgMv))
				.addMeteringTemplate(
					new AdcMeteringTemplate(2, AdcMeteringTemplate.Kind.Continuous)
						.addMeter(AdcDeviceModel.Meter.XYZlife_Bc1)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateBpm)
						.addMandatoryMeasure(AdcMeasureModel.Measure.VentilationRateBpm)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateVariabilityMs)
						.addMandatoryMeasure(AdcMeasureModel.Measure.StepN)
						.addMandatoryMeasure(AdcMeasureModel.Measure.BatteryLevelPerc)
						.addMandatoryMeasure(AdcMeasureModel.Measure.EcgMvRaw))
				.addMeteringTemplate(
					new AdcMeteringTemplate(3, AdcMeteringTemplate.Kind.Continuous)
						.addMeter(AdcDeviceModel.Meter.Zephyr_HxM)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateBpm))
				.addMeteringTemplate(
					new AdcMeteringTemplate(4, AdcMeteringTemplate.Kind.Continuous)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_HR1)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateBpm)
						.addMandatoryMeasure(AdcMeasureModel.Measure.EcgMvRaw))
				.addMeteringTemplate(
					new AdcMeteringTemplate(5, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_BT1)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_BW1)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD3128)
						.addMeter(AdcDeviceModel.Meter.Linktop_Hc03)
						.addMandatoryMeasure(AdcMeasureModel.Measure.BloodPressureSystolicMmhg)
						.addMandatoryMeasure(AdcMeasureModel.Measure.BloodPressureDiastolicMmhg)
						.addOptionalMeasure(AdcMeasureModel.Measure.HeartRateBpm))
				.addMeteringTemplate(
					new AdcMeteringTemplate(6, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_OX1)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD8255)
						.addMeter(AdcDeviceModel.Meter.Linktop_Hc03)
						.addMandatoryMeasure(AdcMeasureModel.Measure.OxygenPartialPressurePerc)
						.addOptionalMeasure(AdcMeasureModel.Measure.HeartRateBpm))
				.addMeteringTemplate(
					new AdcMeteringTemplate(7, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_OX1)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD8255)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_BT1)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_BW1)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD3128)
						.addMeter(AdcDeviceModel.Meter.Linktop_Hc03)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateBpm))
				.addMeteringTemplate(
					new AdcMeteringTemplate(8, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Apex_GlucoMen_Areo_2k)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD4279)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_GL1)
						.addMeter(AdcDeviceModel.Meter.Acon_OnCallSureSync)
						.addMandatoryMeasure(AdcMeasureModel.Measure.GlycemiaMgdl))
				.addMeteringTemplate(
					new AdcMeteringTemplate(9, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD1241)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD1261)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_CX10)
						.addMeter(AdcDeviceModel.Meter.Linktop_Hc03)
						.addMandatoryMeasure(AdcMeasureModel.Measure.TemperatureC))

				. addMeteringTemplate(
					new AdcMeteringTemplate(10, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_SC6W)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_SC3W)
						.addMeter(AdcDeviceModel.Meter.Bewell_BW_SC4W)
						.addMeter(AdcDeviceModel.Meter.Velveria_TD2555)
						.addMeter(AdcDeviceModel.Meter.CalroVia_S9)
						.addMandatoryMeasure(AdcMeasureModel.Measure.BodyWeightKg)
						.addOptionalMeasure(AdcMeasureModel.Measure.BodyMassIndexKgmq)
						.addOptionalMeasure(AdcMeasureModel.Measure.BodyFatPerc))

				.addMeteringTemplate(
					new AdcMeteringTemplate(13, AdcMeteringTemplate.Kind.Single)
						.addMandatoryMeasure(AdcMeasureModel.Measure.VentilationRateBpm))
				.addMeteringTemplate(
					new AdcMeteringTemplate(14, AdcMeteringTemplate.Kind.Single)
						.addMandatoryMeasure(AdcMeasureModel.Measure.InrN))
				.addMeteringTemplate(
					new AdcMeteringTemplate(15, AdcMeteringTemplate.Kind.Single)
						.addMeter(AdcDeviceModel.Meter.Vitalograph_LungMonitor4000)
						.addMandatoryMeasure(AdcMeasureModel.Measure.Fev1L)
						.addMandatoryMeasure(AdcMeasureModel.Measure.Fev6L)
						.addMandatoryMeasure(AdcMeasureModel.Measure.Fev1Fev6RatioN)
						.addOptionalMeasure(AdcMeasureModel.Measure.PefLmin)
						.addOptionalMeasure(AdcMeasureModel.Measure.Fef2575Lsec))
				.addMeteringTemplate(
					new AdcMeteringTemplate(16, AdcMeteringTemplate.Kind.Single)
						.addMandatoryMeasure(AdcMeasureModel.Measure.CreatinineMgdl))
				.addMeteringTemplate(
					new AdcMeteringTemplate(17, AdcMeteringTemplate.Kind.Continuous)
						.addMeter(AdcDeviceModel.Meter.Linktop_Hc03)
						.addMandatoryMeasure(AdcMeasureModel.Measure.EcgMvRaw)
						.addMandatoryMeasure(AdcMeasureModel.Measure.HeartRateBpm)
						.addMandatoryMeasure(AdcMeasureModel.Measure.VentilationRateBpm)
						.addOptionalMeasure(AdcMeasureModel.Measure.BatteryLevelPerc)
				);

		// The GPS check runs once, during the first build. Where it fails, template 11 is never
		// registered and getTemplate(11) returns null.
		if (MmcDeviceCapabilities.hasLocationGps()) {
			defaultModel
					.addMeteringTemplate(
						new AdcMeteringTemplate(11, AdcMeteringTemplate.Kind.Continuous)
							.addMeter(AdcDeviceModel.Meter.Android_Gps)
							.addMandatoryMeasure(AdcMeasureModel.Measure.SpeedMsec)
							.addMandatoryMeasure(AdcMeasureModel.Measure.DistanceM)
							.addMandatoryMeasure(AdcMeasureModel.Measure.LatitudeDeg)
							.addMandatoryMeasure(AdcMeasureModel.Measure.LongitudeDeg)
							.addMandatoryMeasure(AdcMeasureModel.Measure.AltitudeM)
							.addMandatoryMeasure(AdcMeasureModel.Measure.LocationAccuracyM));
		}
	}

	/**
	 * Returns defaultModel so that calls can be chained. It depends on defaultModel having been
	 * assigned first.
	 */
	private AdcMeteringModel addMeteringTemplate(AdcMeteringTemplate mt) {

		defaultModel.templates.put(mt.id, mt);

		return defaultModel;
	}

	/**
	 * Looks up the shared defaultModel rather than this instance. An unknown id logs an error and
	 * returns null, so callers must handle null.
	 */
	public AdcMeteringTemplate getTemplate(int id) {

		AdcMeteringTemplate templ = defaultModel.templates.get(id);

		if (templ == null) {
			Timber.e("A template with id %s does not exist", id);
		}

		return templ;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder("MeteringModel[");

		// SparseArray keeps its keys in ascending order, so templates print by id rather than by
		// insertion order. Template 11 therefore appears between 10 and 13.
		for (int i = 0; i < templates.size(); i++) {
			// A separator is added only before the second and later entries, so an empty registry
			// prints as "MeteringModel[]".
			if (i > 0) {
				sb.append(", ").append(templates.valueAt(i));
			} else {
				sb.append(templates.valueAt(i));
			}
		}

		return sb.append("]").toString();
	}
}
