// Stand-in for com.velveria.pclinklibrary.connection.util.ConnectionManager, missing from the
// vendored TD-meter SDK: the factory the app gets its meter link from.
package com.velveria.pclinklibrary.connection.util;

import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;

public class ConnectionManager {

    /** A new, unconnected Bluetooth link; LeConnect opens it. */
    public static AndroidBluetoothConnection createAndroidBluetoothConnection() {
        return new AndroidBluetoothConnection();
    }
}
