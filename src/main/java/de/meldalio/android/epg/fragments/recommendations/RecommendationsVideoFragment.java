/*
 * Shows video recommendations for the selected date in an expandable list grouped under header
 * rows, loading them through chained tasks. onCreateView creates the adapter once, wires the click
 * handlers and starts loadData; a date change runs a longer chain that also checks login and
 * fetches the watch list. Both load chains show a busy indicator on the handler executor, fetch,
 * then dismiss it and fade the content in, sending failures to the notification error callback. A
 * backend-time check guards every adapter update, and each recommendations response sets a timer
 * that later refreshes only the watch-list flags.
 */
package de.meldalio.android.epg.fragments.recommendations;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.view.actionprovider.DatePickerActionProvider;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstractList;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.Calendar;
import java.util.List;

public class RecommendationsVideoFragment extends BaseSwypeListFragment implements DatePickerActionProvider.IOnDateChangedListener {
private static final String TAG = RecommendationsVideoFragment.class.getName();

@Annotations.ViewMapping(resourceId=R.id.list_content_area)
protected LinearLayout contentArea; 

@Annotations.ViewMapping(resourceId=R.id.list_busy)
protected LinearLayout busyIndicator;

private ListContentItemAdapter contentItemAdapter;

@Annotations.ViewMapping(resourceId=android.R.id.empty)
private TextView emptyTextView;

@Annotations.ViewMapping(resourceId=android.R.id.list)
private ExpandableListView listView;

/**
 * Recommendations and watch-list flags are applied only when its checkBackendTime or
 * checkBackendTimeReminders call returns true for the response time.
 */
private BackendTimeManager backendTimeManager = new BackendTimeManager();

@Override
public int getTabIconResource() {
	return R.drawable.recommendations_tabpager_vod;
}

@Override
public int getTabTitleResource() {
	return R.string.recommendations_tab_vod;
}

@Override
public int getTitleResource() {
	return R.string.recommendations_vod_actionbar_title;
}

@Override
public boolean hasDatePicker() {
	return true;
}

private void loadData() {
	// Starts from an already-completed task; taskLoadData returns a nested task, and unwrap
	// flattens it so post-load waits for the fetch callback rather than just its scheduling.
	Task.fromResult(null)
	.continueWith(taskPreLoadData(), new HandlerExecutorService())
	.continueWith(taskLoadData(true))
	.unwrap()
	.continueWith(taskPostLoadData(), new HandlerExecutorService())
	.continueWith(ActivityNotificationUtils.errorCallback(this.getActivity()), new HandlerExecutorService());
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);
	inflater.inflate(R.menu.vod_with_datepicker_optionsmenu, menu);
	// Called after inflate so the provider is set up on the inflated menu items.
	DatePickerActionProvider.initialize(menu);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_list, container, false);
	// Fills the annotated view fields; it must run before emptyTextView and listView are used
	// below, or they are still null.
	ViewInjector.injectView(this, view);
	
	emptyTextView.setText(R.string.recommendations_vod_emtpy_list);
	setHasOptionsMenu(true);
					
	// The adapter survives view recreation, so loaded items are reused and only the first call
	// creates it.
	if (contentItemAdapter == null) {			
		contentItemAdapter = new ListContentItemAdapter(getActivity(), R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_vod_entry);
	}
		
	listView.setAdapter(contentItemAdapter);
		
	listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			// Returning true consumes the click, so header groups never collapse and their entries
			// stay visible.
			return true;
		}
	});
		
	listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			ListContentItemAbstract item = ((ListContentItemAbstract)RecommendationsVideoFragment.this.contentItemAdapter.getChild(groupPosition, childPosition));
			// Entries without a content id open nothing, but the click is still consumed.
			if (item.getContentId() != null) {
				Intent vodDetailIntent = new Intent(RecommendationsVideoFragment.this.getActivity(), VodDetailsActivity.class);
				vodDetailIntent.putExtra(VodDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
				RecommendationsVideoFragment.this.startActivity(vodDetailIntent);
			}
			return true;
		}
	});
	
	loadData();
	
	return view;
}

@Override
public void onDateChanged(Calendar selectedDate) {
	refreshDataAfterDateChanged();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
   switch (item.getItemId()) {
   case R.id.vod_optionsmenu_rating:
		this.contentItemAdapter.sort(SortingOptions.RATING);
		break;
   case R.id.vod_optionsmenu_year:
		this.contentItemAdapter.sort(SortingOptions.YEAR);
		break;
   case R.id.vod_optionsmenu_price:
		 this.contentItemAdapter.sort(SortingOptions.PRICE);
		break;
   case R.id.vod_optionsmenu_az:
		this.contentItemAdapter.sort(SortingOptions.TITLE);
		break;
   case R.id.vod_optionsmenu_search:
		  SearchActivity.openSearch(getActivity());	
		break;
   case R.id.vod_optionsmenu_info:
	   	InfoActivity.openInfoActivity(getActivity());
	   	break;
   case R.id.vod_optionsmenu_settings:
	   	SettingsMenuActivity.openSettingsMenu(getActivity());
	   	break;
   }    
   
    // Runs for every selected item, including search, info, settings and unmatched ids: refreshes
    // the list and expands each group again.
    this.contentItemAdapter.notifyDataSetChanged();
    for(int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
        this.listView.expandGroup(i);
    }
    
	// The parent's result is returned whatever case matched above.
	return super.onOptionsItemSelected(item);	
}

private void refreshData() {
	// Timer path: no busy indicator and no recommendation reload; the login result decides whether
	// taskLoadDynamicData fetches the watch list.
	ApplicationClient.isUserLoggedIn()
	.continueWith(taskLoadDynamicData());
}

private void refreshDataAfterDateChanged() {
	// A null adapter means onCreateView has not run yet, so there are no views or items to
	// refresh.
	if (contentItemAdapter != null) {
		 // Reloads without the rating sort, then checks login and updates watch-list flags; each
		 // unwrap makes the next step wait for a task-returning step. taskLoadDynamicData returns
		 // an already-completed task, so post-load does not wait for the watch-list request.
		 Task.fromResult(null)
		  .continueWith(taskPreLoadData(), new HandlerExecutorService())
		  .continueWith(taskLoadData(false))
		  .unwrap()
		  .continueWith(ApplicationClient.isUserLoggedIn().toCallableTask())
		  .unwrap()
		  .continueWith(taskLoadDynamicData())
		  .unwrap()
		  .continueWith(taskPostLoadData(), new HandlerExecutorService())
		  .continueWith(ActivityNotificationUtils.errorCallback(this.getActivity()), new HandlerExecutorService());
	}
}

/**
 * sortRequire is true for the first load (sort by rating); date changes pass false, which calls
 * the adapter's sort(false) instead.
 */
private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortRequire) {
	return new CallableTask<Task<Void>, Void>() {
		
		@Override
		public Task<Void> call(Task<Void> task) throws Exception {
			// Rethrows a failure from the preload step, so no fetch starts after it.
			task.get();
			return ApplicationClient.getVideoTipps(App.getSelectedDate())
			.continueWith(new CallableTask<Void, Metainfo<List<RecommendationItemAbstract>>>() {
				
				@Override
				public Void call(Task<Metainfo<List<RecommendationItemAbstract>>> task) throws Exception {
					// When the time check fails, the adapter keeps its current items, but the
					// timer below is still set.
					if (RecommendationsVideoFragment.this.backendTimeManager.checkBackendTime(task.get().time)) {
						RecommendationsVideoFragment.this.contentItemAdapter.clear();
						List<RecommendationItemAbstract> recommendations = task.get().data;
						// With null data the adapter stays cleared, so the list shows its empty
						// text.
						if (recommendations != null) {					
							RecommendationsVideoFragment.this.contentItemAdapter.initializeComplete(recommendations);
							if(sortRequire) {
								RecommendationsVideoFragment.this.contentItemAdapter.sort(SortingOptions.RATING);
							} else {
								RecommendationsVideoFragment.this.contentItemAdapter.sort(false);
							}
		
							for(int i = 0; i < RecommendationsVideoFragment.this.contentItemAdapter.getGroupCount(); i++) {
								RecommendationsVideoFragment.this.listView.expandGroup(i);
							}
						}
							
						RecommendationsVideoFragment.this.contentItemAdapter.notifyDataSetChanged();
					}
					
					// Set after every response, whatever the check returned; each run calls
					// refreshData.
					RecommendationsVideoFragment.this.setTimerCallback(new Runnable() {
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
		public Task<Void> call(Task<Boolean> task) throws Exception {
			// When not logged in, no watch-list request is made and a completed task is returned
			// at once.
			if (task.get()) {
				ApplicationClient.getVodWatchList()
				.continueWith(new CallableTask<Task<Metainfo<List<RecommendationItemAbstract>>>, Metainfo<VodDataAbstractList>>() {

					@Override
					public Task<Metainfo<List<RecommendationItemAbstract>>> call(Task<Metainfo<VodDataAbstractList>> task) throws Exception {
						if (RecommendationsVideoFragment.this.backendTimeManager.checkBackendTimeReminders(task.get().time)) {
							VodDataAbstractList vodWatchList = task.get().data;
							for(int groupPosition = 0; groupPosition < RecommendationsVideoFragment.this.contentItemAdapter.getGroupCount(); groupPosition++) {
								for(int childPosition = 0; childPosition < RecommendationsVideoFragment.this.contentItemAdapter.getChildrenCount(groupPosition); childPosition++) {
									ListContentItemAbstract item = (ListContentItemAbstract)RecommendationsVideoFragment.this.contentItemAdapter.getChild(groupPosition, childPosition);
									// Each child's flag is true only if its content id is found in
									// the watch list, null being the default. Example: shown ids A
									// and B, watch list holding B, gives A false and B true.
									item.setOnWatchlist(vodWatchList.getItem(item.getContentId(), null) != null);
								}
							}
							RecommendationsVideoFragment.this.contentItemAdapter.notifyDataSetChanged();
						}
						
						// The chain's result is never read; this only completes the continuation.
						return Task.<Metainfo<List<RecommendationItemAbstract>>>fromResult(null);
					}
				}, new HandlerExecutorService());
			}
			
			return Task.<Void>fromResult(null);
		}
	};
}

private CallableTask<Void, Void> taskPostLoadData() {
	return new CallableTask<Void, Void>() {
		
		@Override
		public Void call(Task<Void> task) throws Exception {
			
			// Dismissing and animating come before task.get, so the indicator is cleared even when
			// an earlier step failed; get then rethrows so the error callback receives that
			// failure.
			RecommendationsVideoFragment.this.dismissProgressIndicator();
			AnimationUtils.startAnimation(contentArea, getActivity(), R.anim.alpha);
			task.get();
			return null;
		}
	};
}

private CallableTask<Void, Void> taskPreLoadData() {
	return new CallableTask<Void, Void>() {
		
		@Override
		public Void call(Task<Void> task) throws Exception {
			// Rethrows an earlier failure before the indicator is shown.
			task.get();
			RecommendationsVideoFragment.this.showProgressIndicator(RecommendationsVideoFragment.this.busyIndicator, RecommendationsVideoFragment.this.contentArea);
			return null;
		}
	};
}
}
