/*
 * Turns the buffered bytes of one device response into at most one glycemia measure in mg/dL, with
 * meal and quality-control flags as metadata. The bytes are read as ASCII. A 'y' at index 4 gives
 * an empty result; otherwise the second field between record separators holds the reading as
 * space-separated tokens.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.acon.onCallSureSync;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterpreter;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;

class AdcAconOnCallSureSyncInterpreter extends AdcGathererInterpreter<byte[]> {

    private static final byte RS = 0x1E;

    AdcAconOnCallSureSyncInterpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super(meter, currentProcess, errorsMap);
    }

    @Override
    public EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(byte[] bytes) {
        // measures is the inherited map, cleared and refilled on every call, so each call returns
        // the same map object.
        measures.clear();
        String printableInput = printInAsciiFormat(bytes);

        // The input must have at least five characters, or charAt throws
        // StringIndexOutOfBoundsException.
        if (String.valueOf(printableInput.charAt(4)).equals("y")) {
            return measures;
        } else {
            // RS is the ASCII record separator 0x1E. The input needs at least two fields, and in
            // the second field token 1 is the value and token 2 the integer flags. Otherwise an
            // index exception or a NumberFormatException is thrown.
            String[] allMeasures = printableInput.split(new String(new byte[]{RS}, StandardCharsets.US_ASCII));
            String measure = allMeasures[1];
            measure = measure.split(" ")[1];
            BigInteger flags = BigInteger.valueOf(Integer.parseInt(allMeasures[1].split(" ")[2]));
            EnumMap<AdcMeasure.Meta.Key, String> meta = new EnumMap<>(AdcMeasure.Meta.Key.class);
            // Example: flags 6, binary 110, gives PreMeal false, PostMeal true and QualityControl
            // true.
            meta.put(AdcMeasure.Meta.Key.QualityControl, String.valueOf(flags.testBit(2)));
            meta.put(AdcMeasure.Meta.Key.PreMeal, String.valueOf(flags.testBit(0)));
            meta.put(AdcMeasure.Meta.Key.PostMeal, String.valueOf(flags.testBit(1)));


            measures.put(AdcMeasureModel.Measure.GlycemiaMgdl, createMeasure(AdcMeasureModel.Measure.GlycemiaMgdl, measure, meta));
        }

        return measures;
    }

    private String printInAsciiFormat(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

}
