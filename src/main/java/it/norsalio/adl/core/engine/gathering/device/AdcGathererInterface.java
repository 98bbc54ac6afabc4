/*
 * Base for a per-meter gathering worker whose steps run as messages on its own looper.
 * handleMessage dispatches each message, and each step queues the next, so session creation,
 * connection, data parsing, session closing and disconnection happen in order on that one thread.
 * Parsed measures get thresholds and are posted on the event bus as store or validate commands.
 * Success, errors, disconnection and stop requests go to the controller through its messenger.
 * Subclasses supply device-specific connect and disconnect, handling of extra messages, and an
 * interpreter that must be set before any data arrives.
 */
package it.norsalio.adl.core.engine.gathering.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCloseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdValidateSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewThresholds;
import it.norsalio.adl.core.engine.eventbus.AdcEvtSignalQuality;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcAppErrorLevel;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Arrays;
import java.util.EnumMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * T is the raw data type carried by OnNewData messages and handed to the interpreter's parse.
 */
public abstract class AdcGathererInterface<T> extends MmcEngineController<AdcGathererInterfaceMessenger> {
	/**
	 * NotConnected is the starting state and is restored before each retry. Disconnected is set
	 * only after a device disconnection, so the two differ even though neither reports connected.
	 */
	public enum Connection {
		NotConnected(false),
		Connected(true),
		Disconnected(false);

		protected final boolean connected;

		Connection(boolean connected) {
			this.connected = connected;
		}

		public boolean isConnected() {
			return this.connected;
		}
	}

	/**
	 * Keys into errorsMap; the constructor builds a localized MmcAppError for each one.
	 */
	public enum InterfaceError {
		NoMeasuresAvailable,
		MeterDisconnected,
		MeterConnection,
		MeterCommunication,
		MeterBatteryTooLow,
		UnsupportedMeter,
		Generic
	}

	public static final long timeoutInterval = 10000L;

	private final AdcGathererMessenger controllerMessenger;
	private final Handler mainHandler;

	protected final EnumMap<InterfaceError, MmcAppError> errorsMap;
	/**
	 * Latest threshold per measure type; a newer threshold for the same measure replaces the old
	 * one, and measures with no entry get no threshold.
	 */
	private final EnumMap<AdcMeasureModel.Measure, AdcThreshold> thresholdsMap;
	protected final AdcDeviceModel.Meter meter;
	/**
	 * Must be set before data arrives, or onNewData throws; pause clears it, so it has to be
	 * recreated after a pause.
	 */
	protected AdcGathererInterpreter<T> interpreter;
	protected final AdcGatheringProcess currentProcess;
	protected Connection connection;
	/**
	 * Passed unchanged into every store or validate command this interface posts.
	 */
	private final int commandId;

	public AdcGathererInterface(String threadId, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess process, int commandId) {
		super(threadId, context);
		this.commandId = commandId;
		this.controllerMessenger = messenger;
		// Bound to the main looper so toasts can be shown from this worker thread.
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.meter = meter;
		this.currentProcess = process;
		this.thresholdsMap = new EnumMap<>(AdcMeasureModel.Measure.class);
		this.connection = Connection.NotConnected;
		this.errorsMap = new EnumMap<>(InterfaceError.class);
		// Every message except UnsupportedMeter names the meter, and Generic is the only one at
		// Alert level.
		errorsMap.put(InterfaceError.NoMeasuresAvailable, new MmcAppError(MmcAppErrorLevel.Warning, context.getString(R.string.adc_app_error_warning), context.getString(R.string.adc_app_error_no_measures_available_description, meter.name)));
		errorsMap.put(InterfaceError.MeterDisconnected, new MmcAppError(MmcAppErrorLevel.Warning, context.getString(R.string.adc_app_error_meter_disconnected_title), context.getString(R.string.adc_app_error_meter_disconnected_description, meter.name)));
		errorsMap.put(InterfaceError.MeterConnection, new MmcAppError(MmcAppErrorLevel.Warning, context.getString(R.string.adc_app_error_meter_no_connection_title), context.getString(R.string.adc_app_error_meter_no_connection_description, meter.name)));
		errorsMap.put(InterfaceError.MeterCommunication, new MmcAppError(MmcAppErrorLevel.Warning, context.getString(R.string.adc_app_error_device_communication_title), context.getString(R.string.adc_app_error_device_communication_description, meter.name)));
		errorsMap.put(InterfaceError.MeterBatteryTooLow, new MmcAppError(MmcAppErrorLevel.Warning, context.getString(R.string.adc_app_error_warning), context.getString(R.string.adc_app_error_device_low_battery_description, meter.name)));
		errorsMap.put(InterfaceError.UnsupportedMeter, new MmcAppError(MmcAppErrorLevel.Warning, context.getString(R.string.adc_app_error_unsupported_meter_title), context.getString(R.string.adc_app_error_unsupported_meter_description)));
		errorsMap.put(InterfaceError.Generic, new MmcAppError(MmcAppErrorLevel.Alert, context.getString(R.string.adc_app_error_alert), context.getString(R.string.adc_app_error_generic_gathering_description, meter.name)));
	}

	@Override
	protected AdcGathererInterfaceMessenger createMessenger() {
		// The handler runs on this controller's own looper and calls back into handleMessage, so
		// queued messages are processed one at a time on that thread.
		return new AdcGathererInterfaceMessenger(new Handler(getLooper(), this));
	}

	@Override
	protected void init() {
		// Seeds the thresholds map from the thresholds currently in app state; later updates
		// arrive through the event bus subscriber.
		onNewThresholds(AdcAppState.getThresholds());
	}

	@Override
	public void pause() {
		// Cleared before pausing; if data arrives before a new interpreter is set, onNewData
		// throws.
		interpreter = null;
		super.pause();
	}

	@Override
	public String toString() {
		return this.threadId;
	}

	// Message handling
	@Override
	public boolean handleMessage(Message msg) {
		// Unknown ids throw. Ids that the enum knows but that are not listed below, such as the
		// vendor-specific ones, go to handleOtherMessages.
		AdcGathererInterfaceMessenger.Message message = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
		if (message == null) {
			throw new IllegalArgumentException("No Message -> msg.what matching");
		}
		switch (message) {
			case DoCreateLocalSession:
				doCreateLocalSession();
				break;

			case OnLocalSessionCreated:
				onLocalSessionCreated((AdcSession) msg.obj);
				break;

			case DoCloseLocalSession:
				doCloseLocalSession();
				break;

			case OnLocalSessionClosed:
				onLocalSessionClosed((AdcSession) msg.obj);
				break;

			case OnNewThresholds:
				onNewThresholds((AdcThreshold[]) msg.obj);
				break;

			case DoConnect:
				this.doConnect();
				break;

			case DoConnectRetry:
				doConnectRetry();
				break;

			case OnDeviceConnected:
				onDeviceConnected((BluetoothDevice) msg.obj);
				break;

			case DoDisconnect:
				doDisconnect();
				break;

			case OnDeviceDisconnected:
				onDeviceDisconnected((BluetoothDevice) msg.obj);
				break;

			case OnCommunicationTimeout:
				// A communication timeout is reported as a MeterCommunication error, which also
				// ends the gathering.
				forwardError(errorsMap.get(InterfaceError.MeterCommunication));
				break;

			case DoStopSelf:
				doStopSelf();
				break;

			case OnNewData:
				//noinspection unchecked
				onNewData((T) msg.obj);
				break;

			case OnError:
				forwardError((MmcAppError) msg.obj);
				break;

			case OnSuccess:
				forwardSuccess();
				break;

			case DoShowDataInProgress:
				doShowDataInProgress();
				break;

			case OnSignalQuality:
				// The quality value travels in arg1 rather than in obj.
				forwardSignalQuality(msg.arg1);
				break;

			default:
				handleOtherMessages(msg);
				break;
		}
		// Every message is reported as handled, including those passed to subclasses.
		return true;
	}

	/**
	 * Receives every recognized message that the switch above does not dispatch, such as the
	 * vendor-specific and GPS ids.
	 */
	protected abstract void handleOtherMessages(Message msg);

	/**
	 * The number of connection retries within doConnectRetry.
	 */
	private int connectionRetries = 0;

	protected int getConnectionRetries() {
		return connectionRetries;
	}

	/**
	 * Pre-increment, so it returns the count after adding one; doConnectRetry increments the same
	 * counter directly.
	 */
	protected int incrementConnectionRetries() {
		return ++connectionRetries;  // Increment the number of connection retries within doConnectRetry().
	}

	/**
	 * Called when an error is reported. Pending messages are removed so that they are not executed
	 * after the error, then the controller is asked to end the gathering process with the error.
	 *
	 * @param error error which happened
	 */
	protected void forwardError(MmcAppError error) {
		Timber.e("forwardError called (%s) for meter %s", error, this.meter);
		removeMessages();
		// The controller receives the error as the message object; forwardSuccess sends the same
		// message with no object.
		controllerMessenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, error);
	}

	private void forwardSuccess() {
		Timber.d("forwardSuccess called for meter %s", this.meter);
		// Pending timeout, error, retry, connect and disconnect messages are dropped first, so
		// none of them fires after the process has ended.
		removeMessages();
		controllerMessenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id);
	}

	private void forwardSignalQuality(int quality) {
		Timber.d("forwardSignalQuality called for meter %s", this.meter);
		// Posted straight to the event bus without clearing pending messages, because a quality
		// update does not end the process.
		new AdcEvtSignalQuality(quality).post();
	}

	/**
	 * Maximum number of connection retries allowed.
	 */
	private static final int maxNumConnectionRetries = 5;

	protected void doConnectRetry() {
		Timber.d("doConnectRetry called for meter %s", this.meter);
		// The queued callbacks are removed.
		removeMessages();
		// connection is reset to Connection.NotConnected.
		connection = Connection.NotConnected;
		// It is incremented the number of connection retries
		connectionRetries++;
		// The count is checked after incrementing. With a limit of 5, retries 1 to 5 call
		// connect(), and the sixth call is the first to report MeterConnection.
		if (connectionRetries <= maxNumConnectionRetries) {
			// If a continuous process still has no session, connect() goes through session
			// creation again.
			connect();
		} else {
			// The limit in number of retries was overcome and a connection error is reported.
			Timber.e("Max number of connection retries overcome for meter %s", this.meter);
			forwardError(errorsMap.get(InterfaceError.MeterConnection));
		}
	}

	protected abstract void doConnect();

	protected abstract void doDisconnect();

	private void onDeviceDisconnected(BluetoothDevice device) {
		Timber.d("onDeviceDisconnected called for meter %s", this.meter);
		// Drops any duplicate disconnection notices already queued.
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id);
		connection = Connection.Disconnected;
		// By precedence this reads as (continuous and running) or started. In those cases the
		// disconnection is an error; otherwise it is the expected end and the thread winds down.
		if (this.currentProcess.isContinuous() && this.currentProcess.isRunning() || this.currentProcess.isStarted()) {
			// The device disconnection occurred while the process was still ongoing.
			forwardError(errorsMap.get(InterfaceError.MeterDisconnected));
		} else {
			// The controller notice is queued with a 100 ms delay and the self-stop with 500 ms,
			// so the notice is queued to go out first.
			removeMessages();
			// Message that the device has been disconnected is queued to AdcGathererMessenger
			controllerMessenger.queueMessage(AdcGathererMessenger.Message.OnDeviceDisconnected.id, device, 100L);
			// After queueing the message to the controller, a message to stop the thread itself is self-queued.
			messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoStopSelf.id, threadId, 500L);
		}
	}

	private void doStopSelf() {
		Timber.d("doStopSelf called for meter %s", this.meter);
		this.removeMessages();
		// The controller does the actual stopping and finds this interface by threadId.
		controllerMessenger.queueMessage(AdcGathererMessenger.Message.DoStopInterface.id, this.threadId);
	}


	private void onDeviceConnected(BluetoothDevice device) {
		Timber.d("onDeviceConnected called for meter %s", this.meter);
		connection = Connection.Connected;
		// When connection goes on, the controller is informed.
		controllerMessenger.queueMessage(AdcGathererMessenger.Message.OnDeviceConnected.id, device, 100L);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onNewThresholds(AdcEvtNewThresholds msg) {
		Timber.d("onNewThresholds EventBus called for meter %s", this.meter);
		// Runs on the poster's thread, so it only re-queues the thresholds array onto this
		// interface's own handler.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewThresholds.id, msg.arg);
	}

	private void onNewThresholds(AdcThreshold[] thresholds) {
		Timber.d("onNewThresholds called for meter %s", this.meter);
		AdcMeasureModel.Measure measure;
		for (AdcThreshold threshold : thresholds) {
			// Thresholds that map to no measure type are skipped, so an empty array changes
			// nothing.
			if ((measure = AdcMeasureModel.fromThreshold(threshold)) != null)
				this.thresholdsMap.put(measure, threshold);
		}
	}

	private void doCreateLocalSession() {
		Timber.d("doCreateLocalSession called for meter %s", this.meter);
		// A process still on its default target is refused with NoTargetSet, because the session
		// needs the target's remote id.
		if (this.currentProcess.hasDefaultTarget()) {
			forwardError(AdcAppError.Error.NoTargetSet.value);
		} else {
			AdcSession session;
			// The start time is shifted by the app's time drift. Only Bewell_BW_HR1 gets an end
			// time: 5 min 7 s from now, with no drift applied. Every other meter gets a null end.
			AdcCmdCreateLocalSession localSessionCmd = new AdcCmdCreateLocalSession(session = new AdcSession(
					this.currentProcess.getTarget().getRemoteId(),
					this.meter.id,
					// on the measures' clock (the server's, through the drift): the first one is not before it
					MmcTimeUtils.nowAsDateTime(true).plusMillis((int) AdcAppState.getTimeDrift()),
					this.meter == AdcDeviceModel.Meter.Bewell_BW_HR1 ? MmcTimeUtils.nowAsDateTime(true).plusMinutes(5).plusSeconds(7) : null));
			storeAndForward(localSessionCmd);
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onUseLocalSession(AdcCmdUseLocalSession msg) {
		// Only the reply whose id matches the last command sent is accepted. The type of that
		// command decides whether the reply completes a close or a create.
		if (lastCommand != null && msg.getId() == lastCommand.getId()) {
			Timber.d("onUseLocalSession EventBus called for meter %s", this.meter);
			int messageId;
			if (lastCommand instanceof AdcCmdCloseLocalSession)
				messageId = AdcGathererInterfaceMessenger.Message.OnLocalSessionClosed.id;
			else messageId = AdcGathererInterfaceMessenger.Message.OnLocalSessionCreated.id;
			// Re-queued onto the worker thread, since this subscriber runs on the poster's thread.
			messenger.queueMessage(messageId, msg.getObj());
		}
	}

	private void doCloseLocalSession() {
		Timber.d("doCloseLocalSession called for meter %s", this.meter);
		AdcSession session = this.currentProcess.getSession();
		// The session is marked closed locally before the close command is sent.
		session.close();
		storeAndForward(new AdcCmdCloseLocalSession(session));
	}

	private void onLocalSessionCreated(AdcSession session) {
		Timber.d("onLocalSessionCreated called for meter %s", this.meter);
		this.currentProcess.setSession(session);
		// Once the session exists, the device connection starts 100 ms later.
		messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnect.id, 100L);
	}

	private void onLocalSessionClosed(AdcSession session) {
		Timber.d("onLocalSessionClosed called for meter %s", this.meter);
		this.currentProcess.setSession(session);
		// With this session stored, disconnect() queues DoDisconnect when the session is no longer
		// open, instead of closing it again.
		messenger.queueMessage(this::disconnect, 100L);
	}

	private void computeAndStoreEvent(AdcMeasure measure) {
		Timber.d("computeAndStoreEvent called for meter %s", this.meter);
		// ECG and quality-control measures never get a threshold. Other measures get one only if a
		// threshold for their measure type is known.
		if (measure.type != AdcMeasure.Type.Ecg && !measure.isQualityCtrl()) {
			AdcMeasureModel.Measure measureType = AdcMeasureModel.fromAdcMeasure(measure);
			if (this.thresholdsMap.containsKey(measureType))
				measure.threshold = AdcMeasureUtils.generateThreshold(measure, this.thresholdsMap.get(measureType));
		}
	}

	private void onNewData(T dataArray) {
		Timber.d("onNewData called for meter %s", this.meter);
		// Data that arrives when no process is running is logged and dropped.
		if (this.currentProcess != null && this.currentProcess.isRunning()) {
			this.currentProcess.setStatus(AdcGatheringProcess.Status.Gathering);
			// Timeouts, retries and connect or disconnect messages still pending are cleared,
			// since data has now arrived.
			removeMessages();
			if (this.interpreter == null)
				throw new IllegalStateException("Interpreter cannot be null -> create it on doConnect() method.");
			EnumMap<AdcMeasureModel.Measure, AdcMeasure> measuresMap = interpreter.parse(dataArray);
			// A null parse result becomes a Generic error; an empty map is handled separately in
			// each mode below.
			if (measuresMap == null) {
				forwardError(errorsMap.get(InterfaceError.Generic));
				return;
			}

			if (this.currentProcess.isContinuous())
				onNewDataContinuous(measuresMap);
			else onNewDataSingle(measuresMap);
		} else {
			Timber.w("Trying to forward measures with a process null or ended %s", this.currentProcess);
		}
	}

	private void onNewDataContinuous(EnumMap<AdcMeasureModel.Measure, AdcMeasure> measuresMap) {
		// In continuous mode, empty batches are ignored rather than reported.
		if (measuresMap.isEmpty()) return;
		AdcMeasure[] arr = measuresMap.values().toArray(AdcMeasure.EMPTY_ARRAY);
		for (AdcMeasure measure : arr) {
			computeAndStoreEvent(measure);
		}
		AdcSession session = this.currentProcess.getSession();
		// Measures past the end of the session end the process successfully
		if (arr[0].withinSession(session)) {
			Timber.d("Retrieved measures (continuous): %s", Arrays.toString(arr));
			new AdcCmdStoreContinuousMeasures(arr, commandId).post();
		} else {
			Timber.w("Trying to forward measures after the end of session %s", this.currentProcess.getSession());
			forwardSuccess();
		}
	}

	private void onNewDataSingle(EnumMap<AdcMeasureModel.Measure, AdcMeasure> measuresMap) {
		// In single mode, an empty parse result ends the process with NoMeasuresAvailable.
		if (measuresMap.isEmpty()) {
			forwardError(errorsMap.get(InterfaceError.NoMeasuresAvailable));
			return;
		}

		AdcMeasure[] arr = measuresMap.values().toArray(AdcMeasure.EMPTY_ARRAY);
		for (AdcMeasure measure : arr) {
			computeAndStoreEvent(measure);
		}
		Timber.d("Retrieved measures (single): %s", Arrays.toString(arr));
		// Processes from remote store the measures directly; all others post them for validation
		// first.
		if (this.currentProcess.fromRemote()) {
			AdcCmdStoreSingleMeasures storeSingleMeasures = new AdcCmdStoreSingleMeasures(arr, commandId);
			storeSingleMeasures.post();
		} else {
			AdcCmdValidateSingleMeasures validateSingleMeasures = new AdcCmdValidateSingleMeasures(arr, commandId);
			validateSingleMeasures.post();
		}
		// A batch holding only the battery level does not end the process. For example,
		// {BatteryLevelPerc} keeps waiting, while {X} or {BatteryLevelPerc, X} queues OnSuccess
		// after 250 ms.
		if (measuresMap.size() > 1 || !measuresMap.containsKey(AdcMeasureModel.Measure.BatteryLevelPerc))
			this.messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnSuccess.id, 250L);
	}

	public void connect() {
		Timber.d("connect called for meter %s", this.meter);
		// A continuous process needs a local session before connecting. Without one, the first
		// step is session creation, and its reply later queues DoConnect.
		int messageId = this.currentProcess.isContinuous() && !this.currentProcess.hasSession()
				? AdcGathererInterfaceMessenger.Message.DoCreateLocalSession.id
				: AdcGathererInterfaceMessenger.Message.DoConnect.id;
		messenger.queueMessage(messageId, 100L);
	}

	public void disconnect() {
		Timber.d("disconnect called for meter %s", this.meter);
		// Cancels any pending connect so it cannot run after disconnecting.
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.DoConnect.id);
		// In a continuous process an open session is closed first. Its reply calls disconnect
		// again, which then reaches DoDisconnect if the session is no longer open.
		int messageId = this.currentProcess.isContinuous() && this.currentProcess.hasSession() && this.currentProcess.getSession().isOpen()
				? AdcGathererInterfaceMessenger.Message.DoCloseLocalSession.id
				: AdcGathererInterfaceMessenger.Message.DoDisconnect.id;
		messenger.queueMessage(messageId, true);
	}

	/**
	 * Only timeout, error, retry, connect and disconnect messages are dropped; data, session,
	 * threshold and stop messages stay queued.
	 */
	protected void removeMessages() {
		Timber.d("Remove messages called");
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnError.id);
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id);
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.DoConnect.id);
		messenger.removeMessages(AdcGathererInterfaceMessenger.Message.DoDisconnect.id);
	}

	private void showToast(String message, boolean isLong) {
		// Toasts are shown only for processes started from the UI, and they are posted to the main
		// thread.
		if (this.currentProcess.fromUi())
			mainHandler.post(() -> Toast.makeText(getContext().getApplicationContext(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
	}

	private void showToast(int messageId, boolean isLong) {
		String message = getContext().getString(messageId);
		showToast(message, isLong);
	}

	private void doShowDataInProgress() {
		showToastShort(R.string.adc_telemetry_data_in_progress);
	}

	protected void showToastLong(int messageId) {
		showToast(messageId, true);
	}

	protected void showToastShort(int messageId) {
		showToast(messageId, false);
	}

	public static final int batteryThreshold = 15;

}
