package it.norsalio.adl.core.engine.gathering;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.nfc.Tag;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zcscompany.glucolib.ResultMeter;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGatheringStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGatheringStop;
import it.norsalio.adl.core.engine.eventbus.AdcCmdRecoveryStart;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGatheringEnd;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGoogleApiAvailabilityError;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetooth23Scanner;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothLeScanner;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothScanner;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.acon.onCallSureSync.AdcAconOnCallSureSyncInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.bewell.AdcBewellConnectInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia.s9.AdcCalroViaS9Interface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.linktop.hc03.AdcLinktopHc03Interface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.velveria.AdcVelveriaInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.vitalograph.AdcVitalographLungMonitor4000Interface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.xyzlife.bc1.AdcXyzLifeBc1Interface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.bh3.AdcZephyrBh3Interface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.hxm.AdcZephyrHxmInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.location.AdcLocationAndroidGpsInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.nfc.AdcNfcInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerException;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerReady;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerStopped;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The AdcGathererController is responsible for resilient data gathering
 * It is based on a messenger that receives and sends messages to the proper handler
 * who manages the single gathering step
 */
public class AdcGathererController extends MmcEngineController<AdcGathererMessenger>
{
	/**
	 * Delay in milliseconds set on the start recovery command
	 */
	private final long recoveryStartDelay;

	/**
	 * Delay in milliseconds set on the continue recovery (after the end of single recovery) command
	 */
	private final long recoveryContinueDelay;

	/**
	 * List of the bluetooth devices locked for raw data acquiring
	 */
	private final List<BluetoothDevice> lockedDevices;

	/**
	 * List of the bluetooth devices banned for raw data acquiring
	 */
	private final List<BluetoothDevice> bannedDevices;

	/**
	 * Map containing the current gatherer interfaces instantiated
	 */
	private final Map<String, AdcGathererInterface<?>> gathererInterfaces;

	/**
	 * Ble Scanner implementation
	 */
	private AdcBluetoothScanner bleScanner;

	/**
	 * Legacy Bluetooth Scanner implementation
	 */
	private AdcBluetoothScanner btScanner;

	/**
	 * Current gathering process
	 */
	private volatile AdcGatheringProcess currentProcess;

	/**
	 * Identifier of the current gathering process command
	 */
	private int commandId = 0;

	/**
	 * ADConnect Gathering Controller constructor
	 *
	 * @param id      Controller identifier
	 * @param context The application context
	 */
	public AdcGathererController(String id, Context context)
	{
		super(id, context);

		// Resource retrieving
		Resources resources = context.getResources();

		// Setting the recovery start and continue delay in milliseconds
		recoveryStartDelay = resources.getInteger(R.integer.adc_recovery_start_delay);
		recoveryContinueDelay = resources.getInteger(R.integer.adc_recovery_continue_delay);

		// Initialization of bluetooth devices lists
		lockedDevices = new ArrayList<>();
		bannedDevices = new ArrayList<>();

		// Gatherer interfaces map instantiation
		gathererInterfaces = new HashMap<>();
	}

	@Override
	protected AdcGathererMessenger createMessenger()
	{
		// The Handler is bound to the controller's Looper, so every message is handled on one
		// thread and the lists and map are used from that thread only.
		return new AdcGathererMessenger(new Handler(getLooper(), this));
	}

	@Override
	protected void init()
	{
		// Initialization of the bluetooth scanners
		bleScanner = new AdcBluetoothLeScanner(messenger, getContext());
		btScanner = new AdcBluetooth23Scanner(messenger, getContext());
	}

	@Override
	public void pause()
	{
		// Members cleaning
		currentProcess = null;

		// The lists and the map are cleared without stopping the interfaces in it, and
		// currentProcess is dropped with no end event.
		lockedDevices.clear();
		bannedDevices.clear();
		gathererInterfaces.clear();

		commandId = 0;

		// Bluetooth scanners cleaning
		doStopScan();
		btScanner = bleScanner = null;

		// Calling super class for resource cleaning
		super.pause();
	}

	@Override
	public boolean handleMessage(Message message)
	{
		AdcGathererMessenger.Message msg = AdcGathererMessenger.Message.fromId(message.what);

		// An unknown message id is a programming error and is thrown rather than ignored.
		if (msg == null)
			throw new IllegalArgumentException("No Message -> msg.what matching");

		switch (msg) {
			case DoStartGatheringProcess:
				doStartGatheringProcess((AdcGatheringProcess) message.obj, message.arg1);
				break;

			case DoStopGatheringProcess:
				doStopGatheringProcess((AdcGatheringProcess) message.obj, message.arg1);
				break;

			case DoEndGatheringProcess:
				doEndGatheringProcess((MmcAppError) message.obj);
				break;

			case OnNewNfcTag:
				onNewNfcTag((Tag) message.obj);
				break;

			case DoSearchFromPairedDevices:
				doSearchForPairedDevices((AdcDeviceModel.Meter[]) message.obj);
				break;

			case DoStartScan:
				doStartScan((AdcDeviceModel.Endpoint) message.obj);
				break;

			case OnDeviceScanned:
				onDeviceScanned((BluetoothDevice) message.obj);
				break;

			case OnBluetoothScanFailed:
				onBluetoothScanFailed();
				break;

			case OnBluetoothScanTimeout:
				onBluetoothScanTimeout();
				break;

			case DoStartInterface:
				doStartInterface(message.obj, AdcDeviceModel.Meter.fromOrdinal(message.arg1));
				break;

			case OnInterfaceStarted:
				onInterfaceStarted((String) message.obj);
				break;

			case OnDeviceConnected:
				onDeviceConnected((BluetoothDevice) message.obj);
				break;

			case DoDisconnectDevice:
				doDisconnectDevice((String) message.obj);
				break;

			case OnDeviceDisconnected:
				onDeviceDisconnected((BluetoothDevice) message.obj);
				break;

			case DoStopInterface:
				doStopInterface((String) message.obj);
				break;

			case OnInterfaceStopped:
				onInterfaceStopped((String) message.obj);
				break;

			case DoStartRecovery:
				doStartRecovery();
				break;

			default:
				Timber.w("Message %s not managed", msg);
				break;
		}

		// Every message is reported as handled, including those that end in the default case.
		return true;
	}

	/**
	 * Do start the recovery procedure
	 */
	private void doStartRecovery()
	{
		Timber.d("doStartRecovery called");

		// If a gathering process is already running exit
		if (currentProcess != null && currentProcess.isRunning()) {
			Timber.w("Cannot start recovery because a new gathering process is running");
			return;
		}

		// Creating the recovery command an starting it
		storeAndForward(new AdcCmdRecoveryStart());
	}

	/**
	 * Do stop the recovery procedure
	 */
	private void doStopRecovery()
	{
		Timber.d("doStartRecovery called");

		// Stopping the last recovery command sent
		storeAndForward(null);
		// Removing pending DoStartRecovery messages stops the recovery loop from restarting after
		// the command is cleared.
		messenger.removeMessages(AdcGathererMessenger.Message.DoStartRecovery.id);
	}

	/**
	 * Do start the right gatherer interface depending the meter passed
	 *
	 * @param object The object related to the interface (a bluetooth device in case of Bluetooth and BluetoothLe search)
	 * @param meter  The meter type
	 */
	private void doStartInterface(Object object, AdcDeviceModel.Meter meter)
	{
		Timber.d("doStartInterface generic called");

		// A null meter means the ordinal in arg1 did not resolve to a known meter.
		if (meter == null) {
			// Unsupported meter, sending an DoEndGatheringProcess message with the right AdcAppError
			messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.UnsupportedMeter.value);
			return;
		}

		// The type of the object picks the interface: no object means location, a BluetoothDevice
		// means Bluetooth and a Tag means NFC.
		if (object == null) {
			// Gatherer interface for location data
			doStartGathererInterface(meter);

		} else if (object instanceof BluetoothDevice) {
			// Gatherer interface for bluetooth data
			doStartGathererInterface((BluetoothDevice) object, meter);

		} else if (object instanceof Tag) {
			// Gatherer interface for nfc data
			doStartGathererInterface((Tag) object, meter);

		} else {
			// Object not managed yet -> stopping gathering
			Timber.w("Object not managed: %s", object);
			messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.InternalGathering.value);
		}
	}

	/**
	 * After the interface cleanup resources
	 *
	 * @param id The interface identifier
	 */
	private void onInterfaceStopped(String id)
	{
		Timber.d("onInterfaceStopped called");

		// If the interface is mapped, then remove from the map
		if (gathererInterfaces.containsKey(id))
			gathererInterfaces.remove(id);
		else
			Timber.w("Gatherer Interface %s not mapped", id);

		// If the current process is already completed call the endGathering method
		if (currentProcess != null && currentProcess.isEnded())
			endGathering();
	}

	/**
	 * Do stop the interface with the identifier given
	 *
	 * @param id The interface identifier
	 */
	private void doStopInterface(String id)
	{
		Timber.d("doStopInterface called");

		// If the interface is mapped, then stop it
		if (gathererInterfaces.containsKey(id))
			gathererInterfaces.get(id).stop(true);
		else
			Timber.w("Gatherer Interface %s not mapped", id);
	}

	/**
	 * When a bluetooth device has been connected (if it is not already locked lock it)
	 *
	 * @param bt the connected bluetooth
	 */
	private void onDeviceConnected(BluetoothDevice bt)
	{
		Timber.d("onDeviceConnected called");

		// Locking the connected bluetooth device
		if (!lockedDevices.contains(bt))
			lockedDevices.add(bt);
	}

	/**
	 * When a bluetooth device has been disconnected (remove from locked devices)
	 *
	 * @param bt the disconnected bluetooth
	 */
	private void onDeviceDisconnected(BluetoothDevice bt)
	{
		Timber.d("onDeviceDisconnected called");

		boolean removed = lockedDevices.remove(bt);
		Timber.d("Bluetooth device '%s' removed from locked devices %s", bt.getName(), removed);
	}

	/**
	 * Do disconnecting the device from the interface
	 *
	 * @param id The interface identifier
	 */
	private void doDisconnectDevice(String id)
	{
		Timber.d("doDisconnectDevice called");

		if (gathererInterfaces.containsKey(id))
			gathererInterfaces.get(id).disconnect();
		else
			Timber.w("Gatherer Interface %s not mapped", id);
	}

	/**
	 * When the interface is started call the connect method
	 *
	 * @param id The interface identifier
	 */
	private void onInterfaceStarted(String id)
	{
		Timber.d("onInterfaceStarted called");

		if (gathererInterfaces.containsKey(id))
			gathererInterfaces.get(id).connect();
		else
			Timber.w("Gatherer Interface %s not mapped", id);
	}

	/**
	 * When the bluetooth scanning has been failed stop it and send an end gathering process callback
	 * with a bluetooth scan failed error
	 */
	private void onBluetoothScanFailed()
	{
		Timber.d("onBluetoothScanFailed called");

		// Stopping eventually the running scan
		doStopScan();

		// Sending delayed end gathering message with a bluetooth scan failed error
		messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.BluetoothScanFailed.value, 100);
	}

	/**
	 * When the bluetooth scan has timeout stop it and send an end gathering process callback
	 * with a bluetooth scan timeout error
	 */
	private void onBluetoothScanTimeout()
	{
		Timber.d("onBluetoothScanTimeout called");

		// Stopping the running scan
		doStopScan();

		// Sending delayed end gathering message with both the possible scan timeout error
		// depending if the bluetooth paired devices can also been searched
		messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id,
				currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.BondedDevices) ?
						AdcAppError.Error.BluetoothDeviceNotPairedOrScanTimeoutOvercome.value :
						AdcAppError.Error.BluetoothScanTimeoutOvercome.value, 100);
	}

	/**
	 * Do search for the meter device type in the bluetooth paired devices
	 *
	 * @param meterTypes The list of supported meter types
	 */
	private void doSearchForPairedDevices(AdcDeviceModel.Meter[] meterTypes)
	{
		Timber.d("doSearchForPairedDevices called");

		boolean found = false;

		// Searching for the meter among the paired devices
		for (BluetoothDevice bt : MmcDeviceCapabilities.getBluetoothAdapter().getBondedDevices()) {

			// Comparing each supported meter type with paired devices
			for (AdcDeviceModel.Meter meter : meterTypes) {

				if (AdcDeviceModel.matches(meter, bt.getName())) {
					// Sending the star interface message which will instantiate the right
					// gatherer interface and start the acquiring loop
					messenger.queueMessage(AdcGathererMessenger.Message.DoStartInterface.id, meter.ordinal(), bt, true);
					found = true;
				}
			}
		}

		// No paired device found,
		if (!found) {

			// If the bluetooth LE endpoint has been selected start scan
			if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.BluetoothLE))
				messenger.queueMessage(AdcGathererMessenger.Message.DoStartScan.id, AdcDeviceModel.Endpoint.BluetoothLE);

				// Or try with bluetooth
			else if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.Bluetooth))
				messenger.queueMessage(AdcGathererMessenger.Message.DoStartScan.id, AdcDeviceModel.Endpoint.Bluetooth);

			else
				// No paired device found went wrong -> sending end gathering message
				messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.DeviceNotPaired.value);
		}
	}

	/**
	 * Do stop the current bluetooth scan
	 */
	private void doStopScan()
	{
		// Pending scan messages are removed first so that no scan result queued before the stop
		// starts an interface afterwards. The banned list is cleared too, so a later scan
		// considers again the devices skipped in this one.
		Timber.d("doStopScan called");

		// Removing eventual messages related to bluetooth scan events
		messenger.removeMessages(AdcGathererMessenger.Message.OnDeviceScanned.id);
		messenger.removeMessages(AdcGathererMessenger.Message.OnBluetoothScanTimeout.id);
		messenger.removeMessages(AdcGathererMessenger.Message.OnBluetoothScanFailed.id);

		// Stopping the bluetooth scanners
		bleScanner.stopScan();
		btScanner.stopScan();

		// Clearing the banned devices list
		bannedDevices.clear();
	}

	/**
	 * Do start bluetooth scan by the Endpoint given
	 *
	 * @param endpoint Scanning endpoint
	 */
	private void doStartScan(AdcDeviceModel.Endpoint endpoint)
	{
		Timber.d("doStartScan called");

		// Starting the right bluetooth scanner
		if (endpoint == AdcDeviceModel.Endpoint.Bluetooth)
			btScanner.startScan();
		else if (endpoint == AdcDeviceModel.Endpoint.BluetoothLE)
			bleScanner.startScan();
	}

	/**
	 * Do start the gathering process
	 */
	private void doGathering()
	{
		Timber.d("doGathering called");

		// An NFC tag carried as extra takes priority over every other endpoint; when a tag is
		// present no Bluetooth or GPS gathering is started for this process.
		if (currentProcess.hasExtra() && currentProcess.getExtra() instanceof Tag) {

			if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.Nfc))

				// Received a new NFC tag, sending a delayed message to the NFC tag handler
				messenger.queueMessage(AdcGathererMessenger.Message.OnNewNfcTag.id, currentProcess.getExtra(), 100);
			else

				// Mismatch between extra and selected endpoints -> sending end gathering message
				messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.InternalGathering.value);

		} else {

			// Checking for possible problems because the current process requires even Bluetooth data
			if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.BluetoothLE, AdcDeviceModel.Endpoint.Bluetooth, AdcDeviceModel.Endpoint.BondedDevices)) {

				if (!checkLocationPermissions()) {

					// No location permision granted, sending end gathering message
					messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.LocationPermissionsRequired.value);
					return;
				}

				// On API 26 and later, BLE scanning is refused while GPS is off, so the process
				// ends before any scan is attempted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !MmcDeviceCapabilities.isGpsEnabled()) {

					// Android version 8.0 or greater and GPS disabled, sending end gathering message
					messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.GpsRequiredForBleScan.value);
					return;
				}

				if (!MmcDeviceCapabilities.bluetoothEnabled()) {

					// Bluetooth disabled sending end gathering message with a different AdcAppError
					// depending if the current process is continuous or not
					messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, currentProcess.isContinuous() ?
							AdcAppError.Error.EnableBluetoothRequiredWithoutManualOption.value :
							AdcAppError.Error.EnableBluetoothRequiredWithManualOption.value);
					return;
				}
			}

			// Checking for possible problems because the current process requires even GPS data
			if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.Gps)) {

				if (!checkLocationPermissions()) {

					// No location permision granted, sending end gathering message
					messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.LocationPermissionsRequired.value);
					return;
				}

				// On API levels below 29 this check always passes, because there is no separate
				// background location permission there.
				if (!checkBackgroundLocationPermissions()) {

					// No background location permision granted, sending end gathering message
					messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.BackgroundLocationPermissionsRequired.value);
					return;
				}

				// Checking for the Google Play Services status on the device

				GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
				int apiAvailabilityCode = apiAvailability.isGooglePlayServicesAvailable(getContext());

				if (apiAvailabilityCode != ConnectionResult.SUCCESS) {

					// The resolution dialog path is taken only for requests coming from the UI;
					// background requests with a resolvable error still end with the unhandled
					// error.
					if (currentProcess.fromUi() && apiAvailability.isUserResolvableError(apiAvailabilityCode)) {

						Timber.d("Google Api resolution dialog must be shown");

						// Send an end gathering message with a Google Play Services Resolution version of the AdcAppError
						messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.GooglePlayServicesResolutionError.value);

						// Post an AdcEvtGoogleApiAvailabilityError event
						new AdcEvtGoogleApiAvailabilityError(apiAvailabilityCode).post();
					} else {
						// Service unavailable, send end gathering message
						messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.GooglePlayServicesUnhandledError.value);
					}

					return;
				}

				if (!MmcDeviceCapabilities.isGpsEnabled()) {
					// GPS disabled -> send end gathering message
					messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.EnableGpsRequired.value);
					return;
				}

				// All checks passed, the interface can be started
				messenger.queueMessage(AdcGathererMessenger.Message.DoStartInterface.id, AdcDeviceModel.Meter.Android_Gps.ordinal());
			}

			// Checking which possible endpoints among bluetooth must be searched
			if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.BondedDevices)) {

				// Search for the paired devices
				messenger.queueMessage(AdcGathererMessenger.Message.DoSearchFromPairedDevices.id,
						currentProcess.getMeters(AdcDeviceModel.Endpoint.BondedDevices).toArray(new AdcDeviceModel.Meter[0]), 100);

			} else if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.BluetoothLE)) {

				// Do start Bluetooth LE scan
				messenger.queueMessage(AdcGathererMessenger.Message.DoStartScan.id, AdcDeviceModel.Endpoint.BluetoothLE, 100);

			} else if (currentProcess.hasEndpoints(AdcDeviceModel.Endpoint.Bluetooth)) {

				// Do start Bluetooth scan
				messenger.queueMessage(AdcGathererMessenger.Message.DoStartScan.id, AdcDeviceModel.Endpoint.Bluetooth, 100);

			} else {
				// Reached for a GPS-only process too, which is already started above, so this
				// warning does not mean nothing was started.
				Timber.w("Cannot manage the current process %s", currentProcess);
			}
		}
	}

	/**
	 * Check for the background location permissions granted (if running Android API >= 29)
	 *
	 * @return True if the background location permissions are granted
	 */
	private boolean checkBackgroundLocationPermissions()
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
				ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
						PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Checking Location Permissions
	 *
	 * @return True is granted or false otherwise
	 */
	private boolean checkLocationPermissions()
	{
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {

			Timber.d("Location Permissions already granted");
			return true;
		}

		Timber.w("Location Permissions not granted");

		return false;
	}

	/**
	 * Set the current gathering process and then do gathering
	 *
	 * @param currentProcess The current gathering process
	 * @param commandId      The command identifier
	 */
	private void doStartGatheringProcess(AdcGatheringProcess currentProcess, int commandId)
	{
		Timber.d("doStartGatheringProcess called");

		// If the gathering process does not have any target to send gathered data return
		if (currentProcess.hasDefaultTarget()) {
			Timber.e("Target not set");
			messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.NoTargetSet.value);
			return;
		}

		// A second start request while a process is running is dropped, not queued; the caller
		// gets no DoEndGatheringProcess for it.
		if (this.currentProcess != null && this.currentProcess.isRunning()) {
			// A process is already running, exit without any changes
			Timber.w("A process is already running (%s)", this.currentProcess);

		} else {
			// Start the gathering process (do gathering)

			// Stop recovery
			doStopRecovery();

			this.commandId = commandId;
			this.currentProcess = currentProcess;

			Timber.d("Current process: %s", this.currentProcess);
			this.currentProcess.setStatus(AdcGatheringProcess.Status.Started);

			doGathering();
		}
	}

	/**
	 * Do force stopping the gathering process dispatching all the data gathered
	 *
	 * @param currentProcess The current gathering process
	 * @param commandId      The command identifier
	 */
	private void doStopGatheringProcess(AdcGatheringProcess currentProcess, int commandId)
	{
		Timber.d("doStopGatheringProcess called");

		// The process passed in replaces the stored one and its commandId is taken over, even when
		// the two objects differ; nothing happens when no process is stored.
		if (this.currentProcess != null) {

			this.commandId = commandId;
			this.currentProcess = currentProcess;

			endGathering();
		} else {
			// No process is set, exit without any changes
			Timber.w("Not running or null process (%s)", this.currentProcess != null ? this.currentProcess : "null");
		}
	}

	/**
	 * Do end the gathering process sending the current gathered data to the proper target
	 *
	 * @param error The occurred error, null if the process ends gracefully
	 */
	private void doEndGatheringProcess(MmcAppError error)
	{
		Timber.d("doEndGatheringProcess called");

		// Ends reported after the process has stopped running are ignored, so only the first error
		// or success sets the final status; later DoEndGatheringProcess messages from other
		// interfaces change nothing.
		if (currentProcess != null && currentProcess.isRunning()) {

			Timber.d("Gathering error: %s", error);

			currentProcess.setError(error);
			// A null error leaves the process without an error, which maps to Success; any
			// non-null error maps to Failure.
			currentProcess.setStatus(
					currentProcess.hasError() ?
							AdcGatheringProcess.Status.Failure :
							AdcGatheringProcess.Status.Success
			);

			endGathering();

		} else {
			// No process is running, exit without any changes
			Timber.w("Not running or null process (%s)", currentProcess != null ? currentProcess : "null");
		}
	}

	/**
	 * On a new Tag has been found, start the Nfc interface with it
	 *
	 * @param tag The discovered NFC tag
	 */
	private void onNewNfcTag(Tag tag)
	{
		Timber.d("onNewNfcTag called");

		if (tag == null) {
			// Tag null, go wrong, sending end gathering message
			Timber.w("Tag is null");
			messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.InternalGathering.value);
			return;
		}

		// Sends message to start Nfc interface
		messenger.queueMessage(AdcGathererMessenger.Message.DoStartInterface.id, AdcDeviceModel.Meter.Apex_GlucoMen_Areo_2k.ordinal(), tag, true);
	}

	/**
	 * When a device has been scanned start the interface depending on the supported meters
	 *
	 * @param bt The discovered bluetooth device
	 */
	private void onDeviceScanned(BluetoothDevice bt)
	{
		Timber.d("onDeviceScanned called");

		// Checking if the device is available
		if (!isDeviceAvailable(bt)) {
			Timber.d("Bluetooth device %s banned or locked", bt.getName());
			return;
		}

		// Checking if the current process is not null and is running
		if (currentProcess != null && currentProcess.isRunning()) {
			// Checking every meter among the supported in the current process
			for (AdcDeviceModel.Meter meter : currentProcess.getMeters(AdcDeviceModel.Endpoint.BluetoothLE, AdcDeviceModel.Endpoint.Bluetooth)) {

				if (AdcDeviceModel.matches(meter, bt.getName())) {
					// Sending the start interface message
					messenger.queueMessage(AdcGathererMessenger.Message.DoStartInterface.id, meter.ordinal(), bt, true);
					return;
				}
			}

			// If the bluetooth device scanned is not among the supported endpoints, add it in the banned devices
			boolean added = bannedDevices.add(bt);
			Timber.d("Bluetooth device %s added to banned devices %s", bt.getName(), added);
		} else {
			// No process is running, exit without any changes
			Timber.w("Current process null or is not running %s", currentProcess);
		}
	}

	/**
	 * Check if the bluetooth device is available or eventually banned or locked
	 *
	 * @param bt The discovered bluetooth
	 * @return True if the bluetooth device given is available
	 */
	private boolean isDeviceAvailable(BluetoothDevice bt)
	{
		return !bannedDevices.contains(bt) && !lockedDevices.contains(bt);
	}

	/**
	 * Do start the gatherer interface related to an Nfc device
	 *
	 * @param tag   The NFC tag
	 * @param meter The device meter type
	 */
	private void doStartGathererInterface(Tag tag, AdcDeviceModel.Meter meter)
	{
		Timber.d("doStartGathererInterface Nfc called");

		// Building the NFC interface id object
		String id = AdcNfcInterface.class.getSimpleName() + "-" + tag.toString();

		if (!gathererInterfaces.containsKey(id)) {

			// Creating the NFC interface
			AdcGathererInterface<ResultMeter> agi = new AdcNfcInterface(id, getContext(), messenger, meter, currentProcess, commandId, tag);

			// Adding the new interface to the map
			gathererInterfaces.put(id, agi);

			// Starting the interface
			agi.resume();
		} else {

			Timber.w("The gatherer interface %s already in map", id);
		}
	}

	/**
	 * Do start the gatherer interface related to a Bluetooth device
	 *
	 * @param bt    The Bluetooth device
	 * @param meter The device meter type
	 */
	private void doStartGathererInterface(BluetoothDevice bt, AdcDeviceModel.Meter meter)
	{
		Timber.d("doStartGathererInterface Bluetooth called");

		String id = null;
		AdcGathererInterface<?> agi = null;

		// Stop checking usable devices
		doStopScan();

		// Lock the bluetooth device if it is not yet locked
		if (isDeviceAvailable(bt))
			lockedDevices.add(bt);

		// Supported Bluetooth devices
		switch (meter.brand) {

			case Zephyr:
				switch (meter) {
					case Zephyr_HxM:
						id = AdcZephyrHxmInterface.class.getSimpleName() + "-" + bt.getAddress();
						agi = new AdcZephyrHxmInterface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
						break;

					case Zephyr_BioHarness3:
					case Zephyr_BioHarness3_Ble:
						id = AdcZephyrBh3Interface.class.getSimpleName() + "-" + bt.getAddress();
						agi = new AdcZephyrBh3Interface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
						break;
				}
				break;

			case Bewell:
				id = AdcBewellConnectInterface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcBewellConnectInterface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			case XYZlife:
				id = AdcXyzLifeBc1Interface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcXyzLifeBc1Interface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			case Velveria:
				id = AdcVelveriaInterface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcVelveriaInterface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			case CalroVia:
				id = AdcCalroViaS9Interface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcCalroViaS9Interface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			case Acon:
				id = AdcAconOnCallSureSyncInterface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcAconOnCallSureSyncInterface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			case Vitalograph:
				id = AdcVitalographLungMonitor4000Interface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcVitalographLungMonitor4000Interface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			case Linktop:
				id = AdcLinktopHc03Interface.class.getSimpleName() + "-" + bt.getAddress();
				agi = new AdcLinktopHc03Interface(id, getContext(), messenger, meter, currentProcess, commandId, bt);
				break;

			default:
				Timber.e("Unsupported meter %s", meter);
				messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.UnsupportedMeter.value);
				break;
		}

		// An empty id means an unsupported meter, or a Zephyr model not listed in the inner
		// switch; the unsupported case has already queued its end message.
		if (!TextUtils.isEmpty(id) && !gathererInterfaces.containsKey(id)) {

			// Adding the new interface to the map
			gathererInterfaces.put(id, agi);

			// Starting the interface
			agi.resume();
		} else {

			Timber.w("The gatherer interface %s already in map or null", id);
		}
	}

	/**
	 * Do start the gatherer interface related to Android location services
	 *
	 * @param meter The device meter type
	 */
	private void doStartGathererInterface(AdcDeviceModel.Meter meter)
	{
		Timber.d("doStartGathererInterface Location called");

		// Building the Location interface id object
		String id = AdcLocationAndroidGpsInterface.class.getSimpleName() + "-AndroidGps";

		if (!gathererInterfaces.containsKey(id)) {

			AdcGathererInterface<Location> agi;

			// Creating the Android Location interface
			agi = new AdcLocationAndroidGpsInterface(id, getContext(), messenger, meter, currentProcess, commandId);

			// Adding the new interface to the map
			gathererInterfaces.put(id, agi);

			// Starting the interface
			agi.resume();
		} else {

			Timber.w("The gatherer interface %s already in map", id);
		}
	}

	/**
	 * Stop gathering and all the related interfaces, clean all the used lists and maps
	 */
	private void endGathering()
	{
		Timber.d("endGathering called");

		// Stopping eventually running scan
		doStopScan();

		// Check if there are any interfaces still mapped
		if (gathererInterfaces.values().iterator().hasNext()) {

			// Getting the first available interface
			AdcGathererInterface<?> agi = gathererInterfaces.values().iterator().next();

			// Disconnect or directly stop the interface depending if it was running or not
			if (agi.getStatus().isRunning()) {
				Timber.d("Disconnecting %s", agi);
				agi.disconnect();
			} else {
				Timber.d("Gatherer interface is not running, stopping it.");
				agi.stop(false);
			}
		} else {
			Timber.d("All interfaces have been stopped");

			lockedDevices.clear();
			bannedDevices.clear();
			gathererInterfaces.clear();

			// This branch runs only once the map is empty, so the end event, the reset of
			// currentProcess and commandId, and the recovery restart happen once per process,
			// after every interface has reported that it stopped.
			Timber.d("Devices and interfaces lists cleared");

			// Send an event with a copy of the current process
			new AdcEvtGatheringEnd(new AdcGatheringProcess(currentProcess)).post();

			// Nulling the current process and the last command id
			currentProcess = null;
			commandId = 0;

			// Sending a delayed message to start the recovery procedure
			messenger.queueMessage(AdcGathererMessenger.Message.DoStartRecovery.id, recoveryStartDelay);
		}
	}

	/**
	 * These handlers run on the posting thread, so they only queue messages; all state is changed
	 * on the controller's Looper thread in handleMessage.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onGatheringStart(AdcCmdGatheringStart cmd)
	{
		Timber.d("onGatheringStart EventBus called");

		// Sending the do start gathering process message
		messenger.queueMessage(AdcGathererMessenger.Message.DoStartGatheringProcess.id, cmd.getId(),
				cmd.getObj(), 100);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onGatheringStop(AdcCmdGatheringStop cmd)
	{
		Timber.d("onGatheringStop EventBus called");

		// Sending the do stop gathering process message
		messenger.queueMessage(AdcGathererMessenger.Message.DoStopGatheringProcess.id, cmd.getId(),
				cmd.getObj(), true);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onInterfaceReady(MmcEvtControllerReady evt)
	{
		// Events are forwarded only for ids in the map, because other controllers post the same
		// ready, exception and stopped events on the shared bus.
		if (gathererInterfaces.containsKey(evt.arg)) {
			Timber.d("onInterfaceReady EventBus called");

			// Sending a message to connect the started interface
			messenger.queueMessage(AdcGathererMessenger.Message.OnInterfaceStarted.id, evt.arg, 100);
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onInterfaceException(MmcEvtControllerException evt)
	{
		String id = evt.arg;

		if (gathererInterfaces.containsKey(id)) {
			Timber.d("Interface %s has raised an exception", id);

			// Sending error -> Go wrong
			messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.InternalGathering.value);
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onInterfaceStopped(MmcEvtControllerStopped evt)
	{
		String id = evt.arg;

		if (gathererInterfaces.containsKey(id)) {
			Timber.d("onInterfaceStopped (%s) EventBus called", id);

			// Sending a message to clean interface resources
			messenger.queueMessage(AdcGathererMessenger.Message.OnInterfaceStopped.id, evt.arg, 100);
		}
	}

	/**
	 * Recovery chaining: only the completion of the last recovery command sent by this controller
	 * schedules the next one, after recoveryContinueDelay, so recovery runs as a loop of single
	 * commands until a gathering process starts and doStopRecovery clears it.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onCommandCompleted(MmcCmdCompleted cmd)
	{
		// Starting next recovery command
		if (lastCommand != null && cmd.getId() == lastCommand.getId()) {
			Timber.d("onCommandCompleted called (%s)", cmd.getId());

			// Flushing the last recovery command sent
			storeAndForward(null);

			// Scheduling the next recovery start
			messenger.queueMessage(AdcGathererMessenger.Message.DoStartRecovery.id, recoveryContinueDelay);
		}
	}
}
