/*
 * Turns each Bewell data object into a map of measures keyed by measure type, choosing the
 * conversion by the meter model given at construction. Thermometer, pressure, glucose, oximeter
 * and scale readings become measures directly from a single packet. ECG packets are unpacked into
 * samples and collected in a fixed buffer across calls, and a measure is produced only when the
 * buffer fills, after several warm-up buffers have been dropped. The ECG buffer, cursor, counter
 * and timestamp therefore carry state from one parse call to the next.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.bewell;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumMap;

import org.joda.time.DateTime;

import timber.log.Timber;

import prideno.fr.bleframework.data.GenericDeviceData;
import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;
import prideno.fr.bleframework.data.oximeter.OximeterData;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.data.thermometer.ThermometerData;
import prideno.fr.bleframework.tool.Tool;

class AdcBewellConnectInterpreter extends AdcGathererInterpreter<GenericDeviceData> {
	private final static int CURSOR_INDEX_START_VALUE = 0;
	/**
	 * Size of one ECG block in samples; an EcgMvRaw measure is built only from a full block.
	 */
	private final static int ECG_SAMPLES_MAX_LENGTH = 272;
	/**
	 * Number of full blocks dropped at the start of the stream; the 8th block is the first one
	 * reported.
	 */
	private final static int ecgSamplesToDiscard = 7;
	private final short[] ecgSamplesArray = new short[ECG_SAMPLES_MAX_LENGTH];
	/**
	 * Index of the next free slot in ecgSamplesArray; it wraps back to 0 each time a block fills.
	 */
	private int arrayCursor = CURSOR_INDEX_START_VALUE;
	private DateTime ecgTimestamp = null;
	private int ecgSamplesCounter = 0;
	
	
	AdcBewellConnectInterpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess process, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
		super(meter, process, errorsMap);
	}
	
	@Override
	public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(GenericDeviceData data) {
		// measures is the inherited map and is returned itself, so each call clears the previous
		// result and callers must read it before the next parse.
		measures.clear();
		
		if (data == null) {
			return measures;
		}

		DateTime timestamp = MmcTimeUtils.nowAsDateTime();
		
		switch (meter) {
			case Bewell_BW_CX10:
				// The device reports tenths of a degree, for example 365 becomes 36.5.
				double temperature = ((ThermometerData)data).getTemperature() / 10.0;
				
				EnumMap<AdcMeasure.Meta.Key, String> meta = new EnumMap<>(AdcMeasure.Meta.Key.class);
				meta.put(AdcMeasure.Meta.Key.ThermoType, "thermo_ir_distance");
				
				measures.put(AdcMeasureModel.Measure.TemperatureC, createMeasure(timestamp, AdcMeasureModel.Measure.TemperatureC, String.valueOf(temperature), meta));
				break;
			
			case Bewell_BW_BT1:
			case Bewell_BW_BW1:
				int pulse = ((BPMData)data).getPulse();
				int systolic = ((BPMData)data).getSystolic();
				int diastolic = ((BPMData)data).getDiastolic();
				
				measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(timestamp, AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(pulse)));
				measures.put(AdcMeasureModel.Measure.BloodPressureSystolicMmhg, createMeasure(timestamp, AdcMeasureModel.Measure.BloodPressureSystolicMmhg, String.valueOf(systolic)));
				measures.put(AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, createMeasure(timestamp, AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, String.valueOf(diastolic)));
				break;
			
			case Bewell_BW_GL1:
				int glucose = ((GlucometerMeasurementData)data).getGlucose();
				
				measures.put(AdcMeasureModel.Measure.GlycemiaMgdl, createMeasure(timestamp, AdcMeasureModel.Measure.GlycemiaMgdl, String.valueOf(glucose)));
				break;
			
			case Bewell_BW_OX1:
				int heartRate = ((OximeterData)data).getPulse();
				int sao2 = ((OximeterData)data).getOxygenContent();
				
				measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(timestamp, AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(heartRate)));
				measures.put(AdcMeasureModel.Measure.OxygenPartialPressurePerc, createMeasure(timestamp, AdcMeasureModel.Measure.OxygenPartialPressurePerc, String.valueOf(sao2)));
				break;
			
			case Bewell_BW_HR1:
				// The timestamp is taken only when a new block starts, so every sample in a block
				// shares the time of its first packet.
				if (arrayCursor == CURSOR_INDEX_START_VALUE) {
					ecgTimestamp = updateTimestamp(ecgTimestamp);
				}
				
				// Every 3 bytes pack two 12-bit samples
				byte[] waves = ((ECGRealTimeData)data).getWaveData();
				// With 9 bytes this gives 6 samples; a trailing 1 or 2 bytes that do not complete
				// a group are skipped by the loop.
				short[] shorts = new short[(waves.length / 3) * 2];
				int i = 0;
				int k = 0;
				while (i + 2 < waves.length) {
					// For bytes 0xAB, 0xCD, 0xEF: sample1 = 0xAB0 + 0xC = 0xABC, and sample2 =
					// (0xD << 8) + 0xEF = 0xDEF.
					int a = (Tool.uint(waves[i]) << 4);
					int b = (Tool.uint(waves[i + 1]) >> 4);
					int sample1 = a + b;
					int c = Tool.uint(waves[i + 1]) % 16 << 8;
					int d = Tool.uint(waves[i + 2]);
					int sample2 = c + d;
					shorts[k++] = toShortValue(sample1);
					shorts[k++] = toShortValue(sample2);
					i += 3;
				}
				
				// Only as many samples as fit in the remaining space are copied, so the cursor
				// never passes 272.
				int samplesToCopy = Math.min(shorts.length, ECG_SAMPLES_MAX_LENGTH - arrayCursor);
				System.arraycopy(shorts, 0, ecgSamplesArray, arrayCursor, samplesToCopy);
				arrayCursor += samplesToCopy;
				if (arrayCursor == ECG_SAMPLES_MAX_LENGTH) {
					arrayCursor = CURSOR_INDEX_START_VALUE;
					ecgSamplesCounter++;
					
					// The counter keeps rising after the warm-up, so every later full block is
					// reported. Samples from the dropped blocks are never emitted.
					if (ecgSamplesCounter > ecgSamplesToDiscard) {
						measures.put(AdcMeasureModel.Measure.EcgMvRaw, createMeasure(ecgTimestamp, AdcMeasureModel.Measure.EcgMvRaw, AdcMeasureUtils.wrap(ecgSamplesArray)));
						
						// The heart rate is taken from the packet that completed the block and is
						// omitted when it is 0 or negative.
						heartRate = ((ECGRealTimeData)data).getHeartRate();
						if (heartRate > 0) {
							measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(timestamp, AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(heartRate)));
						}
					}
				}
				break;
			
			case Bewell_BW_SC3W:
			case Bewell_BW_SC4W:
			case Bewell_BW_SC6W:
				// Both scale values arrive in tenths, for example 725 becomes 72.5 kg.
				float weight = ((ScaleV2MeasurementData)data).getWeight() / 10.0f;
				float bodyFat = ((ScaleV2MeasurementData)data).getBodyFatPercentage() / 10.0f;
				
				measures.put(AdcMeasureModel.Measure.BodyWeightKg, createMeasure(timestamp, AdcMeasureModel.Measure.BodyWeightKg, String.valueOf(weight)));
				// A body fat value of 0 is not reported, so scales without that reading produce
				// only weight.
				if (bodyFat > 0) {
					measures.put(AdcMeasureModel.Measure.BodyFatPerc, createMeasure(timestamp, AdcMeasureModel.Measure.BodyFatPerc, String.valueOf(bodyFat)));
				}
				break;
			
			default:
				Timber.e("Unsupported meter %s", meter);
				// An unsupported meter returns null, unlike null data, which returns the empty
				// map.
				return null;
		}
		
		return measures;
	}
	
	/**
	 * The raw 12-bit sample is shifted and scaled, rounded to 3 decimals and multiplied by 1000.
	 * For example, 2308 gives (2308 - 2048) / 260 = 1.0, which becomes 1000; 2048 gives 0.
	 */
	private short toShortValue(int sample) {
		float value = (sample - 2048)/260f;
		return new BigDecimal(String.valueOf(value)).setScale(3, RoundingMode.HALF_UP).movePointRight(3).shortValue();
	}
}
