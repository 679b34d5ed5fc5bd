/*
 * Executor that runs commands on a UI thread. With an activity it uses runOnUiThread; otherwise it
 * uses a static Handler captured by setCurrentHandler, which must first be called on the target
 * thread. Commands already on that thread run inline.
 */
package de.meldalio;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerExecutorService implements Executor
{
	private static Handler mHandler;
	private static Thread mUiThread;

	private Activity activity;

	public static void setCurrentHandler()
	{
		mHandler = new Handler();
		mUiThread = Thread.currentThread();
	}

	public HandlerExecutorService()
	{
	}

	public HandlerExecutorService(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void execute(Runnable command)
	{
		if (this.activity != null)
		{
			this.activity.runOnUiThread(command);
		}
		else
		{
			if (Thread.currentThread() != mUiThread)
			{
				mHandler.post(command);
			}
			else
			{
				command.run();
			}
		}
	}
}
