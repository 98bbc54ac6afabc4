// Stand-in for the HC-03 SDK's HcModuleTask (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry): base of the
// measurement tasks. Subclasses send commands through mCommunicate and get their module's frames
// in dealData.
package com.zendatro.whealthService.task;

import com.zendatro.whealthService.util.Communicate;
import com.zendatro.whealthService.util.IBleDev;

public abstract class HcModuleTask {

    protected final IBleDev mIBleDev;
    protected final Communicate mCommunicate;
    private volatile boolean running;

    public HcModuleTask(IBleDev bleDev) {
        this.mIBleDev = bleDev;
        this.mCommunicate = bleDev.getCommunicate();
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    protected boolean isRunning() {
        return running;
    }

    public abstract void dealData(byte[] data);
}
