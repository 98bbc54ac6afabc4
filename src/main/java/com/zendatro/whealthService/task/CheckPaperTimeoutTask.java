/*
 * Timer task that clears BgTask stages and posts the paper-insertion timeout; task must be set
 * before it runs.
 */
package com.zendatro.whealthService.task;

import android.os.Message;

import java.util.TimerTask;

class CheckPaperTimeoutTask extends TimerTask{
    BgTask task;
    @Override
    public void run() {
        task.resetStage();
        Message.obtain(task.eventHandler, BgTask.EXCEPTION_TIMEOUT_FOR_CHECK_PAGER_IN).sendToTarget();
    }
}
