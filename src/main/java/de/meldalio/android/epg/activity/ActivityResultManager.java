/*
 * Turns startActivityForResult into a task. startActivityForResultAsync starts the activity and
 * registers a completion source under the request code. The activity must pass its results to
 * processActivityResult, which completes that source and removes it. Only one pending source is
 * kept per request code.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;

import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.Task;
import de.meldalio.util.concurrent.TaskCompletionSource;

import java.util.LinkedHashMap;

public class ActivityResultManager 
{
	private static final String TAG = ActivityResultManager.class.getName();
	private LinkedHashMap<Integer, TaskCompletionSource<ActivityResultData>> mTaskCompletionList = new LinkedHashMap<Integer, TaskCompletionSource<ActivityResultData>>();
	
	public void processActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for request codes that are not registered are ignored.
		if(mTaskCompletionList.containsKey(requestCode))
		{
			mTaskCompletionList.get(requestCode).set(new ActivityResultData(requestCode, resultCode, data));
			mTaskCompletionList.remove(requestCode);
		}
	}
	
	public Task<ActivityResultData> startActivityForResultAsync(Activity activity, Intent intent, int requestCode)
	{
		activity.startActivityForResult(intent, requestCode);
		
		// On a duplicate request code, the earlier source is dropped without being completed, so a
		// task returned for it gets no result from this manager.
		if(mTaskCompletionList.containsKey(requestCode))
		{
			Logger.instance.w(TAG, "the mTaskCompletionList already contains the requestCode: " + requestCode);
			mTaskCompletionList.remove(requestCode);
		}
				
		mTaskCompletionList.put(requestCode, new TaskCompletionSource<ActivityResultData>());
		
		// The returned task completes when processActivityResult sets the source with the matching
		// request code.
		return Task.fromSource(mTaskCompletionList.get(requestCode));
	}
}
