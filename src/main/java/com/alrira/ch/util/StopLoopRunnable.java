/*
 * Cancels a loop started by WorkerService.postLoop by finding its stored LoopRunnable and removing
 * both its pending post and its map entry. It runs on the same thread as the loop, so only between
 * loop runs.
 */
package com.alrira.ch.util;

import com.alrira.ch.Logger;

class StopLoopRunnable implements Runnable
{
	final WorkerService service;
	final Runnable task;

	StopLoopRunnable(WorkerService service, Runnable task)
	{
		this.service = service;
		this.task = task;
	}

	@Override
	public void run()
	{
		Logger.log(WorkerService.TAG, "a loop stop");
		Runnable runContainer = service.pendingLoops.get(task);
		service.workerHandler.removeCallbacks(runContainer);
		service.pendingLoops.remove(task);
	}
}
