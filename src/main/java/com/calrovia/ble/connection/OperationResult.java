package com.calrovia.ble.connection;

// Result code used for pairing/session callbacks.
enum OperationResult
{
    DEFAULT,
    REGISTER_FAIL,
    SUCCESS,
    FAIL,
    TIMEOUT,
    FAILED_USER_CANCEL,
    FAILED_BLUETOOTH_CLOSE;

}
