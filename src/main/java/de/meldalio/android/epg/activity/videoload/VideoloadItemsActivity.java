/*
 * Lists the video items below one navigation entry in an expandable list whose groups stay open.
 * onCreate reads the entry from the intent extra, installs the adapter and calls loadData.
 * loadData shows a busy indicator, fetches the entry's items, sorts them by rating, expands every
 * group and then reveals the content. Each successful fetch arms a timer whose callback runs
 * refreshData, which repeats the fetch with the other sort call. When the user is logged in,
 * refreshData also loads the watch list and marks the items found on it.
 */
package de.meldalio.android.epg.activity.videoload;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.BaseExpandableListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.backend.model.VideoNavigationEntry;
import de.meldalio.epg.common.JsonSerialization;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstractList;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

public class VideoloadItemsActivity extends BaseExpandableListActivity {

	private final static String TAG = VideoloadItemsActivity.class.getName();
	
	/**
	 * Shared by the item fetch and the watch list fetch, which use its checkBackendTime and
	 * checkBackendTimeReminders checks respectively.
	 */
	private BackendTimeManager backendTimeManager = new BackendTimeManager();
	
	@Annotations.ViewMapping(resourceId = R.id.search_result_busy)
	private LinearLayout busyIndicator;

	@Annotations.ViewMapping(resourceId = R.id.search_result_content_area)
	private LinearLayout contentArea;
	
	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView listView;
	
	@Annotations.ViewMapping(resourceId = android.R.id.empty)
    private TextView emptyTextView;
	
	private ListContentItemAdapter contentItemAdapter;
	
	/**
	 * Parsed once in onCreate; every fetch reads its id.
	 */
	private VideoNavigationEntry videoNavigationEntry;
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Logger.instance.d(TAG, "Enter onChildClick");
		
		ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
		
		// Items without a content id open nothing, but the tap is still consumed because the
		// method returns true.
		if (item.getContentId() != null) {
			Intent vodDetailIntent = new Intent(this, VodDetailsActivity.class);
			vodDetailIntent.putExtra(VodDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
			startActivity(vodDetailIntent);
		}

		Logger.instance.d(TAG, "Leave onChildClick");
		
		return true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoload_search_result);
		initializeView();
		
		String videoNavigationEntryJson = getIntent().getStringExtra(VideoloadActivity.EXTRA_VIDEONAVIGATIONENTRY);
		videoNavigationEntry = JsonSerialization.fromJson(videoNavigationEntryJson, new TypeToken<VideoNavigationEntry>(){});
		
		setActionBarTitle(videoNavigationEntry.getDisplayName());
		emptyTextView.setText(R.string.videoload_emtpy_list);
		
		contentItemAdapter = new ListContentItemAdapter(this, 
										  R.layout.listview_row_content_item_header, 
										  R.layout.listview_row_content_item_vod_entry);

		setListAdapter(contentItemAdapter);
		
		// Returning true marks every group click as handled, so a tap never collapses a group and
		// the groups expanded after loading stay open.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		loadData();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.vod_optionsmenu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.vod_optionsmenu_rating:
				contentItemAdapter.sort(SortingOptions.RATING);
				break;
				
			case R.id.vod_optionsmenu_year:
				contentItemAdapter.sort(SortingOptions.YEAR);
				break;
				
			case R.id.vod_optionsmenu_price:
				contentItemAdapter.sort(SortingOptions.PRICE);
				break;
				
			case R.id.vod_optionsmenu_az:
				contentItemAdapter.sort(de.meldalio.android.epg.viewmodel.SortingOptions.TITLE);
				break;
				
			case R.id.vod_optionsmenu_search:
				SearchActivity.openSearch(this);
				break;
				
			case R.id.vod_optionsmenu_info:
				InfoActivity.openInfoActivity(this);
				break;
				
			case R.id.vod_optionsmenu_settings:
				SettingsMenuActivity.openSettingsMenu(this);
				break;
		}

		// Runs after every menu choice, including search, info and settings, so the list is
		// redrawn and every group is expanded again after a re-sort.
		contentItemAdapter.notifyDataSetChanged();
		
	    for (int i=0; i < contentItemAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
	    }
	    
		return super.onOptionsItemSelected(item);
	}
	
	
	private void loadData() {
		// unwrap makes the post-load step wait for the inner fetch task returned by taskLoadData,
		// rather than for the outer task that only starts it.
		Task.fromResult(null, TAG + " loadData")
			.continueWith(taskPreLoadData(), new HandlerExecutorService())
			.continueWith(taskLoadData(true))
			.unwrap()
			.continueWith(taskPostLoadData(), new HandlerExecutorService())
			.continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}
	
	
	/**
	 * Runs from the timer with no busy indicator and passes false, so sort(false) is called
	 * instead of re-sorting by rating. Watch list marks are applied only here, so items carry none
	 * until the first refresh.
	 */
	private void refreshData() {
		Task.fromResult(null)
			.continueWith(taskLoadData(false))
			.unwrap()
			.continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
		
		// This chain is not sequenced after the item fetch above; it only waits for the login
		// check.
		ApplicationClient.isUserLoggedIn()
			.continueWith(taskLoadDynamicData(), new HandlerExecutorService());
	}
	
	
	private CallableTask<Task<Void>, Void> taskLoadData(
			final boolean sortRequired) {
		
		return new CallableTask<Task<Void>, Void>() {
			@Override
			public Task<Void> call(Task<Void> t) throws Exception {
				
				t.get();
				
				return ApplicationClient.getVideoNavigationTreeItems(videoNavigationEntry.getId())
						.continueWith(new CallableTask<Void, Metainfo<VodDataAbstractList>>() {
							@Override
							public Void call(Task<Metainfo<VodDataAbstractList>> t) throws Exception {
								
								// Items are replaced only when backendTimeManager.checkBackendTime
								// accepts the response time; otherwise the shown list is kept, and
								// the timer below is armed either way.
								if(backendTimeManager.checkBackendTime(t.get().time)) {
									contentItemAdapter.clear();
									
									VodDataAbstractList vodDataAbstractList = t.get().data;
									
									if(vodDataAbstractList != null) {
										contentItemAdapter.initializeComplete(vodDataAbstractList);
										
										// sortRequired is true only when called from loadData, so
										// the first load orders by rating and refreshes call
										// sort(false).
										if(sortRequired) {
											contentItemAdapter.sort(SortingOptions.RATING);
										}
										else {
											contentItemAdapter.sort(false);
										}
										
										// immer alle Gruppen expanden
										for (int i=0; i < contentItemAdapter.getGroupCount(); i++) {
											listView.expandGroup(i);
									    }
									}
									
									contentItemAdapter.notifyDataSetChanged();
								}
								
								// Re-armed after each successful fetch. A failed request throws
								// from t.get() above, so the timer is not set again.
								setTimerCallback(new Runnable() {
									@Override
									public void run() {
										refreshData();
									}
								});
								
								return null;
							}
						}, new HandlerExecutorService());
			}
		};
	}
	
	
	private CallableTask<Task<Void>, Boolean> taskLoadDynamicData() {
		return new CallableTask<Task<Void>, Boolean>() {
			@Override
			public Task<Void> call(Task<Boolean> t) throws Exception {
				// When the login check reports false, nothing is fetched and the returned task
				// completes at once.
				if(t.get().booleanValue()) {
					ApplicationClient.getVodWatchList()
						.continueWith(new CallableTask<Void, Metainfo<VodDataAbstractList>>() {
								@Override
								public Void call(Task<Metainfo<VodDataAbstractList>> t) throws Exception {
									
									// Uses the reminders time check, which is separate from the
									// one guarding the item list.
									if(backendTimeManager.checkBackendTimeReminders(t.get().time)) {
										VodDataAbstractList vodWatchList = t.get().data;
										
										// Walks every child of every group. An item counts as on
										// the watch list when getItem finds its content id; an
										// item whose id is absent has its flag cleared.
										for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
											for (int j = 0; j < contentItemAdapter.getChildrenCount(i); j++) {
												ListContentItemAbstract vodItem = (ListContentItemAbstract) contentItemAdapter.getChild(i, j);
												
												vodItem.setOnWatchlist(vodWatchList.getItem(vodItem.getContentId(), null) != null);
											}
										}
										
										contentItemAdapter.notifyDataSetChanged();
									}
									
									return null;
								}
							}, 
							new HandlerExecutorService());
				}
				
				// Returns without waiting for the watch list request, which finishes in its own
				// continuation.
				return Task.fromResult(null);
			}
		};	
	}
	
	
	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> t) throws Exception {
				
				// The view is restored before t.get(), so a failed load still removes the busy
				// indicator before the error callback receives the exception.
				dismissProgressIndicator();
				
				AnimationUtils.startAnimation(contentArea, VideoloadItemsActivity.this, R.anim.alpha);
				
				t.get();
				
				return null;
			}
		};
	}
	

	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> t) throws Exception {
				
				// Stops before showing the indicator if the step before it failed.
				t.get();
				
				showProgressIndicator(busyIndicator, contentArea);
				
				return null;
			}
		};
	}
	
	
}
