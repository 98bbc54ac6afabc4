/*
 * Defines the numbered message codes for the gathering messenger and turns a raw integer code back
 * into its Message constant; the messenger itself only passes its Handler to MmcAbstractMessenger.
 */
package it.norsalio.adl.core.engine.gathering;

import android.os.Handler;
import android.util.SparseArray;

import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;

@SuppressWarnings("WeakerAccess")
public class AdcGathererMessenger extends MmcAbstractMessenger {

    public enum Message{
        DoStartGatheringProcess(1),
        DoStopGatheringProcess(2),
        DoEndGatheringProcess(3),
        DoStartScan(4),
        OnDeviceScanned(5),
        DoStartInterface(6),
        DoStopInterface(7),
        DoDisconnectDevice(8),
        OnDeviceDisconnected(9),
        OnDeviceConnected(10),
        OnInterfaceStarted(11),
        OnInterfaceStopped(12),
        OnBluetoothScanTimeout(13),
        OnBluetoothScanFailed(14),
        DoSearchFromPairedDevices(15),
        OnNewNfcTag(16),
        DoStartRecovery(17);

        public final int id;
        /**
         * Filled once when the enum class loads, keyed by each constant's id; the ids run from 1
         * to 17 with no repeats.
         */
        private static final SparseArray<Message> map = new SparseArray<>();
        static { for(Message i : Message.values()) map.put(i.id, i); }
        /**
         * Returns null for an id that has no constant, as SparseArray.get does for a missing key,
         * so callers must check the result before switching on it.
         */
        public static Message fromId(int id) { return map.get(id); }
        Message(int n) { id = n; }
    }

    AdcGathererMessenger(Handler messageHandler) { super(messageHandler); }
}
