// Stand-in for the CalroVia BLE SDK's CallerServiceState (com.calrovia.ble, not in the tree, served by no
// registry): a type in the data-callback signatures; the stand-in never reports it.
package com.calrovia.ble.bean.constant;

public enum CallerServiceState {
}
