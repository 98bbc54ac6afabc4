/*
 * Bridges the BioHarness library to the gatherer messenger. Once the client reports a connection,
 * Connected requests ECG and summary packets through a ZephyrProtocol and registers a listener
 * that forwards each packet as OnNewData. Close detaches that listener from the protocol built in
 * Connected, so it relies on Connected having run first.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.zephyr.bh3;

import it.norsalio.adl.core.engine.gathering.device.AdcGathererInterfaceMessenger;

import zephyr.android.BioHarnessBT.BTClient;
import zephyr.android.BioHarnessBT.ConnectListenerImpl;
import zephyr.android.BioHarnessBT.ConnectedEvent;
import zephyr.android.BioHarnessBT.PacketTypeRequest;
import zephyr.android.BioHarnessBT.ZephyrPacketListener;
import zephyr.android.BioHarnessBT.ZephyrProtocol;

public class AdcZephyrBh3Callback extends ConnectListenerImpl {

    AdcZephyrBh3Callback(AdcGathererInterfaceMessenger messenger) {

        super(messenger.getHandler(), null);

        // For each packet, cancels the pending OnCommunicationTimeout and queues a fresh one after
        // the data, so the timeout fires only once packets stop arriving.
        listener = event -> {

            messenger.removeMessages(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id);
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnNewData.id, event.getPacket());
            messenger.queueMessage(AdcGathererInterfaceMessenger.Message.OnCommunicationTimeout.id, 10000L);

        };
    }

    private ZephyrProtocol zephyrProtocol;

    private PacketTypeRequest RqPacketType = new PacketTypeRequest();

    private final ZephyrPacketListener listener;

    @Override
    public void Connected(ConnectedEvent<BTClient> eventArgs) {

        RqPacketType.ECG_ENABLE = true;
        RqPacketType.SUMMARY_ENABLE = true;

        zephyrProtocol = new ZephyrProtocol(eventArgs.getSource().getComms(), RqPacketType);

        zephyrProtocol.addZephyrPacketEventListener(listener);

    }

    void Close() {
        zephyrProtocol.removeZephyrPacketEventListener(listener);
    }
}
