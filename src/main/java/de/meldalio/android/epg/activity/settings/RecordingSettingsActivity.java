/*
 * Edits the recording profile: an erase option chosen in a list and a hard end pad chosen on a
 * seek bar. onCreate binds the views, makes both controls re-evaluate the Save button, then calls
 * onCreated, which starts the base class's load chain. taskLoadData fetches the profile, stores it
 * in mRecordingProfile, copies it into the controls through initializeViewElements and then clears
 * isLoadingData. hasChanges compares the profile against the controls, and saveToBackend sends the
 * controls' values. getSeekBarHardEndPad and setSeekBarHardEndPad translate between seek bar steps
 * and pad values.
 */
package de.meldalio.android.epg.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.adapter.EraseOptionsAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.epg.backend.model.RecordingProfile;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.RecordingProfileAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.concurrent.ExecutionException;

public class RecordingSettingsActivity extends ProfileSettingsActivity<RecordingProfileAbstract> {

	@Annotations.ViewMapping(resourceId = R.id.settings_recordings_button_save)
	private Button mBtnSave;

	@Annotations.ViewMapping(resourceId = R.id.settings_recordings_busy)
	private LinearLayout mBusyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.settings_recordings_buttons_area)
	private LinearLayout mButtonsArea;

	@Annotations.ViewMapping(resourceId = R.id.settings_recordings_content_area)
	private LinearLayout mContentLayout;

	private RecordingProfileAbstract mRecordingProfile;

	@Annotations.ViewMapping(resourceId = R.id.SeekBarFollowUpTime)
	private SeekBar seekBar;

	@Annotations.ViewMapping(resourceId = R.id.ListViewEraseOptions)
	private ListView mListViewEraseOptions;

	private EraseOptionsAdapter eraseOptionsAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_recordings);

		this.initializeView();

		this.setActionBarTitle(R.string.settings_recordings_title);

		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,
			        final boolean fromUser) {

				// This also fires when setSeekBarHardEndPad moves the bar during loading.
				// isLoadingData is still true then, so the Save button is left alone.
				setSaveButtonEnabled();

			}
		});

		this.eraseOptionsAdapter = new EraseOptionsAdapter(this);
		this.mListViewEraseOptions.setAdapter(this.eraseOptionsAdapter);
		this.mListViewEraseOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
			        final int position, final long id) {

				// Marks the tapped row as the chosen erase option and redraws the list before
				// re-evaluating Save.
				RecordingSettingsActivity.this.eraseOptionsAdapter.setPositionSelected(position);
				RecordingSettingsActivity.this.eraseOptionsAdapter.notifyDataSetChanged();
				setSaveButtonEnabled();

			}
		});
		// Called last because the load chain ends in initializeViewElements, which uses the
		// eraseOptionsAdapter and seekBar set up above.
		this.onCreated();

	}

	@Override
	void initializeViewElements() {
		this.setSeekBarHardEndPad();
		this.setEraseOptionsKeepUntil();
	}

	@Override
	LinearLayout getBusyControlArea() {
		return mBusyIndicator;
	}

	@Override
	LinearLayout getContentArea() {
		return mContentLayout;
	}

	/**
	 * Maps bar progress to a pad value: below 1 gives 0, 1 gives 5, 2 gives 15, 3 gives 30, 4
	 * gives 60, 5 gives 120, and 6 or more gives 180. For progress 3, the checks pass >= 2, fail <
	 * 3 and stop at < 4, returning 30.
	 */
	private int getSeekBarHardEndPad() {
		int hardEndPad = 5;

		if (this.seekBar.getProgress() < 1) {
			hardEndPad = 0;
		} else if (this.seekBar.getProgress() >= 2) {
			if (this.seekBar.getProgress() < 3) {
				hardEndPad = 15;
			} else {
				if (this.seekBar.getProgress() < 4) {
					hardEndPad = 30;
				} else {
					if (this.seekBar.getProgress() < 5) {
						hardEndPad = 60;
					} else {
						if (this.seekBar.getProgress() < 6) {
							hardEndPad = 120;
						} else {
							hardEndPad = 180;
						}
					}
				}
			}
		}
		return hardEndPad;

	}

	@Override
	Button getSaveButton() {
		return mBtnSave;
	}

	@Override
	CallableTask<Task<RecordingProfileAbstract>, Void> taskLoadData() {
		return new CallableTask<Task<RecordingProfileAbstract>, Void>() {
			@Override
			public Task<RecordingProfileAbstract> call(final Task<Void> task) throws Exception {
				task.get();

				return ApplicationClient.getRecordingProfile().continueWith(
				        new CallableTask<RecordingProfileAbstract, RecordingProfileAbstract>() {
					        @Override
					        public RecordingProfileAbstract call(
					                final Task<RecordingProfileAbstract> task)
					                throws InterruptedException, ExecutionException {
						        // The profile is stored before initializeViewElements reads it.
						        // isLoadingData is cleared only after the controls are set, so the
						        // listener calls they trigger leave Save untouched.
						        RecordingSettingsActivity.this.mRecordingProfile = task.get();

						        RecordingSettingsActivity.this.initializeViewElements();
						        isLoadingData = false;
						        return task.get();
					        }
				        }, new HandlerExecutorService());
			}
		};
	};

	@Override
	Task<Void> saveToBackend() throws Exception {
		// Sends the adapter's keep-until value and the mapped pad. The continuation turns the
		// returned RecordingProfile into the Void task that taskSaveData hands on.
		return ApplicationClient
		        .setRecordingProfile(this.eraseOptionsAdapter.getKeepUntil(),
		                getSeekBarHardEndPad())
		        .continueWith(new CallableTask<Void, RecordingProfile>() {
			        public Void call(final Task<RecordingProfile> task) throws Exception {
				        task.get();
				        return null;
			        }
		        });
	}

	private void setSeekBarHardEndPad() {
		// Inverse of getSeekBarHardEndPad for 5, 15, 30, 60, 120 and 180, which map to steps 1 to
		// 6. Any other value, 0 included, leaves the bar where it is.
		int hardEndPad = this.mRecordingProfile.getHardEndPad();

		if (hardEndPad == 5) {
			this.seekBar.setProgress(1);
		}
		if (hardEndPad == 15) {
			this.seekBar.setProgress(2);
		}
		if (hardEndPad == 30) {
			this.seekBar.setProgress(3);
		}
		if (hardEndPad == 60) {
			this.seekBar.setProgress(4);
		}
		if (hardEndPad == 120) {
			this.seekBar.setProgress(5);
		}
		if (hardEndPad == 180) {
			this.seekBar.setProgress(6);
		}
	}

	private void setEraseOptionsKeepUntil() {
		// Matched without regard to case: KeepUntilSpaceNeeded selects row 1, and anything else
		// selects row 0.
		if (this.mRecordingProfile.getKeepUntil().equalsIgnoreCase(
		        RecordingProfile.KeepUntilSpaceNeeded)) {
			this.eraseOptionsAdapter.setPositionSelected(1);
		} else {
			this.eraseOptionsAdapter.setPositionSelected(0);
		}
		this.eraseOptionsAdapter.notifyDataSetChanged();

	}

	@Override
	boolean hasChanges() {
		String orgKeepUntil = this.mRecordingProfile.getKeepUntil();
		String thisKeepUntil = this.eraseOptionsAdapter.getKeepUntil();

		int orgHardEndPad = this.mRecordingProfile.getHardEndPad();
		int thisHardEndPad = this.getSeekBarHardEndPad();

		// True when either setting differs from the loaded profile. For example, a profile pad of
		// 30 with the bar moved to step 4 gives 60, so this returns true. The keep-until strings
		// are compared case-sensitively here.
		return !(orgKeepUntil.equals(thisKeepUntil)) || !(orgHardEndPad == thisHardEndPad);

	}

}
