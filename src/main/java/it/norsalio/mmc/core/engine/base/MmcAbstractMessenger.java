package it.norsalio.mmc.core.engine.base;

import android.os.Handler;
import android.os.Message;

import timber.log.Timber;

/**
 * Wraps a Handler and checks the state of its looper thread before each enqueue or removal; the
 * message methods return false when that thread is not started yet or has ended.
 */
public class MmcAbstractMessenger {

    final private Thread worker;
    final private Handler handler;

    /**
     *  Constructor.
     */
    public MmcAbstractMessenger(Handler handler) {

        this.handler = handler;
        // The worker is fixed when the messenger is built, so a messenger outlives a restart of
        // its controller only by pointing at the old thread.
        this.worker = handler.getLooper().getThread();
    }

    public Handler getHandler() { return this.handler; }


    /**
     * queueMessage variants
     */
    public boolean queueMessage(int what, int arg1, int arg2, Object obj, long delay) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to queue a message in a dead thread (%s)", this.worker.getName());
            return false;
        }

        // The queue is managed by a looped thread, which must be started
        if (this.worker.getState() == Thread.State.NEW) {
            Timber.w("Trying to queue a message in a new thread (%s)", this.worker.getName());
            return false;
        }

        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        // A delay of zero or less sends the message at once.
        return (delay > 0) ? (handler.sendMessageDelayed(msg, delay)) : (handler.sendMessage(msg));
    }

    public boolean queueMessage(int what, int arg1, int arg2, Object obj) {
        return queueMessage(what, arg1, arg2, obj, 0);
    }

    public boolean queueMessage(int what, int arg1, int arg2, long delay) {
        return queueMessage(what, arg1, arg2, null, delay);
    }

    public boolean queueMessage(int what, int arg1, int arg2) {
        return queueMessage(what, arg1, arg2, null, 0);
    }

    public boolean queueMessage(int what, int arg1, Object obj, long delay) {
        return queueMessage(what, arg1, 0, obj, delay);
    }

    public boolean queueMessage(int what, int arg1, Object obj) {
        return queueMessage(what, arg1, 0, obj, 0);
    }

    public boolean queueMessage(int what, int arg1, long delay) {
        return queueMessage(what, arg1, 0, null, delay);
    }

    public boolean queueMessage(int what, int arg1) {
        return queueMessage(what, arg1, 0, null, 0);
    }

    public boolean queueMessage(int what, Object obj, long delay) {
        return queueMessage(what, 0, 0, obj, delay);
    }

    public boolean queueMessage(int what, Object obj) {
        return queueMessage(what, 0, 0, obj, 0);
    }

    public boolean queueMessage(int what, long delay) {
        return queueMessage(what, 0, 0, null, delay);
    }

    public boolean queueMessage(int what) {
        return queueMessage(what, 0, 0, null, 0);
    }


    /**
     * queueMessage variants (insert message in the front of the queue)
     */
    public boolean queueMessage(int what, int arg1, int arg2, Object obj, boolean front) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to queue a message in a dead thread (%s)", this.worker.getName());
            return false;
        }

        // The queue is managed by a looped thread, which must be started
        if (this.worker.getState() == Thread.State.NEW) {
            Timber.w("Trying to queue a message in a new thread (%s)", this.worker.getName());
            return false;
        }

        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        // With front true, the message jumps ahead of everything already queued.
        return (front) ? (handler.sendMessageAtFrontOfQueue(msg)) : (handler.sendMessage(msg));
    }

    public boolean queueMessage(int what, int arg1, int arg2, boolean front) {
        return queueMessage(what, arg1, arg2, null, front);
    }

    public boolean queueMessage(int what, int arg1, Object obj, boolean front) {
        return queueMessage(what, arg1, 0, obj, front);
    }

    public boolean queueMessage(int what, int arg1, boolean front) {
        return queueMessage(what, arg1, 0, null, front);
    }

    public boolean queueMessage(int what, Object obj, boolean front) {
        return queueMessage(what, 0, 0, obj, front);
    }

    public boolean queueMessage(int what, boolean front) {
        return queueMessage(what, 0, 0, null, front);
    }


    /**
     * queueMessage variants (runnable)
     */
    public boolean queueMessage(Runnable r, boolean front) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to queue a message in a dead thread (%s)", this.worker.getName());
            return false;
        }

        // With front false, this goes through queueMessage(r), which posts with no delay.
        return (front) ? (handler.postAtFrontOfQueue(r)) : (queueMessage(r));
    }

    public boolean queueMessage(Runnable r, long delay) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to queue a message in a dead thread (%s)", this.worker.getName());
            return false;
        }

        // Only a delay of exactly zero uses post(); a negative delay is passed to postDelayed().
        return (delay == 0) ? (handler.post(r)) : (handler.postDelayed(r, delay));
    }

    public boolean queueMessage(Runnable r) {
        return queueMessage(r, 0);
    }


    /** removeMessages variants */
    public void clearMessageQueue(Runnable r) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to queue a message in a dead thread (%s)", this.worker.getName());
            return;
        }

        // The queue is managed by a looped thread, which must be started
        if (this.worker.getState() == Thread.State.NEW) {
            Timber.w("Trying to queue a message in a new thread (%s)", this.worker.getName());
            return;
        }

        // A null runnable clears every callback and message on this handler.
        if (r==null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler.removeCallbacks(r);
        }
    }

    public void removeMessages(int what) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to remove a message in a dead thread (%s)", this.worker.getName());
            return;
        }

        // The queue is managed by a looped thread, which must be started
        if (this.worker.getState() == Thread.State.NEW) {
            Timber.w("Trying to queue a message in a new thread (%s)", this.worker.getName());
            return;
        }

        handler.removeMessages(what);
    }

    public void removeMessages(Runnable r) {

        // The queue is managed by a looped thread, which must be alive
        if (this.worker.getState() == Thread.State.TERMINATED) {
            Timber.w("Trying to remove a message in a dead thread (%s)", this.worker.getName());
            return;
        }

        // The queue is managed by a looped thread, which must be started
        if (this.worker.getState() == Thread.State.NEW) {
            Timber.w("Trying to queue a message in a new thread (%s)", this.worker.getName());
            return;
        }

        // A null runnable removes nothing here, unlike clearMessageQueue(null).
        if (r != null) {
            handler.removeCallbacks(r);
        } else {
            Timber.d("The runnable to remove from queue is null");
        }
    }

}
