// Stand-in for com.velveria.pclinklibrary.connection.IPL2303Connection, missing from the vendored
// TD-meter SDK: what the PL2303 USB-serial connection offers beyond AbstractConnection.
package com.velveria.pclinklibrary.connection;

public interface IPL2303Connection {

    void connect();

    void disconnect();

    void send(int[] txCmd);

    int[] receive(int rxCmdLength);

    int[] receive2(int rxCmdLength);
}
