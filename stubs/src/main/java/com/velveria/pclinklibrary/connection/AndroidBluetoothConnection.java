// Stand-in for com.velveria.pclinklibrary.connection.AndroidBluetoothConnection, missing from the
// vendored TD-meter SDK: the Bluetooth link to a TD meter. It carries the meter's command frames
// over an RFCOMM socket (the serial port profile) with the byte and command delays, RX timeout and
// retries that MeterManager and the meters set. The Le* names are the SDK's own entry points that
// AdcVelveriaInterface calls: LeConnect opens the link, LeConnected starts reading it, LeDisconnect
// closes it.
package com.velveria.pclinklibrary.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.UUID;

public class AndroidBluetoothConnection extends AbstractConnection {
    private static final String TAG = "AndroidBluetoothConnection";

    /** The serial port profile's service UUID. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states, the same numbers as PL2303Connection's; AdcVelveriaInterface waits for 3.
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Names of the KNV weight scales, which push their readings instead of answering commands. */
    private static final String[] KNV_SCALE_NAMES = {"knv v125", "diamond balance"};

    /** How often the reader looks for new bytes. */
    private static final long POLL_MILLIS = 5;

    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private ReaderThread mReader;
    private String mConnectedDeviceName;

    /** Reply bytes received and not yet taken by receive(); guarded by itself. */
    private final ArrayDeque<Integer> mRxBuffer = new ArrayDeque<Integer>();

    /**
     * The link has no GATT client: the meter's frames travel over RFCOMM, so there is never a
     * BluetoothGatt to hand out and this returns null. GeneralKNVWeightScaleMeter therefore polls
     * while the link is in KNV mode (mV3KNV), which LeConnected sets for a KNV scale.
     */
    public static BluetoothGatt getBluetoothGatt() {
        return null;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }

    /** The connected meter's Bluetooth name, or null while no link is up. */
    public synchronized String getConnectedDeviceName() {
        return mConnectedDeviceName;
    }

    /**
     * Opens the RFCOMM link to the meter on a thread of its own; the state goes to CONNECTING and,
     * once the socket is connected, to CONNECTED (or back to NONE if it fails).
     */
    public synchronized void LeConnect(Context context, BluetoothDevice device) {
        closeLink();
        setState(STATE_CONNECTING);
        mConnectThread = new ConnectThread(context, device);
        mConnectThread.start();
    }

    /**
     * Starts the connected phase: remembers the meter's name, takes the socket's streams and starts
     * reading. A KNV scale's link goes into KNV mode.
     */
    public synchronized void LeConnected(BluetoothDevice device) {
        if (mState != STATE_CONNECTED || mSocket == null) {
            Log.w(TAG, "LeConnected without a connected socket");
            return;
        }
        try {
            mOut = mSocket.getOutputStream();
            InputStream in = mSocket.getInputStream();
            mConnectedDeviceName = device.getName();
            mV3KNV = isKnvScale(mConnectedDeviceName);
            mReader = new ReaderThread(in);
            mReader.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot open the socket streams", e);
            closeLink();
            setState(STATE_NONE);
        }
    }

    /** Stops reading and closes the link. */
    public synchronized void LeDisconnect() {
        closeLink();
        setState(STATE_NONE);
    }

    private static boolean isKnvScale(String name) {
        if (name == null) {
            return false;
        }
        for (String knv : KNV_SCALE_NAMES) {
            if (knv.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private void closeLink() {
        mConnectThread = null;
        if (mReader != null) {
            mReader.cancel();
            mReader = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the socket", e);
            }
            mSocket = null;
        }
        mOut = null;
        mConnectedDeviceName = null;
        mV3KNV = false;
        mKNVData.clear();
        synchronized (mRxBuffer) {
            mRxBuffer.clear();
        }
    }

    private synchronized void onSocketConnected(ConnectThread thread, BluetoothSocket socket) {
        if (thread != mConnectThread) {
            // LeDisconnect or a newer LeConnect came first: the socket is not wanted any more.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return;
        }
        mConnectThread = null;
        mSocket = socket;
        setState(STATE_CONNECTED);
    }

    /**
     * Drops stale input, then writes the frame one byte at a time with the one-byte delay after
     * each byte and the command delay before and after the frame. A write that fails closes the
     * link; the exchange then ends in receive's timeout.
     */
    @Override
    public void send(int[] txCmd) {
        OutputStream out;
        synchronized (this) {
            out = mOut;
        }
        synchronized (mRxBuffer) {
            mRxBuffer.clear();
        }
        if (out == null) {
            Log.w(TAG, "send without a link");
            return;
        }
        try {
            sleep(getTxCommandDelayInMillis());
            for (int value : txCmd) {
                out.write(value & 0xff);
                out.flush();
                sleep(getTxOneByteDelayInMillis());
            }
            sleep(getTxCommandDelayInMillis());
        } catch (IOException e) {
            Log.e(TAG, "write failed, link lost", e);
            synchronized (this) {
                closeLink();
                setState(STATE_NONE);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits up to the RX timeout for rxCmdLength bytes and takes exactly that many; bytes beyond
     * them stay for the next read. A partial reply at the timeout is dropped and null returned.
     */
    @Override
    public int[] receive(int rxCmdLength) {
        long deadline = System.currentTimeMillis() + getRxTimeoutInMillis();
        synchronized (mRxBuffer) {
            try {
                while (mRxBuffer.size() < rxCmdLength) {
                    long wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) {
                        Log.w(TAG, "receive timed out with " + mRxBuffer.size() + " of " + rxCmdLength + " bytes");
                        mRxBuffer.clear();
                        return null;
                    }
                    mRxBuffer.wait(wait);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            int[] rxCmd = new int[rxCmdLength];
            for (int i = 0; i < rxCmdLength; i++) {
                rxCmd[i] = mRxBuffer.poll();
            }
            return rxCmd;
        }
    }

    /**
     * Waits for a frame of length bytes that the meter sends by itself (no command is written),
     * giving it as many RX timeouts as the retry count.
     *
     * @throws com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException when none came
     */
    public int[] receiveUtilLength(int length) {
        for (int i = 0; i < Math.max(getRetryTimes(), 1); i++) {
            int[] rxCmd = receive(length);
            if (rxCmd != null) {
                return rxCmd;
            }
        }
        throw new com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException();
    }

    private static void sleep(int millis) throws InterruptedException {
        if (millis > 0) {
            Thread.sleep(millis);
        }
    }

    private void onBytes(byte[] buffer, int count) {
        if (mV3KNV) {
            for (int i = 0; i < count; i++) {
                mKNVData.add(buffer[i]);
            }
            return;
        }
        synchronized (mRxBuffer) {
            for (int i = 0; i < count; i++) {
                mRxBuffer.add(buffer[i] & 0xff);
            }
            mRxBuffer.notifyAll();
        }
    }

    private synchronized void onLinkLost(ReaderThread reader) {
        if (mReader == reader) {
            closeLink();
            setState(STATE_NONE);
        }
    }

    /** Connects the RFCOMM socket; blocking, so off the caller's thread. */
    private class ConnectThread extends Thread {
        private final Context mContext;
        private final BluetoothDevice mDevice;

        ConnectThread(Context context, BluetoothDevice device) {
            super("AndroidBluetoothConnection-connect");
            mContext = context;
            mDevice = device;
        }

        @Override
        public void run() {
            cancelDiscovery();
            BluetoothSocket socket = null;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                onSocketConnected(this, socket);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "cannot connect to " + mDevice.getAddress(), e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                synchronized (AndroidBluetoothConnection.this) {
                    if (mConnectThread == this) {
                        mConnectThread = null;
                        setState(STATE_NONE);
                    }
                }
            }
        }

        /** Discovery slows a connection down, so it is stopped first where the app may. */
        private void cancelDiscovery() {
            BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            if (adapter != null) {
                try {
                    adapter.cancelDiscovery();
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission to cancel discovery", e);
                }
            }
        }
    }

    /**
     * Moves incoming bytes to the reply buffer (or, in KNV mode, to mKNVData). It reads only what
     * the stream says is available, so it never blocks in read and stops as soon as it is
     * cancelled; a failing stream means the link is lost.
     */
    private class ReaderThread extends Thread {
        private final InputStream mIn;
        private volatile boolean mCancelled;

        ReaderThread(InputStream in) {
            super("AndroidBluetoothConnection-reader");
            setDaemon(true);
            mIn = in;
        }

        void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[512];
            try {
                while (!mCancelled) {
                    int available = mIn.available();
                    if (available > 0) {
                        int count = mIn.read(buffer, 0, Math.min(available, buffer.length));
                        if (count < 0) {
                            break;
                        }
                        onBytes(buffer, count);
                    } else {
                        Thread.sleep(POLL_MILLIS);
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "read failed", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!mCancelled) {
                onLinkLost(this);
            }
        }
    }
}
