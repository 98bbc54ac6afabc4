/*
 * Connects to Bewell Bluetooth LE meters through the prideno BLE framework and drives each
 * connection as a chain of messages queued on the shared messenger and dispatched by
 * handleOtherMessages. doConnect builds the framework device, the interpreter and the callback,
 * then queues bus registration. The BewellOnRegisteredToBus message starts the BLE connect under a
 * 10 s communication timeout. Once the device reports it is ready for commands, its runtime type
 * selects the first command to send. Disconnection runs in the opposite order: stop ECG real-time
 * mode if needed, disconnect, unregister from the bus, then report OnDeviceDisconnected. pause
 * clears the per-connection state so that the next doConnect rebuilds it.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.bewell;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.squareup.otto.Bus;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothInterface;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.AdcUserInfoPhysiological;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.lang.reflect.InvocationTargetException;

import timber.log.Timber;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEContext;
import prideno.fr.bleframework.data.GenericDeviceData;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.device.BloodPressureMonitor;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.Glucometer;
import prideno.fr.bleframework.device.Thermometer;
import prideno.fr.bleframework.device.ecg.ECG;
import prideno.fr.bleframework.device.scale.ScaleV2;

public class AdcBewellConnectInterface extends AdcBluetoothInterface<GenericDeviceData> {
	private final BLECenter bleCenter;
	/**
	 * Created in doConnect and cleared in pause. Its runtime subtype (ECG, ScaleV2, Glucometer,
	 * ...) selects every per-device branch in this class.
	 */
	private GenericDevice bwDevice;
	private AdcBewellConnectCallback callback;
	
	/**
	 * This profile has a null MAC address, so once doDeleteWeightScaleProfileProfile stores it,
	 * doWeightScaleChooseProfile refuses to choose it until doWeightScaleBindProfile replaces it
	 * with a user-based profile.
	 */
	private static final ScaleV2ProfileData defaultScaleV2ProfileData = new ScaleV2ProfileData(null, 0L, 1, true, 0, 0, 0);
	private ScaleV2ProfileData profile;
	
	/**
	 * Delay in ms (20 s) between emptyOperation calls sent to an ECG while its real-time mode is
	 * running.
	 */
	private static final long ecgWakeUpTimeout = 20000;
	
	private Bus bus;
	
	public AdcBewellConnectInterface(String mac, Context context, AdcGathererMessenger messenger,
									 AdcDeviceModel.Meter meter,
									 AdcGatheringProcess currentProcess, int timeout, BluetoothDevice bluetoothDevice) {
		super(mac, context, messenger, meter, currentProcess, timeout, bluetoothDevice);
		
		// This is a static flag, so setting it turns on framework debug logging for every
		// BLECenter user in the process, not only for this instance.
		BLECenter.DEBUG_LOG_ON = true;
		bleCenter = BLEContext.getBLECenter(getContext().getApplicationContext());
	}
	
	@Override
	protected void forwardError(MmcAppError error) {
		// Drops the self-requeuing ECG empty operation; without this it would keep firing every 20
		// s after the error has been reported.
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.BewellDoEcgSendEmptyOperation.id);
		super.forwardError(error);
	}
	
	@Override
	protected void doConnect() {
		Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		removeMessages();
		
		// Each object is created only when it is missing, so repeated doConnect calls reuse the
		// same bus, device, interpreter and callback until pause nulls the fields it owns.
		if (bus == null) {
			bus = BLECenter.bus();
		}
		
		try {
			if (bwDevice == null) {
				bwDevice = DeviceFactory.deviceWithBLEDevice(getContext(), bleCenter, bluetoothDevice);
			}
		} catch(ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			Timber.e(e, "Error while creating device object for meter %s", meter);
			forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.Generic));
			return;
		}
		
		if (interpreter == null) {
			interpreter = new AdcBewellConnectInterpreter(meter, currentProcess, errorsMap);
		}
		
		if (callback == null) {
			callback = new AdcBewellConnectCallback(messenger, bus, bluetoothDevice.getAddress(), meter, errorsMap);
		}
		
		// Registration is queued rather than called directly, so doRegisterToBus runs later
		// through handleOtherMessages, after this method has returned.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoRegisterToBus.id);
	}
	
	@Override
	protected void doDisconnect() {
		Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// An ECG must leave real-time mode first; doEcgStopRealTimeMode then schedules
		// executeDisconnection itself, 500 ms later.
		if (bwDevice instanceof ECG) {
			doEcgStopRealTimeMode();
		} else {
			executeDisconnection();
		}
	}
	
	@Override
	public void pause() {
		// With these fields null, the next doConnect must create a new bus reference, device,
		// callback and profile instead of reusing this connection's objects.
		bus = null;
		bwDevice = null;
		callback = null;
		profile = null;
		super.pause();
	}
	
	private void doRegisterToBus() {
		Timber.d("doRegisterToBus called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		if (bwDevice instanceof ECG) {
			ECG ecg = (ECG)bwDevice;
			// The callback is set only when none is present, so a repeated registration does not
			// replace a GATT callback that is already attached.
			if (ecg.getEcgGattCallback() == null) {
				ecg.setEcgGattCallback(callback);
			}
		}
		
		callback.register();
	}
	
	private void doUnregisterFromBus() {
		Timber.d("doUnregisterFromBus called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		if (bwDevice instanceof ECG) {
			// The pending empty operation is removed before the GATT callback is detached, so that
			// no keep-alive runs against an ECG that is being released.
			messenger.removeMessages(AdcGathererInterfaceMessenger.Message.BewellDoEcgSendEmptyOperation.id);
			((ECG) bwDevice).setEcgGattCallback(null);
		}
		
		callback.unregister();
	}
	
	private void doEcgSendEmptyOperation() {
		Timber.d("doEcgSendEmptyOperation called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		((ECG)bwDevice).emptyOperation();
		// Removing and then requeuing keeps exactly one pending empty operation. The call repeats
		// every 20 s until doUnregisterFromBus, doEcgStopRealTimeMode or forwardError removes it.
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.BewellDoEcgSendEmptyOperation.id);
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoEcgSendEmptyOperation.id, ecgWakeUpTimeout);
	}
	
	private void onRegisteredToBus() {
		Timber.d("onRegisteredToBus called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// After registration event, the connection can now be initiated
		bwDevice.connect();
		
		// Then wait a certain timeout for connection to be established
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
	}
	
	private void onUnregisteredFromBus() {
		Timber.d("onUnregisteredFromBus called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// This is the last step of the disconnect chain. It hands the device to the generic
		// OnDeviceDisconnected handling.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice);
	}
	
	private void executeDisconnection() {
		Timber.d("executeDisconnection called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// The delayed message is a 5 s fallback. onConnectionStateDisconnected removes it when the
		// real state event arrives first, so the chain continues only once.
		if (bwDevice.hasConnection()) {
			bwDevice.disconnect();
			// If the connection state is not detected in a certain timeout, then anyway an "OnConnectionStateDisconnected" message is enqueued
			messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnConnectionStateDisconnected.id, 5000L);
		} else {
			Timber.d("The meter %s is already disconnected", meter);
			messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnConnectionStateDisconnected.id);
		}
	}
	
	private void onConnectionStateDisconnected() {
		Timber.d("onConnectionStateDisconnected called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// Removing the pending fallback keeps a second BewellOnConnectionStateDisconnected from
		// unregistering from the bus twice.
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.BewellOnConnectionStateDisconnected.id);
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoUnregisterFromBus.id);
	}
	
	private void onConnectionStateConnected() {
		Timber.d("onConnectionStateConnected called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// Remove the connection timeout
		removeMessages();
		
		// Because the timeout was removed just above, OnCommunicationTimeout cannot fire after a
		// successful connect.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, bluetoothDevice);
	}
	
	private void onConnectionStateGattFailed() {
		Timber.d("onConnectionStateGattFailed called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// A GATT failure does not end the attempt; a connect retry is queued 250 ms later.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 250L);
	}
	
	private void onConnectionStateReadyForCommand() {
		Timber.d("onConnectionStateReadyForCommand (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// The first command depends on the device type. Thermometers only get a toast asking the
		// user to press the data button, scales first delete the profile using the default one,
		// and an ECG starts real-time streaming.
		if (bwDevice instanceof Thermometer) {
			doClickThermometerDataButton();
		} else if (bwDevice instanceof Glucometer) {
			doGetGlucometerStorageNumber();
		} else if (bwDevice instanceof BloodPressureMonitor) {
			doSetBloodPressureMonitorSingleMode();
		} else if (bwDevice instanceof ScaleV2) {
			doDeleteWeightScaleProfileProfile();
		} else if (bwDevice instanceof ECG) {
			doEcgStartRealTimeMode();
		} else {
			Timber.w("Meter %s not managed in onConnectionStateReadyForCommand method", meter);
		}
	}
	
	private void doSetBloodPressureMonitorSingleMode() {
		Timber.d("doSetBloodPressureMonitorSingleMode (%s - %s)", meter, bluetoothDevice.getAddress());
		
		((BloodPressureMonitor)bwDevice).setSingleMode();
	}
	
	private void onBpmSuccess() {
		Timber.d("onBpmSuccess (%s - %s)", meter, bluetoothDevice.getAddress());
		
		showToastShort(R.string.adc_telemetry_bewell_BT1_turn_off);
	}
	
	private void doClickBpmStartButton() {
		Timber.d("doClickBpmStartButton (%s - %s)", meter, bluetoothDevice.getAddress());
		
		showToastShort(R.string.adc_telemetry_bewell_BT1_click_button);
	}
	
	private void doClickThermometerDataButton() {
		Timber.d("doClickThermometerDataButton (%s - %s)", meter, bluetoothDevice.getAddress());
		
		showToastLong(R.string.adc_telemetry_bewell_CX10_click_button);
	}
	
	private void doGetGlucometerStorageNumber() {
		Timber.d("doGetGlucometerStorageNumber (%s - %s)", meter, bluetoothDevice.getAddress());
		
		((Glucometer)bwDevice).getStorageNumber();
	}
	
	private void doEcgStartRealTimeMode() {
		Timber.d("doEcgStartRealTimeMode (%s - %s)", meter, bluetoothDevice.getAddress());
		
		((ECG)bwDevice).startRealTimeMode();
		// This starts the 20 s empty-operation cycle, which doEcgSendEmptyOperation then keeps
		// requeuing.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoEcgSendEmptyOperation.id, ecgWakeUpTimeout);
	}
	
	private void doEcgStopRealTimeMode() {
		Timber.d("doEcgStopRealTimeMode (%s - %s)", meter, bluetoothDevice.getAddress());
		
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.BewellDoEcgSendEmptyOperation.id);
		removeMessages();
		((ECG)bwDevice).stopRealTimeMode();
		
		// The method reference runs executeDisconnection 500 ms after the stop command, instead of
		// disconnecting in the same step.
		messenger.queueMessage(this::executeDisconnection, 500L);
	}
	
	private void doWeightScaleBindProfile() {
		Timber.d("doWeightScaleBindProfile (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// This local deliberately shadows the field so the ScaleV2 calls below need no cast.
		ScaleV2 bwDevice = ((ScaleV2)this.bwDevice);
		
		AdcUser userProfile = AdcAppState.getUserProfile();
		// A profile is bound only when the gender is defined and both age and height are positive.
		// Female maps to 0 and any other defined gender to 1. Otherwise profile keeps its previous
		// value, such as the null-MAC default.
		if (userProfile != null && userProfile.getGender() != AdcUserInfoPhysiological.Gender.Undefined && userProfile.getAge() > 0 && userProfile.getHeight() > 0) {
			profile = new ScaleV2ProfileData(
					bluetoothDevice.getAddress(),
					MmcTimeUtils.now(),
					1,
					true,
					userProfile.getHeight(),
					userProfile.getAge(),
					userProfile.getGender() == AdcUserInfoPhysiological.Gender.Female ? 0 : 1);
			Timber.d("Binding new scale profile %s for meter %s", profile, meter);
			bwDevice.bindProfile(profile);
		} else {
			Timber.w("Scale profile cannot be set for meter %s because there are not enough user profile information", meter);
		}
	}
	
	private void doDeleteWeightScaleProfileProfile() {
		Timber.d("doDeleteWeightScaleProfileProfile called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		// Storing the default here means a choose step before a successful bind finds a null MAC
		// and only logs a warning.
		profile = defaultScaleV2ProfileData;
		((ScaleV2)this.bwDevice).deleteProfile(profile);
	}
	
	private void doWeightScaleChooseProfile() {
		Timber.d("doWeightScaleChooseProfile called (%s - %s)", meter, bluetoothDevice.getAddress());
		
		ScaleV2 bwDevice = ((ScaleV2)this.bwDevice);
		
		// profile is null after pause and has a null MAC while it is still the default, so only a
		// bound profile is ever chosen.
		if (profile != null && profile.getMac() != null) {
			bwDevice.chooseProfile(profile, 1);
		} else {
			Timber.w("Default weight scale profile for meter %s cannot be chosen", meter);
		}
	}
	
	private void doGlucometerGetLastStoredData() {
		Timber.d("doGlucometerGetLastStoredData called (%s - %s)", meter, bluetoothDevice.getAddress());
		((Glucometer)bwDevice).getStorageDataWithIndex(0);
	}
	
	@Override
	protected void handleOtherMessages(Message msg) {
		AdcGathererInterfaceMessenger.Message msgId = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
		if (msgId == null) {
			// An id with no matching enum value is treated as a programming error rather than
			// ignored.
			throw new IllegalArgumentException("No Message -> msg.what matching");
		}
		
		switch (msgId) {
			case BewellDoRegisterToBus:
				doRegisterToBus();
				break;
			
			case BewellOnRegisteredToBus:
				onRegisteredToBus();
				break;
			
			case BewellDoUnregisterFromBus:
				doUnregisterFromBus();
				break;
			
			case BewellOnUnregisteredFromBus:
				onUnregisteredFromBus();
				break;
			
			// The connecting and disconnecting states are only logged; no step of the chain
			// depends on them.
			case BewellOnConnectionStateConnecting:
				Timber.d("Connecting to meter %s (%s)", meter, bluetoothDevice);
				break;
			
			case BewellOnConnectionStateConnected:
				onConnectionStateConnected();
				break;
			
			case BewellOnConnectionStateDisconnecting:
				Timber.d("Disconnecting from meter %s (%s)", meter, bluetoothDevice);
				break;
			
			case BewellOnConnectionStateDisconnected:
				onConnectionStateDisconnected();
				break;
			
			case BewellOnConnectionStateGattFailed:
				onConnectionStateGattFailed();
				break;
			
			case BewellOnConnectionStateReadyForCommand:
				onConnectionStateReadyForCommand();
				break;
			
			case BewellDoWeightScaleBindProfile:
				doWeightScaleBindProfile();
				break;
			
			case BewellDoWeightScaleChooseProfile:
				doWeightScaleChooseProfile();
				break;
			
			case BewellDoGlucometerGetLastStoredData:
				doGlucometerGetLastStoredData();
				break;
			
			case BewellDoEcgSendEmptyOperation:
				doEcgSendEmptyOperation();
				break;
			
			case BewellDoBpmClickStartButton:
				doClickBpmStartButton();
				break;
			
			case BewellOnBpmSuccess:
				onBpmSuccess();
				break;
			
			default:
				Timber.w("Unhandled message %s", msgId);
				break;
		}
	}
}
