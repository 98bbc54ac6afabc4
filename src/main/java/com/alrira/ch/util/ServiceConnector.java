/*
 * Receives the bind result for WorkerService and stores the service in ServiceHelper.service,
 * clearing it on disconnect. The binder cast works only for the in-process LocalBinder.
 */
package com.alrira.ch.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnector implements ServiceConnection
{
	final ServiceHelper helper;

	ServiceConnector(ServiceHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		helper.service = ((WorkerService.LocalBinder) iBinder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		if (helper.service != null)
			helper.service = null;
	}
}
