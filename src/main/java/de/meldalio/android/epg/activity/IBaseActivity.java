package de.meldalio.android.epg.activity;

import android.content.Intent;
import android.view.View;

import de.meldalio.util.concurrent.Task;

/**
 * Activity, die von allen anderen Activies abgeleitet werden muss, da hier die
 * Basisfunktionalitaet implementiert wird. Die Basisfunktionalitaet wird in
 * Interfaces beschrieben und in einem Extensionfile implementiert.
 */
public interface IBaseActivity {
	/**
	 * Dismiss the progress dialog.
	 */
	public void dismissProgressDialog();

	/**
	 * Dismiss the progress indicator.
	 */
	public void dismissProgressIndicator();

	/**
	 * Get the alternative view (e.g. for text and progess view).
	 */
	public View getAlternateView();

	/**
	 * Get the progress view.
	 */
	public View getProgessView();

	/**
	 * Let the Activity initialize the view, that is, instantiate the views
	 * bound by ViewMapping annotations.
	 */
	public void initializeView();

	/**
	 * This hook is called whenever the user invokes the search. Applications
	 * can override this function to implement their own search UI.
	 */
	public boolean onSearchRequested();

	/**
	 * Set the alternative view (e.g. for text and progress view).
	 */
	public void setAlternateView(View alternateView);

	/**
	 * Set the progress view.
	 */
	public void setProgessView(View progressView);

	/**
	 * Sets the Callback for the Refresh Timer
	 */
	public void setTimerCallback(Runnable callback);

	/**
	 * Show an exception to the user.
	 * 
	 * @param exception
	 *            The exception that needs to be shown.
	 */
	public void showException(Exception exception);

	/**
	 * Show a notification to the user.
	 * 
	 * @param headerId
	 *            Resource ID of the header.
	 * @param messageId
	 *            Resource ID of the message.
	 */
	public void showNotification(int headerId, int messageId);

	/**
	 * Show a notification to the user.
	 * 
	 * @param header
	 *            The header of the notification.
	 * @param message
	 *            The message of the notification.
	 */
	public void showNotification(String header, String message);

	/**
	 * Show the progress dialog.
	 * 
	 * @param headerId
	 *            Resource ID of the progress dialog header.
	 * @param messageId
	 *            Resource ID of the progress dialog message.
	 */
	public void showProgressDialog(int headerId, int messageId);

	/**
	 * Show the progress dialog.
	 * 
	 * @param header
	 *            The header of the progress dialog.
	 * @param message
	 *            The message of the progress dialog.
	 */
	public void showProgressDialog(String header, String message);

	/**
	 * Show the progress indicator located in the area of the progressView.
	 * 
	 * @param progressView
	 *            The view where the progress indicator needs to be shown.
	 */
	public void showProgressIndicator(View progressView);

	/**
	 * Show the progress indicator located in the area of the progressView.
	 * 
	 * @param progressView
	 *            The view where the progress indicator needs to be shown.
	 * @param alternateView
	 *            The view where the alternative view, such as text, needs to be
	 *            shown.
	 */
	public void showProgressIndicator(View progressView, View alternateView);

	/**
	 * Start activity for result. The Activity.startActivityForResult() is
	 * wrapped to asynchronous. This allows the implementation of workflows
	 * wrapped as tasks. The task will be completed as soon the user returns to
	 * all activities and data contains the data-object of the return call.
	 * 
	 * @param intent
	 *            the intent to start.
	 * @param requestCode
	 *            the request code.
	 * @return the data returned by the activity.
	 */
	public Task<ActivityResultData> startActivityForResultAsync(Intent intent, int requestCode);
}
