/*
 * Shows children's recommendations for the app's selected date in an expandable list whose groups
 * are kept expanded, and marks each item with its recording and watchlist state. Loads are chains
 * of tasks: a step on a HandlerExecutorService hides the content and shows a busy view, a backend
 * request fills the adapter, another handler step restores the content, and any failure goes to
 * the activity's error callback. onCreateView runs the first load. A date change reloads the list
 * and, for logged-in users, also fetches recording states and the watchlist. After each successful
 * list load, the refresh timer is pointed at refreshData, which refreshes only those two overlays.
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

public class RecommendationsChildrensFragment extends BaseSwypeListFragment implements DatePickerActionProvider.IOnDateChangedListener {

	private static final String TAG = RecommendationsChildrensFragment.class.getName();

	/**
	 * These four fields are set from their ViewMapping ids when onCreateView calls
	 * ViewInjector.injectView, and they are used only after that call.
	 */
	@Annotations.ViewMapping(resourceId = R.id.list_content_area)
	protected LinearLayout contentArea;

	@Annotations.ViewMapping(resourceId = R.id.list_busy)
	protected LinearLayout busyIndicator;

	@Annotations.ViewMapping(resourceId = android.R.id.empty)
	private TextView emptyTextView;

	@Annotations.ViewMapping(resourceId = android.R.id.list)
	private ExpandableListView listView;

	/**
	 * Created once and kept when the view is recreated, so new views reuse the same adapter.
	 */
	private ListContentItemAdapter contentItemAdapter;

	/**
	 * Checks the time value of each backend response; the adapter changes only when the matching
	 * check returns true.
	 */
	private BackendTimeManager backendTimeManager = new BackendTimeManager();

	@Override
	public int getTabIconResource() {
		return R.drawable.recommendations_tabpager_childrens;
	}

	@Override
	public int getTabTitleResource() {
		return R.string.recommendations_tab_childrens;
	}

	@Override
	public int getTitleResource() {
		return R.string.recommendations_childrens_actionbar_title;
	}

	@Override
	public boolean hasDatePicker() {
		return true;
	}

	private void loadData() {
		// Task.fromResult(null) gives an already completed start, so the chain runs at once.
		// unwrap flattens the inner task returned by taskLoadData, so taskPostLoadData waits for
		// the list callback itself and not just for the request to be issued.
		Task.fromResult(null)
		.continueWith(taskPreLoadData(), new HandlerExecutorService())
		.continueWith(taskLoadData(true))
		.unwrap()
		.continueWith(taskPostLoadData(), new HandlerExecutorService())
		.continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.tv_with_datepicker_optionsmenu, menu);
		DatePickerActionProvider.initialize(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		ViewInjector.injectView(this, v);

		emptyTextView.setText(R.string.recommendations_childrens_emtpy_list);
		setHasOptionsMenu(true);
		
		if (contentItemAdapter == null) {
			contentItemAdapter = new ListContentItemAdapter(getActivity(), R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_epg_entry);
		}
		listView.setAdapter(contentItemAdapter);
		// Returning true consumes group clicks, so the list never collapses or expands a group on
		// tap.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ListContentItemAbstract contentItem = (ListContentItemAbstract)contentItemAdapter.getChild(groupPosition, childPosition);
				// Items without a content id open nothing, but the click is still consumed.
				if(contentItem.getContentId() != null){
					Intent broadcastDetailIntent = new Intent(getActivity(), BroadcastDetailsActivity.class);
					broadcastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, contentItem.getContentId());
					startActivity(broadcastDetailIntent);
				}

				return true;
			}
		});		
		// Each newly created view starts a fresh load, even if the adapter already holds items.
		loadData();

		return v;
	}

	@Override
	public void onDateChanged(Calendar selectedDate) {
		// The passed date is not used here; taskLoadData reads the date from
		// App.getSelectedDate().
		refreshDataAfterDateChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
		// Runs after every menu item, including search, info and settings, and then expands every
		// group again so the list stays fully open after a sort.
		contentItemAdapter.notifyDataSetChanged();
		for(int i = 0; i < contentItemAdapter.getGroupCount(); i++){
			listView.expandGroup(i);
		}
		return super.onOptionsItemSelected(item);
	}

	private void refreshData() {
		// Refreshes only the recording and watchlist flags without reloading the list; for a
		// logged-out user nothing changes.
		ApplicationClient.isUserLoggedIn()
		.continueWith(taskLoadDynamicData());
	}

	/**
	 * Does nothing until onCreateView has created the adapter.
	 */
	private void refreshDataAfterDateChanged() {
		if (contentItemAdapter != null) {
			// Same pattern as loadData with two extra stages: the login check becomes a callable
			// task and is unwrapped so its Boolean reaches taskLoadDynamicData, whose result is
			// unwrapped before the final handler step.
			Task.fromResult(null)
			.continueWith(taskPreLoadData(), new HandlerExecutorService())
			.continueWith(taskLoadData(false))
			.unwrap()
			.continueWith(ApplicationClient.isUserLoggedIn().toCallableTask())
			.unwrap()
			.continueWith(taskLoadDynamicData())
			.unwrap()
			.continueWith(taskPostLoadData(), new HandlerExecutorService())
			.continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
		}
	}

	/**
	 * sortRequired is true for the first load, which sorts by date; date changes pass false to the
	 * adapter's other sort overload.
	 */
	private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortRequired) {
		return new CallableTask<Task<Void>, Void>() {

			@Override
			public Task<Void> call(Task<Void> antecedent) throws Exception {
				// Rethrows any failure from the previous step, so it reaches the error callback
				// and no request is started.
				antecedent.get();

				return ApplicationClient
						.getKinderTipps(App.getSelectedDate())
						.continueWith(new CallableTask<Void, Metainfo<List<RecommendationItemAbstract>>>() {

							@Override
							public Void call(Task<Metainfo<List<RecommendationItemAbstract>>> antecedent) throws Exception {
								// If the time check fails, the adapter keeps its current items,
								// but the timer callback below is still set.
								if (backendTimeManager.checkBackendTime(antecedent.get().time)) {
									// Items are replaced completely; a null data list leaves the
									// adapter empty.
									contentItemAdapter.clear();
									List<RecommendationItemAbstract> itemList = antecedent.get().data;
									if (itemList != null) {
										contentItemAdapter.initializeComplete(itemList);
										if(sortRequired){
											contentItemAdapter.sort(SortingOptions.DATE);	
										}else{
											contentItemAdapter.sort(false);
										}
										for(int i = 0; i < contentItemAdapter.getGroupCount(); i++){
											listView.expandGroup(i);
										}
									}
									contentItemAdapter.notifyDataSetChanged();
								}
								// Reached only when antecedent.get() did not throw, so a failed
								// request does not install the refresh callback.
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

	/**
	 * Takes the login state as a Boolean antecedent; for a logged-out user it returns a completed
	 * task without any requests.
	 */
	private CallableTask<Task<Void>, Boolean> taskLoadDynamicData() {
		return new CallableTask<Task<Void>, Boolean>() {

			@Override
			public Task<Void> call(Task<Boolean> antecedent)
					throws Exception {
				if(antecedent.get().booleanValue()){

					//START recordingState
					ApplicationClient.getRecordingStates()
					.continueWith(new CallableTask<Void, Metainfo<RecordingStateAbstractList>>(){

						@Override
						public Void call(
								Task<Metainfo<RecordingStateAbstractList>> antecedent)
										throws Exception {
							if (backendTimeManager.checkBackendTimeRecordings(antecedent.get().time)) {
								RecordingStateAbstractList recordingStates = antecedent.get().data;
								RecordingStateAbstract currentRecordingState;

								for(int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++){
									for(int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++){

										Object adapterItem = contentItemAdapter.getChild(groupPosition, childPosition);
										if(adapterItem instanceof RecommendationItemViewModel){
											RecommendationItemViewModel recommendationItem = (RecommendationItemViewModel) adapterItem;
											// Looks up by the content id's short form; a missing
											// entry gives a fresh RecordingStateAbstract, so the
											// result is never null and the three flags below are
											// set for every item.
											currentRecordingState = recordingStates.getItem(recommendationItem.getContentId().getShortId(),
													new RecordingStateAbstract());
											// The state is one value, so at most one of the
											// conflict, single and series flags is true; a
											// conflicted single or series recording counts as a
											// conflict.
											recommendationItem.setConflictedRecording(currentRecordingState.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSingle || currentRecordingState.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSeries);
											recommendationItem.setSingleRecording(currentRecordingState.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSingle);
											recommendationItem.setSeriesRecording(currentRecordingState.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSeries);
										}
									}
								}
								contentItemAdapter.notifyDataSetChanged();		
							}
							return null;
						}
					}, new HandlerExecutorService());
					//END recordingState

					//START watchlist
					ApplicationClient.getTvWatchList()
					.continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>(){
						@Override
						public Void call(Task<Metainfo<EpgDataAbstractList>> antecedent) throws Exception {
							if(backendTimeManager.checkBackendTimeReminders(antecedent.get().time)){
								EpgDataAbstractList watchlist = antecedent.get().data;
								for(int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++){
									for(int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++){
										Object adapterItem = contentItemAdapter.getChild(groupPosition, childPosition);
										if(adapterItem instanceof RecommendationItemViewModel){
											RecommendationItemViewModel recommendationItem = (RecommendationItemViewModel)adapterItem;
											// Unlike recording states, this lookup uses the full
											// content id with a null default, so a non-null result
											// means the item is on the watchlist.
											EpgDataAbstract watchlistItem = watchlist.getItem(recommendationItem.getContentId(), null);
											recommendationItem.setOnWatchlist(watchlistItem != null);
										}
									}
								}
								contentItemAdapter.notifyDataSetChanged();
							}
							return null;
						}
					}, new HandlerExecutorService());
					//END watchlist
				}

				// An already completed task, so the unwrap after this step continues right away.
				return Task.fromResult(null);
			}

		};
	}

	private CallableTask<Void, Void> taskPostLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> antecedent) throws Exception {
				// stop loading animation
				dismissProgressIndicator();
				AnimationUtils.startAnimation(contentArea, getActivity(), R.anim.alpha);
				// Runs after the busy view is dismissed and the content is animated, so both
				// happen even when an earlier step failed; any such failure is rethrown here for
				// the error callback.
				antecedent.get();

				return null;
			}
		};
	}

	private CallableTask<Void, Void> taskPreLoadData() {
		return new CallableTask<Void, Void>() {

			@Override
			public Void call(Task<Void> antecedent) throws Exception {
				// Passes on an earlier failure before any view is touched.
				antecedent.get();

				// Hides contentArea and shows busyIndicator until taskPostLoadData dismisses it.
				showProgressIndicator(busyIndicator, contentArea);

				return null;
			}
		};
	}

}
