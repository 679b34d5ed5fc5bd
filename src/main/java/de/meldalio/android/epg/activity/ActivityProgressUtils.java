/*
 * Shows and hides two kinds of progress UI for an activity. One is a modal ProgressDialogActivity,
 * tracked by its request code in a static map keyed by activity. The other is an in-layout
 * progress view swapped with an alternate view, both stored on the activity through IBaseActivity.
 * While one of a kind is active for an activity, further show calls of that kind do nothing until
 * the matching dismiss runs.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.view.View;

import de.meldalio.android.epg.activity.dialog.ProgressDialogActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivityProgressUtils 
{
	/**
	 * Created on first use. An entry keeps its activity referenced until dismissProgressDialog
	 * removes it.
	 */
	private static Map<Activity, Integer> _dialogCache = null;
	private static final String TAG = ActivityProgressUtils.class.getName();

	private static Map<Activity, Integer> getDialogCache()
	{
		if(_dialogCache == null)
			_dialogCache = new HashMap<Activity, Integer>();
		
		return _dialogCache;
	}
	
	public static void dismissProgressDialog(Activity activity)
	{
		// finishActivity with the stored request code closes the dialog activity. Removing the
		// entry lets a later show open a new dialog.
		if(getDialogCache().containsKey(activity))
		{
			// Close the progress modal dialog if it's visible
			activity.finishActivity(getDialogCache().get(activity));			
			getDialogCache().remove(activity);
		}
	}
	
	public static void dismissProgressIndicator(Activity activity)
	{
		if(activity instanceof IBaseActivity)
		{
			// A null progress view means nothing is shown, so the call does nothing. Activities
			// that are not IBaseActivity are ignored.
			View progressIndicator = ((IBaseActivity)activity).getProgessView();
			
			if(progressIndicator != null)
			{
				View alternateView = ((IBaseActivity)activity).getAlternateView();
				
				if(alternateView != null)
					alternateView.setVisibility(View.VISIBLE);
				
				// Clearing the stored view afterwards is what allows the next
				// showProgressIndicator call to work.
				progressIndicator.setVisibility(View.GONE);
				((IBaseActivity)activity).setProgessView(null);
			}
		}
	}
	
	public static void showProgressDialog(Activity activity, int resTitle, int resDescription)
	{
		// The resource ids are resolved to strings with activity.getText before the string
		// overload is called.
		ActivityProgressUtils.showProgressDialog(activity, activity.getText(resTitle).toString(), activity.getText(resDescription).toString());
	}
	
	public static void showProgressDialog(Activity activity, String title, String description)
	{
		// A second call while a dialog is tracked is ignored, including any new title or
		// description.
		if(!getDialogCache().containsKey(activity))
		{
			int requestCode = ProgressDialogActivity.showDialog(activity, title, description);
			getDialogCache().put(activity, requestCode);
		} 
	}
	
	public static void showProgressIndicator(Activity activity, View progressIndicator)
	{
		ActivityProgressUtils.showProgressIndicator(activity, progressIndicator, null);
	}
	
	public static void showProgressIndicator(Activity activity, View progressIndicator, View alternateView)
	{
		if(activity instanceof IBaseActivity)
		{
			IBaseActivity baseActivity = (IBaseActivity)activity;
			
			// If a progress view is already registered, the whole call is ignored, including the
			// new alternate view.
			if(baseActivity.getProgessView() == null)
			{
				baseActivity.setAlternateView(alternateView);
				baseActivity.setProgessView(progressIndicator);
				
				if(baseActivity.getAlternateView() != null)
					baseActivity.getAlternateView().setVisibility(View.GONE);
				
				if(baseActivity.getProgessView() != null)
					baseActivity.getProgessView().setVisibility(View.VISIBLE);
			}
		}
	}
}
