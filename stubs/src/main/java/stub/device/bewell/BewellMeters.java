// Stands in for the Bewell meters (CX10, OX1, GL1, SC3W/SC4W/SC6W, BT1/BW1, HR1): each a BewellPeer
// with the device's name and services, that answers the SDK's commands with frames in the layout
// the SDK's receivers parse, carrying the values the caller gives.
package stub.device.bewell;

/** The meters, built on {@link BewellPeer}; values in the units the device reports. */
public final class BewellMeters {

    private BewellMeters() {
    }

    /** Runs an action a little later on its own thread, as a device acting by itself. */
    static void later(Runnable action) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            action.run();
        });
        t.setDaemon(true);
        t.start();
    }

    private static byte b(int v) {
        return (byte) v;
    }

    /** BW-CX10: once subscribed, the user presses the button and it sends the tenths of °C. */
    public static BewellPeer thermometer(String mac, int tenthsOfDegree) {
        BewellPeer peer = new BewellPeer(mac, "BW-CX10").service("FFF0", new String[]{"FFF1"}, "FFF2");
        return peer.onSubscribed(() -> later(() -> peer.notify("FFF2",
                b(0xAA), b(0x01), b(0x05), b(0x01), b(0x00), b(tenthsOfDegree >> 8), b(tenthsOfDegree), b(0x55))));
    }

    /** iChoice (OX1): after the start command it reports pulse and SpO2. */
    public static BewellPeer oximeter(String mac, int pulse, int spo2) {
        return new BewellPeer(mac, "iChoice")
                .service("BA11F08C", new String[]{"CD20"}, "CD01", "CD02", "CD03", "CD04")
                .answer((peer, characteristic, command) -> peer.notify("CD01",
                        b(0xAA), b(0x55), b(0x0F), b(pulse), b(spo2), b(0x00)));
    }
}
