/*
 * Receives the BC1 SDK's notifications and turns each one into a message on the gatherer
 * messenger, so the interface acts on them from its own message handling rather than inside the
 * SDK callback. Data packets are wrapped with their code into a DataPacket for the interpreter.
 * Status codes are mapped either to interface messages or to errors looked up in the shared
 * errorsMap.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.xyzlife.bc1;

import com.alrira.ch.bc1sdk.BC1DeviceModule;
import com.alrira.ch.bc1sdk.IBC1DeviceNotification;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterface;
import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.EnumMap;
import java.util.List;

import timber.log.Timber;

class AdcXyzLifeBc1Callback implements IBC1DeviceNotification {

    private final AdcGathererInterfaceMessenger messenger;
    private final EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap;

    AdcXyzLifeBc1Callback(AdcGathererInterfaceMessenger messenger, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        this.messenger = messenger;
        this.errorsMap = errorsMap;
    }

    @Override
    public void dataReceived(BC1DeviceModule.BC1DataCode dataCode, List list) {
        // Each data packet cancels any pending security-code skip and the running timeout, then
        // rearms the timeout with a delay of 10000. OnCommunicationTimeout therefore fires only
        // after a gap of that length with no data.
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.XyzLifeDoSkipSecurityCode.id);
        messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
        // Forward the retrieved data to the messenger.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, new AdcXyzLifeBc1Interpreter.DataPacket(dataCode, list));
        // (Re-)Initialize the timeout connection message.
        messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);
    }

    @Override
    public void statusChanged(BC1DeviceModule.BC1StatusCode statusCode) {
        // Device errors and an empty battery both become OnError and differ only in the error
        // taken from errorsMap; a key missing from the map would queue null.
        switch(statusCode) {
            case BC1StatusCodeScanStop:
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeOnScanStop.id);
                break;
            case BC1StatusCodeDeviceError:
                // Notify error messenger about the error.
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterCommunication));
                break;
            case BC1StatusCodeBatteryEmpty:
                // Low battery message.
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnError.id, errorsMap.get(AdcGathererInterface.InterfaceError.MeterBatteryTooLow));
                break;
            case BC1StatusCodeDeviceConnect:
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeOnDeviceConnected.id);
                break;
            case BC1StatusCodeDeviceDisconnect:
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeOnDeviceDisconnected.id);
                break;
            case BC1StatusCodeStoredData:
                messenger.queueMessage(AdcGathererInterfaceMessenger.Message.XyzLifeOnStoredData.id, 200L);
                break;
            default:
                // Status codes not listed here are only logged and change no state.
                Timber.w("Unhandled status code: %s", statusCode);
        }
    }
}
