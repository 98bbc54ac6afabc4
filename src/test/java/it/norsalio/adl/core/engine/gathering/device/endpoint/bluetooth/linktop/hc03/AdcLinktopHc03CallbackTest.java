/*
 * Passes raw HC-03 frames through the SDK's BleDevManager to AdcLinktopHc03Callback, captures what
 * the callback queues, and parses the queued data with AdcLinktopHc03Interpreter. setUp builds a
 * messenger around a main-looper Handler that copies every message into queued. notify wraps a
 * frame in a notifying characteristic, hands it to the callback and runs the main looper so the
 * messages arrive. Each test first registers the callback as the listener of the SDK task it
 * exercises, then sends frames and checks the queued messages.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendatro.whealthService.BleDevManager;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** D: HC-03 notifications through the SDK's tasks to the callback, and the interpreter's measures. */
@RunWith(AppTestRunner.class)
public class AdcLinktopHc03CallbackTest {

    /**
     * Holds copies of the handled messages, because the looper recycles a Message once it has been
     * dispatched.
     */
    private final List<Message> queued = new ArrayList<>();
    private final BleDevManager manager = new BleDevManager();
    private AdcLinktopHc03Callback callback;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdcAppState.reset(app);
        // The callback returns what add returns, true, which marks each message as handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> queued.add(Message.obtain(msg)));
        // The messenger is built by reflection on its Handler constructor, so it posts to the
        // capturing handler above.
        Constructor<AdcGathererInterfaceMessenger> constructor = AdcGathererInterfaceMessenger.class.getDeclaredConstructor(Handler.class);
        constructor.setAccessible(true);
        // The SDK is initialised on the app before its communicate object is passed to the
        // callback.
        manager.initHC(app);
        callback = new AdcLinktopHc03Callback(constructor.newInstance(handler), app, AdcDeviceModel.Meter.Linktop_Hc03, manager.getCommunicate());
    }

    private void notify(byte... frame) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(AdcLinktopHc03Interface.HRT_MEASUREMENT_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(frame);
        // A null gatt is passed, so only the characteristic's UUID and value are supplied.
        callback.onCharacteristicChanged(null, characteristic);
        // Runs the messages pending on the main looper, so the handler has queued them before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an interpreter over a fresh gathering process of the given kind and metering
     * template, with an empty interface-error map.
     */
    private AdcLinktopHc03Interpreter interpreter(AdcGatheringProcess.Kind kind, int template) {
        AdcGatheringProcess process = new AdcGatheringProcess(kind, AdcTarget.DEFAULT, AdcAppState.getMeteringModel().getTemplate(template));
        return new AdcLinktopHc03Interpreter(AdcDeviceModel.Meter.Linktop_Hc03, process, new EnumMap<>(AdcGathererInterface.InterfaceError.class));
    }

    @Test
    public void batteryAnswerIsQueuedAsBatteryValue() {
        manager.getBatteryTask().setBatteryStateListener(callback);
        notify((byte) 1, (byte) 64);

        assertEquals(1, queued.size());
        assertEquals(AdcGathererInterfaceMessenger.Message.LinktopOnBatteryValue.id, queued.get(0).what);
        // arg1 carries the battery level, 64 here.
        assertEquals(64, queued.get(0).arg1);
    }

    @Test
    public void continuousEcgGivesSamplesAndStampsTheHeartRateWithTheEcgTime() {
        manager.getEcgTask().setOnEcgResultListener(callback);
        manager.getEcgTask().initEcgTg();
        manager.getEcgTask().setDrawWaveDataArray(true);
        // The ECG task is initialised, told to fill its wave data array and started before any
        // frame arrives.
        manager.getEcgTask().start();
        notify((byte) 6, (byte) 1, (byte) 0x01, (byte) 0x2C, (byte) 0xFF, (byte) 0x38);
        notify((byte) 6, (byte) 2, (byte) 75);

        // One queued message per frame: the first holds the ECG samples, the second the heart
        // rate.
        assertEquals(2, queued.size());
        AdcLinktopHc03Interpreter interpreter = interpreter(AdcGatheringProcess.Kind.ContinuousUi, 17);
        AdcMeasure ecg = interpreter.parse((AdcLinktopHc03Data) queued.get(0).obj).get(AdcMeasureModel.Measure.EcgMvRaw);
        // The two samples are joined with a semicolon.
        assertEquals("300;-200", ecg.value);
        AdcMeasure heartRate = interpreter.parse((AdcLinktopHc03Data) queued.get(1).obj).get(AdcMeasureModel.Measure.HeartRateBpm);
        assertEquals("75", heartRate.value);
        // isEqual compares instants only, so the heart rate must carry the ECG measure's time
        // whatever zone either holds.
        assertTrue(heartRate.when.isEqual(ecg.when));
    }
}
