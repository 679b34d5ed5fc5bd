/*
 * Shows the video section's start screen: a pager of up to six recommended items with a circle
 * indicator, above a list of top-level navigation entries. onCreate wires the pager to its adapter
 * and indicator, then calls loadData. That chains a pre-load step that hides the pager behind a
 * busy indicator, then taskLoadData, which requests the tips and the navigation tree together and
 * fills both views, then a post-load step that reveals them. Each successful fetch arms a timer
 * whose callback runs refreshData, which repeats only the fetch step. Taps on list entries, here
 * and in the grid screen, go through navigateItem.
 */
package de.meldalio.android.epg.activity.videoload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import de.meldalio.DateUtils;
import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.adapter.RecommendationItemAdapter;
import de.meldalio.android.epg.adapter.VideoNavigationTextEntryAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.VideoNavigationEntryViewModel;
import de.meldalio.android.epg.viewmodel.VideoNavigationTextEntryViewModel;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.backend.model.VideoNavigationEntry;
import de.meldalio.epg.backend.model.VideoNavigationResult;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoloadActivity extends BaseListActivity {

	private static final String TAG = VideoloadActivity.class.getName();
	
	/**
	 * navigateItem stores the chosen entry's JSON under this key for whichever screen it starts,
	 * and that screen parses it back.
	 */
	public static final String EXTRA_VIDEONAVIGATIONENTRY = TAG + ".videoNavigationEntry";
	
	@Annotations.ViewMapping(resourceId = R.id.videoload_overview_recommendations_busy)
	private LinearLayout recommendationsBusyIndicator;
	
	@Annotations.ViewMapping(resourceId = R.id.videoload_overview_recommendations_pager)
	private ViewPager recommendationsViewPager;
	/**
	 * Only ever 0 in this class, so the post-load step always returns the pager to its first page.
	 */
	private int recommendationsViewPagerIndex=0;
	
	@Annotations.ViewMapping(resourceId = R.id.videoload_overview_recommendations)
	private RelativeLayout recommendationsContentArea;
	
	@Annotations.ViewMapping(resourceId = R.id.videoload_overview_recommendations_pager_indicator)
	private CirclePageIndicator recommendationsViewPagerIndicator;
	
	private RecommendationItemAdapter recommendationAdapter;
	
	private BackendTimeManager backendTimeManager = new de.meldalio.android.epg.activity.BackendTimeManager();
	
	/**
	 * Time stamp of the last navigation tree that was applied; the menu list is rebuilt only when
	 * a response carries a different time. It starts at the moment the activity is created.
	 */
	private Date backendTimeMenu = new Date();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.videoload_overview);
	    
	    ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenVideoload);
	    
	    initializeView();
	    
		setActionBarTitle(R.string.videoload_overview_actionbar_title);
		
	    recommendationAdapter = new RecommendationItemAdapter(getLayoutInflater(), 
	    		null, 
	    		getContentResolver());
	    
	    recommendationsViewPager.setAdapter(recommendationAdapter);
	    recommendationsViewPagerIndicator.setViewPager(recommendationsViewPager);
	    
	    // Must come after the pager, indicator and adapter are set up, because the load steps fill
	    // and show them.
	    loadData();
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The list adapter holds the text view models built in taskLoadData, which is why this
		// cast matches what setListAdapter installed.
		navigateItem(this, (VideoNavigationTextEntryViewModel)getListAdapter().getItem(position));
	}

	/**
	 * Chooses the target screen from the entry's content type: Data opens the items list, Image
	 * the grid and Text a nested list. Any other type leaves intent null, so nothing is started.
	 * It is static so the grid screen can reuse it for its own taps.
	 */
	public static void navigateItem(final Activity activity, final VideoNavigationEntryViewModel item) {
		Intent intent = null;
		
		switch (item.getContentType()) {
			case Data:
				intent = new Intent(activity, VideoloadItemsActivity.class);
				break;
	
				
			case Image:
				intent = new Intent(activity, VideoloadGridActivity.class);
				break;
	
				
			case Text:
				intent = new Intent(activity, VideoloadListActivity.class);
				break;
				
				
			default:
				break;
		} 
		
		if (intent != null) {
			intent.putExtra(EXTRA_VIDEONAVIGATIONENTRY, item.getJson());
			
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * Aktualisiert die angezeigten Daten
	 */
	private void refreshData() {
		// Repeats only the fetch step, so no busy indicator appears and the pager stays visible
		// during a periodic refresh; errors still reach the error callback.
		Task.fromResult(null)
			.continueWith(taskLoadData())
			.unwrap()
			.continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}
	
	
	private void loadData()
	{
		// unwrap is needed because taskLoadData returns the inner fetch task. Without it, the
		// post-load step would run as soon as the requests were started instead of after their
		// results are applied.
		Task.fromResult(null, VideoloadActivity.TAG + " loadData")
			.continueWith(taskPreLoadData(), new HandlerExecutorService())
			.continueWith(taskLoadData())
			.unwrap()
			.continueWith(taskPostLoadData(), new HandlerExecutorService())
			.continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
	}
	
	
	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> t) throws Exception {
				
				// Rethrows any fault from the preceding step before any view is touched.
				t.get();
				
				showProgressIndicator(recommendationsBusyIndicator, 
						recommendationsContentArea);
				
				recommendationsViewPager.setVisibility(View.INVISIBLE);
				recommendationsViewPagerIndicator.setVisibility(View.INVISIBLE);
				
				return null;
			}
		};
	}
	
	
	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {
			@Override
			public Void call(Task<Void> t) throws Exception {
				
				recommendationsViewPager.setCurrentItem(recommendationsViewPagerIndex,
						false);
				
				recommendationsViewPager.setVisibility(View.VISIBLE);
				recommendationsViewPagerIndicator.setVisibility(View.VISIBLE);
				
				dismissProgressIndicator();
				
				AnimationUtils.startAnimation(recommendationsContentArea, VideoloadActivity.this, R.anim.alpha);
				
				// Runs after the views are restored, so a failed load still hides the busy
				// indicator and shows the content area before its exception passes on to the error
				// callback.
				t.get();
				
				return null;
			}
		};
	}
	

	private CallableTask<Task<Void>, Void> taskLoadData() {
		return new CallableTask<Task<Void>, Void>() {
			@SuppressWarnings("unchecked")
			@Override
			public Task<Void> call(Task<Void> t) throws Exception {
				
				t.get();
				
				// Both requests are started before either is awaited, so they are in flight at the
				// same time.
				final Task<Metainfo<List<RecommendationItemAbstract>>> taskVideoTipps =
						ApplicationClient.getVideoTipps(DateUtils.getCurrentDay());
				
				final Task<Metainfo<VideoNavigationResult>> taskMainMenu =
						ApplicationClient.getVideoNavigationTree();
				
				return Task.whenAll(taskVideoTipps.toVoid(), taskMainMenu.toVoid())
					.continueWith(new CallableTask<Void, List<Task<Void>>>() {
						@Override
						public Void call(Task<List<Task<Void>>> t) throws Exception {
							
							// whenAll does not fault: a failed request throws from its own get()
							// below and so reaches the error callback, and the timer is not
							// re-armed. A failed menu request throws after the tips are replaced.
							t.get();
							
							// Tips are replaced only when backendTimeManager.checkBackendTime
							// accepts the response time; otherwise the current pages stay.
							if(backendTimeManager.checkBackendTime(taskVideoTipps.get().time)) {
								recommendationAdapter.clear();
								
								List<RecommendationItemAbstract> recommendations = taskVideoTipps.get().data;
								
								if (recommendations != null) {
									// Caps the pager at six pages: a list of 10 tips becomes its
									// first 6, while a list of 6 or fewer is used whole.
									if (recommendations.size() >= 6) {
										recommendations = recommendations.subList(0, 6);
									}
									
									for (RecommendationItemAbstract dataAbstract: recommendations) {
										recommendationAdapter.add(dataAbstract);
									}
								}
								
								recommendationAdapter.notifyDataSetChanged();
							}
							
							if (!backendTimeMenu.equals(taskMainMenu.get().time)) {
								backendTimeMenu = taskMainMenu.get().time;
								VideoNavigationResult navigationResult = taskMainMenu.get().data;
								     
								List<VideoNavigationTextEntryViewModel> model = new ArrayList<VideoNavigationTextEntryViewModel>();
								           
								// Entries with a null or empty display name are left out of the
								// menu list.
								for (VideoNavigationEntry rootMenuItem: navigationResult.getEntries()) {
									if (!StringUtils.IsNullOrEmpty(rootMenuItem.getDisplayName())) {
									model.add(new VideoNavigationTextEntryViewModel(rootMenuItem));
								}   
								}   
								     
								VideoNavigationTextEntryAdapter adapter = new VideoNavigationTextEntryAdapter(VideoloadActivity.this, model);
								        setListAdapter(adapter); 
							}
							
							// Re-armed after every successful fetch, so each refresh schedules the
							// next one.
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
	
}
