/*
 * Feeds hand-built BC1 SDK data packets to the BC1 interpreter and checks the measures each parse
 * returns under template 2. Every test builds a fresh interpreter through interpreter(), which
 * resets the app state, so counters kept by one interpreter never carry into the next. packet()
 * wraps the values the way the SDK's data packet holds them. The cases cover step deltas, the
 * battery level repeated on later packets, the warm-up and zero hold-back of rates, ECG blocks,
 * and the HRV reading, which is kept only after five minutes of session and then posts success
 * through the messenger's handler.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.xyzlife.bc1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.alrira.ch.bc1sdk.BC1DeviceModule.BC1DataCode;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.weltavel.app.AppTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J (BC1): the BC1 SDK's data codes turned into measures (template 2). */
@RunWith(AppTestRunner.class)
public class AdcXyzLifeBc1InterpreterTest {

    /**
     * Bound to the main looper, so messages the interpreter posts stay queued until the looper is
     * idled, and hasMessages can see them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The session start is moved back by the given minutes so that time-gated measures such as HRV
     * can be tested; the messenger's Handler constructor is not accessible from here, hence
     * setAccessible.
     */
    private AdcXyzLifeBc1Interpreter interpreter(int sessionStartedMinutesAgo) throws Exception {
        AdcAppState.reset(RuntimeEnvironment.getApplication());
        AdcGatheringProcess process = new AdcGatheringProcess(AdcGatheringProcess.Kind.ContinuousUi, AdcTarget.DEFAULT,
                AdcAppState.getMeteringModel().getTemplate(2));
        process.setSession(new AdcSession(1001, 11, MmcTimeUtils.nowAsDateTime(true).minusMinutes(sessionStartedMinutesAgo)));
        Constructor<AdcGathererInterfaceMessenger> c = AdcGathererInterfaceMessenger.class.getDeclaredConstructor(Handler.class);
        c.setAccessible(true);
        return new AdcXyzLifeBc1Interpreter(c.newInstance(handler), AdcDeviceModel.Meter.XYZlife_Bc1, process,
                RuntimeEnvironment.getApplication(), new EnumMap<>(AdcGathererInterface.InterfaceError.class));
    }

    private static AdcXyzLifeBc1Interpreter.DataPacket packet(BC1DataCode code, Object... values) {
        // The values are copied into a new list, so refilling the caller's array afterwards, as
        // the ECG test does, leaves a packet already parsed unchanged.
        return new AdcXyzLifeBc1Interpreter.DataPacket(code, new ArrayList<>(Arrays.asList(values)));
    }

    @Test
    public void stepsCountFromTheFirstPacketAndTheBatteryComesWithEveryPacket() throws Exception {
        AdcXyzLifeBc1Interpreter interpreter = interpreter(0);
        assertEquals("80", interpreter.parse(packet(BC1DataCode.BC1DataCodeBatteryLevel, 80)).get(Measure.BatteryLevelPerc).value);
        EnumMap<Measure, AdcMeasure> first = interpreter.parse(packet(BC1DataCode.BC1DataCodeStep, 1200));
        // Steps are a running total: the first packet only sets the base, and the next gives the
        // difference, 1250 - 1200 = 50.
        assertNull(first.get(Measure.StepN));
        assertEquals("80", first.get(Measure.BatteryLevelPerc).value);
        assertEquals("50", interpreter.parse(packet(BC1DataCode.BC1DataCodeStep, 1250)).get(Measure.StepN).value);
        // A packet with no values yields an empty map, without even the remembered battery level.
        assertTrue(interpreter.parse(new AdcXyzLifeBc1Interpreter.DataPacket(BC1DataCode.BC1DataCodeStep, Collections.emptyList())).isEmpty());
    }

    @Test
    public void ratesAreHeldBackDuringWarmUpAndZeroLonger() throws Exception {
        AdcXyzLifeBc1Interpreter interpreter = interpreter(0);
        // adc.xml: heart rate after 5 packets (any value after 30), breath rate after 10 (30)
        List<String> heart = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            // Packets 1 to 20 carry 72 and packets 21 to 31 carry 0.
            AdcMeasure m = interpreter.parse(packet(BC1DataCode.BC1DataCodeHeartRate, i <= 20 ? 72 : 0)).get(Measure.HeartRateBpm);
            heart.add(m == null ? null : m.value);
        }
        // Index 4 is the fifth packet, still held back; index 5, the sixth packet, is the first
        // one reported.
        assertNull(heart.get(4));
        assertEquals("72", heart.get(5));
        // Indices 20 to 29 are the first ten zeros, all held back; the eleventh zero, at index 30,
        // is reported.
        assertNull(heart.get(29));
        assertEquals("0", heart.get(30));
        for (int i = 1; i <= 10; i++) assertFalse(interpreter.parse(packet(BC1DataCode.BC1DataCodeBreathRate, 15)).containsKey(Measure.VentilationRateBpm));
        assertEquals("15", interpreter.parse(packet(BC1DataCode.BC1DataCodeBreathRate, 15)).get(Measure.VentilationRateBpm).value);
    }

    @Test
    public void ecgComesInBlocksOf200InThousandths() throws Exception {
        AdcXyzLifeBc1Interpreter interpreter = interpreter(0);
        Object[] half = new Object[100];
        Arrays.fill(half, 1.2346f);
        // Half a block is buffered and gives no measure yet.
        assertTrue(interpreter.parse(packet(BC1DataCode.BC1DataCodeECGRaw, half)).isEmpty());
        Arrays.fill(half, -0.5f);
        // The second half completes 200 samples; millivolt values become thousandths, so 1.2346
        // becomes 1235 and -0.5 becomes -500.
        short[] block = AdcMeasureUtils.unwrap(interpreter.parse(packet(BC1DataCode.BC1DataCodeECGRaw, half)).get(Measure.EcgMvRaw).value);
        short[] expected = new short[200];
        Arrays.fill(expected, 0, 100, (short) 1235);
        Arrays.fill(expected, 100, 200, (short) -500);
        assertArrayEquals(expected, block);
    }

    @Test
    public void hrvIsRecordedFiveMinutesInAndEndsTheGathering() throws Exception {
        // With the session only one minute old, the HRV packet yields nothing.
        assertTrue(interpreter(1).parse(packet(BC1DataCode.BC1DataCodeHRVHistogram, 0.8f, 0.05f, 0.0421f)).isEmpty());
        AdcXyzLifeBc1Interpreter interpreter = interpreter(6);
        // Six minutes in, the third value, 0.0421, is read as 42 ms.
        assertEquals("42", interpreter.parse(packet(BC1DataCode.BC1DataCodeHRVHistogram, 0.8f, 0.05f, 0.0421f)).get(Measure.HeartRateVariabilityMs).value);
        assertTrue(handler.hasMessages(AdcGathererInterfaceMessenger.Message.OnSuccess.id));
        // Draining the main looper delivers the queued success message, so it does not linger into
        // the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
