/*
 * GATT UUIDs for the device's service, its two characteristics and the standard client
 * configuration descriptor 0x2902, each a 16-bit short UUID on the Bluetooth base UUID.
 */
package com.alrira.ch.bluetoothLE;

import java.util.UUID;

public class BLEParameter {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");

    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
