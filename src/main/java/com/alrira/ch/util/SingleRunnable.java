/*
 * Wraps a task for a single logged run on WorkerService's handler thread.
 */
package com.alrira.ch.util;

import com.alrira.ch.Logger;

class SingleRunnable implements Runnable
{
	final WorkerService service;
	final Runnable task;

	SingleRunnable(WorkerService service, Runnable task)
	{
		this.service = service;
		this.task = task;
	}

	@Override
	public void run()
	{
		Logger.log(WorkerService.TAG, "a single run");
		task.run();
	}
}
