/*
 * Process-wide gateway from app code to the bound BLEService. The first startScan or connect
 * without a service starts the bind and re-posts itself every 500 ms until onServiceConnected has
 * supplied the service. sendCommand, setCommunicated, stopScan and disconnect do nothing until
 * then. status tracks the binding so that only one bind is in flight, and it resets when the
 * service disconnects.
 */
package com.alrira.ch.bluetoothLE;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.alrira.ch.bc1sdk.BC1LogSystem;
import com.alrira.ch.log.LogSystemCore;

public class BLEManager {

    static final String TAG = BLEManager.class.getSimpleName();

    private static BLEManager instance = null;
    private BLEManager () {}
    private BLEManager (Context context) {
        this.context = context;
        logSystem = LogSystemCore.getInstance(context);
    }
    /**
     * Double-checked locking: the first caller's context creates the single instance and is kept
     * for binding, and later calls get that instance with their argument ignored.
     */
    public static BLEManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BLEManager.class) {
                if (instance == null) {
                    instance = new BLEManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * State of the binding to BLEService, moved by initService and the ServiceConnection
     * callbacks.
     */
    enum SrvStatus {
        SrvStatusDisconnected,
        SrvStatusConnecting,
        SrvStatusConnected,
    }

    private Context context;

    BLEService service;
    LogSystemCore logSystem;
    SrvStatus status = SrvStatus.SrvStatusDisconnected;

    // delay
    private Runnable createConnectTask(final String addr, final IConnectListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                connect(addr, listener);
            }
        };
    }

    private Runnable createScanTask(final IScanListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                startScan(listener);
            }
        };
    }

    /**
     * Binds only when there is no service and status is Disconnected. Repeated calls while
     * Connecting return at once, which keeps the 500 ms retries from binding again.
     */
    private void initService() {
        // already bound or binding
        if (service != null || status != SrvStatus.SrvStatusDisconnected) {
            return;
        }

        status = SrvStatus.SrvStatusConnecting;

        logSystem.writeLog(TAG, "initService start", BC1LogSystem.LogLevel.LogLevelDebug);
        Intent intent = new Intent(this.context, BLEService.class);
        // The service arrives later through the ServiceConnection callbacks, not from this call.
        this.context.bindService(intent, createServiceConnection(),
                Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The shared log system is handed to the service before status becomes Connected.
                service = ((BLEService.BLEServiceBinder) iBinder).getService();
                service.setLogSystem(logSystem);
                logSystem.writeLog(TAG, "initService complete", BC1LogSystem.LogLevel.LogLevelDebug);
                status = SrvStatus.SrvStatusConnected;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing both fields lets the next startScan or connect bind again.
                service = null;
                status = SrvStatus.SrvStatusDisconnected;
            }
        };
    }

    /**
     * Dropped without error while the service is not bound, and no bind is started.
     */
    public void sendCommand(byte[] cmd, IGattListener listener) {
        if (this.service != null) {
            this.service.write(cmd, listener);
        }
    }

    public void setCommunicated() {
        if (this.service != null) {
            this.service.setCommunicated();
        }
    }

    public void startScan(final IScanListener listener) {
        if (service == null) {
            this.initService();
            // new Handler() uses the calling thread's Looper, so that thread must have one. The
            // posted task calls startScan again, repeating until service is set.
            new Handler().postDelayed(createScanTask(listener), 500);
            return;
        }
        this.service.scan(true, listener);
    }

    public void stopScan() {
        if (this.service != null) {
            this.service.scan(false, null);
        }
    }

    public void connect(final String address, final IConnectListener listener) {
        if (this.service == null) {
            this.initService();
            // Same retry as startScan, with address and listener captured for the delayed call.
            new Handler().postDelayed(createConnectTask(address, listener), 500);
            return;
        }
        this.service.connect(address, listener);
    }

    public void disconnect() {
        if (this.service != null) {
            this.service.disconnect();
        }
    }

}
