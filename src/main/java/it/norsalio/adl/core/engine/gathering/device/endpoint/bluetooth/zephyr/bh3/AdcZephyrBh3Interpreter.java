/*
 * Turns BioHarness packets into measures keyed by AdcMeasureModel.Measure, choosing the decoding
 * by message id: 0x22 for ECG and 0x2B for summary. Each ECG packet unpacks to 63 ten-bit samples
 * that accumulate in ecgSamplesArray until four packets fill it. Only then is one EcgMv measure
 * emitted, stamped with the time of the batch's first packet. Summary packets are decoded through
 * AdcSummaryInfoPacket, whose version is set from each packet before any getter runs. The
 * inherited measures map is cleared at the start of every parse and returned, so its contents are
 * valid only until the next call.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.bh3;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.math.BigInteger;
import java.util.EnumMap;

import org.joda.time.DateTime;

import timber.log.Timber;

import zephyr.android.BioHarnessBT.ZephyrPacketArgs;

class AdcZephyrBh3Interpreter extends AdcGathererInterpreter<ZephyrPacketArgs> {

    private static final int CURSOR_INDEX_START_VALUE = 0;

    /**
     * Next free slot in ecgSamplesArray. It advances by 63 per ECG packet and returns to 0 when it
     * reaches 252.
     */
    private int arrayCursor;

    /**
     * Ecg data
     */
    private static final int ECG_SAMPLES_MAX_LENGTH = 252;
    private static final int ECG_CODE = 0x22;
    private final short[] ecgSamplesArray = new short[ECG_SAMPLES_MAX_LENGTH];
    /**
     * Time of the first packet in the current ECG batch; updateTimestamp receives the previous
     * value.
     */
    private DateTime ecgTimestamp;

    /**
     * Summary data
     */
    private static final int SUMMARY_CODE = 0x2B;
    private DateTime sumTimestamp;
    private final AdcSummaryInfoPacket summaryInfoPacket;

    private final AdcGathererInterfaceMessenger messenger;

    AdcZephyrBh3Interpreter(AdcGathererInterfaceMessenger messenger, AdcDeviceModel.Meter meter,
                            AdcGatheringProcess currentProcess, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, currentProcess, errorsMap);

        arrayCursor = 0;
        ecgTimestamp = null;
        sumTimestamp = null;
        summaryInfoPacket = new AdcSummaryInfoPacket();
        this.messenger = messenger;
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(ZephyrPacketArgs data) {

        int msgId = data.getMsgID();
        byte[] rawData = data.getBytes();
        measures.clear();

        switch (msgId) {
            case ECG_CODE:

                // Only the first packet of a batch sets the timestamp, so all 252 samples share
                // it.
                if (arrayCursor == CURSOR_INDEX_START_VALUE)
                    ecgTimestamp = updateTimestamp(ecgTimestamp);

                short[] samples = getEcgSamples(rawData);
                // Copies 63 samples. Because 252 is a multiple of 63, the copy never crosses the
                // end of the array.
                System.arraycopy(samples, 0, ecgSamplesArray, arrayCursor, samples.length);
                arrayCursor += samples.length;

                if (arrayCursor == ECG_SAMPLES_MAX_LENGTH) {

                    // ecgSamplesArray is reused for the next batch, so it is turned into a string
                    // here before the cursor resets.
                    String value = AdcMeasureUtils.wrap(ecgSamplesArray);
                    AdcMeasure measure = createEcgMeasure(value);
                    measures.put(AdcMeasureModel.Measure.EcgMv, measure);

                    arrayCursor = CURSOR_INDEX_START_VALUE;
                    break;
                }
                break;
            case SUMMARY_CODE: {

                sumTimestamp = updateTimestamp(sumTimestamp);

                byte[] buffer = data.getBytes();
                // The version is read from every summary packet because the offsets of later
                // fields depend on it.
                summaryInfoPacket.setVersion(buffer);

                int batteryLevel = summaryInfoPacket.getBatteryLevel(buffer);

                // Discard job if needed and return immediately
                if (batteryLevel < 15) {
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id,
                            errorsMap.get(AdcGathererInterface.InterfaceError.MeterBatteryTooLow));
                    return measures;
                }

                // Battery level
                AdcMeasure measure = createSummaryMeasure(AdcMeasureModel.Measure.BatteryLevelPerc, String.valueOf(batteryLevel));
                measures.put(AdcMeasureModel.Measure.BatteryLevelPerc, measure);

                double value;

                // Heart Rate
                int heartRate = summaryInfoPacket.getHeartRate(buffer);
                // A heart rate of 0 means no reading. Temperature is reported only together with a
                // valid heart rate.
                if (heartRate > 0) {

                    measure = createSummaryMeasure(AdcMeasureModel.Measure.HeartRateBpm, String.valueOf(heartRate));
                    measures.put(AdcMeasureModel.Measure.HeartRateBpm, measure);

                    // Core temperature
                    value = summaryInfoPacket.getCoreTemperature(buffer);
                    if (value > 0) {
                        measure = createSummaryMeasure(AdcMeasureModel.Measure.TemperatureC, String.valueOf(value));
                        measures.put(AdcMeasureModel.Measure.TemperatureC, measure);
                    }
                }

                // Respiration rate
                value = summaryInfoPacket.getRespirationRate(buffer);
                if (value > 0) {
                    measure = createSummaryMeasure(AdcMeasureModel.Measure.VentilationRateBpm, String.valueOf(value));
                    measures.put(AdcMeasureModel.Measure.VentilationRateBpm, measure);
                }

                // HR variability
                int valueInt = summaryInfoPacket.getHeartRateVariability(buffer);
                // Variability is kept only when strictly between 0 and 240, so a value of 250 is
                // dropped.
                if (valueInt > 0 && valueInt < 240) {

                    measure = createSummaryMeasure(AdcMeasureModel.Measure.HeartRateVariabilityMs, String.valueOf(valueInt));
                    measures.put(AdcMeasureModel.Measure.HeartRateVariabilityMs, measure);
                }

                // Posture
                valueInt = summaryInfoPacket.getPosture(buffer);
                // Posture and activity are always emitted, including the 0 that stands for a
                // missing reading.
                measure = createSummaryMeasure(AdcMeasureModel.Measure.PostureDeg, String.valueOf(valueInt));
                measures.put(AdcMeasureModel.Measure.PostureDeg, measure);

                // Activity
                value = summaryInfoPacket.getActivity(buffer);
                measure = createSummaryMeasure(AdcMeasureModel.Measure.AccelerationPeakG, String.valueOf(value));
                measures.put(AdcMeasureModel.Measure.AccelerationPeakG, measure);
                break;
            }
            default:
                Timber.w("Unhandled message id %d", msgId);
                break;
        }

        return measures;
    }

    private AdcMeasure createSummaryMeasure(AdcMeasureModel.Measure measure, String value) {
        return super.createMeasure(sumTimestamp, measure, value);
    }

    private AdcMeasure createEcgMeasure(String value) {
        return super.createMeasure(ecgTimestamp, AdcMeasureModel.Measure.EcgMv, value);
    }

    /**
     * Unpacks one ECG packet starting at byte 9: fifteen 5-byte groups of four 10-bit samples,
     * then 4 bytes carrying three more, for 63 samples from 79 bytes. Within a group the samples
     * are little-endian: bytes 0x2C, 0x01 give a first sample of 0x12C = 300, and the second
     * sample starts at bit 2 of the second byte.
     */
    private short[] getEcgSamples(byte[] buffer) {

        int index = 0;
        int inputIndex = 9;
        short[] samples = new short[ECG_SAMPLES_MAX_LENGTH / 4];

        // 15 groups of 5 bytes, each holding four packed 10-bit samples
        for (int i = 0; i < 15; i++, inputIndex += 5) {

            long x = buffer[inputIndex] & 0xFF;
            long y = (buffer[inputIndex + 1] & 0xFF) << 8;
            long z = (buffer[inputIndex + 2] & 0xFF) << 16;
            // The shift is done in int, so a byte of 0x80 or more gives a negative value whose
            // sign extension sets bits 32..63 of the long.
            long p = (buffer[inputIndex + 3] & 0xFF) << 24;

            //fifth byte moved to bits 32..39
            long q = ((long) ((buffer[inputIndex + 4] & 0xFF) << 24) << 8) & 0xFF00000000L;

            //convert to BigInteger
            BigInteger pBig = BigInteger.valueOf(x | y | z | p);
            BigInteger qBig = BigInteger.valueOf(q);

            //clear bits 32..62 of the lower part
            for (int j = 0; j < 31; j++) {
                // Removes the sign-extension bits so that bits 32..39 come only from the fifth
                // byte. Bit 63 can remain set, but extraction reads only bits 0..39.
                pBig = pBig.clearBit(j + 32);
            }

            long packed = pBig.or(qBig).longValue();

            // Four 10-bit slices read bits 0..39 in order, low bits first.
            for (int j = 0; j < 4; j++, index++) {
                samples[index] = (short) (packed & 0x3FF);
                packed >>= 10;
            }
        }

        // last 4 bytes hold the remaining three samples
        long x = buffer[inputIndex] & 0xFF;
        long y = (buffer[inputIndex + 1] & 0xFF) << 8;
        long z = (buffer[inputIndex + 2] & 0xFF) << 16;
        long q = (buffer[inputIndex + 3] & 0xFF) << 24;

        long p = x | y | z | q;

        // The three slices use only bits 0..29, so the sign extension from the int shift above
        // never reaches a sample.
        for (int i = 0; i < 3; i++, index++) {
            samples[index] = (short) (p & 0x3FF);
            p >>= 10;
        }

        return samples;
    }
}
