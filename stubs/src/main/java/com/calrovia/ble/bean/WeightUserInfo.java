// Stand-in for the CalroVia BLE SDK's WeightUserInfo (com.calrovia.ble, not in the tree, served by no
// registry): a type in the data-callback signatures; the stand-in scale never sends it.
package com.calrovia.ble.bean;

public class WeightUserInfo {
}
