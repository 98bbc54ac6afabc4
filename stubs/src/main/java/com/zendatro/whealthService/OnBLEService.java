// Stand-in for the HC-03 SDK's OnBLEService (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry): a device
// link that wants to hear, through d(), that the device answered a module check.
package com.zendatro.whealthService;

public interface OnBLEService {

    void d();
}
