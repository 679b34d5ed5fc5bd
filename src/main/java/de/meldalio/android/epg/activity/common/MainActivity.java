/*
 * Runs the overview screen: a list menu whose entries depend on whether the user is logged in,
 * above a pager of top recommendations fetched from the backend. loadData chains the menu build, a
 * pre-load step that hides the pager behind a busy indicator, the recommendation fetch, and a
 * post-load step that reveals the pager again. onResume rebuilds the menu and calls refreshData,
 * which fetches recommendations without the busy UI and may show an update notice. Recommendation
 * results and the pager position saved in onPause flow through shared fields, and errors from
 * every chain end in an ActivityNotificationUtils error callback.
 */
package de.meldalio.android.epg.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import de.meldalio.DateUtils;
import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.dialog.NotificationActivity;
import de.meldalio.android.epg.activity.recommendations.RecommendationsActivity;
import de.meldalio.android.epg.activity.recordings.RecordingsActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.AtiOptOutActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.activity.tv.TvByHourActivity;
import de.meldalio.android.epg.activity.videoload.VideoloadActivity;
import de.meldalio.android.epg.activity.watchlist.WatchListActivity;
import de.meldalio.android.epg.adapter.MenuItemAdapter;
import de.meldalio.android.epg.adapter.RecommendationItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;
import de.meldalio.android.epg.viewmodel.OverviewMenuItemViewModel;
import de.meldalio.android.epg.viewmodel.OverviewMenuOptions;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.backend.model.UpdateInfo;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The list area inherited from BaseListActivity holds the menu, which initializeMenu fills through
 * setListAdapter.
 */
public class MainActivity extends BaseListActivity {
	private static final String TAG = MainActivity.class.getName();
	/**
	 * The third argument is the activity a click opens; Login and Logout pass null because
	 * onListItemClick handles them before it uses getTargetView.
	 */
	private static final OverviewMenuItemViewModel ITEM_TV_LOGIN = new OverviewMenuItemViewModel(OverviewMenuOptions.Login, R.string.overview_menu_login, null);
	private static final OverviewMenuItemViewModel ITEM_TV_LOGOUT = new OverviewMenuItemViewModel(OverviewMenuOptions.Logout, R.string.overview_menu_logout, null);
	private static final OverviewMenuItemViewModel ITEM_TV_PROGRAMM = new OverviewMenuItemViewModel(OverviewMenuOptions.TvProgramm, R.string.overview_menu_tvprogram, TvByHourActivity.class);
	private static final OverviewMenuItemViewModel ITEM_TV_RECOMMENDATION = new OverviewMenuItemViewModel(OverviewMenuOptions.Recommendation, R.string.overview_menu_recommendation, RecommendationsActivity.class);
	private static final OverviewMenuItemViewModel ITEM_TV_RECORDINGS = new OverviewMenuItemViewModel(OverviewMenuOptions.Recordings, R.string.overview_menu_recordings, RecordingsActivity.class);
	private static final OverviewMenuItemViewModel ITEM_TV_VIDEO = new OverviewMenuItemViewModel(OverviewMenuOptions.Video, R.string.overview_menu_video, VideoloadActivity.class);
	private static final OverviewMenuItemViewModel ITEM_TV_WATCHLIST = new OverviewMenuItemViewModel(OverviewMenuOptions.Watchlist, R.string.overview_menu_watchlist, WatchListActivity.class);

	/**
	 * The array order is the on-screen order of the menu, and logged in it ends with Logout.
	 */
	private static final OverviewMenuItemViewModel[] OPTIONS_LOGGED_IN = { ITEM_TV_RECOMMENDATION, ITEM_TV_PROGRAMM, ITEM_TV_VIDEO, ITEM_TV_RECORDINGS, ITEM_TV_WATCHLIST, ITEM_TV_LOGOUT };
	/**
	 * Logged out, the menu drops Recordings and Watchlist and shows Login instead of Logout.
	 */
	private static final OverviewMenuItemViewModel[] OPTIONS_LOGGED_OUT = { ITEM_TV_RECOMMENDATION, ITEM_TV_PROGRAMM, ITEM_TV_VIDEO, ITEM_TV_LOGIN };

	@Annotations.ViewMapping(resourceId = R.id.overview_menu_privacy)
	private TextView privacy;

	@Annotations.ViewMapping(resourceId = R.id.overview_recommendations_pager)
	private ViewPager recommendationsViewPager;
	/**
	 * Created in onCreate before loadData runs, because taskLoadData writes each recommendation
	 * result into it.
	 */
	private RecommendationItemAdapter recommendationAdapter;
	/**
	 * Starts at 0, so the first display shows the first page; onPause updates it, but only
	 * taskPostLoadData (the loadData path) applies it, and refreshData does not.
	 */
	private int recommendationsViewPagerIndex = 0;
	@Annotations.ViewMapping(resourceId = R.id.overview_recommendations_pager_indicator)
	private CirclePageIndicator recommendationsViewPagerIndicator;
	@Annotations.ViewMapping(resourceId = R.id.overview_recommendations_busy)
	private LinearLayout recommendationsBusyIndicator;
	@Annotations.ViewMapping(resourceId = R.id.overview_recommendations)
	private RelativeLayout recommendationsContentArea;
	/**
	 * checkBackendTime gets the time of each recommendations response, and only a response it
	 * accepts replaces the pager contents.
	 */
	private BackendTimeManager backendTimeManager;
	/**
	 * Replaced with a new list on every initializeMenu call, so the menu adapter never holds the
	 * static arrays themselves.
	 */
	private List<MenuItemViewModel> overviewMenuOptions;

	public MainActivity() {
		backendTimeManager = new BackendTimeManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.instance.d(TAG, "Enter onCreate");

		setContentView(R.layout.overview);
		initializeView();
		setActionBarTitle(R.string.overview_actionbar_title);

		// Clicks on a pager item only send an analytics page tag here.
		recommendationAdapter = new RecommendationItemAdapter(getLayoutInflater(), null, getContentResolver());
		recommendationAdapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenTeaserstageItem);
			}
		});
		recommendationsViewPager.setAdapter(recommendationAdapter);
		// The indicator is attached after the adapter is set, so it tracks the pages that adapter
		// provides.
		recommendationsViewPagerIndicator.setViewPager(recommendationsViewPager);

		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AtiOptOutActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		// onResume follows onCreate and also calls initializeMenu and refreshData, so a first
		// start builds the menu and fetches recommendations along both paths.
		loadData();
		Logger.instance.d(TAG, "Leave onCreate");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater toolbarMenuInflater = getMenuInflater();
		toolbarMenuInflater.inflate(R.menu.default_optionsmenu, menu);

		return true;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// The cast holds because initializeMenu fills the list only from the two
		// OverviewMenuItemViewModel arrays.
		OverviewMenuItemViewModel menuItem = (OverviewMenuItemViewModel) getListAdapter().getItem(position);
		if (menuItem.getOption() == OverviewMenuOptions.Logout) {
			// Logout flow: a confirmation dialog, then the backend logout on confirm, then cleanup
			// on the handler executor. unwrap flattens the nested task the first step returns, and
			// a failure at any step reaches the error callback.
			DialogActivity.showDialogAsync(MainActivity.this, R.string.logout_header, R.string.logout_message)
					.continueWith(new CallableTask<Task<String>, ActivityResultData>() {
						@Override
						public Task<String> call(Task<ActivityResultData> task) throws Exception {
							Task<String> resultTask;
							if (task.get().resultCode == Activity.RESULT_OK) {
								MainActivity.this.showProgressDialog(R.string.logout_progressdialog_header, R.string.logout_progressdialog_message);
								resultTask = ApplicationClient.logout().continueWith(new CallableTask<String, Void>() {
									@Override
									public String call(Task<Void> task) throws Exception {
										// Calling get lets a failed logout surface through this
										// task instead of being mapped to "success".
										task.get();
										return "success";
									}
								});
							} else {
								// A null result marks a cancelled dialog, and the next step checks
								// for null to skip the cleanup.
								resultTask = Task.fromResult((String) null);
							}
							return resultTask;
						}
					}, new HandlerExecutorService())
					.unwrap()
					.continueWith(new CallableTask<Void, String>() {
						@Override
						public Void call(Task<String> task) throws Exception {
							// Runs on both outcomes, so the progress dialog is dismissed even when
							// the user cancelled.
							dismissProgressDialog();
							if (task.get() != null) {
								ServiceClientContextAuthentication.instance.removeChannelConfigurations();
								// loadData rebuilds the now logged-out menu and reloads the
								// recommendations with the busy indicator.
								loadData();
							}
							return null;
						}
					}, new HandlerExecutorService())
					.continueWith(ActivityNotificationUtils.errorCallback(MainActivity.this), new HandlerExecutorService());
		} else if (menuItem.getOption() == OverviewMenuOptions.Login) {
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			// After returning from login, onResume calls initializeMenu, so the menu switches to
			// the logged-in entries.
			startActivityForResult(intent, 3);
		} else {
			// Every entry other than Login and Logout carries a non-null target class, so this
			// Intent always names an activity.
			startActivity(new Intent(this, menuItem.getTargetView()));
		}
	}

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
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// store currentIndex for later restore on onResume
		recommendationsViewPagerIndex = recommendationsViewPager.getCurrentItem();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.instance.d(TAG, "Enter onResume");
		// If the app is flagged as crashed, the activity finishes and the app exits, and the flag
		// is reset so a later start proceeds normally; super.onResume still runs as Android
		// requires.
		if (App.isCrashed()) {
			finish();
			App.setCrashed(false);
			App.exit();
		}
		super.onResume();
		// Rebuilt on every resume so the menu reflects login changes made in other screens.
		initializeMenu();
		refreshData();

		Logger.instance.d(TAG, "Leave onResume");
	}

	/**
	 * Unlike loadData, this path shows no busy indicator and does not restore the pager index.
	 * Because taskLoadData arms a timer that calls refreshData again, it repeats as long as the
	 * backend time check accepts the responses.
	 */
	private void refreshData() {
		Task.fromResult((Void) null)
				.continueWith(taskLoadData())
				.unwrap()
				.continueWith(ActivityNotificationUtils.errorCallback());

		processUpdateInfo();
	}

	/**
	 * Fetches the update info, waits 2000 ms, then on the handler executor shows a notice if none
	 * was shown before, if the stored timestamp cannot be parsed, or if more than the info's
	 * interval in minutes has passed since the last showing.
	 */
	private void processUpdateInfo() {
		ApplicationClient.getUpdateInfo(App.updateInfoFileName).delay(2000)
				.continueWith(new CallableTask<Object, UpdateInfo>() {
					@Override
					public Object call(Task<UpdateInfo> task) throws Exception {
						UpdateInfo updateInfo = task.get();
						if (updateInfo != null) {
							String lastUpdateInfo = ServiceClientContextAuthentication.instance.getLastUpdateInfo();

							Boolean showUpdateInfo = false;
							if (lastUpdateInfo == null) {
								showUpdateInfo = true;
							} else {
								try {
									Calendar calLastUpdateInfo = DateUtils.stringUTCToDateTime(lastUpdateInfo, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
									// Interval in minutes becomes milliseconds: with an interval
									// of 60 the limit is 3,600,000 ms, so a notice last shown 90
									// minutes ago (5,400,000 ms) is shown again.
									if (Calendar.getInstance().getTimeInMillis() - calLastUpdateInfo.getTimeInMillis() > (updateInfo.getInterval() * 60L * 1000L) ) { // Minuten
										showUpdateInfo = true;
									}
								} catch (Exception e) {
									// wenn das Parsen des Strings fehlschlaegt
									showUpdateInfo = true;
								}
							}
							
							if (showUpdateInfo) {
								// The current time is stored and saved before the dialog opens, so
								// a resume within the interval does not show it again.
								lastUpdateInfo = DateUtils.dateTimeToUTCString(Calendar.getInstance());
								ServiceClientContextAuthentication.instance.setLastUpdateInfo(lastUpdateInfo);
								ServiceClientContextAuthentication.instance.saveData();
								NotificationActivity.showDialogAsync(MainActivity.this, updateInfo.getUpdateTitle(),
										updateInfo.getUpdateText(), true);
								return updateInfo;
							}
						}
						return null;
					}
				}, new HandlerExecutorService());
	}

	/**
	 * Waits on the previous task, fetches the top recommendations, then on the handler executor
	 * applies the result only if checkBackendTime accepts its time. A rejected response leaves the
	 * pager unchanged and does not arm the timer again.
	 */
	private CallableTask<Task<Void>, Void> taskLoadData() {
		return new CallableTask<Task<Void>, Void>() {
			@Override
			public Task<Void> call(Task<Void> task) throws Exception {
				task.get();
				return ApplicationClient.getTopRecommendations().continueWith(new CallableTask<Void, Metainfo<List<RecommendationItemAbstract>>>() {
					@Override
					public Void call(Task<Metainfo<List<RecommendationItemAbstract>>> task) throws Exception {
						if (backendTimeManager.checkBackendTime(task.get().time)) {
							// Clearing first replaces the old page set instead of appending to it,
							// and a null data list leaves the pager empty.
							recommendationAdapter.clear();
							List<RecommendationItemAbstract> result = task.get().data;
							if (result != null)
								for (RecommendationItemAbstract item : result)
									recommendationAdapter.add(item);
							recommendationAdapter.notifyDataSetChanged();
							setTimerCallback(new Runnable() {
								@Override
								public void run() {
									refreshData();
								}
							});
						}
						return null;
					}
				}, new HandlerExecutorService());
			}
		};
	}

	/**
	 * The pager state is restored and both the busy indicator and any logout progress dialog are
	 * dismissed before task.get, so the UI recovers even when loading failed; that failure then
	 * passes on to the error callback.
	 */
	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> task) throws Exception {
				recommendationsViewPager.setCurrentItem(recommendationsViewPagerIndex, false);
				recommendationsViewPager.setVisibility(View.VISIBLE);
				recommendationsViewPagerIndicator.setVisibility(View.VISIBLE);
				dismissProgressIndicator();
				dismissProgressDialog();
				AnimationUtils.startAnimation(recommendationsContentArea, MainActivity.this, R.anim.alpha);
				task.get();
				return null;
			}
		};
	}

	/**
	 * get runs first, so a failed menu build skips hiding the pager and passes straight down the
	 * chain.
	 */
	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> task) throws Exception {
				task.get();
				showProgressIndicator(recommendationsBusyIndicator, recommendationsContentArea);
				recommendationsViewPager.setVisibility(View.INVISIBLE);
				recommendationsViewPagerIndicator.setVisibility(View.INVISIBLE);
				return null;
			}
		};
	}

	/* INITIALIZE MENU */
	private Task<Void> initializeMenu() {
		// If the login check throws, the catch falls back to the logged-out menu, so the list is
		// filled on either result.
		return ApplicationClient.isUserLoggedIn()
				.continueWith(new CallableTask<Void, Boolean>() {
					@Override
					public Void call(Task<Boolean> task) throws Exception {
						try {
							if (task.get()) {
								overviewMenuOptions = new ArrayList<MenuItemViewModel>();
								overviewMenuOptions.addAll(Arrays.asList(OPTIONS_LOGGED_IN));
							} else {
								overviewMenuOptions = new ArrayList<MenuItemViewModel>();
								overviewMenuOptions.addAll(Arrays.asList(OPTIONS_LOGGED_OUT));
							}
						} catch (Exception e) {
							overviewMenuOptions = new ArrayList<MenuItemViewModel>();
							overviewMenuOptions.addAll(Arrays.asList(OPTIONS_LOGGED_OUT));
						}

						// A new adapter is set on each call instead of updating the old one.
						MenuItemAdapter adapter = new MenuItemAdapter(MainActivity.this, R.layout.listview_row_menu, overviewMenuOptions);
						setListAdapter(adapter);

						return null;
					}
				}, new HandlerExecutorService());
	}

	private void loadData() {
		// The pre- and post-load steps touch views, so they run on the handler executor; unwrap
		// turns the task returned by taskLoadData into the one the post step waits on.
		initializeMenu()
				.continueWith(taskPreLoadData(), new HandlerExecutorService())
				.continueWith(taskLoadData())
				.unwrap()
				.continueWith(taskPostLoadData(), new HandlerExecutorService())
				.continueWith(ActivityNotificationUtils.errorCallback(MainActivity.this), new HandlerExecutorService());
	}
}
