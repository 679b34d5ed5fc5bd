/*
 * Gives an expandable-list screen, built on BaseActionBarExpandableListActivity, the same
 * IBaseActivity behaviour as BaseActivity. View references are only stored, while progress and
 * notification calls go to ActivityProgressUtils and ActivityNotificationUtils. Activity results
 * pass through the ActivityResultManager and then through the DialogActivity exit check, which
 * marks App as crashed; onResume finishes the activity when that mark is set. The CallbackTimer is
 * created in onCreate, stopped in onPause and started again in onResume, following the activity
 * into and out of the foreground.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarExpandableListActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.util.CallbackTimer;
import de.meldalio.util.concurrent.Task;

/**
 * Basisfunktionalitaet der sich in einem Interface befindet und von allen
 * Activities implementiert werden muss
 */
public class BaseExpandableListActivity extends BaseActionBarExpandableListActivity implements IBaseActivity {
	/**
	 * View welches angezeigt wird, wenn gerade ein Progress stattfindet.
	 */
	private View mAlternateView = null;
	/**
	 * View welches als Progress-Indicator genutzt wird.
	 */
	private View mProgressView = null;
	/**
	 * Manages all ActivityResults.
	 */
	private ActivityResultManager resultManager = new ActivityResultManager();

	/**
	 * Refresh Timer for the Activity
	 */
	private CallbackTimer refreshTimer;

	@Override
	public void dismissProgressDialog() {
		ActivityProgressUtils.dismissProgressDialog(this);
	}

	@Override
	public void dismissProgressIndicator() {
		ActivityProgressUtils.dismissProgressIndicator(this);
	}

	@Override
	public View getAlternateView() {
		return mAlternateView;
	}

	@Override
	public View getProgessView() {
		return mProgressView;
	}

	@Override
	public void initializeView() {
		ViewInjector.injectView(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Calling super first keeps the list activity's own result handling ahead of the manager
		// and the exit check.
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * Check to see if this is a result to be handled by default.
		 */
		resultManager.processActivityResult(requestCode, resultCode, data);
		// The three conditions are checked left to right, so getStringExtra is reached only with a
		// non-null Intent.
		if (requestCode == DialogActivity.DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			final String token = data.getStringExtra(DialogActivity.EXTRA_TOKEN);
			// A null or different token leaves the flag untouched; the comparison is against the
			// resource id written as decimal text, e.g. 42 becomes "42".
			if (Integer.toString(R.id.Application_Exit_REQUEST_CODE).equalsIgnoreCase(token)) {
				// Exit
				App.setCrashed(true);
			}
		}
	}

	@Override
	public Task<ActivityResultData> startActivityForResultAsync(Intent intent, int requestCode) {
		// Requests go through the same manager that processActivityResult feeds in
		// onActivityResult, so both work on one instance's state.
		return resultManager.startActivityForResultAsync(this, intent, requestCode);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refreshTimer stays null until this line, so setTimerCallback is only usable from
		// onCreate onward.
		refreshTimer = new CallbackTimer(AppProperties.RefreshTimerPeriod);
		refreshTimer.start();
	}

	@Override
	protected void onPause() {
		// View is not visible
		super.onPause();
		refreshTimer.stop();
	}

	@Override
	protected void onResume() {
		// View is visible and active
		super.onResume();
		if (App.isCrashed()) {
			// finish only schedules the close; execution falls through and the timer is started,
			// to be stopped again by the following onPause.
			finish();
		}
		refreshTimer.start();
	}

	@Override
	public boolean onSearchRequested() {
		// Open the global search screen
		SearchActivity.openSearch(this);
		return super.onSearchRequested();
	}

	@Override
	public void setAlternateView(View alternateView) {
		mAlternateView = alternateView;
	}

	@Override
	public void setProgessView(View progressView) {
		mProgressView = progressView;
	}

	@Override
	public void setTimerCallback(Runnable callback) {
		// Hands the Runnable to the timer created in onCreate.
		refreshTimer.setTimerCallback(callback);
	}

	@Override
	public void showException(Exception exception) {
		ActivityNotificationUtils.showException(this, exception);
	}

	@Override
	public void showNotification(int headerId, int messageId) {
		ActivityNotificationUtils.showNotification(this, headerId, messageId);
	}

	@Override
	public void showNotification(String header, String message) {
		ActivityNotificationUtils.showNotification(this, header, message);
	}

	@Override
	public void showProgressDialog(int headerId, int messageId) {
		ActivityProgressUtils.showProgressDialog(this, headerId, messageId);
	}

	@Override
	public void showProgressDialog(String header, String message) {
		ActivityProgressUtils.showProgressDialog(this, header, message);
	}

	@Override
	public void showProgressIndicator(View progressView) {
		ActivityProgressUtils.showProgressIndicator(this, progressView);
	}

	@Override
	public void showProgressIndicator(View progressView, View alternateView) {
		ActivityProgressUtils.showProgressIndicator(this, progressView, alternateView);
	}
}
