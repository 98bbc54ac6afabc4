/*
 * Hosts six engine controllers and brings them up one after another: onStart resumes the local
 * controller, and each ready event from a controller's thread resumes the next one in the chain
 * local, notification, remote, gatherer, clinical stability index. When the last of these is
 * ready, a bootstrap command is posted, and the bootstrap controller's ready event clears
 * firstStart. A controller whose thread raises an exception is resumed again, except the bootstrap
 * one, which is started. Network changes become bootstrap or message-stop commands only after the
 * first start. A receiver for Bluetooth and NFC broadcasts is registered in onCreate and
 * unregistered in onDestroy.
 */
package it.norsalio.adl.core.engine.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import it.norsalio.adl.core.engine.bootstrap.AdcBootstrapController;
import it.norsalio.adl.core.engine.csi.AdcClinicalStabilityIndexController;
import it.norsalio.adl.core.engine.eventbus.AdcCmdBootstrapStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForegroundServiceStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdMessageStop;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAccount;
import it.norsalio.adl.core.engine.gathering.AdcGathererController;
import it.norsalio.adl.core.engine.local.AdcLocalController;
import it.norsalio.adl.core.engine.remote.AdcRemoteController;
import it.norsalio.adl.core.engine.service.notification.AdcNotificationController;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.base.MmcServiceManager;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerException;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerReady;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtNetworkAvailable;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdcAgentManager extends MmcServiceManager {
    /**
     * True from onCreate until the bootstrap controller reports ready (or until onDestroy); while
     * true, network availability events are only logged.
     */
    private boolean firstStart;
    private AdcLocalController localController;
    private AdcRemoteController remoteController;
    private AdcBootstrapController bootstrapController;
    private AdcGathererController gathererController;
    private AdcNotificationController notificationController;
    private AdcClinicalStabilityIndexController clinicalStabilityIndexController;

    /**
     * Fixed set of three broadcast actions that the endpoint receiver is registered for.
     */
    private final String[] brEndpointActions;

    private AdcBroadcastReceiverEndpoints broadcastReceiverEndpoints;

    AdcAgentManager(Context context) {
        super(context);
        //Register capabilities and settings for actual device
        MmcDeviceCapabilities.init(getContext());

        //Receiver and actions
        brEndpointActions = new String[3];
        // Adapter on/off changes, device disconnections and NFC adapter changes are the only
        // broadcasts the receiver will get.
        brEndpointActions[0] = BluetoothAdapter.ACTION_STATE_CHANGED;
        brEndpointActions[1] = BluetoothDevice.ACTION_ACL_DISCONNECTED;
        brEndpointActions[2] = NfcAdapter.ACTION_ADAPTER_STATE_CHANGED;
        broadcastReceiverEndpoints = new AdcBroadcastReceiverEndpoints();
    }

    /**
     * Stops all six controllers, with the notification controller last.
     */
    @Override
    protected void destroyControllers() {
        stopController(localController);
        stopController(remoteController);
        stopController(bootstrapController);
        stopController(gathererController);
        stopController(clinicalStabilityIndexController);
        stopController(notificationController);
    }

    /**
     * Each controller is built only if its field is still null, so a repeated call keeps the
     * existing instances; each is named by its class's simple name.
     */
    @Override
    protected void createControllers() {
        if (localController == null) {
            localController = new AdcLocalController(AdcLocalController.class.getSimpleName(), getContext());
        }
        if (remoteController == null) {
            remoteController = new AdcRemoteController(AdcRemoteController.class.getSimpleName(), getContext());
        }
        if (bootstrapController == null) {
            bootstrapController = new AdcBootstrapController(AdcBootstrapController.class.getSimpleName(), getContext());
        }
        if (gathererController == null) {
            gathererController = new AdcGathererController(AdcGathererController.class.getSimpleName(), getContext());
        }
        if (notificationController == null) {
            notificationController = new AdcNotificationController(AdcNotificationController.class.getSimpleName(), getContext());
        }
        if (clinicalStabilityIndexController == null) {
            clinicalStabilityIndexController = new AdcClinicalStabilityIndexController(AdcClinicalStabilityIndexController.class.getSimpleName(), getContext());
        }
    }

    @Override
    public void onCreate() {
        // Set before the base onCreate runs, so the flag is already true for anything the base
        // startup triggers.
        firstStart = true;
        super.onCreate();
        // Must stay paired with unregisterReceiver in onDestroy; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
        firstStart = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("Resuming local controller");
        // Only the first controller of the chain is resumed here; the rest are resumed one by one
        // from onEvtControllerReady.
        resumeController(localController);
    }

    /**
     * True only when the controller is alive and its thread id equals the given one; the id must
     * be non-null or equals throws.
     */
    private boolean isControllerRunning(final MmcEngineController<?> controller, final String threadId) {
        return isControllerAlive(controller) && threadId.equals(controller.threadId);
    }

    private void registerReceiver() {
        Timber.d("registerReceiver called");
        IntentFilter intentFilter = new IntentFilter();
        for (String action: brEndpointActions) {
            intentFilter.addAction(action);
        }
        getContext().registerReceiver(broadcastReceiverEndpoints, intentFilter);
    }
    private void unregisterReceiver() {
        Timber.d("unregisterReceiver called");
        getContext().unregisterReceiver(broadcastReceiverEndpoints);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvtControllerReady(MmcEvtControllerReady event) {
        // The event's argument is the thread id of the controller that became ready; the branches
        // are tested in order and the first match decides the next step.
        final String threadId = event.arg;
        Timber.d("onEvtControllerReady EventBus called");
        if (isControllerRunning(localController, threadId)) {
            Timber.d("Controller %s is running", threadId);

            Timber.d("Resuming notification controller");
            resumeController(notificationController);
        } else if (isControllerRunning(notificationController, threadId)) {
            Timber.d("Controller %s is running", threadId);

            //As soon as the notification controller is created, let's put the service in foreground
            new AdcCmdForegroundServiceStart((AdcAgentService)getContext()).post();

            Timber.d("Resuming remote controller");
            resumeController(remoteController);
        } else if (isControllerRunning(remoteController, threadId)) {
            Timber.d("Controller %s is running", threadId);

            Timber.d("Resuming gatherer controller");
            resumeController(gathererController);
        } else if (isControllerRunning(gathererController, threadId)) {
            Timber.d("Controller %s is running", threadId);

            Timber.d("Resuming clinical stability index controller");
            resumeController(clinicalStabilityIndexController);
        } else if (isControllerRunning(clinicalStabilityIndexController, threadId)) {
            Timber.d("Controller %s is running", threadId);

            Timber.d("Starting bootstrap auto procedure");
            // Handled by onBootstrapStart in this class, which calls startBootstrap with a null
            // object.
            new AdcCmdBootstrapStart(null).post();
        } else if (isControllerRunning(bootstrapController, threadId)) {
            Timber.d("Controller %s is running", threadId);

            // From here on, network availability events are acted on.
            firstStart = false;
        } else {
            Timber.w("Controller %s not managed", threadId);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvtControllerException(MmcEvtControllerException event) {
        // Unlike the ready handler, this compares thread ids without checking that the controller
        // is alive, so every controller field must already be set when an exception event arrives.
        final String threadId = event.arg;
        Timber.d("Controller %s has raised an exception", threadId);
        if (threadId.equals(localController.threadId)) {
            resumeController(localController);
        } else if (threadId.equals(remoteController.threadId)) {
            resumeController(remoteController);
        } else if (threadId.equals((gathererController.threadId))) {
            resumeController(gathererController);
        } else if (threadId.equals((notificationController.threadId))) {
            resumeController(notificationController);
        } else if (threadId.equals(bootstrapController.threadId)) {
            // The bootstrap controller is started rather than resumed.
            startController(bootstrapController);
        } else if (threadId.equals(clinicalStabilityIndexController.threadId)) {
            resumeController(clinicalStabilityIndexController);
        } else {
            Timber.w("Controller %s not managed", threadId);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNetworkAvailable(MmcEvtNetworkAvailable event) {
        // Before the bootstrap controller's first ready event, network changes post nothing.
        if (!firstStart) {
            if (event.arg) {
                Timber.d("onNetworkAvailable (on) EventBus called");
                //Scenario: Network becomes available.
                //Send all pending messages (reprocess)
                new AdcCmdBootstrapStart(null).post();
            } else {
                Timber.d("onNetworkAvailable (off) EventBus called");
                //Scenario: Network become unavailable.
                //Stop all running sender, will retry when network back on
                new AdcCmdMessageStop().post();
            }
        } else {
            Timber.d("First App start -> network state change event must not be managed");
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBootstrapStart(AdcCmdBootstrapStart event) {
        Timber.d("onBootstrapStart EventBus called");
        // The object may be null, as in the commands posted by the ready and network handlers.
        bootstrapController.startBootstrap(event.getObj(), event.getId());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseAccount(AdcCmdUseAccount event) {
        Timber.d("onUseAccount EventBus called");
        // Bootstraps with no object, passing only the account event's id.
        bootstrapController.startBootstrap(null, event.getId());
    }
}
