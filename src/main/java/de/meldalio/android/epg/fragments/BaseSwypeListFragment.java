/*
 * Base list fragment that runs a periodic refresh timer tied to its lifecycle and swaps a content
 * view for a progress view while loading. The timer is created and started in onCreate, stopped in
 * onPause and started again in onResume, and subclasses supply its action through
 * setTimerCallback. showProgressIndicator hides the alternate view and shows the progress view,
 * and dismissProgressIndicator reverses this once.
 */
package de.meldalio.android.epg.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.util.CallbackTimer;

public abstract class BaseSwypeListFragment extends ListFragment implements ISwypeFragment {
	private static final String TAG = BaseSwypeListFragment.class.getName();

	protected View mProgressView;
	protected View mAlternateView;
	private boolean isEditModeActive = false;
	private CallbackTimer refreshTimer;

	public abstract int getTabIconResource();

	public abstract int getTabTitleResource();

	@Override
	public void dismissProgressIndicator() {
		if (mProgressView != null) {
			if (mAlternateView != null)
				mAlternateView.setVisibility(View.VISIBLE);

			mProgressView.setVisibility(View.GONE);
			// Clearing the reference makes a second dismiss do nothing until progress is shown
			// again.
			mProgressView = null;
		}
	}

	@Override
	public boolean hasDatePicker() {
		return false;
	}

	public boolean isEditModeActive() {
		return isEditModeActive;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshTimer = new CallbackTimer(AppProperties.RefreshTimerPeriod);
		refreshTimer.start();
	}

	public void onPause() {
		super.onPause();
		refreshTimer.stop();
	}

	public void onResume() {
		super.onResume();
		refreshTimer.start();
	}

	public void setEditModeActive(boolean isEditModeActive) {
		this.isEditModeActive = isEditModeActive;
	}

	public void setTimerCallback(Runnable timerCallbackAction) {
		// Only usable after onCreate, since refreshTimer is null before it runs.
		refreshTimer.setTimerCallback(timerCallbackAction);
	}

	public boolean showDeleteIcon() {
		return false;
	}

	@Override
	public void showProgressIndicator(View progressView, View alternateView) {
		if (alternateView != null) {
			alternateView.setVisibility(View.GONE);
			mAlternateView = alternateView;
		}

		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
			mProgressView = progressView;
		}
	}
}
