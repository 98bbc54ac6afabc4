// Stand-in for com.velveria.pclinklibrary.connection.AbstractConnection, missing from the vendored
// TD-meter SDK: the base of the meter links (Bluetooth, PL2303 USB-serial). It holds the timing the
// meters and MeterManager set and builds the request/reply exchange with retries on top of the
// link's own send and receive.
package com.velveria.pclinklibrary.connection;

import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractConnection {

    /**
     * Bytes a KNV weight scale pushes on its own, in arrival order; GeneralKNVWeightScaleMeter
     * reads frames from the front and removes them. Safe to read while the link appends.
     */
    public final List<Byte> mKNVData = new CopyOnWriteArrayList<Byte>();

    /** True while the link is in KNV mode: incoming bytes go to mKNVData, not to receive(). */
    public volatile boolean mV3KNV;

    private volatile int mTxOneByteDelayInMillis;
    private volatile int mTxCommandDelayInMillis;
    private volatile int mRxTimeoutInMillis;
    private volatile int mRetryTimes = 1;

    /** Writes one command frame; each int is one byte. */
    public abstract void send(int[] txCmd);

    /**
     * Waits for exactly rxCmdLength bytes within the RX timeout and returns them as 0..255 values,
     * or null when they did not all arrive in time.
     */
    public abstract int[] receive(int rxCmdLength);

    /** Sends the command and reads a reply as long as the command. */
    public int[] sendAndReceive(int[] txCmd) {
        return sendAndReceive(txCmd, txCmd.length);
    }

    /**
     * Sends the command and reads a reply of rxCmdLength bytes; a command that gets no full reply
     * is sent again, up to the retry count.
     *
     * @throws ExceedRetryTimesException when no try got a full reply
     */
    public int[] sendAndReceive(int[] txCmd, int rxCmdLength) {
        for (int i = 0; i < Math.max(mRetryTimes, 1); i++) {
            send(txCmd);
            int[] rxCmd = receive(rxCmdLength);
            if (rxCmd != null) {
                return rxCmd;
            }
        }
        throw new ExceedRetryTimesException();
    }

    public int getTxOneByteDelayInMillis() {
        return mTxOneByteDelayInMillis;
    }

    /** Pause after each byte written. */
    public void setTxOneByteDelayInMillis(int millis) {
        mTxOneByteDelayInMillis = millis;
    }

    public int getTxCommandDelayInMillis() {
        return mTxCommandDelayInMillis;
    }

    /** Pause before and after each command frame. */
    public void setTxCommandDelayInMillis(int millis) {
        mTxCommandDelayInMillis = millis;
    }

    public int getRxTimeoutInMillis() {
        return mRxTimeoutInMillis;
    }

    /** How long one receive waits for the whole reply. */
    public void setRxTimeoutInMillis(int millis) {
        mRxTimeoutInMillis = millis;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    /** How many times a command is sent before the exchange gives up. */
    public void setRetryTimes(int retryTimes) {
        mRetryTimes = retryTimes;
    }
}
