/*
 * Bound service that runs work on one background HandlerThread, created on the first post.
 * postOnce runs a task once. postLoop starts a repeating LoopRunnable and records it in
 * pendingLoops by task, and postTask posts the removal of that loop. onDestroy quits the thread's
 * looper, which drops queued work.
 */
package com.alrira.ch.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.alrira.ch.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkerService extends Service
{
	static final String TAG = "d";
	private final IBinder binder = new LocalBinder();

	private HandlerThread workerThread;
	Handler workerHandler;

	/**
	 * Holds one wrapper per task object, so posting the same task again replaces the stored
	 * wrapper. The map is null until ensureWorker runs.
	 */
	Map<Runnable, Runnable> pendingLoops;
	private final ArrayList<Runnable> pendingTasks = new ArrayList<>();

	protected class LocalBinder extends Binder
	{
		public WorkerService getService()
		{
			return WorkerService.this;
		}
	}

	private void ensureWorker()
	{
		if (workerHandler == null)
		{
			Logger.log(TAG, "startWorkerHandler");
			workerThread = new HandlerThread("ServiceCoreWorker");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
			pendingLoops = new HashMap<>();
		}
	}

	// Stops the loop that was registered for the given task
	public void postTask(Runnable task)
	{
		ensureWorker();
		Runnable runContainer = new StopLoopRunnable(this, task);
		workerHandler.post(runContainer);
	}

	public void postLoop(Runnable task, long intervalMs)
	{
		ensureWorker();
		Runnable runContainer = new LoopRunnable(this, task, intervalMs);
		Logger.log(TAG, "a loop add");
		// The first run waits a full interval instead of starting immediately.
		workerHandler.postDelayed(runContainer, intervalMs);
		pendingLoops.put(task, runContainer);
	}

	public void postOnce(Runnable task)
	{
		ensureWorker();
		Runnable runContainer = new SingleRunnable(this, task);
		workerHandler.post(runContainer);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (workerThread != null)
		{
			workerThread.quit();
		}
		super.onDestroy();
	}
}
