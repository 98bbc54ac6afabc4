package com.alrira.ch.bc1sdk;

import java.util.List;

/**
 * Device event interface
 */
public interface IBC1DeviceNotification {

    /**
     * Device status change notification
     *
     * @param status new device status
     */
    void statusChanged(BC1DeviceModule.BC1StatusCode status);

    /**
     * Device record data update notification
     * @param dataCode kind of data received
     * @param records received records
     */
    void dataReceived(BC1DeviceModule.BC1DataCode dataCode, List records);
}
