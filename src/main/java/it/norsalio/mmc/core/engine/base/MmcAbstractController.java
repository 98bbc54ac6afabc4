/*
 * Base for controllers that each own one HandlerThread and report its life through a Status value.
 * start creates and starts a named worker with an uncaught-exception handler, and stop quits and
 * joins it. updateStatus stores each new status and posts an event bus message for Resumed,
 * Stopped and Exception. Subclasses reach the worker through getLooper once start has run. The
 * context is held only weakly, so getContext throws once it is gone.
 */
package it.norsalio.mmc.core.engine.base;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerException;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerReady;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtControllerStopped;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Base controller.
 * A controller manages a thread, which can be started, paused, stopped.
 */
public abstract class MmcAbstractController {

    // Thread status enum
    public enum Status {

        Created(false),
        Started(true),
        Resumed(true),
        Paused(false),
        Stopped(false),
        Exception(false);

        /**
         * True only for Started and Resumed; start and stop use it to decide whether to create or
         * quit the worker.
         */
        private final boolean isRunning;
        Status (boolean running) { this.isRunning = running; }

        public boolean isRunning() { return isRunning; }
    }

    private HandlerThread worker;
    private Status status = Status.Stopped;

    private final WeakReference<Context> refContext;
    public final String threadId;


    /**
     * Constructor. Set initial status.
     */
    protected MmcAbstractController(String threadId, Context context) {

        this.threadId = threadId;

        // Keep only a weak reference to the context
        this.refContext = new WeakReference<>(context);

        // Created posts no event, so a new controller only logs its status.
        this.updateStatus(Status.Created);
    }

    protected Looper getLooper() {
        if (worker == null)
            throw new IllegalStateException("getWorker() called before start() by controller "+this.threadId);

        return worker.getLooper();
    }

    public Context getContext() {
        Context context = this.refContext.get();
        if (context == null)
            throw new IllegalStateException("This controller "+this.threadId+" is still alive but the Context reference is null");

        return context;
    }

    public Status getStatus() { return status; }

    protected void updateStatus(Status newStatus) {

        Timber.d("Current thread %s status: %s", this.threadId, newStatus.name());
        this.status = newStatus;

        switch (newStatus) {

            case Resumed:
                new MmcEvtControllerReady(this.threadId).post();
                break;

            case Stopped:
                new MmcEvtControllerStopped(this.threadId).post();
                break;

            case Exception:
                new MmcEvtControllerException(this.threadId).post();
                break;
        }
    }

    /**
     * Start the thread, unless it was already started.
     */
    public synchronized void start() {

        Timber.d("Start called for controller %s", this.threadId);

        // A worker is reused only when the status is Started or Resumed; from Created, Paused,
        // Stopped or Exception, a new HandlerThread replaces the field.
        if ( (worker != null) && (status.isRunning()) ) {

            Timber.d("Controller %s is already running. Current status: %s", this.threadId, this.status.name());
        } else {

            worker = new HandlerThread(this.threadId);
            // Handle non-caught exceptions
            worker.setUncaughtExceptionHandler((t, e) -> {
                Timber.e(e, "Thread %s encountered an error: %s", this.threadId, e.getMessage());
                updateStatus(Status.Exception);
            });
            worker.start();
        }

        // Reached in both branches, so calling start on a Resumed controller sets it back to
        // Started.
        this.updateStatus(Status.Started);
    }

    /**
     * Stop the thread at the best available moment..
     */
    public synchronized void stop(boolean quitSafely) {

        Timber.d("Stop called for controller %s", this.threadId);

        if (this.status.isRunning()) {

            Timber.d("%s is running", this.threadId);

            if ((worker != null) && worker.isAlive()) {

                boolean basta = false;
                try {

                    Timber.d("%s quitting...", this.threadId);
                    // quitSafely lets messages that are already due run before the looper ends,
                    // while quit drops every pending message; basta records whether the quit
                    // request was accepted.
                    basta = (quitSafely) ? (worker.quitSafely()) : (worker.quit());

                    Timber.d("%s join started", this.threadId);
                    // Blocks the caller until the worker ends, and because the method is
                    // synchronized, start cannot run in the meantime.
                    worker.join();

                    Timber.d("%s join ended", this.threadId);
                } catch (InterruptedException e) {
                    // If interrupted while waiting, an accepted quit is repeated as an immediate
                    // quit and the worker is interrupted.
                    if (basta)
                        worker.quit();

                    worker.interrupt();
                }
            }
        } else {
            Timber.w("Controller %s is not running. Current status: %s", this.threadId, this.status.name());
        }

        // Stopped is set and posted even when nothing was running.
        this.updateStatus(Status.Stopped);
    }
}
