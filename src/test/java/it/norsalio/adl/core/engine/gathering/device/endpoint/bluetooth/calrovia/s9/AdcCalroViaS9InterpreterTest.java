/*
 * Feeds AdcCalroViaS9Interpreter weighings built by hand and checks the measures parse returns,
 * keyed by AdcMeasureModel.Measure. setUp resets AdcAppState and builds a SingleUi gathering
 * process on metering template 10 for the default target, with an empty interface-error map. A
 * weighing with all three values gives three measures. A zero fat ratio or BMI is left out, and a
 * zero weight makes parse return null.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia.s9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrovia.ble.bean.WeightData_A3;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppTestRunner;

import java.util.EnumMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** D: the CalroVia S9 scale's weighing turned into measures. */
@RunWith(AppTestRunner.class)
public class AdcCalroViaS9InterpreterTest {

    private AdcCalroViaS9Interpreter interpreter;

    @Before
    public void setUp() {
        AdcAppState.reset(RuntimeEnvironment.getApplication());
        AdcGatheringProcess process = new AdcGatheringProcess(AdcGatheringProcess.Kind.SingleUi, AdcTarget.DEFAULT,
                AdcAppState.getMeteringModel().getTemplate(10));
        interpreter = new AdcCalroViaS9Interpreter(AdcDeviceModel.Meter.CalroVia_S9, process,
                new EnumMap<>(AdcGathererInterface.InterfaceError.class));
    }

    /**
     * Sets only weight, body fat ratio and BMI; every other field of WeightData_A3 stays as its
     * constructor leaves it.
     */
    private static WeightData_A3 weighing(double kg, double fat, double bmi) {
        WeightData_A3 data = new WeightData_A3();
        data.setWeight(kg);
        data.setBodyFatRatio(fat);
        data.setBmi(bmi);
        return data;
    }

    @Test
    public void givesWeightFatAndBmi() {
        // The doubles come back as strings, so 72.5 becomes "72.5".
        EnumMap<AdcMeasureModel.Measure, AdcMeasure> measures = interpreter.parse(weighing(72.5, 21.3, 23.4));
        assertEquals(3, measures.size());
        assertEquals("72.5", measures.get(AdcMeasureModel.Measure.BodyWeightKg).value);
        assertEquals("21.3", measures.get(AdcMeasureModel.Measure.BodyFatPerc).value);
        assertEquals("23.4", measures.get(AdcMeasureModel.Measure.BodyMassIndexKgmq).value);
    }

    @Test
    public void leavesOutWhatTheScaleDidNotSendAndRefusesNoWeight() {
        // With fat and BMI at 0, only the weight is kept.
        EnumMap<AdcMeasureModel.Measure, AdcMeasure> measures = interpreter.parse(weighing(80.0, 0, 0));
        assertEquals(1, measures.size());
        assertEquals("80.0", measures.get(AdcMeasureModel.Measure.BodyWeightKg).value);
        // No weight means no result at all, even though fat and BMI are set.
        assertNull(interpreter.parse(weighing(0, 20, 22)));
    }
}
