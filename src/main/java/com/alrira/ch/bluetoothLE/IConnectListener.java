/*
 * Receives BLEService connection results: success with the address and name, failure with a
 * message, or a disconnect with a code.
 */
package com.alrira.ch.bluetoothLE;

public interface IConnectListener {
    public static final int SUCCESS_CODE = 1;
    public static final int DEVICE_ERROR_CODE = 8;
    public static final int TIMEOUT_CODE = 19;

    void connectSuccess(String address, String deviceName);
    void connectFailed(String message);
    void disconnect(String address, String deviceName, int code);
}
