/*
 * Drives one CalroVia meter through the shared LsBleManager singleton by reacting to messages that
 * the three SDK callback classes post to the messenger. handleOtherMessages is the dispatch point.
 * Each step (start search, search result, start pairing, pair result, operation command, connect
 * state) runs on the messenger thread and ends by queueing the next step, an error or a
 * DoConnectRetry. The steps share two pieces of state: currentDeviceInfo, which search and pair
 * results fill and later steps read, and the searchResultObtained flag. doConnectRetry and
 * doDisconnect tear down SDK activity through clearAll, while pause drops the state and callbacks
 * so that doConnect builds fresh ones.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.calrovia;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base for CalroVia meters. The flow runs as chained messenger steps: search, search result,
 * pairing, pair result, connection, with an OnCommunicationTimeout re-armed at each step so a
 * stalled step ends the attempt. Subclasses add setup through doOtherConnectionOperations.
 */
public abstract class AdcCalroViaInterface<T> extends AdcBluetoothInterface<T> {

    /**
     * Process-wide SDK singleton shared by every instance. The constructor initializes it with the
     * application context only if no earlier instance has done so.
     */
    protected final LsBleManager manager;

    /**
     * Device the SDK is driven with. It is set by the first accepted search result and refreshed
     * by a pair result, but only when the callback passes a non-null object. It is read by
     * pairing, connection, pair cancel and command replies, and pause resets it to null.
     */
    private LsDeviceInfo currentDeviceInfo;
    /**
     * The three SDK callbacks are built lazily in doConnect and kept across retries. pause nulls
     * them so the next doConnect creates new ones bound to the messenger.
     */
    private AdcCalroViaSearchCallback searchCallback;
    private AdcCalroViaPairCallback pairCallback;
    private AdcCalroViaDataCallback dataCallback;
    /**
     * Device types handed to searchLsDevice. populateTypes fills this once, and it stays empty for
     * any meter other than CalroVia_S9.
     */
    private final List<DeviceType> types;
    /**
     * Set only when a search result was fully handed on to pairing, so later results from the same
     * search are ignored. doConnectRetry and pause clear it.
     */
    private boolean searchResultObtained;

    public AdcCalroViaInterface(String tag, Context context, AdcGathererMessenger messenger,
                                 AdcDeviceModel.Meter meter, AdcGatheringProcess process,
                                 int connectTries, BluetoothDevice device) {
        super(tag, context, messenger, meter, process, connectTries, device);

        // getInstance returns the same manager for every meter, so initialize runs once; a later
        // meter finds it initialized and only logs.
        this.manager = LsBleManager.getInstance();
        if (!this.manager.hasInitialized()) {
            this.manager.initialize(getContext().getApplicationContext());
        } else {
            Timber.d("Manager for meter %s already initialized", meter);
        }

        // populateTypes reads meter and bluetoothDevice, so it must run after the superclass
        // constructor has set them.
        this.types = new ArrayList<>();
        populateTypes();
    }

    /**
     * Starts an attempt. Pending messages are cleared, missing callbacks are created and the
     * subclass hook runs synchronously. Only then is CalroViaDoStartSearch queued 200 ms out, so
     * the hook's setup is finished before the search begins.
     */
    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());

        removeMessages();

        if (searchCallback == null) {
            searchCallback = new AdcCalroViaSearchCallback((AdcGathererInterfaceMessenger) messenger);
        }
        if (pairCallback == null) {
            pairCallback = new AdcCalroViaPairCallback((AdcGathererInterfaceMessenger) messenger);
        }
        if (dataCallback == null) {
            dataCallback = new AdcCalroViaDataCallback((AdcGathererInterfaceMessenger) messenger);
        }

        // Here we call the abstraction method
        doOtherConnectionOperations();

        ((AdcGathererInterfaceMessenger) messenger).
                queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaDoStartSearch.id, 200);
    }

    /**
     * A retry first resets searchResultObtained, so the next search's first result is accepted,
     * and stops any search, pairing or data service through clearAll. The superclass retry then
     * runs 500 ms later on the messenger thread rather than inline.
     */
    @Override
    protected void doConnectRetry() {
        searchResultObtained = false;
        clearAll();
        ((AdcGathererInterfaceMessenger) messenger).queueMessage(super::doConnectRetry, 500);
    }

    /**
     * Final step, reached only from onPairResult with result 0. It connects using the stored
     * device info and dataCallback, which then reports connect states and readings, and it arms a
     * 60 s timeout, the longest of any step.
     */
    private void executeConnection() {
        Timber.d("executeConnection called (%s - %s)", meter, bluetoothDevice.getAddress());
        removeMessages();
        Timber.d("Manager status: %s", manager.getLsBleManagerStatus());
        Timber.d("Current device info %s", currentDeviceInfo);
        // Connect to the device
        manager.connectDeviceWithAddress(currentDeviceInfo, dataCallback);
        ((AdcGathererInterfaceMessenger) messenger).
                queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 60 * 1000L);
    }

    /**
     * Stops SDK activity, then reports OnDeviceDisconnected with the device after 1000 * 5 = 5000
     * ms, without waiting for a DISCONNECTED state from the SDK.
     */
    @Override
    protected void doDisconnect() {
        Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        clearAll();
        ((AdcGathererInterfaceMessenger) messenger).
                queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice, 1000 * 5);
    }

    /**
     * Clears per-attempt state, the callbacks and interpreter before calling super.pause, so a
     * later doConnect starts with nothing left over from this attempt.
     */
    @Override
    public void pause() {
        currentDeviceInfo = null;
        interpreter = null;
        searchResultObtained = false;
        searchCallback = null;
        pairCallback = null;
        dataCallback = null;
        super.pause();
    }

    /**
     * Each teardown step runs only if the manager is in the matching status. Its boolean result is
     * only logged, so a failed step does not skip the ones after it.
     */
    private void clearAll() {
        Timber.d("clearAll called (%s - %s)", meter, bluetoothDevice.getAddress());

        if (stopSearch()) Timber.d("Search stopped");
        if (cancelDevicePair()) Timber.d("Pair device canceled");
        if (stopDataReceiverService()) Timber.d("Data receiver service stopped");
        // Try to clear devices vector
        if (manager.setMeasureDevice(null)) Timber.d("Measure devices list cleared");
    }

    /**
     * Returns true when the manager is not in DEVICE_PAIR, so callers treat having nothing to
     * cancel as success; otherwise it returns the SDK's answer for cancelling currentDeviceInfo.
     */
    private boolean cancelDevicePair() {
        Timber.d("cancelDevicePair called (%s - %s)", meter, bluetoothDevice.getAddress());
        boolean result = true;
        if (manager.getLsBleManagerStatus() == ManagerStatus.DEVICE_PAIR) {
            Timber.d("Canceling device pair for meter %s with address %s", meter, bluetoothDevice.getAddress());
            result = manager.cancelDevicePairing(currentDeviceInfo);
        }
        return result;
    }

    /**
     * Same pattern as cancelDevicePair: returns true unless a search is running and stopSearch
     * reports failure.
     */
    private boolean stopSearch() {
        Timber.d("stopSearch called (%s - %s)", meter, bluetoothDevice.getAddress());
        boolean result = true;
        if (manager.getLsBleManagerStatus() == ManagerStatus.DEVICE_SEARCH) {
            Timber.d("Stopping search for meter %s with address %s", meter, bluetoothDevice.getAddress());
            result = manager.stopSearch();
        }
        return result;
    }

    /**
     * Stops the service in DATA_RECEIVE and also in FREE; in any other status it does nothing and
     * returns true.
     */
    private boolean stopDataReceiverService() {
        Timber.d("stopDataReceiverService called (%s - %s)", meter, bluetoothDevice.getAddress());
        boolean result = true;
        if (manager.getLsBleManagerStatus() == ManagerStatus.DATA_RECEIVE ||
                manager.getLsBleManagerStatus() == ManagerStatus.FREE) {
            Timber.d("Stopping data receive service for meter %s with address %s", meter, bluetoothDevice.getAddress());
            result = manager.stopDataReceiveService();
        }
        return result;
    }

    /**
     * The search and the data receive service start in the same step, so dataCallback is
     * registered before any device is found. The search uses the types list from populateTypes. A
     * 30 s timeout ends the attempt if no search result arrives.
     */
    private void doStartSearch() {
        Timber.d("doStartSearch called (%s - %s)", meter, bluetoothDevice.getAddress());

        removeMessages();

        manager.searchLsDevice(searchCallback, types, BroadcastType.ALL);
        manager.startDataReceiveService(dataCallback);
        ((AdcGathererInterfaceMessenger) messenger).
                queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 1000 * 30L);
    }

    /**
     * Only the first result of an attempt is used. Binding support is set on it, then search and
     * any pairing are stopped. Only if both stops succeed is the device added as measure device
     * and CalroViaDoStartPairing queued 100 ms out. If either stop fails, the flag stays false and
     * a Generic error is forwarded. A null argument keeps the device info stored earlier.
     */
    private void onSearchResult(LsDeviceInfo lsDeviceInfo) {
        if (!this.searchResultObtained) {
            Timber.d("onSearchResult called (%s - %s)", meter, bluetoothDevice.getAddress());
            if (lsDeviceInfo != null) {
                this.currentDeviceInfo = lsDeviceInfo;
            }
            Timber.d("Current device info %s", this.currentDeviceInfo);
            this.currentDeviceInfo.setSupportedBinding(true);
            Timber.d("Manager status: %s", manager.getLsBleManagerStatus());
            if (stopSearch()) {
                if (cancelDevicePair()) {
                    Timber.d("Manager status: %s", manager.getLsBleManagerStatus());
                    searchResultObtained = true;
                    this.manager.addMeasureDevice(currentDeviceInfo);
                    ((AdcGathererInterfaceMessenger) messenger).
                            queueMessage(AdcGathererInterfaceMessenger.Message.CalroViaDoStartPairing.id, 100);
                    return;
                }
                Timber.e("Cannot stop pair for meter %s with address %s", meter, bluetoothDevice.getAddress());
            } else {
                Timber.e("Cannot stop search for meter %s with address %s", meter, bluetoothDevice.getAddress());
            }
            // If we don't return earlier, it means we have encountered an error
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.Generic));
            return;
        }
        Timber.w("Search result already obtained");
    }

    /**
     * The pending timeout is removed before asking the SDK to pair. A new 30 s timeout is armed
     * only when pairingWithDevice accepts; a refusal forwards a MeterConnection error and leaves
     * no timeout pending.
     */
    private void doStartPairing() {
        Timber.d("doStartPairing called (%s - %s)", meter, bluetoothDevice.getAddress());
        ((AdcGathererInterfaceMessenger) messenger).
                removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        if (!manager.pairingWithDevice(currentDeviceInfo, pairCallback)) {
            Timber.e("Cannot pair with meter %s with address %s", meter, bluetoothDevice.getAddress());
            forwardError(errorsMap.get(AdcGathererInterface.InterfaceError.MeterConnection));
        } else {
            ((AdcGathererInterfaceMessenger) messenger).
                    queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 1000 * 30L);
        }
    }

    /**
     * The result arrives in msg.arg1, as the pair callback queues it. A value of 0 moves straight
     * to executeConnection; any other value, e.g. 1, queues DoConnectRetry 200 ms out.
     */
    private void onPairResult(LsDeviceInfo lsDeviceInfo, int result) {
        Timber.d("onPairResult called (%s - %s)", meter, bluetoothDevice.getAddress());
        if (lsDeviceInfo != null) {
            this.currentDeviceInfo = lsDeviceInfo;
        }
        Timber.d("Manager status: %s", manager.getLsBleManagerStatus());
        Timber.d("Pair result: %d (0 = OK)", result);
        if (result == 0) {
            executeConnection();
        } else {
            ((AdcGathererInterfaceMessenger) messenger).
                    queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 200);
        }
    }

    /**
     * Answers the commands reported through the pair callback. CMD_DEVICE_ID registers the MAC as
     * device ID and the same MAC without colons as platform ID, e.g. AA:BB:CC:DD:EE:FF gives
     * AABBCCDDEEFF. CMD_PAIRED_CONFIRM replies with PAIRING_SUCCESS for user number 0. Both read
     * currentDeviceInfo, so they rely on a device stored by an earlier search or pair result.
     */
    private void onOperationCommandUpdate(OperationCommand command) {
        Timber.d("onOperationCommandUpdate called (%s - %s)", meter, bluetoothDevice.getAddress());

        if (OperationCommand.CMD_DEVICE_ID == command) {
            Timber.d("CMD_DEVICE_ID detected");
            // Obtain deviceId and platformId
            String deviceId = currentDeviceInfo.getMacAddress();
            String platformId = deviceId.replace(":", "");

            // Register the devices
            manager.registeringDeviceID(deviceId, platformId, DeviceRegisterState.NORMAL_UNREGISTER);
        } else if (OperationCommand.CMD_PAIRED_CONFIRM == command) {
            Timber.d("CMD_PAIRED_CONFIRM detected");
            // Confirm paired meter
            PairedConfirmInfo info = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
            // TODO double check this value
            info.setUserNumber(0);
            // Send
            manager.inputOperationCommand(currentDeviceInfo.getMacAddress(), OperationCommand.CMD_PAIRED_CONFIRM, info);
        } else {
            Timber.w("Unhandled command %s", command);
        }
    }

    /**
     * CONNECTED_GATT and CONNECTED_SUCCESS both count as connected and queue OnDeviceConnected.
     * DISCONNECTED queues OnDeviceDisconnected, and CONNECTED_FAILED queues a retry. Other states
     * only log, leaving the 10 s timeout armed by the data callback to end the attempt if nothing
     * else follows.
     */
    private void onDeviceConnectStateChange(DeviceConnectState connectState) {
        Timber.d("onDeviceConnectStateChange (%s) called (%s - %s)", connectState, meter, bluetoothDevice.getAddress());

        switch (connectState) {
            // The device connected via the App
            // TODO handle more callbacks
            case CONNECTED_GATT:
            case CONNECTED_SUCCESS: {
                ((AdcGathererInterfaceMessenger) messenger).
                        queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, bluetoothDevice, 100);
            }
            break;
            case DISCONNECTED: {
                ((AdcGathererInterfaceMessenger) messenger).
                        queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice, 100);
            }
            break;
            // Try to manage failed connections
            case CONNECTED_FAILED: {
                ((AdcGathererInterfaceMessenger) messenger).
                        queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 200);
            }
            break;
            default:
                Timber.d("Unhandled connection state: %s", connectState);
        }
    }

    /**
     * Only CalroVia_S9 is mapped, to the fat scale and weight scale types.
     */
    private void populateTypes() {
        Timber.d("populateTypes called (%s - %s)", meter, bluetoothDevice.getAddress());
        if (meter == AdcDeviceModel.Meter.CalroVia_S9) {
            types.add(DeviceType.FAT_SCALE);
            types.add(DeviceType.WEIGHT_SCALE);
        }
    }

    /**
     * An id that the enum does not know throws, while a known id with no case here is only logged.
     * The casts must match what the callbacks queue: CalroViaOnPairResult carries the pair result
     * in arg1 and the device info in obj.
     */
    @Override
    protected void handleOtherMessages(Message msg) {
        // Handle only messages not handled in superclasses
        AdcGathererInterfaceMessenger.Message message = AdcGathererInterfaceMessenger.Message.fromId(msg.what);

        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        switch (message) {
            case CalroViaDoStartSearch: {
                doStartSearch();
            }
            break;
            case CalroViaOnSearchResult: {
                onSearchResult((LsDeviceInfo) msg.obj);
            }
            break;
            case CalroViaDoStartPairing: {
                doStartPairing();
            }
            break;
            case CalroViaOnPairResult: {
                onPairResult((LsDeviceInfo) msg.obj, msg.arg1);
            }
            break;
            case CalroViaOnOperationCommandUpdate: {
                onOperationCommandUpdate((OperationCommand) msg.obj);
            }
            break;
            case CalroViaOnDeviceConnectStateChange: {
                onDeviceConnectStateChange((DeviceConnectState) msg.obj);
            }
            break;
            default:
                Timber.w("Unhandled message %s", message);
        }
    }

    /**
     * Subclass hook run from doConnect after the callbacks exist and before the search is queued,
     * so whatever it sets on manager is in place when doStartSearch runs.
     */
    protected abstract void doOtherConnectionOperations();

}
