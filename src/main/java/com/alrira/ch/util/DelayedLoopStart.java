/*
 * Retries ServiceHelper.postLoop with the same task and interval when run, as a delayed callback
 * while binding is pending.
 */
package com.alrira.ch.util;

class DelayedLoopStart implements Runnable
{
	final ServiceHelper helper;
	final Runnable task;
	final long delayMs;

	DelayedLoopStart(ServiceHelper helper, Runnable task, long delayMs)
	{
		this.helper = helper;
		this.task = task;
		this.delayMs = delayMs;
	}

	@Override
	public void run()
	{
		helper.postLoop(task, delayMs);
	}
}
