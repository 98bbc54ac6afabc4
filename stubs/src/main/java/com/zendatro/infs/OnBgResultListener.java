// Stand-in for the HC-03 SDK's OnBgResultListener (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what BgTask reports; event and exception codes are BgTask's constants.
package com.zendatro.infs;

public interface OnBgResultListener {

    void onBgEvent(int event, Object value);

    void onBgException(int exception);
}
