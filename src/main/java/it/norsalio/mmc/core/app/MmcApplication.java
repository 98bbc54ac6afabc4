/*
 * Sets up process-wide services when the application is created, and tracks whether the app is in
 * the foreground. onCreate initialises device capabilities, keeps a weak reference to the
 * application context, configures Joda-Time and its zone provider, and plants a Timber tree chosen
 * by the DEBUG flag. It then subscribes to the process lifecycle and initialises the Jackson
 * mapper. The lifecycle callbacks flip a static foreground flag and post resumed or paused events,
 * and the static getters expose the flag and the context to other classes.
 */
package it.norsalio.mmc.core.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import it.norsalio.mmc.core.BuildConfig;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtApplicationPaused;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtApplicationResumed;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.log.MmcDebugTree;
import it.norsalio.mmc.core.util.log.MmcReleaseTree;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.norsalio.mmc.core.util.time.MmcDateTimeZoneProviderForAndroid;

import java.lang.ref.WeakReference;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;

import timber.log.Timber;

public class MmcApplication extends Application implements DefaultLifecycleObserver {

    static private boolean isForeground;
    static private WeakReference<Context> refContext;

    /**
     * Method called when the application starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        // Init device capabilities
        MmcDeviceCapabilities.init(this);

        // Save in a static way the application ref to be used
        // in other classes to return context when needing
        refContext = new WeakReference<>(getApplicationContext());

        // Init Joda
        JodaTimeAndroid.init(this);
        // Set after JodaTimeAndroid.init, so this provider is the one Joda uses for zone lookups.
        DateTimeZone.setProvider(new MmcDateTimeZoneProviderForAndroid());

        // Init Timber logger
        Timber.plant((BuildConfig.DEBUG) ? (new MmcDebugTree()) : (new MmcReleaseTree()));

        // Setup handler for application resumed/paused state
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Init Jackson
        MmcObjectMapper.init();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

        Timber.d("onResume called");

        // Set before posting, so subscribers that call isForeground() while handling the event see
        // the new value.
        isForeground = true;

        new MmcEvtApplicationResumed().post();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

        Timber.d("onPause called");

        isForeground = false;

        new MmcEvtApplicationPaused().post();
    }


    public static boolean isForeground() { return isForeground; }
    /**
     * Depends on onCreate having already stored the reference.
     */
    public static Context getContext() { return refContext.get(); }

}
