/*
 * Shows TV recommendations for the selected date in an expandable list and marks each entry with
 * its recording and watchlist state. Loading is a task chain: a pre-load step shows the busy
 * indicator, the recommendations are fetched and put into the adapter, and a post-load step hides
 * the indicator, fades the content in and passes any failure to an error callback. A response from
 * the recommendations, recordings and watchlist calls is applied only when backendTimeManager
 * accepts its timestamp. Each recommendations response sets a timer callback that refreshes only
 * the recording and watchlist flags.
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
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.view.actionprovider.DatePickerActionProvider;
import de.meldalio.android.epg.viewmodel.RecommendationItemViewModel;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstractList;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.Calendar;
import java.util.List;

/**
 * Receives date changes from the date picker action provider through the listener interface and
 * reloads the list for the new date.
 */
public class RecommendationsTvFragment extends BaseSwypeListFragment implements DatePickerActionProvider.IOnDateChangedListener
{
	private static final String TAG = RecommendationsTvFragment.class.getName();

	@Annotations.ViewMapping(resourceId = R.id.list_busy)
	protected LinearLayout busyIndicator;
	@Annotations.ViewMapping(resourceId = R.id.list_content_area)
	protected LinearLayout contentArea;
	@Annotations.ViewMapping(resourceId = android.R.id.empty)
	private TextView emptyTextView;
	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView listView;

	/**
	 * Created in onCreateView only while null, so a recreated view reuses the data it already
	 * holds.
	 */
	private ListContentItemAdapter contentItemAdapter;
	/**
	 * Shared by all three response handlers, each of which uses its own check method for
	 * recommendations, recordings and watchlist.
	 */
	private BackendTimeManager backendTimeManager = new BackendTimeManager();

	@Override
	public int getTabIconResource()
	{
		return R.drawable.recommendations_tabpager_tv;
	}

	@Override
	public int getTabTitleResource()
	{
		return R.string.recommendations_tab_tv;
	}

	@Override
	public int getTitleResource()
	{
		return R.string.recommendations_tv_actionbar_title;
	}

	@Override
	public boolean hasDatePicker()
	{
		return true;
	}
	
	private void loadData() 
	{
		// Starts from a completed task so pre-load runs on the handler executor. taskLoadData
		// returns a task of a task, and unwrap lets post-load wait for the adapter update itself.
		// Passing true gives the first load a date order.
		Task.<Void>fromResult(null)
			.continueWith(taskPreLoadData(), new HandlerExecutorService()
			).continueWith(taskLoadData(true)
			).unwrap()
			.continueWith(taskPostLoadData(), new HandlerExecutorService())
			.continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.tv_with_datepicker_optionsmenu, menu);
		DatePickerActionProvider.initialize(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		// Fills the annotated view fields from the layout, so it must run before emptyTextView or
		// listView is used.
		ViewInjector.injectView(this, view);
		emptyTextView.setText(R.string.recommendations_tv_emtpy_list);

		setHasOptionsMenu(true);
		if (contentItemAdapter == null)
		{
			contentItemAdapter = new ListContentItemAdapter(getActivity(), R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_epg_entry);
		}

		listView.setAdapter(contentItemAdapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
			{
				// Consuming the group click stops taps from collapsing groups, which the code
				// keeps expanded after every load and sort.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
				// A child without a content id opens nothing, but the click is still reported as
				// handled.
				if (item.getContentId() != null)
				{
					Intent broadcastDetailIntent = new Intent(getActivity(), BroadcastDetailsActivity.class);
					broadcastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
					startActivity(broadcastDetailIntent);
				}
				return true;
			}
		});
		
		// Runs on every view creation, so each new view fetches again into the kept adapter.
		loadData();
		
		return view;
	}

	@Override
	public void onDateChanged(Calendar selectedDate)
	{
		// The date argument is not used; taskLoadData reads the date from App.getSelectedDate when
		// it runs.
		refreshDataAfterDateChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.tv_optionsmenu_channel:
				contentItemAdapter.sort(SortingOptions.CHANNEL);
				break;
			case R.id.tv_optionsmenu_az:
				contentItemAdapter.sort(SortingOptions.TITLE);
				break;
			case R.id.tv_optionsmenu_time:
				contentItemAdapter.sort(SortingOptions.DATE);
				break;
			case R.id.tv_optionsmenu_search:
				SearchActivity.openSearch(getActivity());
				break;
			case R.id.tv_optionsmenu_info:
				InfoActivity.openInfoActivity(getActivity());
				break;
			case R.id.tv_optionsmenu_settings:
				SettingsMenuActivity.openSettingsMenu(getActivity());
				break;
		}
		// Runs for every menu item, including the ones that open activities. The loop re-expands
		// every group the adapter has after a sort.
		contentItemAdapter.notifyDataSetChanged();
		for (int i = 0; i < contentItemAdapter.getGroupCount(); i++)
		{
			listView.expandGroup(i);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void refreshData() 
	{
		// Updates only the flags on items already in the list, without the busy indicator or the
		// error callback.
		ApplicationClient.isUserLoggedIn()
			.continueWith(taskLoadDynamicData());
	}
	
	private void refreshDataAfterDateChanged() 
	{
		// Before onCreateView has created the adapter, a date change is ignored.
		if (contentItemAdapter != null)
		{
			// After the list loads, the login check's task is chained in and unwrapped so its
			// Boolean reaches taskLoadDynamicData. Post-load then waits only for that step's
			// completed task, not for the recording and watchlist requests it starts.
			Task.<Void>fromResult(null)
				.continueWith(taskPreLoadData(), new HandlerExecutorService()
				).continueWith(taskLoadData(false)
				).unwrap()
				.continueWith(ApplicationClient.isUserLoggedIn().toCallableTask()
				).unwrap()
				.continueWith(taskLoadDynamicData()
				).unwrap()
				.continueWith(taskPostLoadData(), new HandlerExecutorService()
				).continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
		}
	}

	private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortRequired)
	{
		return new CallableTask<Task<Void>, Void>()
		{
			@Override
			public Task<Void> call(Task<Void> task) throws Exception
			{
				// Reading the previous result first lets a failure from pre-load surface here
				// instead of a fetch being started.
				task.get();
				return ApplicationClient.getTvTipps(App.getSelectedDate())
						.continueWith(new CallableTask<Void, Metainfo<List<RecommendationItemAbstract>>>()
						{
					@Override
					public Void call(Task<Metainfo<List<RecommendationItemAbstract>>> task) throws Exception 
					{
						// If the timestamp is rejected, the adapter keeps its current content, but
						// the timer callback below is still set.
						if (backendTimeManager.checkBackendTime(task.get().time))
						{
							// Clearing first means a null data list leaves the adapter empty, so
							// the empty-list text shows.
							contentItemAdapter.clear();
							List<RecommendationItemAbstract> recommendations = task.get().data;
							if (recommendations != null)
							{
								contentItemAdapter.initializeComplete(recommendations);
								// The first load sorts by date; the date-change path calls
								// sort(false) instead.
								if (sortRequired)
								{
									contentItemAdapter.sort(SortingOptions.DATE);
			
								}
								else
								{
									contentItemAdapter.sort(false);
			
								}
								for (int i = 0; i < contentItemAdapter.getGroupCount(); i++)
								{
									listView.expandGroup(i);
								}
							}
							contentItemAdapter.notifyDataSetChanged();
						}
						
						// Set after every recommendations response, whether or not its data was
						// applied.
						setTimerCallback(new Runnable()
						{
							@Override
							public void run()
							{
								RecommendationsTvFragment.this.refreshData();
							}
						});
		
						return null;
					}
				}, new HandlerExecutorService());	
			}			
		};
	}
	
	private CallableTask<Task<Void>, Boolean> taskLoadDynamicData()
	{
		return new CallableTask<Task<Void>, Boolean>()
		{
			@Override
			public Task<Void> call(Task<Boolean> task) throws Exception
			{
				// A user who is not logged in gets no requests, and the method returns a completed
				// task.
				if (task.get())
				{
					// The recordings and watchlist requests run independently. Neither is awaited,
					// so the returned task completes before their results are applied.
					ApplicationClient.getRecordingStates()
						.continueWith(new CallableTask<Void, Metainfo<RecordingStateAbstractList>>() 
						{
							@Override
							public Void call(Task<Metainfo<RecordingStateAbstractList>> task) throws Exception
							{	
								if (backendTimeManager.checkBackendTimeRecordings(task.get().time))
								{
									RecordingStateAbstractList recordingStates = task.get().data;
									// Walks every child of every group. Children that are not
									// RecommendationItemViewModel are skipped.
									for (int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++)
									{
										for (int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++)
										{
											Object listItem = contentItemAdapter.getChild(groupPosition, childPosition);
											if (listItem instanceof RecommendationItemViewModel)
											{
												RecommendationItemViewModel recommendationData = (RecommendationItemViewModel) listItem;
												// Looked up by short id, with a fresh
												// RecordingStateAbstract as the fallback when no
												// state exists. All three flags are set on each
												// pass, so flags from an earlier refresh are
												// overwritten. For example, scheduledSeries gives
												// series true and single and conflicted false.
												RecordingStateAbstract recording = recordingStates.getItem(recommendationData.getContentId().getShortId(),
														new RecordingStateAbstract());
												recommendationData.setConflictedRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSingle
														|| recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSeries);
												recommendationData.setSingleRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSingle);
												recommendationData.setSeriesRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSeries);
											}
										}
									}
									contentItemAdapter.notifyDataSetChanged();
								}
								
								return null;
							}
						}, new HandlerExecutorService());
					ApplicationClient.getTvWatchList() 
						.continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {
							@Override
							public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception 
							{
								if (backendTimeManager.checkBackendTimeReminders(task.get().time))
								{
									EpgDataAbstractList watchlist = task.get().data;
									for (int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++)
									{
										for (int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++)
										{
											Object listItem = contentItemAdapter.getChild(groupPosition, childPosition);
											if (listItem instanceof RecommendationItemViewModel)
											{
												RecommendationItemViewModel recommendationData = (RecommendationItemViewModel) listItem;
												// Looked up by the full content id, unlike the short
												// id used for recordings. The null fallback turns a
												// missing entry into false.
												EpgDataAbstract watchlistItem = watchlist.getItem(recommendationData.getContentId(), null);
												recommendationData.setOnWatchlist(watchlistItem != null);
											}
										}
									}
									
									contentItemAdapter.notifyDataSetChanged();
								}
								
								return null;
							}
						}, new HandlerExecutorService());
				}

				// Completed task so the chain in refreshDataAfterDateChanged can continue.
				return Task.fromResult(null);
			}
		};
	}
	
	private CallableTask<Void, Void> taskPostLoadData()
	{
		return new CallableTask<Void, Void>()
		{
			@Override
			public Void call(Task<Void> task) throws Exception
			{
				// The indicator is dismissed and the content animated before task.get, so this
				// also happens when loading failed. task.get then passes that failure to the error
				// callback.
				dismissProgressIndicator();

				AnimationUtils.startAnimation(contentArea, getActivity(), R.anim.alpha);

				task.get();
				return null;
			}
		};
	}
	
	private CallableTask<Void, Void> taskPreLoadData()
	{
		return new CallableTask<Void, Void>() 
		{
			@Override
			public Void call(Task<Void> task) throws Exception
			{
				task.get();
				
				// Called only after task.get has returned, so a failed earlier task never shows
				// the indicator.
				showProgressIndicator(busyIndicator, contentArea);
				
				return null;
			}
		}; 
	}

}
