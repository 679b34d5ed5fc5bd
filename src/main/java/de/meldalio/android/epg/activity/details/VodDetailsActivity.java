/*
 * Shows the details of one video-on-demand item, chosen by a ContentId extra in the starting
 * intent. onCreate sets up the layout and click handlers, then loadData runs a chain of async
 * tasks: show a progress indicator, fetch the details, bind them into the normal panel, hide the
 * indicator, refresh the button states, tag the page, and pass any failure to an error callback.
 * The vodDetails field is shared by every handler, and most of them do nothing until it is set.
 * Tapping the image switches to a fullscreen panel, and Back switches to the normal panel again.
 * The watchlist and download buttons are updated by separate async chains that check login, user
 * type, the download queue and the watchlist.
 */
package de.meldalio.android.epg.activity.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.ProgressImageView;
import de.meldalio.android.epg.view.RatingImageView;
import de.meldalio.android.epg.view.ViewUtils;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.backend.model.DownloadQueueItem;
import de.meldalio.epg.backend.model.DownloadQueueItemList;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.common.UserType;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDetailsAbstract;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class is used to show details for VOD content.
 */
public class VodDetailsActivity extends BaseDetailsActivity {
	/**
	 * TAG is the logging tag and also the prefix of the extra name, so the extra key carries this
	 * class's fully qualified name.
	 */
	private static final String TAG = VodDetailsActivity.class.getName();

	/**
	 * Name for an extra.<br>
	 * It specifies which vod should be shown. The value of the extra should be
	 * of type <code>ContentId</code>.
	 */
	public static final String EXTRA_CONTENTITEMID = TAG + ".contentItemId";

	// view fields
	@Annotations.ViewMapping(resourceId = R.id.voddetails_rating)
	private RatingImageView rating;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_image)
	private ProgressImageView image;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_title)
	private TextView title;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_secondarytitle)
	private TextView secondaryTitle;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_metadata_firstline)
	private TextView firstMetaDataLine;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_metadata_secondline)
	private TextView secondMetaDataLine;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_metadata_thirdline)
	private TextView thirdMetaDataLine;

	/**
	 * The fullscreen views are a separate set, filled only by dataBindFullscreen; switching panels
	 * toggles this layout against detailsContentArea.
	 */
	@Annotations.ViewMapping(resourceId = R.id.fullscreen_content)
	private LinearLayout fullScreenContentArea;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_rating_fullscreen)
	private RatingImageView ratingFullscreen;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_image_fullscreen)
	private ProgressImageView imageFullscreen;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_title_fullscreen)
	private TextView titleFullscreen;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_secondarytitle_fullscreen)
	private TextView secondaryTitleFullscreen;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_metadata_firstline_fullscreen)
	private TextView firstMetaDataLineFullscreen;
	@Annotations.ViewMapping(resourceId = R.id.voddetails_metadata_secondline_fullscreen)
	private TextView secondMetaDataLineFullscreen;

	@Annotations.ViewMapping(resourceId = R.id.details_actors)
	private TextView actors;
	@Annotations.ViewMapping(resourceId = R.id.details_actorsCaption)
	private TextView actorsCaption;
	@Annotations.ViewMapping(resourceId = R.id.details_directors)
	private TextView directors;
	@Annotations.ViewMapping(resourceId = R.id.details_directorsCaption)
	private TextView directorsCaption;
	@Annotations.ViewMapping(resourceId = R.id.details_description)
	private TextView description;
	@Annotations.ViewMapping(resourceId = R.id.details_details)
	private LinearLayout detailsLayout;
	/**
	 * busyIndicator and detailsLayout are handed to showProgressIndicator while the data is
	 * preloading.
	 */
	@Annotations.ViewMapping(resourceId = R.id.details_busy)
	private LinearLayout busyIndicator;
	@Annotations.ViewMapping(resourceId = R.id.details_content)
	private LinearLayout detailsContentArea;
	@Annotations.ViewMapping(resourceId = R.id.details_btn_watchlist)
	private ImageButton buttonWatchlist;
	@Annotations.ViewMapping(resourceId = R.id.details_btn_download)
	private ImageButton buttonDownload;

	// user data
	private VodDetailsAbstract vodDetails;

	// data loading
	private Task<Void> dataLoaded;

	/**
	 * This method binds the details data to the views.
	 */
	private void dataBind() {
		Logger.instance.d(TAG, "Enter dataBind");
		// With no details loaded only the log lines run, so neither panel's visibility is changed.
		if (vodDetails != null) {
			// refresh server time
			super.backendTimeManager.refresh();
			// prepare views
			String imgUrl = ImageScalingUtils.getScalingServerImageUrl(vodDetails.getImageUrl(), AppProperties.VodImageSizeInDp.SmallWidth, AppProperties.VodImageSizeInDp.SmallHeight);
			// The normal panel asks the scaling server for the small image size, and the
			// fullscreen panel asks for the large size, but both use the same placeholder
			// drawable.
			image.loadImage(imgUrl, R.drawable.default_image_vod_small);
			title.setText(vodDetails.getTitle());
			if (!StringUtils.IsNullOrEmpty(vodDetails.getSerialTitle())) {
				secondaryTitle.setText(vodDetails.getSerialTitle());
				secondaryTitle.setVisibility(View.VISIBLE);
			} else {
				// With no serial title the main title may wrap onto a second line instead of
				// staying on a single line.
				title.setSingleLine(false);
				// enable 2 lines for multiline title, if there is no
				// secondaryTitle
				title.setMaxLines(2);
			}

			setActionBarTitle(vodDetails.getActionBarTitle());

			firstMetaDataLine.setText(vodDetails.getFirstMetaDataLine());
			secondMetaDataLine.setText(vodDetails.getSecondMetaDataLine());

			thirdMetaDataLine.setText(vodDetails.getThirdMetaDataLine());

			// Each optional section and its caption is shown only when its text is non-empty;
			// nothing in this method hides a section again.
			if (!StringUtils.IsNullOrEmpty(vodDetails.getActors())) {
				actors.setText(vodDetails.getActors());
				actors.setVisibility(View.VISIBLE);
				actorsCaption.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.IsNullOrEmpty(vodDetails.getDirectors())) {
				directors.setText(vodDetails.getDirectors());
				directors.setVisibility(View.VISIBLE);
				directorsCaption.setVisibility(View.VISIBLE);
			}
			if (!StringUtils.IsNullOrEmpty(vodDetails.getDescription())) {
				description.setText(vodDetails.getDescription());
				description.setVisibility(View.VISIBLE);
			}

			// Showing the normal panel and hiding the fullscreen one here is how onBackPressed
			// leaves fullscreen.
			detailsContentArea.setVisibility(View.VISIBLE);
			fullScreenContentArea.setVisibility(View.GONE);

			// A rating is drawn only when a rating type is present; the value alone is never
			// shown.
			if (!StringUtils.IsNullOrEmpty(vodDetails.getRatingType()))
				rating.setRating(vodDetails.getRatingType(), vodDetails.getRatingValue());

		}

		Logger.instance.d(TAG, "Leave dataBind");
	}

	/**
	 * This method binds the Fullscreen details data to the views.
	 */
	private void dataBindFullscreen() {
		Logger.instance.d(TAG, "Enter dataBindFullscreen");
		if (vodDetails != null) {
			// refresh server time
			super.backendTimeManager.refresh();
			// prepare views
			String imgUrl = ImageScalingUtils.getScalingServerImageUrl(vodDetails.getImageUrl(), AppProperties.VodImageSizeInDp.LargeWidth, AppProperties.VodImageSizeInDp.LargeHeight);
			imageFullscreen.loadImage(imgUrl, R.drawable.default_image_vod_small);

			titleFullscreen.setText(vodDetails.getTitle());

			if (!StringUtils.IsNullOrEmpty(vodDetails.getSerialTitle())) {
				secondaryTitleFullscreen.setText(vodDetails.getSerialTitle());
				secondaryTitleFullscreen.setVisibility(View.VISIBLE);
			}
			firstMetaDataLineFullscreen.setText(vodDetails.getFirstMetaDataLine());
			secondMetaDataLineFullscreen.setText(vodDetails.getSecondMetaDataLine());

			if (!StringUtils.IsNullOrEmpty(vodDetails.getRatingType()))
				ratingFullscreen.setRating(vodDetails.getRatingType(), vodDetails.getRatingValue());
		}

		// The panel switch is outside the null check, but the image click handler calls this
		// method only once vodDetails is set.
		detailsContentArea.setVisibility(View.GONE);
		fullScreenContentArea.setVisibility(View.VISIBLE);

		Logger.instance.d(TAG, "Leave dataBindFullscreen");
	}

	/**
	 * This method loads the data for this activity async.<br>
	 * The loading workflow task is kept in <code>dataLoaded</code>.
	 */
	private void loadData() {
		// Without the extra nothing loads and dataLoaded stays null, so refreshButtonStates will
		// never refresh the watchlist button.
		ContentId contentId = (ContentId) getIntent().getSerializableExtra(EXTRA_CONTENTITEMID);
		if (contentId != null) {
			// Preloading and the UI update run on a HandlerExecutorService. The load step returns
			// a nested task, and unwrap makes the next step wait until the details are fetched and
			// bound. The error callback is last, so an exception from any step, rethrown by
			// task.get(), reaches it.
			dataLoaded = Task.fromResult(null) // prepare
					.continueWith(this.taskPreLoadData(), new HandlerExecutorService()) // preloading
					.continueWith(taskLoadData(contentId)).unwrap() // load the data
					.continueWith(taskPostLoadData(), new HandlerExecutorService()) // update the UI
					.continueWith(new CallableTask<Void, Void>() { 
						// tagging
						@Override
						public Void call(Task<Void> task) throws Exception {
							// The page is tagged before task.get(), so tagging happens even when
							// loading failed; the exception is then rethrown to the error
							// callback.
							ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenVoDItem);
							return task.get();
						}
					}).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
		}
	}

	/**
	 * Used both as the timer callback and by the post-load step; for now it only refreshes the
	 * button states.
	 */
	private void refreshDynamicData() {
		this.refreshButtonStates();
	}

	private void refreshButtonStates() {
		// dataLoaded is assigned by loadData only when a content id was present.
		if (dataLoaded != null) {
			refreshWatchlistButtonState();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// While the fullscreen panel is shown, Back rebinds the normal panel instead of closing
		// the activity.
		if (fullScreenContentArea.getVisibility() == View.VISIBLE) {
			dataBind();
		} else {
			super.onBackPressed();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.instance.d(TAG, "Enter onCreate");
		// The layout is set before initializeView and before the listeners below use the view
		// fields.
		this.setContentView(R.layout.vod_details);
		this.initializeView();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while fullscreen is already shown, or before the details have loaded, are
				// ignored.
				if (fullScreenContentArea.getVisibility() == View.GONE && vodDetails != null)
					dataBindFullscreen();
			}
		});
		// button watchlist: onclick handler
		buttonWatchlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled while the request runs; refreshWatchlistButtonState at
				// the end of that chain enables it again.
				ViewUtils.setButtonEnabled(buttonWatchlist, false);
				onButtonWatchlistPressed().continueWith(new CallableTask<Void, Void>() {
					@Override
					public Void call(Task<Void> task) throws Exception {
						// task.get() rethrows a failure, so the download button is refreshed only
						// after the watchlist chain succeeds.
						task.get();
						refreshDownloadButtonState();
						return null;
					}
				});
			}
		});
		// Loading starts only after both click handlers are attached.
		this.loadData();
		Logger.instance.d(TAG, "Leave onCreate");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The download button is refreshed each time the activity comes to the front. If the
		// details are not loaded yet this does nothing, and taskLoadData calls it again after
		// binding.
		refreshDownloadButtonState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		// Search, info and settings come from the shared default options menu.
		inflater.inflate(R.menu.default_optionsmenu, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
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

		// The superclass result is always returned, even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	private void refreshDownloadButtonState() {
		if (vodDetails != null) {
			// If the user is not logged in, a null result is passed on, which hides the download
			// button in the next step.
			ApplicationClient.isUserLoggedIn().continueWith(new CallableTask<Task<Metainfo<String>>, Boolean>() {
				@Override
				public Task<Metainfo<String>> call(Task<Boolean> task) throws Exception {
					if (task.get().booleanValue())
						return ApplicationClient.getUserType();
					else
						return Task.fromResult(null);
				}
			}).unwrap().continueWith(new CallableTask<Task<Metainfo<DownloadQueueItemList>>, Metainfo<String>>() {
				@Override
				public Task<Metainfo<DownloadQueueItemList>> call(Task<Metainfo<String>> task) throws Exception {
					if (task.get() != null) {
						// The user type is compared case-insensitively; only this type gets a
						// download button, and every other case hides it.
						boolean isSatUser = task.get().data.equalsIgnoreCase(UserType.UserTypeEntertainSat);
						if (isSatUser) {
							buttonDownload.setVisibility(View.VISIBLE);
							buttonDownload.setEnabled(false);
							// The button is shown disabled and dimmed until the download queue
							// answers.
							buttonDownload.setAlpha(getResources().getInteger(R.integer.default_button_alpha_disabled));
							return ApplicationClient.getDownloadQueue();
						}
					}
					buttonDownload.setVisibility(View.GONE);
					return Task.fromResult(null);
				}
			}, new HandlerExecutorService()).unwrap().continueWith(new CallableTask<Void, Metainfo<DownloadQueueItemList>>() {
				@Override
				public Void call(Task<Metainfo<DownloadQueueItemList>> task) throws Exception {
					if (task.get() != null) {
						// The queue is searched by the item's short id; a match means the item is
						// already queued, so the button stays disabled and gets the active icon.
						DownloadQueueItem item = task.get().data.getItem(vodDetails.getContentId().getShortId(), null);
						if (item != null) {
							buttonDownload.setImageResource(R.drawable.details_button_download_active);
						} else {
							buttonDownload.setEnabled(true);
							buttonDownload.setImageResource(R.drawable.details_button_download);
							buttonDownload.setAlpha(getResources().getInteger(R.integer.default_button_alpha_enabled));
							// The click listener is attached only when the item is not yet queued.
							buttonDownload.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownload();
								}
							});
						}
					}
					return null;
				}
			}, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(this),
					new HandlerExecutorService());
		}
	}

	/**
	 * Tags the download, then fetches the item's movie assets. With more than one asset, for
	 * example three, a selection screen opens for a result. With exactly one, its download starts
	 * at once. An empty list does nothing.
	 */
	protected void startDownload() {
		ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.DownloadItem);
		ApplicationClient.getMovieAssets(vodDetails.getContentId()).continueWith(
				new CallableTask<Void, Metainfo<List<MovieAssetAbstract>>>() {
					@Override
					public Void call(Task<Metainfo<List<MovieAssetAbstract>>> task) throws Exception {
						List<MovieAssetAbstract> result = task.get().data;
						if (result.size() > 1) {
							Intent movieAssetSelectionIntent = new Intent(VodDetailsActivity.this,
									MovieAssetSelectionActivity.class);
							movieAssetSelectionIntent.putExtra(MovieAssetSelectionActivity.EXTRA_MOVIE_ASSETS,
									(ArrayList<MovieAssetAbstract>) result);
							movieAssetSelectionIntent.putExtra(MovieAssetSelectionActivity.EXTRA_CONTENTITEMID,
									vodDetails.getContentId());
							startActivityForResult(movieAssetSelectionIntent, MovieAssetSelectionActivity.MOVIEASSETSELECTION_REQUEST_CODE);
						} else if (result.size() > 0) {
							// With a single asset, its id is used directly. On success the
							// download button is refreshed and a notification confirms the
							// download.
							ApplicationClient.startMovieAssetDownload(result.get(0).getAssetId(),
									vodDetails.getContentId()).continueWith(new CallableTask<Void, Void>() {
								@Override
								public Void call(Task<Void> task) throws Exception {
									task.get();
									refreshDownloadButtonState();
									showNotification(R.string.voddetails_movie_asset_download_header,
											R.string.voddetails_movie_asset_download_message);
									return null;
								}
							}, new HandlerExecutorService()).continueWith(ActivityNotificationUtils.errorCallback(VodDetailsActivity.this), new HandlerExecutorService());
						}
						return null;
					}
				}).continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}

	/**
	 * The returned callable yields a task rather than a result, so loadData unwraps it to wait for
	 * the fetch and bind.
	 */
	private CallableTask<Task<Void>, Void> taskLoadData(final ContentId contentId) {
		return new CallableTask<Task<Void>, Void>() {
			@Override
			public Task<Void> call(Task<Void> task) throws Exception {
				task.get(); // just to rethrow exception if preloading failed
				// concretize loading task
				return ApplicationClient.getVodDetails(contentId)
				// update data: dataBind
				.continueWith(new CallableTask<Void, Metainfo<VodDetailsAbstract>>() {
					@Override
					public Void call(Task<Metainfo<VodDetailsAbstract>> task) throws InterruptedException,
							ExecutionException {
						// The details are stored before binding because dataBind and every button
						// handler read this field.
						VodDetailsActivity.this.vodDetails = task.get().data;
						VodDetailsActivity.this.dataBind();
						// After the first bind, a timer callback is registered that keeps
						// refreshing the button states through refreshDynamicData.
						VodDetailsActivity.this.setTimerCallback(new Runnable() {
							@Override
							public void run() {
								VodDetailsActivity.this.refreshDynamicData();
							}
						});
						// The download button is refreshed here because any earlier onResume call
						// ran before vodDetails existed.
						refreshDownloadButtonState();
						return null;
					}
				}, new HandlerExecutorService());
			}
		};
	}

	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> task) throws Exception {
				// The indicator is dismissed and the buttons refreshed before the rethrow, so the
				// indicator is hidden even when loading failed.
				VodDetailsActivity.this.dismissProgressIndicator();
				VodDetailsActivity.this.refreshDynamicData();
				task.get(); // just to rethrow exception if loading failed
				return null;
			}
		};
	}

	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> task) throws Exception {
				task.get(); // just to rethrow exception
				// The progress indicator is shown only if the previous step did not fail.
				VodDetailsActivity.this.showProgressIndicator(busyIndicator, detailsLayout);
				return null;
			}
		};
	}

	/**
	 * This method will be called, when the watchlist button was pressed.
	 */
	protected Task<Void> onButtonWatchlistPressed() {
		// After the user confirms login, watchlist membership is checked. If the item is on the
		// list, a delete confirmation dialog is shown. If it is not, a result that asks to add it
		// is made directly. A declined login produces null, and the later steps skip to refreshing
		// the button.
		if (vodDetails != null) {
			return askUserForLogin(R.string.voddetails_login_dialog_watchlist_message).continueWith(
					new CallableTask<Task<Boolean>, Boolean>() {
						@Override
						public Task<Boolean> call(Task<Boolean> task) throws Exception {
							if (task.get().booleanValue()) {
								return ApplicationClient.isOnVodWatchlist(vodDetails.getContentId());
							} else {
								return Task.fromResult(null);
							}
						}
					}).unwrap().continueWith(new CallableTask<Task<ActivityResultData>, Boolean>() {
				@Override
				public Task<ActivityResultData> call(Task<Boolean> task) throws Exception {
					if (task.get() != null) {
						if (task.get().booleanValue()) {
							return DialogActivity.showDialogAsync(VodDetailsActivity.this, R.string.empty_string,
									R.string.voddetails_delete_dialog_watchlist_message,
									R.string.voddetails_delete_dialog_positive,
									R.string.voddetails_delete_dialog_negative);
						} else {
							// No dialog is needed for adding; the next step recognises this result
							// by its customDataInt.
							return Task.fromResult(new ActivityResultData(RESULT_ADD_WATCHLIST));
						}
					} else {
						return Task.fromResult(null);
					}
				}
			}, new HandlerExecutorService()).unwrap().continueWith(new CallableTask<Task<Void>, ActivityResultData>() {
				@Override
				public Task<Void> call(Task<ActivityResultData> task) throws Exception {
					if (task.get() != null) {
						// RESULT_OK comes from the user confirming the delete dialog; the add case
						// is checked only when that is not the result code.
						if (task.get().resultCode == Activity.RESULT_OK) {
							// from remove
							return ApplicationClient.deleteFromVodWatchList(vodDetails.getContentId());
						} else if (task.get().customDataInt == RESULT_ADD_WATCHLIST) {
							ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.RemindVoDItem);
							return ApplicationClient.addToVodWatchList(vodDetails.getContentId()).toVoid();
						}
					}
					return Task.fromResult(null);
				}
			}).unwrap().continueWith(new CallableTask<Task<Void>, Void>() {
				@Override
				public Task<Void> call(Task<Void> task) throws Exception {
					task.get();
					// The refresh task is unwrapped, so the returned task completes only once the
					// button shows the new state.
					return refreshWatchlistButtonState();
				}
			}).unwrap().continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
		} else {
			// Without loaded details the press is ignored and the button is not re-enabled here.
			return Task.fromResult(null);
		}
	}

	/**
	 * This method refreshes the watchlist button state.
	 */
	private Task<Void> refreshWatchlistButtonState() {
		// Both branches enable the button. The active icon appears only when the user is logged in
		// and the item is on the watchlist; a logged-out user yields null and gets the plain icon.
		if (vodDetails != null) {
			return ApplicationClient.isUserLoggedIn().continueWith(new CallableTask<Task<Boolean>, Boolean>() {
				@Override
				public Task<Boolean> call(Task<Boolean> task) throws Exception {
					if (task.get().booleanValue()) {
						return ApplicationClient.isOnVodWatchlist(vodDetails.getContentId());
					} else {
						return Task.fromResult(null);
					}
				}
			}).unwrap().continueWith(new CallableTask<Void, Boolean>() {
				@Override
				public Void call(Task<Boolean> task) throws Exception {
					if (task.get() != null) {
						ViewUtils.setButtonEnabled(buttonWatchlist, true);
						buttonWatchlist
								.setImageResource(task.get().booleanValue() ? R.drawable.details_button_watchlist_active
										: R.drawable.details_button_watchlist);
					} else {
						ViewUtils.setButtonEnabled(buttonWatchlist, true);
						buttonWatchlist.setImageResource(R.drawable.details_button_watchlist);
					}
					return null;
				}
			}, new HandlerExecutorService());
		} else {
			return Task.fromResult(null);
		}
	}
}
