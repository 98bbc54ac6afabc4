package it.norsalio.adl.core.engine.gathering.device.endpoint.bluetooth;

/**
 * Base interface for Bluetooth Gatt interface command functions
 */
public interface AdcBluetoothGattInterfaceCommand {

    /**
     * Add the list of commands supported by the receiver
     */
    void addCommands();

    /**
     * Create a command from a string to be sent to the receiver
     * @param cmd The command to be converted to a byte array
     * @return A byte array representing the command provided
     */
    byte[] createCommand(String cmd);
}
