/*
 * Bridges a screen's messenger to the global EventBus: a subclass issues commands through
 * storeAndForward, which remembers the latest command and posts it. Completion and failure events
 * arriving on the bus are passed to the subclass only when their id matches that latest command,
 * so replies to earlier or foreign commands are ignored. register and unregister are idempotent,
 * so they can be called on each lifecycle transition without double subscription.
 */
package it.norsalio.mmc.core.view.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.eventbus.base.MmcCommandBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MmcActivityController<T extends MmcAbstractMessenger> {
    @NonNull
    protected final T messenger;

    @Nullable
    protected MmcCommandBase lastCommand;

    public MmcActivityController(@NonNull T messenger) {
        this.messenger = messenger;

        this.lastCommand = null;
    }

    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Replacing lastCommand, even with null, means replies to any previously posted command are no
     * longer forwarded.
     */
    protected void storeAndForward(@Nullable MmcCommandBase command) {
        this.lastCommand = command;
        if (command != null) {
            command.post();
        }
    }

    /**
     * POSTING delivers on whichever thread posted the event, so queueCmdFailed runs on that thread
     * rather than the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCommandFailed(MmcCmdFailed message) {
        if (lastCommand != null && message.getId() == lastCommand.getId()) {
            queueCmdFailed(message);
        }
    }

    protected abstract void queueCmdFailed(@NonNull MmcCmdFailed message);

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCommandCompleted(MmcCmdCompleted message) {
        if (lastCommand != null && message.getId() == lastCommand.getId()) {
            queueCmdCompleted(message);
        }
    }

    protected abstract void queueCmdCompleted(@NonNull MmcCmdCompleted message);
}
