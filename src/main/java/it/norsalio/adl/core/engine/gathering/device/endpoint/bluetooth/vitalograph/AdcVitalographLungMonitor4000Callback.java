/*
 * Receives the TIO library's scan and connection callbacks and turns each relevant event into a
 * delayed or immediate message for the gatherer's messenger. Incoming data arrives in chunks,
 * which are copied into a fixed 71-byte buffer. A shared cursor tracks the next write position in
 * that buffer, and OnNewData is queued once exactly 71 bytes have been collected. Rejected chunks
 * queue an UnsupportedMeter error, and an overflowing chunk also resets the cursor.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.vitalograph;

import com.telit.terminalio.TIOConnection;
import com.telit.terminalio.TIOConnectionCallback;
import com.telit.terminalio.TIOManagerCallback;
import com.telit.terminalio.TIOPeripheral;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.EnumMap;

import timber.log.Timber;

class AdcVitalographLungMonitor4000Callback implements TIOConnectionCallback, TIOManagerCallback {

    private static final int CURSOR_INDEX_START_VALUE = 0;
    /**
     * Total bytes in one complete frame, and also the value the first chunk's second byte must
     * carry.
     */
    private static final int VALUE_SAMPLES_MAX_LENGTH = 71;

    /**
     * Reused for every frame, so each new frame overwrites the bytes of the previous one.
     */
    private final byte[] values = new byte[VALUE_SAMPLES_MAX_LENGTH];
    private final EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap;
    private final AdcGathererInterfaceMessenger messenger;
    /**
     * Counts the bytes already stored for the current frame, from 0 up to 71. It goes back to 0
     * after a full frame or an overflow.
     */
    private int arrayCursor = CURSOR_INDEX_START_VALUE;

    AdcVitalographLungMonitor4000Callback(AdcGathererInterfaceMessenger messenger, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        this.messenger = messenger;
        this.errorsMap = errorsMap;
    }

    @Override
    public void onConnected(TIOConnection param_tio_con) {
        Timber.d("onConnected called");
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.VitalographOnDeviceConnected.id, 100L);
    }

    @Override
    public void onConnectFailed(TIOConnection param_tio_con, String param_strReason) {
        Timber.d("onConnectFailed called (%s)", param_strReason);
        // A failed connect is reported as the MeterConnection error after 100 ms.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterConnection), 100L);
    }

    @Override
    public void onDisconnected(TIOConnection param_tio_con, String param_strReason) {
        Timber.d("onDisconnected called (%s)", param_strReason);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.VitalographOnDeviceDisconnected.id);
    }

    @Override
    public void onDataReceived(TIOConnection param_tio_con, byte[] data) {
        Timber.d("onDataTransmitted called");

        // Example: with the cursor at 60, only 11 bytes remain, so a 20-byte chunk is rejected,
        // nothing is copied and the frame restarts from 0.
        if (data == null || data.length > VALUE_SAMPLES_MAX_LENGTH - arrayCursor) {
            Timber.w("Received data exceeds expected sample length");
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.UnsupportedMeter));
            arrayCursor = CURSOR_INDEX_START_VALUE;
            return;
        }

        System.arraycopy(data, 0, values, arrayCursor, data.length);

        // Only the chunk that starts a frame is checked. Its second byte must equal 71, and a
        // chunk shorter than 2 bytes also fails.
        if (arrayCursor == CURSOR_INDEX_START_VALUE && (data.length < 2 || data[1] != VALUE_SAMPLES_MAX_LENGTH)) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.UnsupportedMeter));
            // The failing chunk still stays in the buffer and the cursor moves past it.
            arrayCursor += data.length;
            return;
        }

        arrayCursor += data.length;

        // Equality is enough, because the check at the top keeps the cursor from ever passing 71.
        if (arrayCursor == VALUE_SAMPLES_MAX_LENGTH) {
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, values, 100L);
            arrayCursor = CURSOR_INDEX_START_VALUE;
        }
    }

    @Override
    public void onDataTransmitted(TIOConnection param_tio_con, int param_iStatus, int param_iBytesTransferred) {
        Timber.d("onDataTransmitted called");
        Timber.d("Status: %s, Bytes transferred: %s", param_iStatus, param_iBytesTransferred);
    }

    @Override
    public void onReadRemoteRssi(TIOConnection connection, int status, int rssi) {
        Timber.d("onReadRemoteRssi called");
        Timber.d("Status: %s, Rssi: %s", status, rssi);
    }

    @Override
    public void onLocalUARTMtuSizeUpdated(TIOConnection connection, int mtuSize) {
        Timber.d("onLocalUARTMtuSizeUpdated called");
    }

    @Override
    public void onRemoteUARTMtuSizeUpdated(TIOConnection connection, int mtuSize) {
        Timber.d("onRemoteUARTMtuSizeUpdated called");
    }

    @Override
    public void onPeripheralFound(TIOPeripheral param_tio_peri) {
        Timber.d("onPeripheralFound called (%s)", param_tio_peri);
        // Found and update events are both forwarded after 200 ms. The interface then ignores any
        // peripheral whose address differs from the target device.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.VitalographOnDeviceFound.id, param_tio_peri, 200L);
    }

    @Override
    public void onPeripheralUpdate(TIOPeripheral param_tio_peri) {
        Timber.d("onPeripheralUpdate called (%s)", param_tio_peri);
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.VitalographOnDeviceUpdate.id, param_tio_peri, 200L);
    }
}
