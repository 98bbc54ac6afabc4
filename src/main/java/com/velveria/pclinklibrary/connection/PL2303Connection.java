/*
 * Opens a USB serial link to a meter through the PL2303Driver, then runs timed, polled reads and
 * byte-by-byte writes on it for the rest of the library. Both constructors enumerate the device
 * and throw NotConnectSerialPortException when none is found. connect() starts a ConnectThread
 * that waits for the port, sets the baud rate and reports STATE_CONNECTED through the optional
 * Handler. send and receive check the interrupt flag and the port under the object lock, then call
 * that thread's write and read on the caller's own thread. So setBaudRate must come before
 * connect(), and connect() must come before any send or receive.
 */
package com.velveria.pclinklibrary.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.velveria.pclinklibrary.constant.PCLinkLibraryConstant;
import com.velveria.pclinklibrary.exceptions.CommunicationTimeoutException;
import com.velveria.pclinklibrary.exceptions.InterruptSerialPortThreadException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.NotConnectSerialPortException;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class PL2303Connection extends AbstractConnection implements IPL2303Connection {
    // Debugging
    private static final String TAG = "PL2303Connection";

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Replaced on every connect(). send and receive borrow this object only for its read and write
     * methods.
     */
    private ConnectThread mConnectThread;
    /**
     * When true, send and receive throw an interrupt exception, and the read and write loops stop
     * at their next check. It stays set until setInterrupt(false).
     */
    private boolean mInterrupted;
    /**
     * disconnect() sets this to null, and every I/O path checks for null before touching it.
     */
    private PL2303Driver mSerial;
    /**
     * Decimal text. Only 9600, 19200 and 115200 are recognized; any other number maps to 9600.
     */
    private String mBaudRate;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;
    /**
     * Of these states, this class itself only ever sets STATE_NONE and STATE_CONNECTED.
     */
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTED_BY_LISTEN_MODE = 4;
    public static final int STATE_PL2303_NULL_EXCEPTION = 5;
    public static final int PL2303_CONNECT_TIMEOUT = 10000; // 10s
    private static final String ACTION_USB_PERMISSION = "com.velveria.pclinklibrary.USB_PERMISSION";

    /**
     * Read and written only inside synchronized methods, so getState sees the value that the
     * connect thread last set.
     */
    private int mState;

    /**
     * Uses the defaults of 50 ms per byte, 100 ms per command, a 5000 ms receive timeout and 3
     * retries. If the port is already connected, it is opened at once.
     */
    public PL2303Connection(Context context) {
        setTxOneByteDelayInMillis(50);
        setTxCommandDelayInMillis(100);
        setRxTimeoutInMillis(5000);
        setRetryTimes(3);

        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mSerial = new PL2303Driver(manager, context, ACTION_USB_PERMISSION);

        // An already connected driver skips enumeration. A failed enumerate aborts construction
        // before any field below is assigned.
        if (!mSerial.isConnected()) {
            if (!mSerial.enumerate()) {
                throw new NotConnectSerialPortException();
            }
        }

        // If enumerate succeeded but the driver still reports no connection, the rate is left
        // unset here and ConnectThread.run sets it later.
        if (mSerial.isConnected()) {
            PL2303Driver.BaudRate baudRate = PL2303Driver.BaudRate.B9600;
            // The baud rate cannot have been set yet, so fall back to 9600
            switch (mBaudRate != null ? Integer.valueOf(mBaudRate) : 9600) {
                // Example: "19200" selects B19200, while "38400" reaches the default and gives
                // B9600.
                case 9600:
                    baudRate = PL2303Driver.BaudRate.B9600;
                    break;

                case 19200:
                    baudRate = PL2303Driver.BaudRate.B19200;
                    break;

                case 115200:
                    baudRate = PL2303Driver.BaudRate.B115200;
                    break;

                default:
                    baudRate = PL2303Driver.BaudRate.B9600;
                    break;
            }

            mSerial.InitByBaudRate(baudRate);
        }

        mContext = context;
        // Without a Handler, setState only logs and updates mState.
        mHandler = null;
        mState = STATE_NONE;
    }

    /**
     * Unlike the other constructor, this one never initializes the port. The rate is applied by
     * ConnectThread.run after connect(), and state changes are posted to handler.
     */
    public PL2303Connection(Context context, Handler handler) {
        setTxOneByteDelayInMillis(50);
        setTxCommandDelayInMillis(100);
        setRxTimeoutInMillis(5000);
        setRetryTimes(3);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mSerial = new PL2303Driver(manager, context, ACTION_USB_PERMISSION);

        if (!mSerial.isConnected()) {
            if (!mSerial.enumerate()) {
                throw new NotConnectSerialPortException();
            }
        }

        mContext = context;
        mHandler = handler;
        mState = STATE_NONE;
    }

    /**
     * Start the PL2303Connection, just for new connection.
     */
    @Override
    public synchronized void connect() {
        Log.d(TAG, "connect");

        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            // This only flags the old thread and does not join it, so its busy-wait ends on its
            // next check.
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Start the thread to connect with the given device
        mConnectThread = new ConnectThread();
        // Returns at once. STATE_CONNECTED arrives later through setState, from the new thread.
        mConnectThread.start();
    }

    /**
     * disconnect PL2303.
     */
    @Override
    public synchronized void disconnect() {
        Log.d(TAG, "disconnect");

        if (mSerial != null) {
            if (mSerial.isConnected()) {
                // The reference is dropped whether or not end() ran, so any later send or receive
                // throws NotConnectSerialPortException.
                mSerial.end();
            }

            mSerial = null;
        }

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // STATE_NONE is reported even when nothing was open.
        setState(STATE_NONE);
    }

    public void setBaudRate(String baudRate) {
        mBaudRate = baudRate;
    }

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;

        // Give the new state to the Handler so the UI Activity can update
        if (mHandler != null) {
            // arg1 carries the new state and arg2 is unused (-1).
            mHandler.obtainMessage(PCLinkLibraryConstant.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    public void setInterrupt(boolean interrupted) {
        mInterrupted = interrupted;
        Log.d(TAG, "interrupt() " + mInterrupted + " -> " + mInterrupted);
    }

    public boolean isInterrupted() {
        Log.d(TAG, "interrupt() " + mInterrupted + " -> " + mInterrupted);
        return mInterrupted;
    }

    @Override
    public int[] receive(int rxCmdLength) {
        ConnectThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (mInterrupted) {
                throw new InterruptSerialPortThreadException();
            }

            if (mSerial == null || !mSerial.isConnected()) {
                throw new NotConnectSerialPortException();
            }

            r = mConnectThread;
        }

        // setContex keeps only the first context it is given, so later calls change nothing.
        r.setContex(mContext);
        // Perform the read synchronously
        return r.read(rxCmdLength);
    }

    @Override
    public int[] receive2(int rxCmdLength) {
        // Behaves exactly like receive.
        return receive(rxCmdLength);
    }

    @Override
    public void send(int[] txCmd) {
        ConnectThread r;

        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (mInterrupted) {
                throw new InterruptSerialPortThreadException();
            }

            if (mSerial == null || !mSerial.isConnected()) {
                throw new NotConnectSerialPortException();
            }

            r = mConnectThread;
            r.setContex(mContext);
        }

        // write catches and logs its own failures, so send returns normally even if the port drops
        // partway through a command.
        r.write(txCmd);
    }

    public void showAlertDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok,
                        null
                )
                .show();
    }


    /**
     * Waits for the serial port, sets its baud rate and carries out
     * the reads and writes on it.
     */
    private class ConnectThread extends Thread {
        private Context context = null;

        /**
         * volatile so that a cancel() from another thread is seen by the busy-wait in run.
         */
        private volatile boolean mCancelled = false;

        public ConnectThread() {
            Log.d(TAG, "create ConnectedThread");

        }

        public void setContex(Context cont) {
            if (context == null) {
                this.context = cont;
            }
        }

        /**
         * Polls the driver into a 512-byte buffer until exactly rxCmdLength values have arrived or
         * the receive timeout passes. Each caught failure (interrupt, lost port, timeout or wrong
         * length) is logged and yields null. null is also returned when the loop ends because the
         * port went away before the target was reached.
         */
        public int[] read(int rxCmdLength) {
            int[] rxCmd = null;
            Log.i(TAG, "Start Receive connected InputStream.");

            try {
                List<Integer> rxCmdList = new ArrayList<Integer>();

                // t1 never moves, so the timeout counts from the start of the read, not from the
                // last byte that arrived.
                long t1 = System.currentTimeMillis();
                long t2 = System.currentTimeMillis();

                while (!mInterrupted && mSerial != null && mSerial.isConnected()) {
                    if (mInterrupted) {
                        throw new InterruptSerialPortThreadException();
                    }

                    if (mSerial == null) {
                        throw new NotConnectSerialPortException();
                    }

                    if (!mSerial.isConnected()) {
                        throw new NotConnectSerialPortException();
                    }

                    byte[] buffer = new byte[512];
                    int bytesAvailable = mSerial.read(buffer);

                    if (bytesAvailable > 0) {
                        for (int i = 0; i < bytesAvailable; i++) {
                            // & 0xff makes the values unsigned; for example, byte -1 becomes 255.
                            rxCmdList.add((int) buffer[i] & 0xff);
                        }
                    }

                    t2 = System.currentTimeMillis();

                    // Only an exact match ends the read. If 7 values arrive when 6 are expected,
                    // the size never equals 6, and after the timeout this is reported as
                    // MeterCmdWrongException. An rxCmdLength of 0 can never match.
                    if (rxCmdList.size() > 0 && rxCmdList.size() == rxCmdLength) {
                        rxCmd = changeRxCmdListToArray(rxCmdList);
                        break;
                    } else {
                        // With the 5000 ms default, partial data after 5 s counts as a
                        // wrong-length reply, and no data at all counts as a timeout.
                        if ((t2 - t1) > getRxTimeoutInMillis()) {
                            if (rxCmdList.size() > 0 && rxCmdList.size() != rxCmdLength) {
                                // The array is built so the exception message can show a hex dump
                                // of what actually arrived.
                                rxCmd = changeRxCmdListToArray(rxCmdList);

                                throw new MeterCmdWrongException("the return command length is not correct, " +
                                        "command length: " + rxCmdList.size() +
                                        ", return rxCmd: " + MeterCmdService.convertToHexString(rxCmd));
                            } else {
                                throw new CommunicationTimeoutException();
                            }
                        }
                    }
                }
            } catch (InterruptSerialPortThreadException e) {
                Log.e(TAG, "serial object is interrupt", e);
                rxCmd = null;
            } catch (CommunicationTimeoutException e) {
                Log.e(TAG, "receive time out, and retry", e);
                rxCmd = null;
            } catch (NotConnectSerialPortException e) {
                Log.e(TAG, "serial object is null", e);
                rxCmd = null;
            } catch (MeterCmdWrongException e) {
                Log.e(TAG, "the return command length error, and retry", e);
                rxCmd = null;
            }

            return rxCmd;
        }

        /**
         * Does three reads to discard stale input, waiting one byte delay after each. It then
         * waits one command delay, sends each byte with a byte delay after it, and waits one more
         * command delay. With the defaults, a 6-byte command takes about 3×50 + 100 + 6×50 + 100 =
         * 650 ms, plus driver time.
         */
        public void write(int[] txCmds) {
            try {
                byte[] cmd = MeterCmdService.intArrayToByteArray(txCmds);

                Log.i(TAG, "clean buffer in InputStream before write data.");
                for (int i = 0; i < 3; i++) {
                    if (mInterrupted) {
                        throw new InterruptSerialPortThreadException();
                    }

                    if (mSerial == null) {
                        throw new NotConnectSerialPortException();
                    }

                    if (!mSerial.isConnected()) {
                        throw new NotConnectSerialPortException();
                    }

                    byte[] buffer = new byte[512];
                    // Whatever this read returns is thrown away; it only empties the input.
                    mSerial.read(buffer);
                    Thread.sleep(getTxOneByteDelayInMillis());
                }

                Thread.sleep(getTxCommandDelayInMillis());

                // A one-byte buffer is reused for each write, so the driver receives the command
                // one byte at a time.
                byte[] buffer = new byte[1];
                Log.i(TAG, "Start write data to connected OutStream.");
                for (int i = 0; i < cmd.length; i++) {
                    buffer[0] = cmd[i];

                    if (mInterrupted) {
                        throw new InterruptSerialPortThreadException();
                    }

                    if (mSerial == null) {
                        throw new NotConnectSerialPortException();
                    }

                    if (!mSerial.isConnected()) {
                        throw new NotConnectSerialPortException();
                    }

                    mSerial.write(buffer);

                    Thread.sleep(getTxOneByteDelayInMillis());
                }

                Log.i(TAG, "Send txCmd: " + MeterCmdService.convertToHexString(cmd));
                Thread.sleep(getTxCommandDelayInMillis());

            } catch (InterruptSerialPortThreadException e) {
                Log.e(TAG, "Serial port is interrupt", e);
            } catch (InterruptedException e) {
                Log.e(TAG, "Exception during thread sleep", e);
            } catch (NotConnectSerialPortException e) {
                Log.e(TAG, "Serial object is null", e);
            }
        }

        /**
         * Unboxes the values in arrival order into an array of the same length.
         */
        private int[] changeRxCmdListToArray(List<Integer> rxCmdList) {
            int[] rxCmds = new int[rxCmdList.size()];

            Iterator<Integer> it = rxCmdList.iterator();
            int i = 0;

            while (it.hasNext()) {
                rxCmds[i++] = it.next();
            }

            return rxCmds;
        }

        @Override
        public void run() {
            // Busy-wait until the serial port is connected
            PL2303Driver serial = mSerial;
            // Spins on the driver captured above, so the loop ends only through cancel(), which
            // disconnect() also calls, or when the driver reports a connection.
            while (!mCancelled && serial != null && !serial.isConnected()) {
            }

            // A null serial means disconnect() ran before this thread started, so there is nothing
            // to set up.
            if (mCancelled || serial == null) {
                return;
            }

            PL2303Driver.BaudRate baudRate = PL2303Driver.BaudRate.B9600;
            // Same mapping as the first constructor, except that mBaudRate is parsed with no null
            // fallback, so it must be set before connect().
            switch (Integer.valueOf(mBaudRate)) {
                case 9600:
                    baudRate = PL2303Driver.BaudRate.B9600;
                    break;

                case 19200:
                    baudRate = PL2303Driver.BaudRate.B19200;
                    break;

                case 115200:
                    baudRate = PL2303Driver.BaudRate.B115200;
                    break;

                default:
                    baudRate = PL2303Driver.BaudRate.B9600;
                    break;
            }

            serial.InitByBaudRate(baudRate);
            // The only place where STATE_CONNECTED is reported.
            setState(STATE_CONNECTED);
        }

        /**
         * Only ends the busy-wait; it has no effect once run is past it.
         */
        public void cancel() {
            mCancelled = true;
        }
    }
}
