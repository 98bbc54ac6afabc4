/*
 * Process-wide entry point that binds WorkerService and forwards tasks to it. Binding completes
 * asynchronously. While no service is bound, postLoop and postOnce start the bind and re-post
 * themselves after 200 ms through DelayedLoopStart or DelayedSingleStart, repeating until
 * ServiceConnector sets service. postTask has no retry and does nothing while unbound.
 */
package com.alrira.ch.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

public class ServiceHelper
{
	public static final String VERSION = "20160629_2";

	private static ServiceHelper instance = null;
	private Context context;
	WorkerService service;
	private ServiceConnection connection;

	private ServiceHelper(Context _context)
	{
		context = _context;
	}

	/**
	 * Keeps the context from the first call; contexts passed later are ignored.
	 */
	public static ServiceHelper getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (ServiceHelper.class)
			{
				if (instance == null)
					instance = new ServiceHelper(context);
			}
		}
		return instance;
	}

	private ServiceConnection createConnection()
	{
		return new ServiceConnector(this);
	}

	public void bindService()
	{
		if (service == null)
		{
			Intent intent = new Intent(context, WorkerService.class);
			if (connection == null)
				connection = createConnection();
			// The connection object is created once and reused, so stopService can unbind the same
			// one.
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void postTask(Runnable task)
	{
		if (service != null)
			service.postTask(task);
	}

	public void postLoop(Runnable loop, long intervalMs)
	{
		if (service == null)
		{
			bindService();
			// new Handler() uses the calling thread's Looper, so this must run on a thread that
			// has one, such as the main thread.
			new Handler().postDelayed(new DelayedLoopStart(this, loop, intervalMs), 200);
			return;
		}
		service.postLoop(loop, intervalMs);
	}

	public void stopService()
	{
		if (connection != null)
		{
			context.unbindService(connection);
			connection = null;
			service = null;
		}
		Intent intent = new Intent(context, WorkerService.class);
		context.stopService(intent);
	}

	public void postOnce(Runnable task)
	{
		if (service == null)
		{
			bindService();
			new Handler().postDelayed(new DelayedSingleStart(this, task), 200);
			return;
		}
		service.postOnce(task);
	}
}
