/*
 * Watchlist reminder settings built on ProfileSettingsActivity. The screen shows the profile's
 * email and a four-step seek bar for how early to remind, and updates the save button whenever
 * either changes. taskLoadData fetches the reminder profile, keeps it in mReminderProfile, fills
 * the views and clears isLoadingData on the handler executor. saveToBackend sends the chosen
 * minutes together with the profile's other settings as loaded. hasChanges compares only the
 * reminder time, so editing the email field alone does not count as a change.
 */
package de.meldalio.android.epg.activity.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.epg.backend.model.ReminderProfile;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ReminderProfileAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.concurrent.ExecutionException;

/**
 * Activity for the settings, watchlist option
 */
public class WatchlistSettingsActivity extends ProfileSettingsActivity<ReminderProfileAbstract> {

	/**
	 * Null until the load continuation runs. initializeViewElements, hasChanges and saveToBackend
	 * all dereference it.
	 */
	private ReminderProfileAbstract mReminderProfile;
	
	@Annotations.ViewMapping(resourceId = R.id.settings_watchlist_busy)
	private LinearLayout mBusyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.settings_watchlist_content_area)
	private LinearLayout mContentLayout;
	
	@Annotations.ViewMapping(resourceId = R.id.settings_watchlist_buttons_area)
	private LinearLayout mButtonsArea;
	
	@Annotations.ViewMapping(resourceId = R.id.settings_watchlist_button_save)
	private Button mBtnSave;
	
	@Annotations.ViewMapping(resourceId = R.id.reminder_email)
	private TextView mEMailAddress;
	
	@Annotations.ViewMapping(resourceId = R.id.reminder_seekbar_text)
	private TextView mReminderSeekbarText;
	
	@Annotations.ViewMapping(resourceId = R.id.SeekBarRemindTime)
	private SeekBar seekBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_watchlist);
		initializeView();
		setActionBarTitle(R.string.settings_watchlist_title);
		
		mEMailAddress.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				setSaveButtonEnabled();
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) { }
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			// Also fires for programmatic setProgress calls, keeping the label in step with the
			// loaded value.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setSaveButtonEnabled();
				mReminderSeekbarText.setText(getSeekBarRemindText());
			}
		});
		
		
		onCreated();
	}
		
	@Override
	void initializeViewElements() {
		// Steps 0 to 3 map to 15, 30, 60 and 1440 minutes in getSeekBarRemindTime.
		seekBar.setMax(3);
		// A null or empty email shows a placeholder text instead.
		mEMailAddress.setText(!StringUtils.IsNullOrEmpty(mReminderProfile.getEmail()) ? mReminderProfile.getEmail() : getString(R.string.settings_reminder_no_email_info));
		setSeekBarRemindTime();
		// Set explicitly, because onProgressChanged does not fire when the loaded step equals the
		// current progress, for example step 0.
		mReminderSeekbarText.setText(getSeekBarRemindText());
	}

	private int getSeekBarRemindTime(){
		// Example: progress 2 gives 60. Any progress other than 0, 1 or 2 gives 24 * 60 = 1440.
		return seekBar.getProgress()==0 ? 15 : seekBar.getProgress()==1 ? 30 : seekBar.getProgress()==2 ? 60 : 24 * 60;

	}

	private String getSeekBarRemindText(){
		// The labels follow the same step order as getSeekBarRemindTime, so the two mappings must
		// change together.
		return seekBar.getProgress()==0 ? "15 Minuten vorher" : seekBar.getProgress()==1 ? "30 Minuten vorher" : seekBar.getProgress()==2 ? "Eine Stunde vorher" : "24 Stunden vorher";

	}

	private void setSeekBarRemindTime(){
		int remindTime = mReminderProfile.getRelativeRemindTime();
		// Inverse of getSeekBarRemindTime. Any other value goes to step 3, so a stored 45 shows as
		// 1440 and hasChanges is true at once.
		if (remindTime == 15)
			seekBar.setProgress(0);
		else if (remindTime == 30)
			seekBar.setProgress(1);
		else if (remindTime == 60)
			seekBar.setProgress(2);
		else
			seekBar.setProgress(3);
	}

	@Override
	Button getSaveButton() {
		return mBtnSave;
	}

	@Override
	boolean hasChanges() {
		return mReminderProfile.getRelativeRemindTime() != getSeekBarRemindTime();
	}
	
	@Override
	LinearLayout getContentArea() {
		return mContentLayout;
	}

	@Override
	LinearLayout getBusyControlArea() {
		return mBusyIndicator;
	}
	
	@Override
	CallableTask<Task<ReminderProfileAbstract>, Void> taskLoadData() {
		return new CallableTask<Task<ReminderProfileAbstract>, Void>() {
			public Task<ReminderProfileAbstract> call(Task<Void> task) throws Exception {
				// Rethrows a failure from the earlier step before the profile is requested.
				task.get();

				return ApplicationClient.getReminderProfile().continueWith(new CallableTask<ReminderProfileAbstract, ReminderProfileAbstract>() {
					public ReminderProfileAbstract call(Task<ReminderProfileAbstract> task) throws InterruptedException, ExecutionException {
						mReminderProfile = task.get();
						initializeViewElements();
						// Cleared only after the views hold the loaded values.
						isLoadingData = false;
						
						return task.get();
					}
				}, new HandlerExecutorService());
			}
		};
	}

	@Override
	Task<Void> saveToBackend() throws Exception {
		// Only the reminder time comes from the screen. The calendar, email and client flags are
		// sent back unchanged from the loaded profile.
		return ApplicationClient.setReminderProfile(getSeekBarRemindTime(), mReminderProfile.getRemindCalendar(),
				mReminderProfile.getRemindEmail(), mReminderProfile.getRemindClient())
				.continueWith(new CallableTask<Void, ReminderProfile>() {
					public Void call(Task<ReminderProfile> task) throws Exception {
						// Reading the result makes a failed save rethrow. The returned profile is
						// dropped, leaving a void task.
						task.get();
						return null;
					}
				});
	};
	
}
