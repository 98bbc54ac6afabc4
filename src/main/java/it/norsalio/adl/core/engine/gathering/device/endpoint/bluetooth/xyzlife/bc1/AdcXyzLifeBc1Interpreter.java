/*
 * Turns BC1 data packets, each a data code with a raw list of values, into measure maps, keeping
 * state across calls. Steps are reported relative to the first step packet. Heart and breath rates
 * are reported only after enough packets of their kind, ECG only as full blocks of 200 samples,
 * and HRV only from five minutes after the session start. Each parse clears the inherited measures
 * map but re-adds the battery level it last held, so results carry it alongside the new value.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.xyzlife.bc1;

import android.content.Context;
import android.content.res.Resources;

import com.alrira.ch.bc1sdk.BC1DeviceModule;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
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
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

class AdcXyzLifeBc1Interpreter extends AdcGathererInterpreter<AdcXyzLifeBc1Interpreter.DataPacket> {

    /**
     * ECG samples are emitted as one EcgMvRaw measure per 200 samples.
     */
    private static final int ECG_SAMPLES_MAX_LENGTH = 200;
    private static final int START_VALUE = 0;
    private static final int CURSOR_INDEX_START_VALUE = 0;

    private final AdcGathererInterfaceMessenger messenger;
    /**
     * The same array is refilled for every block and passed to AdcMeasureUtils.wrap when full.
     */
    private final short[] ecgSamplesArray = new short[ECG_SAMPLES_MAX_LENGTH];

    /**
     * Next free index in ecgSamplesArray, from 0 up to 200; reaching 200 emits the block and sets
     * it back to 0.
     */
    private int arrayCursor = CURSOR_INDEX_START_VALUE;
    private DateTime ecgTimestamp = null;
    /**
     * Step count from the first step packet. Later packets report the difference, so a first
     * reading of 1200 and a later one of 1250 give StepN "50".
     */
    private int stepsInitialValue = START_VALUE;
    private final int hrtMinPacketsCountForRetrievingZeroValue, brtMinPacketsCountForRetrievingZeroValue, hrtMinPacketsCountForRetrievingValue, brtMinPacketsCountForRetrievingValue;
    /**
     * Earliest time an HRV packet is accepted, fixed at construction as session start plus five
     * minutes.
     */
    private final DateTime minHrvDt;
    private boolean isFirstStepPackage;
    /**
     * Counts every heart-rate packet, whether reported or not; this class only increments it.
     */
    private int heartRateValuesCounter;
    private int breathRateValuesCounter;

    AdcXyzLifeBc1Interpreter(AdcGathererInterfaceMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, Context context, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, currentProcess, errorsMap);
        this.messenger = messenger;
        this.heartRateValuesCounter = 0;
        this.breathRateValuesCounter = 0;
        Resources resources = context.getResources();
        this.hrtMinPacketsCountForRetrievingZeroValue = resources.getInteger(R.integer.adc_bc1_hrt_min_packets_count_for_retrieving_zero_value);
        this.brtMinPacketsCountForRetrievingZeroValue = resources.getInteger(R.integer.adc_bc1_brt_min_packets_count_for_retrieving_zero_value);
        this.hrtMinPacketsCountForRetrievingValue = resources.getInteger(R.integer.adc_bc1_hrt_min_packets_count_for_retrieving_value);
        this.brtMinPacketsCountForRetrievingValue = resources.getInteger(R.integer.adc_bc1_brt_min_packets_count_for_retrieving_value);
        int hrtvTimeout = 5; // The timeout in minutes before HRV measures recording.
        // The session must already have a start time here, since getWhenStart() fixes minHrvDt.
        this.minHrvDt = currentProcess.getSession().getWhenStart().plusMinutes(hrtvTimeout);
        this.isFirstStepPackage = true;
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(DataPacket data) {
        // The battery value is saved before the clear. An empty or incomplete packet returns the
        // cleared map at once, so the saved value is dropped and later calls carry no battery
        // until a new battery packet arrives.
        AdcMeasure batteryMeasure = measures.get(AdcMeasureModel.Measure.BatteryLevelPerc);
        String battery = batteryMeasure != null ? batteryMeasure.value : "";
        measures.clear();
        if (data.dataCode == null || data.list == null || data.list.isEmpty()) return measures;
        if (!battery.isEmpty()) measures.put(AdcMeasureModel.Measure.BatteryLevelPerc, createMeasure(AdcMeasureModel.Measure.BatteryLevelPerc, battery));
        switch(data.dataCode) {
            case BC1DataCodeStep:
                // Each list element is cast to int, so it must be an Integer. The first step
                // packet only sets the baseline and adds no StepN.
                int step = (int) data.list.get(0);
                if (isFirstStepPackage) {
                    stepsInitialValue = step;
                    isFirstStepPackage = false;
                } else measures.put(AdcMeasureModel.Measure.StepN, createMeasure(AdcMeasureModel.Measure.StepN, String.valueOf(step - stepsInitialValue)));
                break;
            case BC1DataCodeHeartRate:
                heartRateValuesCounter++;
                int heartRate = (int) data.list.get(0);
                // A reading is reported once the count exceeds the zero-value threshold, whatever
                // the reading, or once it exceeds the other threshold if the reading is positive.
                // With thresholds of 10 and 3, a 0 is first reported at the 11th packet and a 72
                // at the 4th.
                if (heartRateValuesCounter > hrtMinPacketsCountForRetrievingZeroValue || (heartRateValuesCounter > hrtMinPacketsCountForRetrievingValue && heartRate > 0))
                    measures.put(AdcMeasureModel.Measure.HeartRateBpm, createMeasure(AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(heartRate)));
                break;
            case BC1DataCodeBreathRate:
                breathRateValuesCounter++;
                int breathRate = (int) data.list.get(0);
                // Breath rate follows the same rule with its own counter and thresholds.
                if (breathRateValuesCounter > brtMinPacketsCountForRetrievingZeroValue || (breathRateValuesCounter > brtMinPacketsCountForRetrievingValue && breathRate > 0))
                    measures.put(AdcMeasureModel.Measure.VentilationRateBpm, createMeasure(AdcMeasureModel.Measure.VentilationRateBpm, String.valueOf(breathRate)));
                break;
            case BC1DataCodeBatteryLevel:
                measures.put(AdcMeasureModel.Measure.BatteryLevelPerc, createMeasure(AdcMeasureModel.Measure.BatteryLevelPerc, String.valueOf((int) data.list.get(0))));
                break;
            case BC1DataCodeECGRaw:
                // The timestamp is taken only when a block starts, so every sample in a block
                // shares it.
                if (arrayCursor == CURSOR_INDEX_START_VALUE) ecgTimestamp = updateTimestamp(ecgTimestamp);
                short[] shortArray = new short[data.list.size()];
                for (int x = 0; x < data.list.size(); ++x) shortArray[x] = convertToShort((float) data.list.get(x));
                // Samples beyond the free space are dropped. With the cursor at 180 and a
                // 30-sample packet, 20 are copied, 10 are lost and the cursor reaches 200.
                int copyLength = Math.min(shortArray.length, ECG_SAMPLES_MAX_LENGTH - arrayCursor);
                if (copyLength < shortArray.length)
                    Timber.w("ECG packet from meter %s exceeds buffer: %d samples, %d free", meter, shortArray.length, copyLength);
                System.arraycopy(shortArray, 0, ecgSamplesArray, arrayCursor, copyLength);
                arrayCursor += copyLength;
                // A partial block returns a fresh empty map, leaving measures and its battery
                // entry in place for the next call.
                if (arrayCursor == ECG_SAMPLES_MAX_LENGTH) {
                    arrayCursor = CURSOR_INDEX_START_VALUE;
                    measures.put(AdcMeasureModel.Measure.EcgMvRaw, createMeasure(ecgTimestamp, AdcMeasureModel.Measure.EcgMvRaw, AdcMeasureUtils.wrap(ecgSamplesArray)));
                } else return new EnumMap<>(AdcMeasureModel.Measure.class);
                break;
            case BC1DataCodeHRVHistogram:
                DateTime now = MmcTimeUtils.nowAsDateTime(true);
                // Packets before minHrvDt are ignored. Each packet at or after it adds the value
                // from the list's third element and queues OnSuccess after 250.
                if (now.isAfter(minHrvDt) || now.isEqual(minHrvDt)) {
                    measures.put(AdcMeasureModel.Measure.HeartRateVariabilityMs, createMeasure(now, AdcMeasureModel.Measure.HeartRateVariabilityMs, String.valueOf(convertToInt((float) data.list.get(2)))));
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnSuccess.id, 250L);
                }
                break;
            case BC1DataCodeCallingEvent:
                Timber.d("Calling Event %s from meter %s", Integer.toString((int) data.list.get(0)), meter);
                break;
            default:
                Timber.w("Default data code: %s", data.dataCode);
                break;
        }
        return measures;
    }

    /**
     * Converts to thousandths: 1.2346 rounds to 1.235 and returns 1235. The sign follows the
     * input, so -0.5 returns -500.
     */
    private short convertToShort(float data) {
        // String.valueOf gives BigDecimal the float's shortest decimal text, so 0.1f is read as
        // 0.1 rather than its longer binary value. shortValue wraps results past 32767, so 40.0
        // gives -25536.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(data));
        bigDecimal = bigDecimal.setScale(3, RoundingMode.HALF_UP);
        return bigDecimal.movePointRight(3).shortValue();
    }

    /**
     * Keeps only the fractional part in thousandths, returned as an int. For example 0.0421
     * gives 42.
     */
    private int convertToInt(float data) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(data));
        bigDecimal = bigDecimal.setScale(3, RoundingMode.HALF_UP);
        // The remainder keeps the input's sign and drops the whole part, so 1.0421 also gives 42
        // and -0.0421 gives -42.
        BigDecimal[] splitted = bigDecimal.divideAndRemainder(BigDecimal.ONE);
        BigDecimal fractional = splitted[1];
        fractional = fractional.movePointRight(3);
        return fractional.intValue();
    }

    /**
     * Pairs an SDK data code with its raw value list; AdcXyzLifeBc1Callback builds one per data
     * notification, and parse reads both fields.
     */
    static class DataPacket {

        DataPacket(BC1DeviceModule.BC1DataCode dataCode, List list) {
            this.dataCode = dataCode;
            this.list = list;
        }

        BC1DeviceModule.BC1DataCode dataCode;
        List list;
    }
}
