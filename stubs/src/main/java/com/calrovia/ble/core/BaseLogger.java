// Stand-in for the CalroVia BLE SDK's BaseLogger (com.calrovia.ble.core, not in the tree, served by
// no registry): the base that PushConstants extends. Its logging members are used only by files
// that stay out of the build, so it declares none.
package com.calrovia.ble.core;

public abstract class BaseLogger {
}
