// Stand-in for the CalroVia BLE SDK's write-result enum OperationResult (com.calrovia.ble.protocol.packet,
// not in the tree, served by no registry; gaps §1.3 picks this package): which answer a written
// DataPackage waits for. The constants are those the SDK files name.
package com.calrovia.ble.protocol.packet;

public enum OperationResult {
    RESPONSE_A5_AUTH,
    RESPONSE_A5_DATA_CONFIRM,
    RESPONSE_CALL_MESSAGE,
    RESPONSE_PUSH_COMMAND,
    RESPONSE_WECHAT_AUTH,
    RESPONSE_WECHAT_DATA_CONFIRM,
    UNKNOWN
}
