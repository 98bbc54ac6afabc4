/*
 * Retries ServiceHelper.postOnce with the same task when run, after the binding delay.
 */
package com.alrira.ch.util;

class DelayedSingleStart implements Runnable
{
	final ServiceHelper helper;
	final Runnable task;

	DelayedSingleStart(ServiceHelper helper, Runnable task)
	{
		this.helper = helper;
		this.task = task;
	}

	@Override
	public void run()
	{
		helper.postOnce(task);
	}
}
