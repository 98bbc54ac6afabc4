/*
 * Runs one reading session with a Velveria meter over BLE. doConnect opens the vendor LE
 * connection and waits up to 10 s for it. Once connected, it reports the connection and schedules
 * doGatherData 250 ms later. doGatherData detects the meter, reads its first stored record and
 * queues it as new data. When that read fails, the session either drops the link and reconnects,
 * retries directly, or forwards a generic error. The detected meter object is kept in device, and
 * executeDisconnection uses it to decide whether records can be cleared and the meter turned off.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.velveria;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.util.ConnectionManager;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.meter.AbstractMeter;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.util.MeterManager;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothInterface;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import timber.log.Timber;

/**
 * Gathers one reading from a Velveria meter over BLE, using the vendor connection and the detected
 * meter object.
 */
public class AdcVelveriaInterface extends AdcBluetoothInterface<AbstractRecord> {

    /**
     * Created once per instance and reused by every connect and retry cycle of this interface.
     */
    private final AndroidBluetoothConnection mConnection;
    /**
     * Set only by doGatherData and cleared by pause. While it is null, executeDisconnection skips
     * clearing records and turning off the meter.
     */
    private AbstractMeter device;

    public AdcVelveriaInterface(String name, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, int gatheringId, BluetoothDevice bluetoothDevice) {
        super(name, context, messenger, meter, currentProcess, gatheringId, bluetoothDevice);
        mConnection = ConnectionManager.createAndroidBluetoothConnection();
    }

    @Override
    public void pause() {
        // Dropping the meter object here means a disconnect after a pause takes the null branch
        // and reports disconnection at once.
        device = null;
        super.pause();
    }

    @Override
    protected void doConnect() {
        Timber.d("doConnect called (%s - %s)", meter, bluetoothDevice.getAddress());

        // Clears messages still pending from an earlier attempt, such as a retry, so they cannot
        // fire during this connection.
        removeMessages();

        // Built lazily once and kept across reconnect attempts.
        if(interpreter == null) {
            interpreter = new AdcVelveriaInterpreter(meter, currentProcess, errorsMap);
        }

        mConnection.LeConnect(getContext(), bluetoothDevice);
        long timeStart = System.currentTimeMillis();
        // Busy-wait until the LE connection reports the connected state (3)
        while (mConnection.getState() != 3) {
            // Example: if the state still differs from 3 after 10 000 ms, a timeout is queued
            // immediately and gathering is never scheduled.
            if (System.currentTimeMillis() - timeStart > 10000L) {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
                return;
            }
        }

        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceConnected.id, bluetoothDevice);
        mConnection.LeConnected(bluetoothDevice);

        // Armed for 10 s and removed first thing in doGatherData, so it only fires if gathering
        // does not start in time.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
        messenger.queueMessage(this::doGatherData, 250L);
    }

    @Override
    protected void doDisconnect() {
        Timber.d("doDisconnect called (%s - %s)", meter, bluetoothDevice.getAddress());
        // A requested disconnect is always the final one, so the meter is cleared and turned off.
        executeDisconnection(true);
    }

    /**
     * With turnOffMeter true, the meter's records are cleared, it is turned off and disconnection
     * is reported after 100 ms. With false, only the link is closed and a reconnect is scheduled
     * after 250 ms.
     */
    private void executeDisconnection(boolean turnOffMeter) {
        Timber.d("executeDisconnection called (%s - %s)", meter, bluetoothDevice.getAddress());
        if (device != null) {
            if (turnOffMeter) {
                // The result is only logged; a failed clear does not stop the meter from being
                // turned off.
                boolean cleared = device.clearMeasureRecords(PCLinkLibraryEnum.User.CurrentUser);
                Timber.d("Meter %s records cleared: %b", meter, cleared);

                device.turnOffMeterOrBluetooth(0);
                Timber.d("Meter %s turned off", meter);
            }

            mConnection.LeDisconnect();
            Timber.d("Connection closed for meter %s", meter);

            if (turnOffMeter) {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id, bluetoothDevice, 100L);
            } else {
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 250L);
            }
        } else {
            // No meter was detected, so there is nothing to clear; the link is closed and the
            // session is reported as disconnected at once.
            Timber.w("Abstract meter object for meter %s is null", meter);
            mConnection.LeDisconnect();
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnDeviceDisconnected.id);
        }
    }

    private void doGatherData() {
        Timber.d("doGatherData called (%s - %s)", meter, bluetoothDevice.getAddress());

        // Cancels the timeout armed in doConnect now that gathering has started.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);

        try {
            // If detection throws, device keeps its previous value, which may still be null.
            device = MeterManager.detectConnectedMeter(mConnection);
            // Reads storage index 0 for the current user and hands that single record to the
            // interpreter through OnNewData.
            AbstractRecord measurement = device.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, measurement);
        } catch (ExceedRetryTimesException e) {
            Timber.w(e, "ExceedRetryTimesException for meter %s (%s)", meter, bluetoothDevice.getAddress());
            // After 200 ms this message reaches handleOtherMessages, which closes the link without
            // turning the meter off and schedules a reconnect.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.VelveriaOnMeasureNotAvailable.id, 200L);
        } catch (MeterCmdWrongException e) {
            Timber.w(e, "MeterCmdWrongException for meter %s (%s)", meter, bluetoothDevice.getAddress());
            // Queues a reconnect without closing the connection first.
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.DoConnectRetry.id, 100L);
        } catch (Exception e) {
            Timber.e(e, "Uncaught Exception gathering data for meter %s (%s)", meter, bluetoothDevice.getAddress());
            // Any other failure ends the session with the Generic error from errorsMap.
            MmcAppError error = errorsMap.get(AdcGathererInterface.InterfaceError.Generic);
            forwardError(error);
        }
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        final AdcGathererInterfaceMessenger.Message type = AdcGathererInterfaceMessenger.Message.fromId(msg.what);
        if (type == null) {
            // Any id that maps to no message type is treated as a programming error and thrown.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        } else if (type == AdcGathererInterfaceMessenger.Message.VelveriaOnMeasureNotAvailable) {
            executeDisconnection(false);
        } else {
            Timber.w("Unhandled message %s", type);
        }
    }
}
