// Stand-in for TIOConnectionCallback (Telit TerminalIO library, com.telit.terminalio, served by no registry): what a
// TIOConnection reports. The stand-in sends nothing and reads neither RSSI nor MTU (the app asks for
// neither), so it never calls onDataTransmitted, onReadRemoteRssi or the two MTU methods.
package com.telit.terminalio;

public interface TIOConnectionCallback {

    void onConnected(TIOConnection connection);

    void onConnectFailed(TIOConnection connection, String reason);

    void onDisconnected(TIOConnection connection, String reason);

    void onDataReceived(TIOConnection connection, byte[] data);

    void onDataTransmitted(TIOConnection connection, int status, int bytesTransferred);

    void onReadRemoteRssi(TIOConnection connection, int status, int rssi);

    void onLocalUARTMtuSizeUpdated(TIOConnection connection, int mtuSize);

    void onRemoteUARTMtuSizeUpdated(TIOConnection connection, int mtuSize);
}
