// Stand-in for TIOManagerCallback (Telit TerminalIO library, com.telit.terminalio, served by no registry): what
// TIOManager reports while scanning.
package com.telit.terminalio;

public interface TIOManagerCallback {

    /** A peripheral seen for the first time. */
    void onPeripheralFound(TIOPeripheral peripheral);

    /** A known peripheral advertised again. */
    void onPeripheralUpdate(TIOPeripheral peripheral);
}
