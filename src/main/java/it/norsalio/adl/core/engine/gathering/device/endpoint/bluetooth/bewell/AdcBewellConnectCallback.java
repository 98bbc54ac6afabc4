/*
 * Turns a BLE framework's bus events and ECG GATT callbacks for one meter into messages on an
 * AdcGathererInterfaceMessenger, which drives the gathering flow. register and unregister post the
 * bus subscription onto the main looper and acknowledge through the messenger. Every bus handler
 * except the scale profile one ignores events whose MAC differs, case-insensitively, from this
 * meter's. Handlers first cancel the pending OnCommunicationTimeout message, then queue data, an
 * error or the next device command, and usually re-arm the timeout. The scale profile setup runs
 * as a delete, bind and choose chain tracked in profileState, while ECG real-time data arrives
 * through the overridden GATT callback rather than the bus.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.bewell;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.EnumMap;

import timber.log.Timber;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.data.glucometer.GlucometerDeviceInfoData;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.device.ecg.ECGGATTCallback;
import prideno.fr.bleframework.event.bpm.BPMMeasurementEvent;
import prideno.fr.bleframework.event.bpm.BPMStateEvent;
import prideno.fr.bleframework.event.common.BLEDeviceStateEvent;
import prideno.fr.bleframework.event.glucometer.GlucometerDeviceInfoEvent;
import prideno.fr.bleframework.event.glucometer.GlucometerMeasurementEvent;
import prideno.fr.bleframework.event.oximeter.OximeterEvent;
import prideno.fr.bleframework.event.scale.ScaleV2MeasurementEvent;
import prideno.fr.bleframework.event.scale.ScaleV2ProfileOperationEvent;
import prideno.fr.bleframework.event.thermometer.ThermometerEvent;

/**
 * Extends the ECG GATT callback, so one instance serves as both the ECG connection callback and
 * the Otto subscriber for the other meter types.
 */
class AdcBewellConnectCallback extends ECGGATTCallback {

    private final AdcGathererInterfaceMessenger messenger;

    private final Bus bus;

    private final String macAddress;

    private final AdcDeviceModel.Meter meter;

    /**
     * Maps interface error kinds to the app errors sent with OnError; an EnumMap returns null for
     * a kind it has no entry for.
     */
    private final EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap;

    /**
     * Only moves forward, from None through OldProfileDeleted and NewProfileBound to
     * NewProfileChosen, and nothing in this class resets it, so the profile chain can complete
     * once per instance.
     */
    private ProfileState profileState;
    /**
     * Starts true and is cleared the first time DoShowDataInProgress is queued, by either a BPM
     * in-progress state or ECG data, so that message goes out at most once per instance.
     */
    private boolean showDataInProgress;
    /**
     * Records whether the registration runnable was posted, not whether bus.register has already
     * run on the main thread.
     */
    private boolean registered;
    /**
     * Bound to the main looper, so the posted register and unregister calls run on the main thread
     * whatever thread calls them, as Otto's default thread enforcement requires.
     */
    private final Handler mainHandler;

    enum ProfileState {
        None, OldProfileDeleted, NewProfileBound, NewProfileChosen
    }

    AdcBewellConnectCallback(final AdcGathererInterfaceMessenger messenger, final Bus bus, final String macAddress, final AdcDeviceModel.Meter meter, final EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        super();
        this.messenger = messenger;
        this.bus = bus;
        this.macAddress = macAddress;
        this.meter = meter;
        this.errorsMap = errorsMap;
        this.profileState=ProfileState.None;
        this.showDataInProgress=true;
        mainHandler=new Handler(Looper.getMainLooper());
    }

    /**
     * Idempotent: a second call while registered posts nothing and still sends the
     * acknowledgement, so the caller's flow continues the same way.
     */
    void register() {
        Timber.d("register called");
        if (!registered) {
            // Handler.post returns false when the main looper is quitting; the flag then stays
            // false, so a later call can try again.
            registered = mainHandler.post(() -> {
                bus.register(this);
            });
            if (registered) {
                // The acknowledgement is queued 200 ms later, once the runnable is posted, so it
                // does not prove that bus.register has run.
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnRegisteredToBus.id, 200L);
            } else {
                Timber.e("Unable to post runnable on main thread for meter %s", meter);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
            }
        } else {
            Timber.d("Callback for meter %s already registered to bus", meter);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnRegisteredToBus.id, 200L);
        }
    }

    /**
     * Mirrors register; registered is cleared only after the unregister runnable is posted, so if
     * posting fails the flag stays true and a later call retries.
     */
    void unregister() {
        Timber.d("unregister called");
        if (registered) {
            if (mainHandler.post(() -> {
                bus.unregister(this);
            })) {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnUnregisteredFromBus.id, 200L);
                registered = false;
            } else {
                Timber.e("Unable to post runnable on main thread for meter %s", meter);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
            }
        } else {
            Timber.d("Callback for meter %s already unregistered from bus", meter);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnUnregisteredFromBus.id, 200L);
        }
    }

    // Responds to device connection state changes
    @Subscribe
    public void onBLEDeviceStateEvent(BLEDeviceStateEvent event) {
        // Checks arrived mac address against ours
        if (event.getMac().equalsIgnoreCase(macAddress)) {

            // Cancel, queue, re-arm: each state change for this MAC pushes the communication
            // deadline 10 s past the latest event.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);

            // The connection state value itself is handed to the messenger as the queued message.
            messenger.queueMessage(event.getConnectionState());

            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);

        }
    }

    @Subscribe
    public void onOximeterEvent(OximeterEvent event) {
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            // The timeout is cancelled and not re-armed, because a reading ends this exchange; the
            // same holds for the thermometer, glucometer measurement and BPM measurement handlers.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id,event.getOximeterData());
        }
    }

    @Subscribe
    public void onThermometerEvent(ThermometerEvent event) {
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id,event.getThermometerData());
        }
    }

    @Subscribe
    public void onScaleV2MeasurementEvent(ScaleV2MeasurementEvent event) {
        //Checks arrived mac address against ours
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            // Accesses data
            ScaleV2MeasurementData measurement = event.getMeasurement();
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            // An unlocked reading is dropped and a fresh 10 s deadline is set, so a scale that
            // never locks ends in OnCommunicationTimeout. Only a locked reading is forwarded, and
            // it leaves the timeout cancelled.
            if (!measurement.isLockFlag()) {
                // Measurement not yet stable, keeps waiting
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id,10000L);
            } else {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id,measurement);
            }
        }
    }

    /**
     * Each step's success queues the next command: a successful delete queues bind, and a
     * successful bind queues choose. Each step accepts only its own command in the expected prior
     * state, for example SCALE_V2_BIND_PROFILE only when profileState is OldProfileDeleted.
     */
    @Subscribe
    public void onScaleV2ProfileOperationEvent(ScaleV2ProfileOperationEvent event) {
        boolean doCommand;
        // No MAC check is made here; the state gate alone decides, so events for a step out of
        // order or repeated fall through to the final branch and are only logged.
        if(event.getCommand() == CommandFactory.BLECommand.SCALE_V2_DELETE_PROFILE && profileState==ProfileState.None){
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            doCommand=false;
            // Two state codes count as success for deletion, while bind and choose accept only 0.
            if (event.getState() == 0 || event.getState() == 0x1F8) {
                Timber.d("Profile deleted from meter %s", meter);
                profileState=ProfileState.OldProfileDeleted;
                doCommand=true;
            } else {
                Timber.e("Profile not deleted from meter %s", meter);
                // On failure profileState stays put and no timeout is re-armed, so the chain stops
                // at the error.
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.Generic));
            }
            if(doCommand){
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoWeightScaleBindProfile.id);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
            }
        } else if(event.getCommand() == CommandFactory.BLECommand.SCALE_V2_BIND_PROFILE && profileState==ProfileState.OldProfileDeleted){
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            doCommand = false;
            if (event.getState() == 0) {
                Timber.d("Profile bound to meter %s", meter);
                profileState = ProfileState.NewProfileBound;
                doCommand = true;
            } else {
                Timber.e("Profile not bound to meter %s", meter);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.Generic));
            }
            if (doCommand) {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoWeightScaleChooseProfile.id);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
            }
        } else if(event.getCommand() == CommandFactory.BLECommand.SCALE_V2_CHOOSE_PROFILE && profileState==ProfileState.NewProfileBound){
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            doCommand = false;
            if (event.getState() == 0) {
                Timber.d("Profile chosen for meter %s", meter);
                profileState = ProfileState.NewProfileChosen;
                doCommand = true;
            } else {
                Timber.e("Profile not chosen for meter %s", meter);
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.Generic));
            }
            if (doCommand) {
                // After choose, a 30 s deadline, three times that of earlier steps, stays pending
                // until onScaleV2MeasurementEvent cancels it.
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 30000L);
            }
        } else {
            Timber.d("Meter %s profile operation event retrieved: %s", meter, event.getState());
        }
    }

    @Subscribe
    public void onGlucometerDeviceInfoEvent(GlucometerDeviceInfoEvent event) {
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            GlucometerDeviceInfoData glucometerDeviceInfoData=event.getInfoData();
            if (event.getCommand()== CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_NUMBER) {
                messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
                // With a positive count the last stored record is requested under a 10 s deadline;
                // with a count of 0, OnNewData is queued with no payload and no timeout is
                // re-armed.
                if(glucometerDeviceInfoData.getStorageNumber()>0){
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoGlucometerGetLastStoredData.id);
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
                } else {
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id);
                }
            } else {
                // Other commands are only logged and leave the pending timeout untouched.
                Timber.w("Meter %s command received: %s", meter, event.getCommand());
            }
        }
    }

    @Subscribe
    public void onGlucometerMeasurementEvent(GlucometerMeasurementEvent event) {
        // Only replies to GLUCOMETER_GET_STORAGE_DATA are forwarded; other measurement events for
        // this MAC leave the timeout running.
        if (event.getMac().equalsIgnoreCase(macAddress) && event.getCommand()== CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_DATA) {
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id,event.getMeasurementData());
        }
    }

    @Subscribe
    public void onBloodPressureMeterMeasurementEvent(BPMMeasurementEvent event){
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id,event.getBpmData());
        }
    }

    @Subscribe
    public void onBPMStateEvent(BPMStateEvent event) {
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            // Cancelled before the switch, so every state for this meter clears the deadline; of
            // the handled states only BPMStateOnButtonStart sets a new one, of 120 s.
            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            switch (event.getBpmState()) {
                case BPMStateFailure:
                    Timber.e("A BPMStateFailure event has occurred for meter %s", meter);
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.Generic));
                    break;
                // Falls through on purpose, so a stop press logs both lines and is reported as the
                // same MeterCommunication error as a turn-off.
                case BPMStateOnButtonStop:
                    Timber.e("A BPMStateOnButtonStop event has occurred for meter %s", meter);
                    // fall through
                case BPMStateOnButtonTurnOff:
                    Timber.e("A BPMStateOnButtonTurnOff event has occurred for meter %s", meter);
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                    break;
                case BPMStateInProgress:
                    Timber.d("A BPMStateInProgress event has occurred for meter %s", meter);
                    // Only the first in-progress state triggers DoShowDataInProgress; later ones
                    // just log, and no timeout is re-armed while measuring.
                    if(showDataInProgress){
                        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoShowDataInProgress.id);
                        showDataInProgress=false;
                    }
                    break;
                case BPMStateOnButtonStart:
                    Timber.d("A BPMStateOnButtonStart event has occurred for meter %s", meter);
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 120000L);
                    break;
                case BPMStateLowBatteryLevel:
                    Timber.e("A BPMStateLowBatteryLevel event has occurred for meter %s", meter);
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterBatteryTooLow));
                    break;
                case BPMStateSuccess:
                    Timber.d("A BPMStateSuccess event has occurred for meter %s", meter);
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellOnBpmSuccess.id);
                    break;
                case BPMStateOnBTSwitchModeSingle:
                    Timber.d("A BPMStateOnBTSwitchModeSingle event has occurred for meter %s", meter);
                    // Switching to single mode is answered by queuing a start-button click 100 ms
                    // later, which then leads to BPMStateOnButtonStart.
                    messenger.queueMessage(AdcGathererInterfaceMessenger.Message.BewellDoBpmClickStartButton.id, 100L);
                    break;
                default:
                    Timber.d("Unhandled BPM Event: %s", event.getBpmState().name());
                    break;
            }
        }
    }

    @Override
    public void onGetRealTimeData(ECGRealTimeData realTimeData) {
        // The superclass handling runs before this class's messages are queued.
        super.onGetRealTimeData(realTimeData);
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        if(showDataInProgress){
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoShowDataInProgress.id);
            showDataInProgress=false;
        }
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, realTimeData);
        // Re-armed after every packet, so a stream that goes silent for 10 s ends in
        // OnCommunicationTimeout.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
    }

}
