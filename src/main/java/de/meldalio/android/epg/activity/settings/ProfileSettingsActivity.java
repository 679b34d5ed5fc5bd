/*
 * Drives loading and saving for a settings screen whose profile has type T, leaving the views and
 * backend calls to subclasses. A subclass calls onCreated once its views are bound; that marks
 * data as loading, wires Save to doSave and runs loadData. Both chains show the busy view through
 * taskPreLoadData, run the subclass work (taskLoadData, or taskSaveData around saveToBackend) and
 * unwrap its nested task. They then dismiss the busy view and report errors through
 * ActivityNotificationUtils. isLoadingData stays true until the subclass clears it, which keeps
 * setSaveButtonEnabled idle while there is no profile to compare against.
 */
package de.meldalio.android.epg.activity.settings;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.actionbar.BaseActionBarActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

public abstract class ProfileSettingsActivity<T> extends BaseActionBarActivity {

	/** The LOG_TAG. */
	private final static String TAG = ProfileSettingsActivity.class.getName();

	/**
	 * Set in onCreated and cleared by the subclass once its loaded profile has been copied into
	 * the views.
	 */
	protected boolean isLoadingData;

	/**
	 * Save is disabled at once and is turned back on only by setSaveButtonEnabled in
	 * taskPostSaveData.
	 */
	private void doSave() {
		this.getSaveButton().setEnabled(false);
		Logger.instance.d(ProfileSettingsActivity.TAG, "Enter doSave");

		Task.fromResult(null)
		    .continueWith(taskPreLoadData(), new HandlerExecutorService())
		    .continueWith(taskSaveData())
		    .unwrap()
		    .continueWith(taskPostSaveData(), new HandlerExecutorService())
		    .continueWith(ActivityNotificationUtils.errorCallback(this),
		            new HandlerExecutorService());

		Logger.instance.d(ProfileSettingsActivity.TAG, "Leave doSave");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.settings_optionsmenu, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_optionsmenu_search:
			SearchActivity.openSearch(this);
			break;
		case R.id.settings_optionsmenu_info:
			InfoActivity.openInfoActivity(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Follows hasChanges(): the button is enabled with unsaved edits and disabled without them.
	 * While isLoadingData is true, the call does nothing.
	 */
	protected void setSaveButtonEnabled() {
		if (!this.isLoadingData) {
			if (this.hasChanges()) {
				this.getSaveButton().setEnabled(true);
			} else {
				this.getSaveButton().setEnabled(false);
			}
		}
	}

	/**
	 * Needs getSaveButton() to return a bound view, so subclasses call it after their views are
	 * initialized.
	 */
	protected void onCreated() {
		isLoadingData = true;
		this.getSaveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				doSave();
			}
		});
		loadData();
	}

	private void loadData() {
		Logger.instance.d(ProfileSettingsActivity.TAG, "Enter loadData");

		Task.fromResult(null)
		    .continueWith(taskPreLoadData(), new HandlerExecutorService())
		    .continueWith(taskLoadData())
		    .unwrap()
		    .continueWith(taskPostLoadData(), new HandlerExecutorService())
		    .continueWith(ActivityNotificationUtils.errorCallback(this),
		            new HandlerExecutorService());

		Logger.instance.d(ProfileSettingsActivity.TAG, "Leave loadData");
	}

	/**
	 * task.get() runs first, so the outcome of the busy-view step is read before saveToBackend is
	 * called. The returned nested task is flattened by the unwrap in doSave.
	 */
	protected CallableTask<Task<Void>, Void> taskSaveData() {
		return new CallableTask<Task<Void>, Void>() {

			@Override
			public Task<Void> call(final Task<Void> task) throws Exception {
				task.get();
				return saveToBackend();
			}
		};
	}

	private CallableTask<Void, T> taskPostLoadData() {
		return new CallableTask<Void, T>() {

			@Override
			public Void call(final Task<T> task) throws Exception {

				dismissProgressIndicator();
				// Read after the busy view is gone; the loaded value itself is not used here.
				task.get();

				return null;
			}
		};
	}

	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(final Task<Void> task) throws Exception {
				// Shared by doSave and loadData, so both show the same busy area over the content
				// area.
				task.get();
				showProgressIndicator(getBusyControlArea(), getContentArea());
				return null;
			}
		};
	}

	private CallableTask<Void, Void> taskPostSaveData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(final Task<Void> task) throws Exception {
				// The busy view goes and Save is re-enabled before task.get(), so a failed save
				// can be tried again.
				dismissProgressIndicator();
				setSaveButtonEnabled();
				task.get();

				// close if everything is done
				finish();
				return null;
			}
		};
	}

	/**
	 * These abstract methods are package-private, so only classes in this package can implement
	 * them.
	 */
	abstract Task<Void> saveToBackend() throws Exception;

	abstract boolean hasChanges();

	abstract LinearLayout getContentArea();

	abstract LinearLayout getBusyControlArea();

	abstract void initializeViewElements();

	abstract Button getSaveButton();

	/**
	 * Must return a task of the loaded T; the chain unwraps it and hands it to taskPostLoadData.
	 */
	abstract CallableTask<Task<T>, Void> taskLoadData();
}
