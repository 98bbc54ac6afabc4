/*
 * Connects a meter over GATT, pairs it with the callback and interpreter in this package, and
 * builds the two device commands once at construction. Each command is its ASCII text, a 0x06
 * delimiter, the AdcCrc16ModBus value of the text after its first six bytes written as ASCII
 * bytes, and the trailing bytes 0x0D 0x0D 0x0A.
 */
package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.acon.onCallSureSync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import it.norsalio.adl.core.engine.gathering.AdcGathererMessenger;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothGattInterface;
import it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth.AdcBluetoothGattInterfaceCommand;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.mmc.core.util.MmcUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdcAconOnCallSureSyncInterface extends AdcBluetoothGattInterface<byte[], AdcAconOnCallSureSyncCallback, AdcAconOnCallSureSyncInterpreter> implements AdcBluetoothGattInterfaceCommand {

    static final UUID CUSTOM_SERVICE = UUID.fromString("11223344-5566-7788-99aa-bbccddeeff00");
    static final UUID CUSTOM_CHARACTERISTIC = UUID.fromString("00004a5b-0000-1000-8000-00805f9b34fb");
    static final UUID CUSTOM_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Number of leading command bytes left out of the CRC. For both commands these are the six
     * characters up to and including the equals sign, so the CRC covers "&D# " or "&DZ ", trailing
     * space included.
     */
    private static final int offset = 6;
    private static final String CMD_LAST_MEASURE = "AT+DA=&D# ";
    private static final String CMD_ALL_MEASURES = "AT+DA=&DZ ";
    private static final byte CRC_DELIMITER = 0x06;
    private static final byte[] EOM_AND_PAGE_EOM = {(byte) 0x0D, (byte) 0x0D, (byte) 0x0A};
    private final AdcCrc16ModBus crc;

    public AdcAconOnCallSureSyncInterface(String id, Context context, AdcGathererMessenger messenger, AdcDeviceModel.Meter meter, AdcGatheringProcess currentProcess, int interfaceId, BluetoothDevice btDev) {
        super(id, context, messenger, meter, currentProcess, interfaceId, btDev);
        // crc must exist before addCommands runs, because createCommand uses it; swapping these
        // two lines would throw a NullPointerException.
        crc = new AdcCrc16ModBus();
        addCommands();
    }

    @Override
    protected AdcAconOnCallSureSyncCallback createCallback() {
        return new AdcAconOnCallSureSyncCallback(messenger);
    }

    @Override
    protected AdcAconOnCallSureSyncInterpreter createInterpreter() {
        return new AdcAconOnCallSureSyncInterpreter(meter, currentProcess, errorsMap);
    }

    @Override
    public void addCommands() {
        // Keys are command numbers; the callback queues number 1 once notifications are enabled.
        commands.put(1, createCommand(CMD_LAST_MEASURE));
        commands.put(2, createCommand(CMD_ALL_MEASURES));
    }

    @Override
    public byte[] createCommand(String string) {
        byte[] command = string.getBytes(StandardCharsets.US_ASCII);
        // One crc instance serves every command, so it is reset before each one; without the
        // reset, a command's CRC would continue from the previous command's bytes.
        crc.reset();
        crc.update(command, offset, command.length - offset);
        // Layout for "AT+DA=&D# ": its 10 ASCII bytes, then 0x06, then the CRC value as ASCII
        // bytes, then 0x0D 0x0D 0x0A.
        return MmcUtils.concat(command, MmcUtils.concat(MmcUtils.concat(new byte[]{CRC_DELIMITER}, crc.getAsciiBytes((int) crc.getValue())), EOM_AND_PAGE_EOM));
    }
}
