// Stand-in for the CalroVia BLE SDK's AncsDataObj (com.calrovia.ble.message.ancs, not in the tree,
// served by no registry): a phone notification (ANCS) to push to a tracker. BasePushMessage only
// carries it; no member of it is used in the tree.
package com.calrovia.ble.message.ancs;

public class AncsDataObj {
}
