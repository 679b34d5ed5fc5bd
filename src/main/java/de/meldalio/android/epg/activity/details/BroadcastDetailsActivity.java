/*
 * Shows the details of one TV broadcast, identified by a ContentId passed in the launching Intent,
 * and lets the user record it once or as a series, or put it on or take it off a TV watchlist.
 * onCreate wires the buttons, disables them and starts loadData, which chains asynchronous Tasks:
 * show a progress indicator, fetch and bind the details, register a timer that refreshes the
 * button states, tag the page, and hand any error to a shared callback. Each button starts a chain
 * of its own: login, channel subscription, current state, an optional confirmation dialog, the
 * backend call, a user PIN retry on Forbidden, and finally a button refresh. broadcastDetails
 * stays null until loading succeeds, and every handler checks it. Tapping the image swaps in a
 * fullscreen view with a larger image, and the back key swaps back.
 */
package de.meldalio.android.epg.activity.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.ImageScalingUtils;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.epg.activity.dialog.UserPinActivity;
import de.meldalio.android.epg.activity.recordings.RecordingConflictActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.view.RatingImageView;
import de.meldalio.android.epg.view.ViewUtils;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.backend.CodiException;
import de.meldalio.epg.backend.FeatureId;
import de.meldalio.epg.backend.PlatformProperties;
import de.meldalio.epg.backend.model.ErrorResponsePayload;
import de.meldalio.epg.backend.model.RecordingConflict;
import de.meldalio.epg.backend.model.Reminder;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.BackendToFrontendModelConverter;
import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingResultAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.ReminderProfileAbstract;
import de.meldalio.epg.frontend.model.abstracts.SeriesRecordingResultAbstract;
import de.meldalio.http.HttpStatusCodes;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Steps that touch views or open dialogs are given a HandlerExecutorService as executor. Other
 * steps run wherever continueWith places them by default.
 */
public class BroadcastDetailsActivity extends BaseDetailsActivity {

	// Debug/Logging
	private static final String TAG = BroadcastDetailsActivity.class.getName();

	/**
	 * Marker stored in ActivityResultData.customDataInt when nothing is recorded yet, so the next
	 * step adds a single recording without showing a dialog.
	 */
	private static final Integer RESULT_SCHEDULE_SINGLE_RECORDING = 1000;

	/**
	 * Same marker for the series flow. A step that sees it adds a series recording instead of
	 * reading a dialog result.
	 */
	private static final Integer RESULT_SCHEDULE_SERIES_RECORDING = 1001;

	// Intent Extra Keys for item to display
	public static final String EXTRA_CONTENTITEMID = TAG + ".contentItemId";

	/**
	 * Null until the details fetch in taskLoadData succeeds. A null value disables the buttons and
	 * makes every button handler return without doing anything.
	 */
	private BroadcastDetailsAbstract broadcastDetails;

	/**
	 * Set only by loadData, and only when a content id exists. refreshButtonStates does nothing
	 * while it is null.
	 */
	private Task<Void> dataLoaded;

	// normal view

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_title)
	private TextView title;

	/**
	 * The click listener set in onCreate turns this image into the way into the fullscreen view.
	 */
	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_image)
	private ProgressImageView image;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_metadata_firstline)
	private TextView firstMetaDataLine;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_metadata_secondline)
	private TextView secondMetaDataLine;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_metadata_thirdline)
	private TextView thirdMetaDataLine;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_rating)
	private RatingImageView rating;

	@Annotations.ViewMapping(resourceId = R.id.details_description)
	private TextView description;

	@Annotations.ViewMapping(resourceId = R.id.details_actors)
	private TextView actors;

	@Annotations.ViewMapping(resourceId = R.id.details_actorsCaption)
	private TextView actorsCaption;

	@Annotations.ViewMapping(resourceId = R.id.details_directors)
	private TextView directors;

	@Annotations.ViewMapping(resourceId = R.id.details_directorsCaption)
	private TextView directorsCaption;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_secondarytitle)
	private TextView secondaryTitle;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_btn_record)
	private ImageButton buttonRecord;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_btn_recordseries)
	private ImageButton buttonRecordSeries;

	@Annotations.ViewMapping(resourceId = R.id.details_btn_watchlist)
	private ImageButton buttonWatchlist;

	// progress view
	@Annotations.ViewMapping(resourceId = R.id.details_busy)
	private LinearLayout busyIndicator;

	/**
	 * Hidden while busyIndicator is shown, by showProgressIndicator in taskPreLoadData, and shown
	 * again by dismissProgressIndicator in taskPostLoadData.
	 */
	@Annotations.ViewMapping(resourceId = R.id.details_details)
	private LinearLayout detailsLayout;

	// content area
	@Annotations.ViewMapping(resourceId = R.id.details_content)
	private LinearLayout detailsContentArea;

	// full screen views
	@Annotations.ViewMapping(resourceId = R.id.fullscreen_content)
	private LinearLayout fullScreenContentArea;

	/**
	 * The fullscreen views are filled only by dataBindFullscreen. They have no third metadata
	 * line, description, actors or directors.
	 */
	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_metadata_firstline_fullscreen)
	private TextView firstMetaDataLineFullscreen;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_metadata_secondline_fullscreen)
	private TextView secondMetaDataLineFullscreen;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_rating_fullscreen)
	private RatingImageView ratingFullscreen;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_secondarytitle_fullscreen)
	private TextView secondaryTitleFullscreen;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_title_fullscreen)
	private TextView titleFullscreen;

	@Annotations.ViewMapping(resourceId = R.id.broadcastdetails_image_fullscreen)
	private ProgressImageView imageFullscreen;

	/**
	 * Buttons start disabled and are enabled only by the refresh methods, once the details and the
	 * user's states are known.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initializeView, because the listeners below dereference
		// the annotated view fields from this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_details);

		initializeView();

		// set onClick-handler for the image and others
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while fullscreen is already visible does nothing. Back is the only
				// way out of fullscreen.
				if (fullScreenContentArea.getVisibility() == View.GONE) {
					dataBindFullscreen();
				}
			}
		});

		buttonRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both record buttons are disabled at once so the user cannot start a second
				// recording chain while one is running. They come back through
				// refreshRecordingButtonsState, either at the end of the chain or from the timer
				// callback.
				ViewUtils.setButtonEnabled(buttonRecord, false);
				ViewUtils.setButtonEnabled(buttonRecordSeries, false);
				onButtonRecordPressed();
			}
		});

		buttonRecordSeries.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.setButtonEnabled(buttonRecord, false);
				ViewUtils.setButtonEnabled(buttonRecordSeries, false);
				onButtonRecordSeriesPressed();
			}
		});

		buttonWatchlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until refreshWatchlistButtonState runs at the end of the watchlist
				// chain or on the timer.
				ViewUtils.setButtonEnabled(buttonWatchlist, false);
				onButtonWatchlistPressed();
			}
		});

		// Starting state, before any data is known.
		ViewUtils.setButtonEnabled(buttonWatchlist, false);
		ViewUtils.setButtonEnabled(buttonRecord, false);
		ViewUtils.setButtonEnabled(buttonRecordSeries, false);

		// load data
		loadData();
	}

	/**
	 * Builds the whole load pipeline synchronously and stores its final task in dataLoaded. The
	 * steps themselves run later.
	 */
	private void loadData() {
		// With no content id extra, nothing loads, dataLoaded stays null, and the buttons stay
		// disabled for good.
		if (this.getContentId() != null) {
			// Order: fromResult(null) seeds the chain; the pre-load step shows progress;
			// taskLoadData returns a Task of a Task, which unwrap flattens so the next step waits
			// for the details to be bound; the post-load step hides progress and refreshes the
			// buttons; then the page is tagged. Each step calls task.get(), so a failure is
			// carried forward to errorCallback.
			this.dataLoaded = Task.<Void>fromResult(null)
					.continueWith(this.taskPreLoadData(), new HandlerExecutorService())
					.continueWith(this.taskLoadData(this.getContentId())).unwrap()
					.continueWith(this.taskPostLoadData(), new HandlerExecutorService())
					.continueWith(new CallableTask<Void, Void>() {

						@Override
						public Void call(Task<Void> task) throws Exception {
							// Tagging happens before task.get(), so the page is tagged even when
							// loading failed. The get then rethrows that failure for the error
							// callback.
							ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenTvItem);
							return task.get();
						}
					})
					.continueWith(ActivityNotificationUtils.errorCallback(BroadcastDetailsActivity.this),
							new HandlerExecutorService());
		}
	}

	/**
	 * Shared by taskPostLoadData and the timer callback through refreshDynamicData. Neither
	 * refresh task is awaited here.
	 */
	private void refreshButtonStates() {
		// avoid calls before LoadData finished
		if (dataLoaded != null) {
			// record & recordseries
			refreshRecordingButtonsState();

			// watchlist
			refreshWatchlistButtonState();
		}
	}

	/**
	 * Binds the normal view and always leaves it visible, with fullscreen hidden. This holds even
	 * when broadcastDetails is null, which is why onBackPressed can use this method to leave
	 * fullscreen.
	 */
	private void dataBind() {
		Logger.instance.d(TAG, "Enter dataBind");
		// The backend time manager is refreshed before anything is bound, so the metadata and
		// time-based values use the current time.
		if (this.broadcastDetails != null) {
			// refresh current time references in time manager
			backendTimeManager.refresh();

			// title
			title.setText(this.broadcastDetails.getTitle());

			// secondary title
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getSecondaryTitle())) {
				secondaryTitle.setText(this.broadcastDetails.getSecondaryTitle());
				secondaryTitle.setVisibility(View.VISIBLE);
			} else {
				// Without a secondary title the title may use a second line in its place. The
				// secondary title view is only ever made visible, never hidden here.
				title.setSingleLine(false);
				title.setMaxLines(2);
			}
			// image
			String imageUrl = ImageScalingUtils.getScalingServerImageUrl(
					this.broadcastDetails.getImageUrl(), AppProperties.BroadcastImageSizeinDp.SmallWidth, AppProperties.BroadcastImageSizeinDp.SmallHeight);
			this.image.loadImage(imageUrl, R.drawable.default_image_tv_small);

			// ActionBar title
			setActionBarTitle(this.broadcastDetails.getActionBarTitle());

			// Metadata
			firstMetaDataLine.setText(this.broadcastDetails.getFirstMetaDataLine());
			secondMetaDataLine.setText(this.broadcastDetails.getSecondMetaDataLine());
			thirdMetaDataLine.setText(this.broadcastDetails.getThirdMetaDataLine());

			// rating
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getRatingType())) {
				this.rating.setRating(this.broadcastDetails.getRatingType(),
						this.broadcastDetails.getRatingValue());
			}
			// description
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getDescription())) {
				this.description.setText(this.broadcastDetails.getDescription());
				this.description.setVisibility(View.VISIBLE);
			}
			// actors
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getActors())) {
				actors.setText(broadcastDetails.getActors());
				actors.setVisibility(View.VISIBLE);
				actorsCaption.setVisibility(View.VISIBLE);
			}

			// directors
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getDirectors())) {
				directors.setText(broadcastDetails.getDirectors());
				directors.setVisibility(View.VISIBLE);
				directorsCaption.setVisibility(View.VISIBLE);
			}
		}

		// Runs outside the null check, so a failed load still hides fullscreen and shows the
		// normal content area.
		detailsContentArea.setVisibility(View.VISIBLE);
		fullScreenContentArea.setVisibility(View.GONE);
		Logger.instance.d(TAG, "Leave dataBind");
	}

	/**
	 * Fills only the fullscreen views, then swaps the areas. The large image is requested at the
	 * large dp size, but the fallback drawable is the same small default as in dataBind.
	 */
	private void dataBindFullscreen() {
		Logger.instance.d(TAG, "Enter dataBindFullscreen");
		if (this.broadcastDetails != null) {
			// refresh current time references in time manager
			backendTimeManager.refresh();

			// image
			String imageUrl = ImageScalingUtils.getScalingServerImageUrl(
					this.broadcastDetails.getImageUrl(), AppProperties.BroadcastImageSizeinDp.LargeWidth, AppProperties.BroadcastImageSizeinDp.LargeHeight);
			// R.drawable.default_image_tv_small is shown when the URL cannot be loaded.
			this.imageFullscreen.loadImage(imageUrl, R.drawable.default_image_tv_small);

			// title
			this.titleFullscreen.setText(this.broadcastDetails.getTitle());

			// secondary title
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getSecondaryTitle())) {
				secondaryTitleFullscreen.setText(this.broadcastDetails.getSecondaryTitle());
				secondaryTitleFullscreen.setVisibility(View.VISIBLE);
			}

			// metadata
			firstMetaDataLineFullscreen.setText(this.broadcastDetails.getFirstMetaDataLine());
			secondMetaDataLineFullscreen.setText(this.broadcastDetails.getSecondMetaDataLine());

			// rating
			if (!StringUtils.IsNullOrEmpty(this.broadcastDetails.getRatingType())) {
				this.ratingFullscreen.setRating(this.broadcastDetails.getRatingType(),
						this.broadcastDetails.getRatingValue());
			}
		}

		// Exactly one of the two areas is visible after this call. The image listener and
		// onBackPressed both test fullScreenContentArea to tell which one.
		detailsContentArea.setVisibility(View.GONE);
		fullScreenContentArea.setVisibility(View.VISIBLE);
		Logger.instance.d(TAG, "Leave dataBindFullscreen");
	}

	/**
	 * The first back press in fullscreen returns to the normal view through dataBind. Only a back
	 * press from the normal view closes the activity.
	 */
	@Override
	public void onBackPressed() {
		// if fullscreen is shown
		if (this.fullScreenContentArea.getVisibility() == View.VISIBLE) {
			// show detailsview
			dataBind();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.default_optionsmenu, menu);
		return true;
	}

	/**
	 * Each menu entry opens its screen. Every item, handled or not, is then still passed to the
	 * superclass, whose return value is used.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.default_optionsmenu_search:
			SearchActivity.openSearch(this);
			break;
		case R.id.default_optionsmenu_info:
			InfoActivity.openInfoActivity(this);
			break;
		case R.id.default_optionsmenu_settings:
			SettingsMenuActivity.openSettingsMenu(this);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resolves to null when the user does not log in, when the channel is not subscribed, or when
	 * there is no master set-top box; the last two each show a notification first. Otherwise it
	 * resolves to the backend recording state. The final step routes errors through the shared
	 * callback before callers see the result.
	 */
	private Task<Metainfo<RecordingStateAbstract>> getRecordingState(int loginRequirementMessageId) {

		return this
				.askUserForLogin(loginRequirementMessageId)
				.continueWith(new CallableTask<Task<Boolean>, Boolean>() {

					@Override
					public Task<Boolean> call(Task<Boolean> task) throws Exception {
						// The login task gives true only when the user is logged in, or has just
						// logged in. On any other answer the chain carries null forward.
						if (task.get()) {
							return ApplicationClient.isChannelSubscribed(broadcastDetails
									.getChannelId());
						} else {
							return Task.fromResult(null);
						}
					}
				})
				.unwrap()
				.continueWith(new CallableTask<Task<Boolean>, Boolean>() {

					@Override
					public Task<Boolean> call(Task<Boolean> task) throws Exception {
						// Null means an earlier step already stopped the flow, so it passes
						// through without a subscription notification.
						if (task.get() != null) {
							if (!task.get()) {
								ActivityNotificationUtils
										.showNotification(
												BroadcastDetailsActivity.this,
												R.string.broadcastdetails_notification_channel_not_subscribed_header,
												R.string.broadcastdetails_notification_recording_channel_not_subscribed_message);
								return Task.fromResult(null);
							} else {
								return ApplicationClient.hasMasterSetTopBox();
							}
						} else {
							return Task.fromResult(null);
						}
					}
				})
				.unwrap()
				.continueWith(new CallableTask<Task<Metainfo<RecordingStateAbstract>>, Boolean>() {

					// Runs on the HandlerExecutorService because it may show a notification. A
					// missing master set-top box also ends in null.
					@Override
					public Task<Metainfo<RecordingStateAbstract>> call(Task<Boolean> task)
							throws Exception {
						if (task.get() != null) {
							if (task.get()) {
								return ApplicationClient.getRecordingState(getContentId());
							} else {
								ActivityNotificationUtils
										.showNotification(
												BroadcastDetailsActivity.this,
												R.string.broadcastdetails_notification_no_master_stb_header,
												R.string.broadcastdetails_notification_no_master_stb_message);
							}
						}
						return Task.fromResult(null);
					}
				}, new HandlerExecutorService())
				.unwrap()
				.continueWith(ActivityNotificationUtils.errorCallback(this),
						new HandlerExecutorService());
	}

	/**
	 * Single recording flow. The current state chooses between adding directly, asking whether to
	 * delete, or doing nothing. The add or cancel is retried with a user PIN on Forbidden, and a
	 * recording conflict opens the conflict screen.
	 */
	protected void onButtonRecordPressed() {
		if (this.broadcastDetails != null) {
			final Task<Metainfo<RecordingStateAbstract>> recordingStateTask = getRecordingState(R.string.broadcastdetails_login_dialog_record_message);
			recordingStateTask
					.continueWith(
							new CallableTask<Task<ActivityResultData>, Metainfo<RecordingStateAbstract>>() {

								@Override
								public Task<ActivityResultData> call(
										Task<Metainfo<RecordingStateAbstract>> task)
										throws Exception {

									// Null means getRecordingState stopped the flow, so the whole
									// chain ends quietly.
									if (task.get() != null) {
										// No recording exists, so the marker result skips the
										// dialog and leads straight to adding.
										if (task.get().data == null) {
											return Task.fromResult(new ActivityResultData(
													RESULT_SCHEDULE_SINGLE_RECORDING));
										}
										RecordingStateAbstract recordingState = task.get().data;
										// Scheduled or conflicted single recordings, and
										// conflicted series recordings, lead to a delete
										// confirmation. Other states, such as scheduledSeries or
										// completed, fall through to null, and nothing is changed.
										if (recordingState.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSingle
												|| recordingState.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSingle
												|| recordingState.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSeries) {
											return DialogActivity
													.showDialogAsync(
															BroadcastDetailsActivity.this,
															R.string.empty_string,
															R.string.broadcastdetails_delete_dialog_recording_message,
															R.string.broadcastdetails_delete_dialog_recording_positive_button,
															R.string.broadcastdetails_delete_dialog_recording_negative_button);
										}
									}

									// Null here ends the chain with no backend call and no
									// notification.
									return Task.fromResult(null);
								}
							}, new HandlerExecutorService())
					.unwrap()
					.continueWith(
							new CallableTask<Task<RecordingResultAbstract>, ActivityResultData>() {

								@Override
								public Task<RecordingResultAbstract> call(
										Task<ActivityResultData> task) throws Exception {

									if (task.get() != null) {
										// The marker is checked before the dialog result. The
										// marker result comes only from the no-recording branch
										// above, while a dialog result carries the user's choice
										// in resultCode.
										if (task.get().customDataInt == RESULT_SCHEDULE_SINGLE_RECORDING) {
											ApplicationClient
													.tagPage(ATInternetAnalyticsChapterPages.RecordItem);
											return ApplicationClient
													.addSingleRecording(getContentId());
										} else if (task.get().resultCode == Activity.RESULT_OK) {
											// Confirmed delete: recordingStateTask has already
											// completed, so get() returns at once, and its
											// recording id names the recording to cancel. toNull
											// turns the cancel into the RecordingResultAbstract
											// type the chain expects.
											return ApplicationClient
													.cancelSingleRecording(
															recordingStateTask.get().data
																	.getRecordingId())
													.toNull();
										}
									}

									return Task.fromResult(null);
								}
							}).unwrap()
					.continueWith(new CallableTask<Task<RecordingResultAbstract>, RecordingResultAbstract>() {

						// Placed right after the backend call so the PIN prompt appears at once,
						// before any notification or refresh.
						@Override
						public Task<RecordingResultAbstract> call(Task<RecordingResultAbstract> rTask)
								throws Exception {
							Task<RecordingResultAbstract> next;
							// Forbidden from the recording call means a user PIN is needed:
							// UserPinActivity is opened and the failed call, the cancel of an
							// existing recording or else the add, is retried with the returned token.
							// Calling rTask.get() again in the else branch rethrows any other
							// error unchanged.
							try {
								next = Task.fromResult(rTask.get());
							} catch (Exception ex) {
								CodiException codiEx = Task.findException(ex, CodiException.class);
								if (codiEx != null
										&& codiEx.getStatusCode() == HttpStatusCodes.Forbidden) {
									// the recording needs a UserPin

									Intent intent = new Intent(BroadcastDetailsActivity.this,
											UserPinActivity.class);
									next = startActivityForResultAsync(intent, UserPinActivity.USERPIN_REQUEST_CODE)
											.continueWith(
													new CallableTask<Task<RecordingResultAbstract>, ActivityResultData>() {

														@Override
														public Task<RecordingResultAbstract> call(
																Task<ActivityResultData> taskResultData)
																throws Exception {

															// If the PIN screen is left without RESULT_OK, the
															// step yields null, and the flow ends without a
															// retry or notification.
															if (taskResultData.get().resultCode == Activity.RESULT_OK) {
																String userToken = taskResultData
																		.get()
																		.data
																		.getStringExtra(UserPinActivity.EXTRA_USERTOKEN);
																if (recordingStateTask.get().data != null)
																	return ApplicationClient.cancelSingleRecording(recordingStateTask.get().data.getRecordingId(), userToken).toNull();
																return ApplicationClient
																		.addSingleRecording(
																				getContentId(),
																				userToken);
															}
															return Task.fromResult(null);
														}
													}).unwrap();
								} else {
									next = Task.fromResult(rTask.get());
								}
							}

							return next;
						}
					}).unwrap()
					.continueWith(new CallableTask<Task<Void>, RecordingResultAbstract>() {

						// A non-null result means something was recorded: the user is notified and
						// the buttons are refreshed. The refresh runs again in the next step.
						@Override
						public Task<Void> call(Task<RecordingResultAbstract> task) throws Exception {
							try {
								// task.get() sits inside the try, so a failed add, cancel or PIN
								// retry lands in the catch below.
								if (task.get() != null) {
									showNotification(R.string.broadcastdetails_notification_recording_header,
											R.string.broadcastdetails_notification_recording_message);
									refreshRecordingButtonsState();
								}
							} catch (Exception ex) {
								// Only a CodiException whose response type is the recording
								// conflict error opens the conflict screen. That error is then
								// absorbed, and the step returns null.
								CodiException codiException = Task.findException(ex,
										CodiException.class);
								if (codiException != null
										&& codiException.getResponse().getType().equalsIgnoreCase(
												ErrorResponsePayload.TypeRecordingConflictError)) {
									// recording conflict opens the conflict screen
									RecordingConflict recordingConflict = (RecordingConflict) ((ErrorResponsePayload) codiException
											.getResponse()).getPayload();
									// The backend conflict payload is converted to the frontend
									// model before it is put into the Intent extra for
									// RecordingConflictActivity.
									RecordingConflictAbstract recordingConflictAbstract = BackendToFrontendModelConverter
											.convertToRecordingConflictAbstract(recordingConflict);

									Intent recordingConflictIntent = new Intent(
											BroadcastDetailsActivity.this,
											RecordingConflictActivity.class);
									recordingConflictIntent
											.putExtra(
													RecordingConflictActivity.EXTRA_RECORDING_CONFLICT,
													recordingConflictAbstract);
									startActivity(recordingConflictIntent);
								} else {
									// Any other error is passed on as a Task<Void>, so the next
									// step's get() rethrows it to the error callback.
									return task.toVoid();
								}
							}
							return Task.fromResult(null);
						}
					}, new HandlerExecutorService())
					.unwrap()
					.continueWith(new CallableTask<Task<Void>, Void>() {

						// task.get() rethrows an earlier error and skips the refresh. Otherwise
						// the refresh task is returned, and unwrap makes the chain wait for it.
						@Override
						public Task<Void> call(Task<Void> task) throws Exception {
							task.get();
							return refreshRecordingButtonsState();
						}
					})
					.unwrap()
					.continueWith(ActivityNotificationUtils.errorCallback(this),
							new HandlerExecutorService());
		}
	}

	/**
	 * Series recording flow. Unlike the single flow, an existing single recording is cancelled
	 * without a dialog before the series is added, and only an existing series recording asks for
	 * confirmation before it is deleted.
	 */
	protected void onButtonRecordSeriesPressed() {
		if (this.broadcastDetails != null) {

			final Task<Metainfo<RecordingStateAbstract>> recordingStateTask = getRecordingState(R.string.broadcastdetails_login_dialog_recordseries_message);
			recordingStateTask
					.continueWith(
							new CallableTask<Task<ActivityResultData>, Metainfo<RecordingStateAbstract>>() {

								@Override
								public Task<ActivityResultData> call(
										Task<Metainfo<RecordingStateAbstract>> task)
										throws Exception {

									// Null means getRecordingState stopped the flow.
									if (task.get() != null) {
										// With nothing recorded, the marker leads straight to
										// addSeriesRecording in the next step.
										if (task.get().data == null) {
											return Task.fromResult(new ActivityResultData(
													RESULT_SCHEDULE_SERIES_RECORDING));
										}

										RecordingStateAbstract.RecordingState recordingState = task.get().data
												.getRecordingState();
										// A scheduled or conflicted single recording is cancelled
										// without asking first. Once the cancel succeeded, the step
										// continues as if nothing were recorded, so the series
										// recording is added next.
										if (recordingState == RecordingStateAbstract.RecordingState.conflictedSingle
												|| recordingState == RecordingStateAbstract.RecordingState.scheduledSingle) {
											// delete single Recording with
											// SingleRecordingId
											return ApplicationClient
													.cancelSingleRecording(
															task.get().data.getRecordingId())
													.continueWith(
															new CallableTask<ActivityResultData, Void>() {

																@Override
																public ActivityResultData call(
																		Task<Void> task)
																		throws Exception {
																	// A failed cancel stops here; no series recording is added.
																	task.get();
																	return new ActivityResultData(
																			RESULT_SCHEDULE_SERIES_RECORDING);
																}
															});
										} else if (recordingState == RecordingStateAbstract.RecordingState.conflictedSeries
												|| recordingState == RecordingStateAbstract.RecordingState.scheduledSeries) {
											// delete series Recording with
											// SeriesRecordingId
											return DialogActivity
													.showDialogAsync(
															BroadcastDetailsActivity.this,
															R.string.empty_string,
															R.string.broadcastdetails_delete_dialog_seriesrecording_message,
															R.string.broadcastdetails_delete_dialog_seriesrecording_positive,
															R.string.broadcastdetails_delete_dialog_seriesrecording_negative);
										}
									}
									// Reached for states other than the four handled above, such
									// as completed, and also when the state was null. Nothing
									// further happens.
									return Task.fromResult(null);
								}
							}, new HandlerExecutorService())
					.unwrap()
					.continueWith(
							new CallableTask<Task<SeriesRecordingResultAbstract>, ActivityResultData>() {
								// Same choice as in the single flow: the marker adds the series,
								// and a confirmed dialog deletes the series recording by the id
								// read from the already completed recordingStateTask.
								@Override
								public Task<SeriesRecordingResultAbstract> call(
										Task<ActivityResultData> task) throws Exception {

									if (task.get() != null) {

										// This marker also arrives after a successful cancel of a
										// single recording, so the series is added in place of the
										// single recording.
										if (task.get().customDataInt == RESULT_SCHEDULE_SERIES_RECORDING) {
											ApplicationClient
													.tagPage(ATInternetAnalyticsChapterPages.RecordItem);
											return ApplicationClient
													.addSeriesRecording(getContentId());
										} else if (task.get().resultCode == Activity.RESULT_OK) {
											// toNull makes the delete fit the chain's
											// SeriesRecordingResultAbstract type.
											return ApplicationClient
													.deleteSeriesRecording(
															recordingStateTask.get().data
																	.getSeriesRecordingId())
													.toNull();
										}
									}

									return Task.fromResult(null);
								}
							}).unwrap()
					.continueWith(new CallableTask<Task<SeriesRecordingResultAbstract>, SeriesRecordingResultAbstract>() {
						// need this step to check for USER PIN / handle it
						// immediately if USER PIN is needed
						@Override
						public Task<SeriesRecordingResultAbstract> call(Task<SeriesRecordingResultAbstract> rTask)
								throws Exception {
							// Same PIN handling as in the single flow, keyed on
							// HttpStatusCodes.Forbidden. Any other error is rethrown by the second
							// rTask.get().
							Task<SeriesRecordingResultAbstract> next;
							try {
								next = Task.fromResult(rTask.get());
							} catch(Exception ex) {
								CodiException codiEx = Task.findException(ex, CodiException.class);
								if (codiEx != null
									&& codiEx.getStatusCode() == HttpStatusCodes.Forbidden) {
									// the series recording needs a UserPin
	
									Intent intent = new Intent(BroadcastDetailsActivity.this,
											UserPinActivity.class);
									next = startActivityForResultAsync(intent, UserPinActivity.USERPIN_REQUEST_CODE)
											.continueWith(
													new CallableTask<Task<SeriesRecordingResultAbstract>, ActivityResultData>() {
	
														@Override
														public Task<SeriesRecordingResultAbstract> call(
																Task<ActivityResultData> taskResultData)
																throws Exception {
	
															// If the PIN screen is left without RESULT_OK, the
															// result is null, and no notification follows.
															if (taskResultData.get().resultCode == Activity.RESULT_OK) {
																String userToken = taskResultData
																		.get()
																		.data
																		.getStringExtra(UserPinActivity.EXTRA_USERTOKEN);
																// With the token from the PIN screen, this retry
																// calls addSeriesRecording.
																return ApplicationClient
																		.addSeriesRecording(
																				getContentId(),
																				userToken);
															}
	
															return Task.fromResult(null);
														}
					
													}).unwrap();
								} else {
									next = Task.fromResult(rTask.get());
								}
							}
	
							return next;
						}
					}).unwrap()
					.continueWith(new CallableTask<Task<Void>, SeriesRecordingResultAbstract>() {

						// Errors are not caught here. A failed call makes task.get() throw, which
						// fails this step and skips the notification.
						@Override
						public Task<Void> call(Task<SeriesRecordingResultAbstract> task)
								throws Exception {
							// A non-null result means a series was added, so the series
							// notification is shown.
							if (task.get() != null) {
								showNotification(R.string.broadcastdetails_notification_series_recording_header,
										R.string.broadcastdetails_notification_series_recording_message);
							}
							return Task.fromResult(null);
						}
					}, new HandlerExecutorService())
					.unwrap().continueWith(new CallableTask<Task<Void>, Void>() {

						// task.get() rethrows an earlier error, which skips the refresh. Otherwise
						// the refresh task is returned and waited on through unwrap.
						@Override
						public Task<Void> call(Task<Void> task) throws Exception {
							task.get();
							return refreshRecordingButtonsState();
						}
					}).unwrap()
					.continueWith(ActivityNotificationUtils.errorCallback(this),
							new HandlerExecutorService());
		}
	}

	/**
	 * Watchlist flow: login, then channel subscription, then whether the broadcast is on the
	 * watchlist already. If it is, a delete dialog asks the user to confirm the removal. If not,
	 * the broadcast is added, and on the Entertain feature a reminder dialog follows.
	 */
	protected void onButtonWatchlistPressed() {
		if (this.broadcastDetails != null) {
			// A declined login makes the first step yield null, which every later step passes on
			// as null.
			askUserForLogin(R.string.broadcastdetails_login_dialog_watchlist_message)
					.continueWith(new CallableTask<Task<Boolean>, Boolean>() {

						@Override
						public Task<Boolean> call(Task<Boolean> task) throws Exception {
							if (task.get()) {
								return ApplicationClient
										.isChannelSubscribed(broadcastDetails.getChannelId());
							} else {
								return Task.fromResult(null);
							}
						}
					})
					.unwrap()
					.continueWith(new CallableTask<Task<Boolean>, Boolean>() {
						// if the channel is subscribed, check whether the broadcast is already on the watchlist
						@Override
						public Task<Boolean> call(Task<Boolean> task) throws Exception {
							
							// Null means the user did not log in. False means the channel is not
							// subscribed: a reminder-specific notification is shown, and null is
							// passed on.
							if (task.get() != null) {
								
								if (task.get().booleanValue()) {
									return ApplicationClient.isOnTvWatchlist(getContentId());
								} else {
									ActivityNotificationUtils
											.showNotification(
													BroadcastDetailsActivity.this,
													R.string.broadcastdetails_notification_channel_not_subscribed_header,
													R.string.broadcastdetails_notification_reminder_channel_not_subscribed_message);				
								}
							}
							
							return Task.fromResult(null);
						}
					})					
					.unwrap()					
					.continueWith(new CallableTask<Task<ActivityResultData>, Boolean>() {
						
						@Override
						public Task<ActivityResultData> call(Task<Boolean> task) throws Exception {
							
							// True shows the delete dialog. False returns the RESULT_ADD_WATCHLIST
							// marker, so the next step adds without asking.
							if (task.get() != null) {
								if (task.get()) {										
									return DialogActivity.showDialogAsync(
											BroadcastDetailsActivity.this,
											R.string.empty_string,
											R.string.broadcastdetails_delete_dialog_watchlist_message,
											R.string.broadcastdetails_delete_dialog_positive,
											R.string.broadcastdetails_delete_dialog_negative);
								} else {
									return Task.fromResult(new ActivityResultData(
										RESULT_ADD_WATCHLIST));												
								}
							} else {
								return Task.fromResult(null);
							}
						}
					}, new HandlerExecutorService())
					.unwrap()
					.continueWith(new CallableTask<Task<Void>, ActivityResultData>() {
						// RESULT_OK means the delete was confirmed. The marker means add. Any
						// other result, such as a cancelled dialog, ends in null.
						@Override
						public Task<Void> call(Task<ActivityResultData> task) throws Exception {
							if (task.get() != null) {
								if (task.get().resultCode == Activity.RESULT_OK) {
									// remove from watchlist
									return ApplicationClient
											.deleteFromTvWatchList(getContentId());
								} else if (task.get().customDataInt == RESULT_ADD_WATCHLIST) {
									// add to watchlist
									ApplicationClient
											.tagPage(ATInternetAnalyticsChapterPages.RemindTvItem);
									
									final Task<ReminderProfileAbstract> taskReminderProfile = ApplicationClient
											.getReminderProfile();
									final Task<Reminder> taskReminder = ApplicationClient
											.addToTvWatchList(getContentId());
									// The reminder profile is fetched while the broadcast is being
									// added, and both run in parallel. whenAll waits for both but
									// never faults, so the add is read to rethrow its failure.
									return Task.whenAll(taskReminderProfile.toVoid(),
											taskReminder.toVoid()).continueWith(
											new CallableTask<Void, List<Task<Void>>>() {
												@Override
												public Void call(Task<List<Task<Void>>> task)
														throws Exception {
													// task.get() waits for both calls.
													// taskReminder.get() then rethrows a failed add,
													// which skips the dialogs and reaches the error
													// callback.
													task.get();
													taskReminder.get();
													// Only the Entertain feature gets a dialog after
													// adding. On other features the add succeeds
													// silently.
													if (PlatformProperties.getFeatureId() == FeatureId.Entertain) {
														// cal is now plus the profile's relative remind
														// time. For example, at 20:00 with 15 minutes, cal
														// is 20:15: a broadcast starting 20:10 gets the "not
														// possible" dialog, and one starting 20:30 gets the
														// reminder dialog.
														Calendar cal = Calendar.getInstance();
														cal.add(
																Calendar.MINUTE,
																taskReminderProfile.get()
																		.getRelativeRemindTime());
														// The check uses the separately fetched profile. The
														// message below uses the remind time carried by the
														// newly added reminder's own profile.
														if (broadcastDetails.getStartTime()
																.before(cal.getTime())) {
															NotificationActivity
																	.showDialog(
																			BroadcastDetailsActivity.this,
																			R.string.broadcastdetails_notification_reminder_not_possible_header,
																			R.string.broadcastdetails_notification_reminder_not_possible_message);
														} else {
															NotificationActivity
																	.showDialog(
																			BroadcastDetailsActivity.this,
																			getText(
																					R.string.broadcastdetails_notification_reminder_header)
																					.toString(),
																			String.format(
																							getText(
																									R.string.broadcastdetails_notification_reminder_message)
																									.toString(),
																							taskReminder
																									.get()
																									.getReminderProfile()
																									.getRelativeRemindTime()));
														}
													}

													return null;
												}
											}, new HandlerExecutorService());
								}
							}

							// Reached when the user did not log in, the channel is not subscribed,
							// or the delete dialog was dismissed. Nothing changes.
							return Task.fromResult(null);
						}
					})
					.unwrap()
					.continueWith(new CallableTask<Task<Void>, Void>() {
						// task.get() rethrows any failure from the delete or add, so the refresh
						// is skipped. On success the returned refresh task is awaited through
						// unwrap.
						@Override
						public Task<Void> call(Task<Void> task) throws Exception {
							task.get();
							return refreshWatchlistButtonState();
						}
					}).unwrap()
					.continueWith(ActivityNotificationUtils.errorCallback(this),
							new HandlerExecutorService());
		}
	}

	/**
	 * Run after loading and on each timer tick registered in taskLoadData, so the button states
	 * follow login changes and the broadcast's end time.
	 */
	private void refreshDynamicData() {
		// refresh button states
		refreshButtonStates();
	}

	/**
	 * task.get() rethrows an error from the pre-load step and prevents the fetch. The fetched
	 * details are then stored and bound on the HandlerExecutorService, so the views are touched
	 * only there.
	 */
	private CallableTask<Task<Void>, Void> taskLoadData(final ContentId contentId) {
		return new CallableTask<Task<Void>, Void>() {

			@Override
			public Task<Void> call(Task<Void> task) throws Exception {

				task.get();
				return ApplicationClient.getBroadcastDetails(contentId)
						.continueWith(new CallableTask<Void, Metainfo<BroadcastDetailsAbstract>>() {

							@Override
							public Void call(Task<Metainfo<BroadcastDetailsAbstract>> task)
									throws InterruptedException, ExecutionException {
								// A failed fetch makes get() throw here, so broadcastDetails stays
								// null, nothing is bound, and no timer callback is registered.
								broadcastDetails = task.get().data;

								dataBind();

								// The timer callback is registered only after a successful bind,
								// so refreshDynamicData never runs from the timer before the
								// details exist.
								setTimerCallback(new Runnable() {
									@Override
									public void run() {
										refreshDynamicData();
									}
								});

								return null;
							}
						}, new HandlerExecutorService());
			}

		};
	}

	/**
	 * The progress indicator is dismissed and the buttons refreshed before task.get(). A failed
	 * load therefore still hides the spinner, and its null broadcastDetails leaves the buttons
	 * disabled, before the error is rethrown.
	 */
	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> task) throws Exception {
				// Brings detailsLayout back and hides busyIndicator, undoing taskPreLoadData.
				dismissProgressIndicator();
				refreshDynamicData();
				task.get();
				return null;
			}
		};
	}

	/**
	 * Runs on the HandlerExecutorService because it changes view visibility.
	 */
	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> task) throws Exception {
				task.get();

				// The details layout stays hidden until taskPostLoadData runs, whether or not the
				// load succeeded.
				showProgressIndicator(busyIndicator, detailsLayout);

				return null;
			}
		};
	}

	/**
	 * Returns a task that completes once the button states are set. Callers chain on it so later
	 * steps wait for the UI update.
	 */
	private Task<Void> refreshRecordingButtonsState() {
		Task<Void> result = null;

		// Recording is disabled when there are no details, when the broadcast has ended, or when
		// its channel cannot be recorded. A null end time does not count as ended. In this case
		// the task returned is already complete.
		if (broadcastDetails == null || (broadcastDetails.getEndTime() != null && broadcastDetails.getEndTime().before(new Date()))
				|| !broadcastDetails.isChannelRecordable()) {
			buttonRecord.setImageResource(R.drawable.details_button_record);
			buttonRecordSeries.setImageResource(R.drawable.details_button_recordseries);
			ViewUtils.setButtonEnabled(this.buttonRecord, false);
			ViewUtils.setButtonEnabled(this.buttonRecordSeries, false);
			result = Task.fromResult(null);
		} else {

			// Only a logged-in user's recording state is fetched. Otherwise null is passed on, and
			// the not-logged-in branch below handles it.
			result = ApplicationClient.isUserLoggedIn()
					.continueWith(new CallableTask<Task<Metainfo<RecordingStateAbstract>>, Boolean>() {

						@Override
						public Task<Metainfo<RecordingStateAbstract>> call(Task<Boolean> task)
								throws Exception {
							if (task.get() != null && task.get()) {
								return ApplicationClient.getRecordingState(getContentId());
							} else {
								return Task.fromResult(null);
							}
						}
					})
					.unwrap()
					.continueWith(new CallableTask<Void, Metainfo<RecordingStateAbstract>>() {

						@Override
						public Void call(Task<Metainfo<RecordingStateAbstract>> task)
								throws Exception {
							// Not logged in leads to the final else. Both buttons are enabled
							// there with plain icons, whether or not a series id exists, so a tap
							// starts the login prompt.
							if (task.get() != null) {
								// Nothing recorded: record is enabled, and record series only when
								// the broadcast has a series id.
								if (task.get().data == null) {
									buttonRecord.setImageResource(R.drawable.details_button_record);
									buttonRecordSeries
											.setImageResource(R.drawable.details_button_recordseries);
									ViewUtils.setButtonEnabled(buttonRecord, true);
									ViewUtils.setButtonEnabled(buttonRecordSeries, !StringUtils
											.IsNullOrEmpty(broadcastDetails.getSeriesId()));
								} else {
									// Icons and enabled flags per state: scheduledSeries and
									// conflictedSeries enable the series button unconditionally,
									// and completed disables both. The other cases gate the series
									// button on a non-empty series id.
									switch (task.get().data.getRecordingState()) {
									case scheduledSingle:
										buttonRecord
												.setImageResource(R.drawable.details_button_record_active);
										buttonRecordSeries
												.setImageResource(R.drawable.details_button_recordseries);
										ViewUtils.setButtonEnabled(buttonRecord, true);
										ViewUtils.setButtonEnabled(buttonRecordSeries, !StringUtils
												.IsNullOrEmpty(broadcastDetails.getSeriesId()));
										break;
									case scheduledSeries:
										buttonRecord.setImageResource(R.drawable.details_button_record);
										buttonRecordSeries
												.setImageResource(R.drawable.details_button_recordseries_active);
										ViewUtils.setButtonEnabled(buttonRecord, false);
										ViewUtils.setButtonEnabled(buttonRecordSeries, true);
										break;
									case conflictedSingle:
										buttonRecord
												.setImageResource(R.drawable.details_button_record_conflict_active);
										buttonRecordSeries
												.setImageResource(R.drawable.details_button_recordseries);
										ViewUtils.setButtonEnabled(buttonRecord, true);
										ViewUtils.setButtonEnabled(buttonRecordSeries, !StringUtils
												.IsNullOrEmpty(broadcastDetails.getSeriesId()));
										break;
									case conflictedSeries:
										buttonRecord
												.setImageResource(R.drawable.details_button_record_conflict_active);
										buttonRecordSeries
												.setImageResource(R.drawable.details_button_recordseries_active);
										ViewUtils.setButtonEnabled(buttonRecord, true);
										ViewUtils.setButtonEnabled(buttonRecordSeries, true);
										break;
									case completed:
										buttonRecord.setImageResource(R.drawable.details_button_record);
										buttonRecordSeries
												.setImageResource(R.drawable.details_button_recordseries);
										ViewUtils.setButtonEnabled(buttonRecord, false);
										ViewUtils.setButtonEnabled(buttonRecordSeries, false);
										break;
									// Any other state leaves the icons and enabled flags as they
									// are. After a click, the buttons disabled by the listener
									// stay disabled.
									default:
										break;
									}
								}
							} else {
								// Not logged in: plain icons, both buttons enabled.
								buttonRecord.setImageResource(R.drawable.details_button_record);
								buttonRecordSeries
										.setImageResource(R.drawable.details_button_recordseries);
								ViewUtils.setButtonEnabled(buttonRecord, true);
								ViewUtils.setButtonEnabled(buttonRecordSeries, true);
							}
							return null;
						}
					}, new HandlerExecutorService());
		}
		return result;
	}

	/**
	 * Same ended and no-details rule as for recording, but without the recordable check. Returns a
	 * task that completes once the button is updated.
	 */
	private Task<Void> refreshWatchlistButtonState() {
		Task<Void> result = null;

		// A null end time does not disable the button. The returned task is already complete.
		if (broadcastDetails == null || (broadcastDetails.getEndTime() != null && broadcastDetails.getEndTime().before(new Date()))) {
			ViewUtils.setButtonEnabled(this.buttonWatchlist, false);
			buttonWatchlist.setImageResource(R.drawable.details_button_watchlist);
			result = Task.fromResult(null);
		} else {
			result = ApplicationClient.isUserLoggedIn()
					.continueWith(new CallableTask<Task<Boolean>, Boolean>() {

						@Override
						public Task<Boolean> call(Task<Boolean> task) throws Exception {
							// Whether the broadcast is on the list is asked only for a logged-in
							// user. Otherwise null is passed on.
							if (task.get()) {
								return ApplicationClient.isOnTvWatchlist(getContentId());
							} else {
								return Task.fromResult(null);
							}
						}
					})
					.unwrap()
					.continueWith(new CallableTask<Void, Boolean>() {

						@Override
						public Void call(Task<Boolean> task) throws Exception {

							// The button is enabled in both branches. The active icon appears only
							// when the backend reports the broadcast is on the watchlist, and a
							// not-logged-in user sees the plain icon.
							if (task.get() != null) {
								ViewUtils.setButtonEnabled(buttonWatchlist, true);
								buttonWatchlist
										.setImageResource(task.get() ? R.drawable.details_button_watchlist_active
												: R.drawable.details_button_watchlist);
							} else {
								ViewUtils.setButtonEnabled(buttonWatchlist, true);
								buttonWatchlist.setImageResource(R.drawable.details_button_watchlist);
							}
							return null;
						}
					}, new HandlerExecutorService());
		}

		return result;
	}

	/**
	 * Read from the Intent on every call. It is null when the launching Intent has no
	 * EXTRA_CONTENTITEMID, and then loadData loads nothing.
	 */
	private ContentId getContentId() {
		return (ContentId) getIntent().getSerializableExtra(EXTRA_CONTENTITEMID);
	}
}
