/*
 * Ties a service's lifecycle to its controllers and to the default EventBus. onCreate asks the
 * subclass to build its controllers, onStart registers the manager for events, and onDestroy
 * destroys the controllers before unregistering. The protected helpers forward each call to a
 * controller, and log a warning instead of failing when that controller is null.
 */
package it.norsalio.mmc.core.engine.base;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Engine Service manager.
 */
public abstract class MmcServiceManager extends MmcAbstractManager {

    /**
     * Constructor.
     */
    public MmcServiceManager(Context context) {
        super(context);
    }


    /**
     * Method to register/unregister for events.
     */
    private void register() {

        // Register for events
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded by isRegistered because EventBus rejects a second registration of the same
            // object, so repeated onStart calls are harmless.
            EventBus.getDefault().register(this);
        }
    }

    private void unregister() {

        // Unregister for events
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Methods to manage controllers.
     */
    protected void startController(MmcEngineController controller) {
        if (controller != null)
            controller.start();
        else
            Timber.w("Controller is null");
    }

    protected void resumeController(MmcEngineController controller) {
        if (controller != null)
            controller.resume();
        else
            Timber.w("Controller is null");
    }

    protected void pauseController(MmcEngineController controller) {
        if (controller != null)
            controller.pause();
        else
            Timber.w("Controller is null");
    }

    /**
     * Passes false, so the worker quits without running pending messages; MmcEngineController.stop
     * pauses the controller before doing this.
     */
    protected void stopController(MmcEngineController controller) {
        if (controller != null)
            controller.stop(false);
        else
            Timber.w("Controller is null");
    }

    protected boolean isControllerAlive(MmcEngineController controller) {
        // A Paused controller counts as not alive, even if its thread still runs.
        return (controller != null) && (controller.getStatus().isRunning());
    }


    /**
     * List of method to manage the service lifecycle.
     */
    @Override
    public void onCreate() {

        // Create controllers
        this.createControllers();

    }

    @Override
    public void onStart() {

        this.register();
    }


    @Override
    public void onDestroy() {

        // Controllers are destroyed before the manager stops receiving events.
        this.destroyControllers();
        this.unregister();
    }


    /**
     * Method to init/destroy controllers.
     * To be implemented in the extending class
     */
    protected abstract void createControllers();
    protected abstract void destroyControllers();
}
