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

    /**
     * BW-BT1 or BW-BW1: the BT1 acknowledges the single-mode command, then (the user pressing
     * start) reports the reading; the BW1, which takes no command, reports it once subscribed.
     */
    public static BewellPeer bloodPressure(String mac, String name, int systolic, int diastolic, int pulse) {
        BewellPeer peer = new BewellPeer(mac, name)
                .service("1802", new String[]{"2A06"})
                .service("180F", new String[0], "2A19");
        Runnable measure = () -> later(() -> {
            peer.notify("2A19", b(0x5A), b(0x00), b(0x02), b(0x51), b(0x00));
            peer.notify("2A19", b(0x5A), b(0x00), b(0x0A), b(0x01), b(0), b(0), b(0), b(0),
                    b(systolic >> 8), b(systolic), b(diastolic), b(pulse), b(0));
        });
        if (!"BW-BT1".equals(name)) {
            return peer.onSubscribed(measure);
        }
        return peer.answer((p, characteristic, command) -> {
            if (command.length == 5 && command[3] == 0x11) {
                p.notify("2A19", b(0x5A), b(0x00), b(0x02), b(0x40), b(0x11), b(0x53));
                measure.run();
            }
        });
    }

    /** Bwell MyGluco: answers the storage count and the stored readings (mg/dL), newest first. */
    public static BewellPeer glucometer(String mac, int... storedMgdl) {
        return new BewellPeer(mac, "Bwell MyGluco")
                .service("1523", new String[]{"1524"}, "1524")
                .answer((peer, characteristic, command) -> {
                    if (command.length != 8) return;
                    if (command[1] == 0x2B) {
                        peer.notify("1524", frame8(command, storedMgdl.length, 0));
                    } else if (command[1] == 0x26) {
                        int index = (command[2] & 0xFF) + 256 * (command[3] & 0xFF);
                        int value = index < storedMgdl.length ? storedMgdl[index] : 0;
                        peer.notify("1524", frame8(command, value & 0xFF, value >> 8));
                    }
                });
    }

    private static byte[] frame8(byte[] command, int b2, int b3) {
        byte[] f = {command[0], command[1], b(b2), b(b3), 0, 0, b(0xA5), 0};
        f[7] = b(f[0] + f[1] + f[2] + f[3] + f[4] + f[5] + f[6]);
        return f;
    }

    /**
     * BW-SC3W, BW-SC4W or BW-SC6W: acknowledges the profile steps (delete, bind to user 1,
     * choose); once the profile is chosen the user steps on and it reports weight (tenths of kg),
     * body fat, water and muscle (tenths of percent), bone weight (one byte) and BMR (kcal) as a
     * body composition result.
     */
    public static BewellPeer scale(String mac, String name, int weightTenthsKg, int fatTenthsPerc,
            int waterTenthsPerc, int muscleTenthsPerc, int bone, int bmr) {
        return new BewellPeer(mac, name)
                .service("FFE0", new String[]{"FFE3"}, "FFE1")
                .answer((peer, characteristic, command) -> {
                    if (command.length < 4 || command[0] != 0x09) return;
                    int step = command[3] & 0xFF;
                    if (step == 0xA1 || step == 0xA0 || step == 0xA5) {
                        // 0x00 (deleted), user 1 (bound), 0x01 (chosen)
                        peer.notify("FFE1", b(0x08), b(0x05), b(0x07), command[3], b(step == 0xA1 ? 0x00 : 0x01));
                    }
                    if (step == 0xA5) {
                        int raw = weightTenthsKg * 20;
                        later(() -> {
                            peer.notify("FFE1", b(0x08), b(0x11), b(0x07), b(0xB1), b(0x00), b(0x01), b(0), b(0), b(0), b(0), b(0),
                                    b(raw >> 8), b(raw), b(fatTenthsPerc >> 8), b(fatTenthsPerc), b(waterTenthsPerc >> 8), b(waterTenthsPerc));
                            peer.notify("FFE1", b(0x08), b(0x11), b(0x07), b(0xB1), b(0x00), b(0x02), b(0), b(muscleTenthsPerc >> 8), b(muscleTenthsPerc), b(bone),
                                    b(bmr >> 8), b(bmr), b(0), b(0), b(0), b(0), b(0));
                        });
                    }
                });
    }

    /**
     * BW-HR1: after the real-time command it streams packets (an 8-byte head with the heart rate,
     * then wave bytes, 52 in all per packet) of one constant 12-bit sample, until stopped.
     */
    public static BewellPeer ecg(String mac, int heartRate, int sample) {
        byte[] wave = new byte[52];
        for (int i = 0; i + 2 < wave.length; i += 3) {
            wave[i] = b(sample >> 4);
            wave[i + 1] = b(((sample & 0x0F) << 4) | (sample >> 8));
            wave[i + 2] = b(sample);
        }
        boolean[] streaming = {false};
        return new BewellPeer(mac, "BW-HR1 0001")
                .service("FF00", new String[]{"FF02"}, "FF01")
                .answer((peer, characteristic, command) -> {
                    if (command.length < 3 || command[0] != 0x55 || command[1] != (byte) 0xAA) return;
                    if (command[2] == 0x66) {
                        streaming[0] = false;
                    } else if (command[2] == 0x65 && !streaming[0]) {
                        streaming[0] = true;
                        Thread t = new Thread(() -> {
                            while (streaming[0] && peer.connected()) {
                                byte[] head = new byte[20];
                                head[0] = 0x55;
                                head[1] = b(0xAA);
                                head[2] = 0x65;
                                head[6] = b(heartRate >> 8);
                                head[7] = b(heartRate);
                                System.arraycopy(wave, 0, head, 8, 12);
                                peer.notify("FF01", head);
                                peer.notify("FF01", java.util.Arrays.copyOfRange(wave, 12, 32));
                                peer.notify("FF01", java.util.Arrays.copyOfRange(wave, 32, 52));
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    }
                });
    }
}
