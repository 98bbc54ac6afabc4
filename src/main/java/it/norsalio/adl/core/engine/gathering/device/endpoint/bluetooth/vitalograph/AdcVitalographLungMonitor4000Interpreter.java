/*
 * Parses one text packet from the lung monitor into five spirometry measures that share one
 * timestamp, taken at parse time, and one validity flag. The bytes are read as a string, a fixed
 * 18-character window is cut into three-character fields, and each field becomes the value of one
 * measure. The packet must be at least 66 characters long, or substring or charAt throws.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.vitalograph;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.EnumMap;

import org.joda.time.DateTime;

import timber.log.Timber;

import static it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure.Fef2575Lsec;
import static it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure.Fev1Fev6RatioN;
import static it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure.Fev1L;
import static it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure.Fev6L;
import static it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure.PefLmin;

class AdcVitalographLungMonitor4000Interpreter extends AdcGathererInterpreter<byte[]> {

    AdcVitalographLungMonitor4000Interpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, currentProcess, errorsMap);
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(byte[] dataPacket) {
        // new String(byte[]) decodes with the platform default charset, so the positions below
        // count decoded characters.
        String data = new String(dataPacket);
        Timber.d("Retrieved data: %s", data);

        // Definiamo il timestamp per la misura.
        DateTime timestamp = MmcTimeUtils.nowAsDateTime();
        //Divido le misure in frazioni di tre valori alla volta
        String[] measuresHex = MmcStringUtils.splitStringEvery(data.substring(14, 32), 3);

        // Il carattere in posizione 65 indica se la misura è valida.
        EnumMap<AdcMeasure.Meta.Key, String> metaMap = new EnumMap<>(AdcMeasure.Meta.Key.class);
        // Only the character '0' marks a valid measure; any other character stores "false" under
        // ValidValue.
        boolean valid = data.charAt(65) == '0';
        metaMap.put(AdcMeasure.Meta.Key.ValidValue, String.valueOf(valid));

        // PEF keeps the raw three-character field. The other values are parsed as decimal text and
        // divided by 100, so a field "345" becomes 3.45.
        measures.put(PefLmin, createMeasure(timestamp, PefLmin, measuresHex[0], metaMap));
        measures.put(Fev1L, createMeasure(timestamp, Fev1L, String.valueOf((Float.parseFloat(measuresHex[2])/100)), metaMap));
        measures.put(Fev6L, createMeasure(timestamp, Fev6L, String.valueOf((Float.parseFloat(measuresHex[3])/100)), metaMap));
        measures.put(Fev1Fev6RatioN, createMeasure(timestamp, Fev1Fev6RatioN, String.valueOf((Float.parseFloat(measuresHex[4])/100)), metaMap));
        measures.put(Fef2575Lsec, createMeasure(timestamp, Fef2575Lsec, String.valueOf((Float.parseFloat(measuresHex[5])/100)), metaMap));

        // The returned map is the inherited measures field, filled in place rather than built new.
        return measures;
    }
}
