/*
 * Runs a task repeatedly on the worker handler and subtracts each run's duration from the
 * interval. With intervalMs 1000, a 300 ms run is followed 700 ms later.
 */
package com.alrira.ch.util;

import com.alrira.ch.Logger;

class LoopRunnable implements Runnable
{
	final WorkerService service;
	final Runnable task;
	final long intervalMs;

	LoopRunnable(WorkerService service, Runnable task, long intervalMs)
	{
		this.service = service;
		this.task = task;
		this.intervalMs = intervalMs;
	}

	@Override
	public void run()
	{
		Logger.log(WorkerService.TAG, "a loop start");
		long startTime = System.currentTimeMillis();
		task.run();
		long endTime = System.currentTimeMillis();
		long executeInterval = endTime - startTime;
		// A run longer than the interval gives a delay of 0, so the next run starts at once.
		long nextInterval = intervalMs > executeInterval ? intervalMs - executeInterval : 0;
		// Reposting this same instance lets StopLoopRunnable cancel it with removeCallbacks.
		service.workerHandler.postDelayed(this, nextInterval);
		Logger.log(WorkerService.TAG, "a loop end");
	}
}
