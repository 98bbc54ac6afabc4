/*
 * Models one BLE device that offers electrical stimulation and vibration, on top of GenericDevice.
 * It caches the latest treatment state in protected fields and exposes that state through getters.
 * Incoming GATT traffic goes to a PFEDataReceiver and commands come from a PFECommandProvider, and
 * both are built with a reference back to this object. Each connect overload builds a
 * BLEConnection listing the characteristics to read, write and subscribe to, wires in the
 * receiver's connection callback, stores the connection and then registers it with the BLECenter.
 * A PFEGATTCallBack passed to setPfeGattCallBack is forwarded to the receiver, which is how the
 * receiver can report beyond this class.
 */
package prideno.fr.bleframework.device.pfe;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Arrays;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;

public class PFE extends GenericDevice {

    /**
     * These fields hold treatment state as last known on this side. Only currentESProgram has an
     * explicit initial value, and it is 0, the same default the other ints get. So before any
     * update every int reads 0 and every boolean reads false.
     */
    protected int currentESProgram = 0;
    protected int currentVibrationProgram;
    protected int currentESIntensity;
    protected int currentVibrationIntensity;
    /**
     * expectedVibrationIntensity and shouldBeSuspended have no getter in this class. Being
     * protected, they are reachable only from this package and from subclasses.
     */
    protected int expectedVibrationIntensity;
    protected boolean esTreatmentSuspension;
    protected boolean shouldBeSuspended;
    protected boolean electrodeConnected;

    /**
     * Stays null until setPfeGattCallBack is called, because no constructor argument supplies it.
     */
    private PFEGATTCallBack pfeGattCallBack;

    /**
     * Field initialisers run in declaration order, so this receiver is built while pfeGattCallBack
     * is still null. setPfeGattCallBack later pushes the real callback into it. Because it is
     * created here, the receiver already exists before any connect method reads its
     * bleConnectionCallback field.
     */
    private PFEDataReceiver dataReceiver = new PFEDataReceiver(this, pfeGattCallBack);
    /**
     * Created once per device with a reference back to this object. getCommandProvider always
     * returns this same instance, so every caller shares it.
     */
    private PFECommandProvider commandProvider = new PFECommandProvider(this);

    /**
     * Only passes its arguments to GenericDevice. Once super returns, the field initialisers build
     * the receiver and the command provider. No connection is opened until one of the connect
     * methods runs.
     */
    public PFE(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    public PFECommandProvider getCommandProvider() {
        return commandProvider;
    }

    /**
     * Stores the callback and also hands it to the receiver, which keeps its own reference. The
     * two copies stay in step only because every change goes through this method. Calling it again
     * replaces the callback in both places. A null argument is not filtered and is forwarded as
     * is.
     */
    public void setPfeGattCallBack(PFEGATTCallBack pfeGattCallBack) {
        this.pfeGattCallBack = pfeGattCallBack;
        // dataReceiver is private, set by its initialiser and never reassigned in this class. So
        // this check passes whenever the method runs on a constructed object.
        if(dataReceiver != null){
            dataReceiver.setPelvicFloorGATTCallBack(pfeGattCallBack);
        }
    }

    /**
     * These getters return the cached fields without querying the device. A value is only as fresh
     * as the last write to its field.
     */
    public int getCurrentESProgram() {
        return currentESProgram;
    }

    public int getCurrentVibrationProgram() {
        return currentVibrationProgram;
    }

    public int getCurrentESIntensity() {
        return currentESIntensity;
    }

    public int getCurrentVibrationIntensity() {
        return currentVibrationIntensity;
    }

    public boolean isEsTreatmentSuspension() {
        return esTreatmentSuspension;
    }

    public boolean isElectrodeConnected() {
        return electrodeConnected;
    }

    /**
     * The type code is not a constant of its own; it is taken from the PFE entry of
     * DeviceFactory.Device, so the factory and this class always agree on it.
     */
    @Override
    public int getType() {
        return DeviceFactory.Device.PFE.getType();
    }

    /**
     * All three connect overloads follow the same order: build the connection, store it with
     * setBleConnection, then register getBleConnection() with the BLECenter. Registration reads
     * back the stored connection, so it must come after the store. This overload leaves
     * autoConnect and runOnUIThread at whatever defaults the builder has.
     */
    @Override
    public void connect() {
        // On Android, BluetoothDevice.getName() can return null. String concatenation then turns
        // the message into "connecting to null" rather than throwing.
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // The read list has 18 pairs: 13 on the stimulation service, 4 on the vibration service
        // and the serial number on the device information service. It also repeats all 9 write
        // targets. The notify list has 8 pairs: 7 state characteristics on the stimulation
        // service, battery level among them, plus the kegel treatment state; none of the write
        // targets is subscribed. dataReceiver.bleConnectionCallback is read directly as a field,
        // which works because the receiver is built by its initialiser.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsRead(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_DEVICE_INFORMATION_SERVICE_UUID, PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID)))
                .gattPairsWrite(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(dataReceiver.bleConnectionCallback)
                .build());


        // Each call builds and registers a fresh BLEConnection. This method does not touch any
        // connection that was registered earlier.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Uses the same three lists and the same callback as connect(). The only change is that
     * autoConnect is passed through to the builder. The lists are written out separately in each
     * overload, so a characteristic added to or removed from one must be changed in all three to
     * keep their behaviour the same.
     */
    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // The extra .autoConnect(autoConnect) call is the only thing that sets this builder chain
        // apart from the one in connect().
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsRead(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_DEVICE_INFORMATION_SERVICE_UUID, PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID)))
                .gattPairsWrite(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(dataReceiver.bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());


        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * The widest overload. Besides autoConnect, under27 is passed to the builder's runOnUIThread,
     * so that flag chooses a threading option of the connection and nothing about the device
     * itself. The read, write and notify lists match the other two overloads exactly.
     */
    @Override
    public void connect(boolean under27, boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsRead(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_DEVICE_INFORMATION_SERVICE_UUID, PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID)))
                .gattPairsWrite(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(dataReceiver.bleConnectionCallback)
                .runOnUIThread(under27)
                .autoConnect(autoConnect)
                .build());


        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Overrides only to delegate, so the behaviour is exactly that of GenericDevice.disconnect.
     */
    @Override
    public void disconnect() {
        super.disconnect();
    }

    /**
     * Returns a fixed label, the same for every instance, whatever name the device itself
     * advertises.
     */
    @Override
    public String displayName() {
        return "MyPeriTENS";
    }

    /// BLE Section

    public static final String PFE_ELECTRICAL_STIMULATION_SERVICE_UUID = "646687FB";
    /**
     * These service identifiers are the first element of each GattPair in the connect methods.
     * 180A is the standard Bluetooth SIG short identifier of the Device Information service, and
     * 2A25 below is its Serial Number String characteristic. The other values are specific to this
     * device.
     */
    public static final String PFE_VIBRATION_SERVICE_UUID = "646687FC";
    public static final String PFE_DEVICE_INFORMATION_SERVICE_UUID = "180A";

    /**
     * These constants only name characteristics; which service each belongs to is decided solely
     * by the GattPair lists in connect. Battery level, declared last below, is paired there with
     * the electrical stimulation service, not with a battery service.
     */
    public static final String PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID = "64668731";
    public static final String PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID = "64668732";
    public static final String PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID = "64668733";
    public static final String PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID = "64668734";
    public static final String PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID = "64668736";
    public static final String PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID = "6466873A";
    public static final String PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID = "6466873B";
    public static final String PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID = "6466873C";
    public static final String PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID = "6466873D";
    public static final String PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID = "64668745";
    public static final String PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID = "64668747";
    public static final String PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID = "64668748";
    /**
     * These four are paired with PFE_VIBRATION_SERVICE_UUID in connect. Three of them are both
     * read and written. PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID is the only one read and
     * notified without being written.
     */
    public static final String PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID = "646687A0";
    public static final String PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID = "646687A1";
    public static final String PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID = "646687A2";
    public static final String PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID = "646687A4";
    public static final String PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID = "2A25";
    public static final String PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID = "64668735";

    /**
     * A plain mutable holder for one electrical stimulation phase: public fields, no constructor
     * and no validation, so any field left unset stays 0. The two ramp durations are float while
     * every other field is int, so only the ramps can hold fractional values.
     */
    public static class ESPhase {
        public int duration;
        public int mode;
        public int workFrequency;
        public int workDuration;
        public int restFrequency;
        public int restDuration;
        public float rampUpDuration;
        public float rampDownDuration;
        public int pulseDuration;
    }

    /**
     * Holds a kegel vibration program as three public int fields. There is no constructor and no
     * range check, so any field not assigned stays 0.
     */
    public static class KegelProgram {
        public int cycle;
        public int workDuration;
        public int restDuration;
    }

    /**
     * Holds a massage program in the same shape: three public int fields defaulting to 0, with
     * nothing here checking their ranges.
     */
    public static class MassageProgram {
        public int cycleDuration;
        public int frequency;
        public int pulseDuration;
    }
}
