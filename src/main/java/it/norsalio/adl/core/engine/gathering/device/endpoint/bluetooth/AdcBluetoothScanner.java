/*
 * Base class for Bluetooth device scanners. startScan and stopScan check isScanning, subscribe or
 * unsubscribe the instance on the default EventBus, and leave the actual scanning to the
 * subclass's doStart and doStop. While the instance is subscribed, a report that Bluetooth is
 * unavailable during a scan queues the end of the gathering process with a Bluetooth-turned-off
 * error.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import it.norsalio.adl.core.engine.eventbus.AdcEvtBluetoothAvailable;
import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class AdcBluetoothScanner {

    protected final Context context;
    protected final AdcGathererMessenger messenger;
    protected final BluetoothAdapter adapter;
    /**
     * Nothing in this class assigns this flag; the start and stop guards and the event handler
     * only read it.
     */
    boolean isScanning;

    AdcBluetoothScanner(AdcGathererMessenger messenger, Context context) {
        this.context = context;
        this.messenger = messenger;
        adapter = MmcDeviceCapabilities.getBluetoothAdapter();
    }

    /**
     * Synchronized together with stopScan, so a start and a stop on the same instance never
     * interleave.
     */
    public synchronized void startScan() {
        if (!isScanning) {
            register();
            doStart();
        } else {
            Timber.d("Already scanning for Bluetooth devices");
        }
    }

    public synchronized void stopScan() {
        if (isScanning) {
            unregister();
            doStop();
        } else {
            Timber.d("Scanning for Bluetooth devices already stopped");
        }
    }

    protected abstract void doStart();

    protected abstract void doStop();

    private void register() {
        // The isRegistered check stops a repeated call from registering twice, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * POSTING runs the handler on the thread that posted the event, without the lock that
     * startScan and stopScan hold. An arg of false is treated as Bluetooth being off, and the end
     * message is queued only while a scan is in progress.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBluetoothAvailable(AdcEvtBluetoothAvailable event) {
        Timber.d("onBluetoothAvailable called");
        if (isScanning && !event.arg) {
            messenger.queueMessage(AdcGathererMessenger.Message.DoEndGatheringProcess.id, AdcAppError.Error.BluetoothTurnedOff.value);
        }
    }
}
