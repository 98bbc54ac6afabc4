// Stand-in for the HC-03 SDK's OnSendCodeToDevCallback (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// told when the device has answered BgTask's module check.
package com.zendatro.infs;

public interface OnSendCodeToDevCallback {

    void onReceived();
}
