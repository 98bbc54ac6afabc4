package it.norsalio.mmc.core.engine.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base service manager.
 * A manager manages one or more controllers.
 */
public abstract class MmcAbstractManager {

    /**
     * Weak reference, so this manager does not keep the Context alive.
     */
    private final WeakReference<Context> refContext;

    /**
     * Constructor.
     */
    MmcAbstractManager(Context context) {
        this.refContext = new WeakReference<>(context);
    }

    public Context getContext() {
        Context context = this.refContext.get();
        // Throws once the Context has been garbage collected.
        if (context == null)
            throw new IllegalStateException("This object is still alive but the Context reference is null");

        return context;
    }

    /**
     * List of method to manage the service lifecycle.
     */
    public abstract void onCreate();
    public abstract void onStart();
    public abstract void onDestroy();
}
