// Stand-in for ConnectListenerImpl (Zephyr BioHarness Bluetooth library, zephyr.android.BioHarnessBT, served by no registry): a connected
// listener that, when given a packet request, opens a ZephyrProtocol on the client's link and
// sends each packet to the handler (what = message id, obj = ZephyrPacketArgs). With a null request
// it does nothing: subclasses set up their own protocol in Connected.
package zephyr.android.BioHarnessBT;

import android.os.Handler;

public class ConnectListenerImpl implements ConnectedListener<BTClient> {

    private final Handler handler;
    private final PacketTypeRequest request;

    public ConnectListenerImpl(Handler handler, PacketTypeRequest request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void Connected(ConnectedEvent<BTClient> eventArgs) {
        if (handler == null || request == null) {
            return;
        }
        ZephyrProtocol protocol = new ZephyrProtocol(eventArgs.getSource().getComms(), request);
        protocol.addZephyrPacketEventListener(event ->
                handler.obtainMessage(event.getPacket().getMsgID(), event.getPacket()).sendToTarget());
    }
}
