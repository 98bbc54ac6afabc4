package it.norsalio.mmc.core.engine.base;

import android.content.Context;
import android.os.Handler;

import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Engine controller.
 */
public abstract class MmcEngineController <T extends MmcAbstractMessenger> extends MmcAbstractController implements Handler.Callback {

    /**
     * Null while paused; pause() drops it and resume() creates a new one.
     */
    protected T messenger;
    protected MmcCommandBase lastCommand;


    /**
     * Constructor.
     */
    protected MmcEngineController(String threadId, Context context) {
        super(threadId, context);
    }

    /**
     * Method to init message receiver (messenger, command, event, etc.)
     */
    protected abstract void init();

    /**
     * Method to create and return the messenger
     */
    protected abstract T createMessenger();

    /**
     * Resume the controller operativity.
     */
    public void resume() {

        Timber.d("Resume called for controller %s", this.threadId);

        // Start if not already resumed, otherwise just resume
        if (getStatus() != Status.Resumed) {

            // Make sure the thread is started
            this.start();

            // Create a new messenger, if not already created
            if (this.messenger == null) {

                this.messenger = createMessenger();

                Timber.d("New Messenger instance created for controller %s", this.threadId);
            } else
                Timber.d("A Messenger instance already exists for controller %s", this.threadId);

            // Re-Register for events
            register();

            // Initialize on the worker thread, ahead of any queued message
            this.messenger.queueMessage(() -> {

                        // Initialize
                        init();

                        // Update Status
                        this.updateStatus(Status.Resumed);

                    },
                    true);

        } else {

                this.messenger.queueMessage(() -> {

                        Timber.d("Controller %s already resumed", this.threadId);

                        this.updateStatus(Status.Resumed);

                    },
                    true);
        }

    }

    /**
     * Pause the controller operativity.
     */
    public void pause() {

        Timber.d("Pause called for controller %s", this.threadId);


        if (getStatus() != Status.Paused) {

            // Unregister from events
            unregister();

            // Reset stored command
            storeAndForward(null);

            // Pending work is dropped before the messenger is discarded, so queued work does not
            // run after a pause.
            if (this.messenger != null)
                this.messenger.clearMessageQueue(null);

            // Drop the messenger
            this.messenger = null;

        } else {
            Timber.d("Controller %s already paused", this.threadId);
        }

        // Update Status
        this.updateStatus(Status.Paused);
    }

    /**
     * Method to register/unregister for events.
     */
    private void register() {

        // Register for events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregister() {

        // Unregister for events
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void start() {

        super.start();
    }

    /**
     * pause() runs first, so event delivery and the queue are torn down before the thread is quit.
     */
    @Override
    public void stop(boolean quitSafely) {

        // Pause first
        this.pause();

        // Then stop the thread
        super.stop(quitSafely);
    }


    /**
     * Store the current command.
     */
    protected void storeAndForward(MmcCommandBase command) {

        // The new command replaces any stored one, even if that command is still running.
        this.lastCommand = command;

        // If not null, send the command
        if (this.lastCommand != null) {

            Timber.d("%s queued for controller %s", this.lastCommand.getClass().getSimpleName(), this.threadId);

            lastCommand.post();
        }
    }


    /**
     * Callback for when the current Command was completed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCommandCompleted(MmcCmdCompleted evt) {

        Timber.d("onCommandCompleted for controller %s", this.threadId);

        // Reset stored command (if same ID)
        if (lastCommand != null && evt.getId() == lastCommand.getId())
            storeAndForward(null);
    }
}
