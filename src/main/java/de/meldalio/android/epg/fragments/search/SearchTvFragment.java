/*
 * Shows TV search results in a grouped, expandable list and pages them in from the backend.
 * startSearch or a sort-menu choice clears the adapter and calls loadData, which chains pre-load
 * indicators, the search request, merging and regrouping of the results, post-load cleanup and an
 * error callback. Scrolling to the bottom loads the next page while canLoadMore is set. After each
 * page a timer callback runs refreshData, which, for a logged-in user, marks loaded items with
 * their recording state and watchlist membership. The chain steps share lastQuery, sortField,
 * sortDirection, canLoadMore and the adapter's contents.
 */
package de.meldalio.android.epg.fragments.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.epg.backend.PlatformProperties;
import de.meldalio.epg.backend.model.SearchContext;
import de.meldalio.epg.backend.model.SearchQuery;
import de.meldalio.epg.backend.model.SearchResponse;
import de.meldalio.epg.backend.model.SearchResultTv;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.common.SearchParameters;
import de.meldalio.epg.common.SearchParametersTv;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.BackendToFrontendModelConverter;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstractList;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class SearchTvFragment extends BaseSwypeListFragment implements ISearchFragment {
    
    private static final String TAG = SearchTvFragment.class.getName();

    /**
     * Sent as the page size of each request; the offset is the adapter's current child count, not
     * a multiple of this value.
     */
    private static final int ITEMS_PER_PAGE = 20;

    @Annotations.ViewMapping(resourceId = R.id.content_area)
    private LinearLayout contentArea;

    @Annotations.ViewMapping(resourceId = R.id.busy)
    private LinearLayout busyIndicator;

    @Annotations.ViewMapping(resourceId = R.id.loading_more_area)
    private LinearLayout loadingMoreArea;

    @Annotations.ViewMapping(resourceId = android.R.id.empty)
    private TextView emptyTextView;

    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;

    private ListContentItemAdapter contentItemAdapter;
    
    private String lastQuery;
    
    private String sortField;
    
    private String sortDirection;

    /**
     * Cleared at the start of every loadData and set again only after a page arrives with more
     * results still on the backend, so the scroll listener cannot start a second request while one
     * is in flight.
     */
    private boolean canLoadMore = false;

    /**
     * Refreshed after every loaded page; its check methods decide whether a recording-state or
     * watchlist response, judged by its backend time, is applied to the list.
     */
    private BackendTimeManager backendTimeManager = new BackendTimeManager();

    @Override
    public int getTitleResource() {
        return R.string.search_tab_tv_actionbar_title;
    }
    
    @Override
    public int getTabTitleResource() {
        // Zero means this fragment supplies no tab title resource.
        return 0;
    }
    
    @Override
    public int getTabIconResource() {
        return 0;
    }
    
    /**
     * Sets the field to sort by
     * clicking twice on the same field will reverse
     * Also sets the direction of the sorting
     * @param field the field to sort by
     */
    private void setSortField(String field) {
        // Example: from null, picking score gives score/descending; picking score again gives
        // ascending; then picking channel gives channel/ascending. Only score starts descending;
        // the other fields start ascending.
        if (StringUtils.IsNullOrEmpty(sortField) || !sortField.equalsIgnoreCase(field)) {
            sortField = field;
            if (sortField.equalsIgnoreCase(SearchContext.SearchSortFieldScore)) {
                sortDirection = SearchContext.SortDirectionDesc;
            } else {
                sortDirection = SearchContext.SortDirectionAsc;
            }
        } else {
            // The direction is non-null here because the first pick of any field always sets it.
            sortDirection = sortDirection.equalsIgnoreCase(SearchContext.SortDirectionAsc) ? SearchContext.SortDirectionDesc : SearchContext.SortDirectionAsc;
        }
    }
    
    /**
     * Function to load the data and continue with both post load and error callback
     */
    private void loadData() {
        // Reset before the query check so an empty query also stops further paging.
        canLoadMore = false;
        // A null or empty query starts no request and shows no indicator.
        if (! StringUtils.IsNullOrEmpty(lastQuery)) {
            // The load step returns a Task of a Task; unwrap makes the post-load step wait for the
            // inner search continuation rather than only for the request to be issued.
            Task.fromResult(null)
                .continueWith(taskPreLoadData(), new HandlerExecutorService())
                .continueWith(taskLoadData()).unwrap()
                .continueWith(taskPostLoadData(), new HandlerExecutorService())
                .continueWith(ActivityNotificationUtils.errorCallback(this.getActivity()), new HandlerExecutorService());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_tv, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_result, container, false);
        ViewInjector.injectView(this, view);

        emptyTextView.setText(R.string.search_tab_tv_emtpy_list);
        setHasOptionsMenu(true);
        
        // Groups are drawn with the header row layout and children with the EPG entry row layout.
        contentItemAdapter = new ListContentItemAdapter(getActivity(), R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_epg_entry);
        // A new view starts with the score sort, descending as on the first pick.
        sortField = null;
        setSortField(SearchContext.SearchSortFieldScore);
        listView.setAdapter(contentItemAdapter);
        
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing; every group is expanded
                // after each load.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children without a content id are ignored, but the click is still consumed.
                ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
                if (item.getContentId() != null) {
                    Intent broadcastDetailIntent = new Intent(getActivity(), BroadcastDetailsActivity.class);
                    broadcastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
                    startActivity(broadcastDetailIntent);
                }

                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 15, 5 visible, 20 total gives 20 == 20, so the next page
                // loads once canLoadMore is true. onScroll fires repeatedly, which is why
                // canLoadMore gates it.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && canLoadMore) {
                    loadData();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four sort options fall through to the reload below; info and settings open another
        // screen and return without reloading.
        switch (item.getItemId()) {
        case R.id.optionsmenu_search_score:
            setSortField(SearchContext.SearchSortFieldScore);
            break;
        case R.id.optionsmenu_search_channels:
            setSortField(SearchContext.SearchSortFieldChannel);
            break;
        case R.id.optionsmenu_search_az:
            setSortField(SearchContext.SearchSortFieldTitle);
            break;
        case R.id.optionsmenu_search_time:
            setSortField(SearchContext.SearchSortFieldStart);
            break;
        case R.id.optionsmenu_search_info:
            InfoActivity.openInfoActivity(getActivity());
            return super.onOptionsItemSelected(item);
        case R.id.optionsmenu_search_settings:
            SettingsMenuActivity.openSettingsMenu(getActivity());
            return super.onOptionsItemSelected(item);
        default:
            return super.onOptionsItemSelected(item);
        }

        // Only a sort option clears the list and reloads it from offset 0.
        contentItemAdapter.clear();
        loadData();

        return super.onOptionsItemSelected(item);
    }

    /**
     * load the the dynamic data like recording states and watchlist items
     */
    private void refreshData() {
        // The login result is passed to taskLoadDynamicData, which makes no requests when it is
        // false.
        ApplicationClient.isUserLoggedIn().continueWith(taskLoadDynamicData(), new HandlerExecutorService());
    }

    /**
     * Shows or hides the "loading more" area with an animation
     * @param show whether the area is shown
     */
    private void showLoadMoreAnimation(boolean show) {
        // The animation starts before the visibility change, so it runs on the view while it is
        // being shown or hidden.
        if (show) {
            AnimationUtils.startAnimation(loadingMoreArea, getActivity(), R.anim.bottom_to_top);
            loadingMoreArea.setVisibility(View.VISIBLE);
        } else {
            AnimationUtils.startAnimation(loadingMoreArea, getActivity(), R.anim.top_to_bottom);
            loadingMoreArea.setVisibility(View.GONE);
        }

    }

    @Override
    public void startSearch(String query) {
        // A new query replaces the old one, and clearing the adapter makes the next request start
        // at offset 0.
        this.lastQuery = query;
        contentItemAdapter.clear();
        loadData();

    }

    private CallableTask<Task<Void>, Void> taskLoadData() {
        return new CallableTask<Task<Void>, Void>() {
            @Override
            public Task<Void> call(Task<Void> task) throws Exception {
                // Surfaces any failure of the pre-load step before a request is built.
                task.get();
                int offset = 0;
                if (contentItemAdapter != null) {
                    // Example: after a first page of 20 items the offset is 20, so the next
                    // request asks for the items after those.
                    offset = contentItemAdapter.getChildrenCount();
                }
                SearchQuery searchQuery = new SearchQuery();
                searchQuery.setQuery(lastQuery);
                searchQuery.setOffset(offset);
                searchQuery.setPageSize(ITEMS_PER_PAGE);
                searchQuery.setSortField(sortField);
                searchQuery.setSortDirection(sortDirection);
                // The query is wrapped with the platform's feature id before being sent.
                SearchParameters searchParameter = new SearchParametersTv(searchQuery, PlatformProperties.getFeatureId());
                
                // The continuation is what this method returns, so the outer chain completes only
                // after the results have been merged.
                return de.meldalio.epg.frontend.ApplicationClient.searchTv(searchParameter).continueWith(new CallableTask<Void, Metainfo<SearchResponse<SearchResultTv>>>() {
                    @Override
                    public Void call(Task<Metainfo<SearchResponse<SearchResultTv>>> task) throws Exception {
                        // With null data nothing is added and canLoadMore stays false, but the
                        // adapter is still notified and the timer callback is still set.
                        SearchResponse<SearchResultTv> searchResult = task.get().data;
                        if (searchResult != null) {
                            List<EpgDataAbstract> epgResults = new ArrayList<EpgDataAbstract>();
                            for (SearchResultTv searchResultTv : searchResult.getResults()) {
                                epgResults.add(BackendToFrontendModelConverter.convertToEpgDataAbstract(searchResultTv));

                            }
                            // Grouping runs over all loaded items, earlier pages included, so
                            // headers always follow the current sort field.
                            contentItemAdapter.addComplete(epgResults);
                            contentItemAdapter.group(sortField);
                            // Every group is expanded, since group clicks are consumed and cannot
                            // expand them.
                            for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
                                listView.expandGroup(i);
                            }

                            // Example with 45 total results: after 20 and 40 loaded items paging
                            // continues; after 45 it stops.
                            canLoadMore = searchResult.getTotalResults() > contentItemAdapter.getItems().size();
                        }
                        contentItemAdapter.notifyDataSetChanged();
                        backendTimeManager.refresh();

                        // Set again after every page, so the scheduled refresh covers the items
                        // loaded so far.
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
            public Task<Void> call(Task<Boolean> task) throws Exception {
                // When no user is logged in, no requests are made and the item flags stay as they
                // are.
                if(task.get()) { // user logged in

                     // The recording-state and watchlist requests run independently, each updating
                     // its own flags and notifying the adapter; neither waits for the other.
                     ApplicationClient.getRecordingStates().continueWith(new CallableTask<Void, Metainfo<RecordingStateAbstractList>>() {
                        @Override
                        public Void call(Task<Metainfo<RecordingStateAbstractList>> task) throws Exception {
                            // The whole response is skipped when the backend time check rejects
                            // it, leaving the flags unchanged.
                            if(backendTimeManager.checkBackendTimeRecordings(task.get().time)) {
                                RecordingStateAbstractList recordingStates = task.get().data; 

                                for (int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++) {
                                    for (int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++) {
                                        Object listItem = contentItemAdapter.getChild(groupPosition, childPosition);
                                        if (listItem instanceof de.meldalio.android.epg.viewmodel.EpgDataViewModel) {
                                            de.meldalio.android.epg.viewmodel.EpgDataViewModel epgData = (de.meldalio.android.epg.viewmodel.EpgDataViewModel) listItem;
                                            // Items without a recording state get a fresh
                                            // RecordingStateAbstract instead of null, so the state
                                            // comparisons below always have an object to read.
                                            RecordingStateAbstract recording = recordingStates.getItem(epgData.getContentId().getShortId(), new RecordingStateAbstract());
                                            // Both single and series conflicts set the same flag,
                                            // while scheduled single and scheduled series are kept
                                            // apart.
                                            epgData.setConflictedRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSingle || recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSeries);
                                            epgData.setSingleRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSingle);
                                            epgData.setSeriesRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSeries);
                                        }
                                    }
                                }
                                contentItemAdapter.notifyDataSetChanged();
                            }

                            return null;
                        }
                    }, new HandlerExecutorService());

                    ApplicationClient.getTvWatchList().continueWith(new CallableTask<Void,Metainfo<EpgDataAbstractList>>() {
                        @Override
                        public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception {
                            if(backendTimeManager.checkBackendTimeReminders(task.get().time)) {
                                EpgDataAbstractList watchlist = task.get().data;

                                for (int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++) {
                                    for (int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++) {
                                        Object listItem = contentItemAdapter.getChild(groupPosition, childPosition);
                                        if (listItem instanceof de.meldalio.android.epg.viewmodel.EpgDataViewModel) {
                                            de.meldalio.android.epg.viewmodel.EpgDataViewModel epgData = (de.meldalio.android.epg.viewmodel.EpgDataViewModel) listItem;
                                            // Watchlist entries are matched by the full content
                                            // id, whereas recording states above are matched by
                                            // the short id.
                                            EpgDataAbstract watchlistItem = watchlist.getItem(epgData.getContentId(), null);
                                            epgData.setOnWatchlist(!(watchlistItem == null));
                                        }
                                    }
                                }

                                contentItemAdapter.notifyDataSetChanged();
                            }
                            return null;
                        }
                    }, new HandlerExecutorService());
                }

                // Returns a completed task at once; the two requests above finish later on their
                // own.
                return Task.fromResult(null);

            }
            
        };
    }

    private CallableTask<Void, Void> taskPostLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                // The indicators are reset before task.get(), so they are hidden even if an
                // earlier step failed and that failure is rethrown to the error callback.
                dismissProgressIndicator();
                AnimationUtils.startAnimation(contentArea, getActivity(), R.anim.alpha);
                showLoadMoreAnimation(false);
                task.get();
                return null;
            }
        };
    }

    private CallableTask<Void, Void> taskPreLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                task.get();
                // Existing children mean a further page is loading, so only the bottom area is
                // shown; otherwise the busy indicator is shown in place of the content.
                if(contentItemAdapter.getChildrenCount() > 0) {
                    showLoadMoreAnimation(true);
                } else {
                    showProgressIndicator(busyIndicator, contentArea);

                }
                return null;
            }
        };
    }

}
