// Stand-in for the HC-03 SDK's BleDevManager (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry): owns the
// Communicate and the measurement tasks, and the command thread through which the app writes the
// commands to the device. destroy() lets the thread send what is queued, and what is sent in the
// next 100 ms, then ends it.
package com.zendatro.whealthService;

import android.content.Context;

import com.zendatro.whealthService.task.BatteryTask;
import com.zendatro.whealthService.task.BpTask;
import com.zendatro.whealthService.task.BtTask;
import com.zendatro.whealthService.task.EcgTask;
import com.zendatro.whealthService.task.OxTask;
import com.zendatro.whealthService.util.Communicate;
import com.zendatro.whealthService.util.IBleDev;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BleDevManager implements IBleDev {

    private static final long FINISH_IDLE_MS = 100;

    private Communicate communicate;
    private BtTask btTask;
    private OxTask oxTask;
    private BpTask bpTask;
    private EcgTask ecgTask;
    private BatteryTask batteryTask;
    private CmdThread cmdThread;

    public void initHC(Context context) {
        communicate = new Communicate();
        btTask = new BtTask(this);
        oxTask = new OxTask(this);
        bpTask = new BpTask(this);
        ecgTask = new EcgTask(this);
        batteryTask = new BatteryTask(this);
        communicate.bind(BtTask.MODULE, btTask);
        communicate.bind(OxTask.MODULE, oxTask);
        communicate.bind(BpTask.MODULE, bpTask);
        communicate.bind(EcgTask.MODULE, ecgTask);
        communicate.bind(BatteryTask.MODULE, batteryTask);
    }

    @Override
    public Communicate getCommunicate() {
        return communicate;
    }

    public BtTask getBtTask() {
        return btTask;
    }

    public OxTask getOxTask() {
        return oxTask;
    }

    public BpTask getBpTask() {
        return bpTask;
    }

    public EcgTask getEcgTask() {
        return ecgTask;
    }

    public BatteryTask getBatteryTask() {
        return batteryTask;
    }

    public synchronized void setCmdThread(CmdThread thread) {
        destroy();
        cmdThread = thread;
        communicate.setSender(thread);
        thread.start();
    }

    public synchronized void destroy() {
        if (cmdThread != null) {
            cmdThread.finish();
            cmdThread = null;
        }
    }

    /** Sends each command, in order, through dealCmd on its own thread. */
    public abstract static class CmdThread extends Thread {

        private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private volatile boolean finishing;
        private volatile boolean ended;

        /** Queues a command; dropped once the thread has ended. */
        public final void post(byte[] command) {
            if (!ended) {
                queue.offer(command);
            }
        }

        final void finish() {
            finishing = true;
            interrupt();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    byte[] command;
                    try {
                        command = finishing ? queue.poll(FINISH_IDLE_MS, TimeUnit.MILLISECONDS) : queue.take();
                    } catch (InterruptedException e) {
                        continue;
                    }
                    if (command == null) {
                        break;
                    }
                    dealCmd(command);
                }
            } finally {
                ended = true;
            }
        }

        protected abstract void dealCmd(byte[] bTxBuff);
    }
}
