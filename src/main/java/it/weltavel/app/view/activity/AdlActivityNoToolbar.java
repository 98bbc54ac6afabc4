/*
 * Base screen that creates its controller once in onCreate, registers it in onStart and
 * unregisters it in onStop. It hands the controller an AdlActivityMessenger built over the base
 * handler. Unregistering comes before super.onStop, mirroring registration after super.onStart.
 */
package it.weltavel.app.view.activity;

import android.os.Handler;

import it.norsalio.mmc.core.view.activity.MmcActivityBase;
import it.weltavel.app.view.activity.controller.AdlActivityController;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;

/**
 * Base of the screens without a toolbar: owns the controller, registered on the EventBus while
 * the screen is started.
 */
public abstract class AdlActivityNoToolbar<C extends AdlActivityController> extends MmcActivityBase<AdlActivityMessenger> {

    protected C controller;

    protected abstract C createController();

    @Override
    protected void onCreate() {
        super.onCreate();
        // Created in onCreate, so onStart never calls register on a null controller.
        controller = createController();
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.register();
    }

    @Override
    protected void onStop() {
        controller.unregister();
        super.onStop();
    }

    @Override
    protected AdlActivityMessenger createMessenger(Handler baseHandler) {
        return new AdlActivityMessenger(baseHandler);
    }
}
