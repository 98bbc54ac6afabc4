/*
 * Android service that owns one AdcAgentManager, creating it in onCreate and forwarding start and
 * destroy callbacks to it. It returns START_STICKY so the system restarts it after being killed,
 * and it offers no binding.
 */
package it.norsalio.adl.core.engine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import timber.log.Timber;

/*
    A service hosting the manager controllers that take care of the background work.
 */
public class AdcAgentService extends Service {
    private AdcAgentManager manager;

    @Override
    public void onCreate() {
        Timber.d("onCreate called");
        super.onCreate();
        // Passes itself as the context, which the manager later casts back to AdcAgentService.
        manager = new AdcAgentManager(this);
        manager.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStart called");
        manager.onStart();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy called");
        manager.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
