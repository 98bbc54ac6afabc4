// Stand-in for the HC-03 SDK's Communicate (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry).
// The frames of this stand-in (its own, the real HC-03 protocol is not known): one module byte,
// then the module's bytes. Commands a(module, bytes) go out through the command thread that
// BleDevManager.setCmdThread registered (dropped while there is none); frames the device sent,
// handed to receive(frame) by whoever reads the device, go to the task bound to their module byte
// as dealData(bytes after the module byte).
package com.zendatro.whealthService.util;

import com.zendatro.whealthService.BleDevManager;
import com.zendatro.whealthService.task.HcModuleTask;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Communicate {

    private final Map<Byte, HcModuleTask> tasks = new ConcurrentHashMap<>();
    private volatile BleDevManager.CmdThread sender;

    public void bind(byte module, HcModuleTask task) {
        tasks.put(module, task);
    }

    public void setSender(BleDevManager.CmdThread sender) {
        this.sender = sender;
    }

    /** Sends a command to the module. */
    public void a(byte module, byte[] data) {
        BleDevManager.CmdThread current = sender;
        if (current == null) {
            return;
        }
        byte[] frame = new byte[data.length + 1];
        frame[0] = module;
        System.arraycopy(data, 0, frame, 1, data.length);
        current.post(frame);
    }

    /** A frame received from the device; frames of unbound modules are dropped. */
    public void receive(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return;
        }
        HcModuleTask task = tasks.get(frame[0]);
        if (task != null) {
            task.dealData(Arrays.copyOfRange(frame, 1, frame.length));
        }
    }
}
