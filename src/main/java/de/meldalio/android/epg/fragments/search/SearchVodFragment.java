/*
 * Shows VOD search results in an expandable, grouped list and pages more results in from the
 * backend as the user scrolls to the end. A query from startSearch, or a sort choice from the
 * menu, clears the adapter and calls loadData. loadData chains three steps: a pre-step that shows
 * either a spinner or a load-more bar, a search request whose offset is the number of rows already
 * held, and a post-step that hides the indicators again. Each completed page also hands a callback
 * to the base-class timer that re-reads the user's watchlist and marks matching rows. The fields
 * lastQuery, sortField, sortDirection and canLoadMore shape every request, and the adapter built
 * in onCreateView must exist before startSearch runs.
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
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.epg.backend.PlatformProperties;
import de.meldalio.epg.backend.model.SearchContext;
import de.meldalio.epg.backend.model.SearchQuery;
import de.meldalio.epg.backend.model.SearchResponse;
import de.meldalio.epg.backend.model.SearchResultVod;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.common.SearchParameters;
import de.meldalio.epg.common.SearchParametersVod;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.BackendToFrontendModelConverter;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstractList;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class SearchVodFragment extends BaseSwypeListFragment implements ISearchFragment {
    private static final String TAG = SearchVodFragment.class.getName();
    /**
     * Sent as the page size with each request. The offset grows by the rows already loaded, so
     * with 20 per page the second request starts at 20 and the third at 40.
     */
    private static final int ITEMS_PER_PAGE = 20;
    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;
    @Annotations.ViewMapping(resourceId = R.id.content_area)
    private LinearLayout contentArea;
    @Annotations.ViewMapping(resourceId = R.id.loading_more_area)
    private LinearLayout loadingMoreArea;
    @Annotations.ViewMapping(resourceId = R.id.busy)
    private LinearLayout busyIndicator;

    /**
     * Cleared at the start of every load and set again only after a page arrives. The scroll
     * listener checks it, so while a request is in flight, reaching the list end starts no second
     * request.
     */
    private boolean canLoadMore = false;
    @Annotations.ViewMapping(resourceId = android.R.id.empty)
    private TextView emptyTextView;

    private ListContentItemAdapter contentItemAdapter;

    /**
     * While this is null or empty, loadData sends nothing, so sort changes made before the first
     * search only clear the list.
     */
    private String lastQuery;

    private String sortField;

    private String sortDirection;

    /**
     * Refreshed after each page arrives, and consulted with the watchlist response's time before
     * that response is applied to the rows.
     */
    private BackendTimeManager backendTimeManager = new BackendTimeManager();

    @Override
    public int getTabIconResource() {
        return 0;
    }

    @Override
    public int getTabTitleResource() {
        return 0;
    }

    @Override
    public int getTitleResource() {
        return R.string.search_tab_vod_actionbar_title;
    }

    /**
     * Picking the current field again flips the direction. Picking a new field sets a default
     * direction: descending for score, community rating and year, ascending for the rest. For
     * example, score desc, then score again gives score asc, then title gives title asc. The
     * toggle branch needs sortDirection already set, which the first call in onCreateView ensures.
     */
    private void setSortField(String fieldName) {
        // if selected sort field that was already sorted,
        // switch sort direction
        if (!StringUtils.IsNullOrEmpty(this.sortField) && this.sortField.equalsIgnoreCase(fieldName)) {
            sortDirection = sortDirection.equalsIgnoreCase(SearchContext.SortDirectionAsc) ? SearchContext.SortDirectionDesc : SearchContext.SortDirectionAsc;
        } else {
            sortField = fieldName;
            if (fieldName.equalsIgnoreCase(SearchContext.SearchSortFieldScore) ||
                    fieldName.equalsIgnoreCase(SearchContext.SearchSortFieldCommunityRating) ||
                    fieldName.equalsIgnoreCase(SearchContext.SearchSortFieldYear)) {
                sortDirection = SearchContext.SortDirectionDesc;
            } else {
                sortDirection = SearchContext.SortDirectionAsc;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_vod, menu);
    }

    /**
     * canLoadMore is reset before the chain starts, so scrolling during the request cannot queue
     * more loads. The pre-step and post-step run on a HandlerExecutorService; the search step is
     * given no executor, and unwrap flattens the Task it returns so the post-step waits for the
     * actual response. The error callback comes last in the chain.
     */
    private void loadData() {
        canLoadMore = false;
        if (!StringUtils.IsNullOrEmpty(lastQuery)) {
            Task.fromResult(null)
                    .continueWith(taskPreLoadData(), new HandlerExecutorService())
                    .continueWith(taskLoadData())
                    .unwrap()
                    .continueWith(taskPostLoadData(), new HandlerExecutorService())
                    .continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_result, container, false);

        ViewInjector.injectView(SearchVodFragment.this, view);
        emptyTextView.setText(R.string.search_tab_vod_emtpy_list);
        setHasOptionsMenu(true);

        contentItemAdapter = new ListContentItemAdapter(getActivity(), R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_vod_entry);
        // Every new view starts with score sorting, descending as on the first pick.
        sortField = null;
        setSortField(SearchContext.SearchSortFieldScore);

        listView.setAdapter(contentItemAdapter);
        // Consuming every group click stops groups from collapsing, because each load expands all
        // groups and rows are reached only through them.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only rows with a content id open the details screen; the click is consumed
                // either way.
                ListContentItemAbstract contentItem = (ListContentItemAbstract)contentItemAdapter.getChild(groupPosition, childPosition);
                if (contentItem.getContentId() != null) {
                    Intent intent = new Intent(getActivity(), VodDetailsActivity.class);
                    intent.putExtra(VodDetailsActivity.EXTRA_CONTENTITEMID, contentItem.getContentId());
                    startActivity(intent);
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
                // Example: with first visible 12, 8 visible and 20 in total, lastInScreen is 20,
                // which equals the total, so the next page loads if canLoadMore is set.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount && canLoadMore) {
                    loadData();
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort options break out of the switch and reach the reload below. Info, settings and
        // unknown items return early without touching the list.
        switch (item.getItemId()) {
            case R.id.optionsmenu_search_score:
                setSortField(SearchContext.SearchSortFieldScore);
                break;
            case R.id.optionsmenu_search_az:
                setSortField(SearchContext.SearchSortFieldTitle);
                break;
            case R.id.optionsmenu_search_rating:
                setSortField(SearchContext.SearchSortFieldCommunityRating);
                break;
            case R.id.optionsmenu_search_price:
                setSortField(SearchContext.SearchSortFieldVodPrice);
                break;
            case R.id.optionsmenu_search_year:
                setSortField(SearchContext.SearchSortFieldYear);
                break;
            case R.id.optionsmenu_search_info: {
                InfoActivity.openInfoActivity(getActivity());
                return super.onOptionsItemSelected(item);
            }
            case R.id.optionsmenu_search_settings: {
                SettingsMenuActivity.openSettingsMenu(getActivity());
                return super.onOptionsItemSelected(item);
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        // This runs for the sort options only, so a new sort empties the list and the next
        // request starts at offset 0.
        contentItemAdapter.clear();
        loadData();

        return super.onOptionsItemSelected(item);
    }

    private void refreshData() {
        // The watchlist is fetched only when the login check reports true; otherwise the rows keep
        // their current marks.
        ApplicationClient.isUserLoggedIn().continueWith(taskLoadDynamicData(), new HandlerExecutorService());
    }

    private CallableTask<Task<Void>, Boolean> taskLoadDynamicData() {
        return new CallableTask<Task<Void>, Boolean>() {
            @Override
            public Task<Void> call(Task<Boolean> task) throws Exception {
                boolean isLoggedIn = task.get();

                if (isLoggedIn) {
                    ApplicationClient.getVodWatchList().continueWith(new CallableTask<Task<Void>, Metainfo<VodDataAbstractList>>() {
                        @Override
                        public Task<Void> call(Task<Metainfo<VodDataAbstractList>> task) throws Exception {
                            // Marks are applied only when the backend time check passes. Each row
                            // is flagged by looking up its content id in the returned watchlist,
                            // then the adapter is told to redraw.
                            if (backendTimeManager.checkBackendTimeReminders(task.get().time)) {
                                VodDataAbstractList userList = task.get().data;

                                for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
                                    for (int j = 0; j < contentItemAdapter.getChildrenCount(i); j++) {
                                        ListContentItemAbstract contentItem = (ListContentItemAbstract)contentItemAdapter.getChild(i, j);
                                        boolean isOnWatchlist = userList.getItem(contentItem.getContentId(), null) != null;
                                        contentItem.setOnWatchlist(isOnWatchlist);
                                    }
                                }
                                contentItemAdapter.notifyDataSetChanged();
                            }
                            return Task.fromResult(null);
                        }
                    }, new HandlerExecutorService());
                }
                return Task.fromResult(null);
            }
        };
    }

    /**
     * The slide animation is started before the visibility change, upward when the bar appears and
     * downward when it hides.
     */
    private void showLoadMoreAnimation(boolean show) {
        if (show) {
            AnimationUtils.startAnimation(loadingMoreArea, getActivity(), R.anim.bottom_to_top);
            loadingMoreArea.setVisibility(LinearLayout.VISIBLE);
        } else {
            AnimationUtils.startAnimation(loadingMoreArea, getActivity(), R.anim.top_to_bottom);
            loadingMoreArea.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    public void startSearch(String query) {
        // The query is kept so later pages and sort changes reuse it. Clearing the adapter makes
        // the next offset 0.
        lastQuery = query;
        contentItemAdapter.clear();
        loadData();
    }

    private CallableTask<Task<Void>, Void> taskLoadData() {
        return new CallableTask<Task<Void>, Void>() {
            @Override
            public Task<Void> call(Task<Void> task) throws Exception {
                task.get();

                int offset = 0;
                if (contentItemAdapter  != null) {
                    // The child count across all groups is the number of rows already shown. For
                    // example, after two full pages this gives 40.
                    offset = contentItemAdapter.getChildrenCount();
                }

                SearchQuery searchQuery = new SearchQuery();
                searchQuery.setQuery(lastQuery);
                searchQuery.setOffset(offset);
                searchQuery.setPageSize(ITEMS_PER_PAGE);
                searchQuery.setSortField(sortField);
                searchQuery.setSortDirection(sortDirection);
                // Wraps the query together with the platform feature id, the form
                // ApplicationClient.searchVod takes.
                final SearchParameters searchParameter = new SearchParametersVod(searchQuery, PlatformProperties.getFeatureId());

                return ApplicationClient.searchVod(searchParameter).continueWith(new CallableTask<Void, Metainfo<SearchResponse<SearchResultVod>>>() {
                    @Override
                    public Void call(Task<Metainfo<SearchResponse<SearchResultVod>>> task) throws Exception {
                        SearchResponse<SearchResultVod> searchResult = task.get().data;
                        if (searchResult != null) {
                            List<VodDataAbstract> searchResults = new ArrayList<VodDataAbstract>();
                            for (SearchResultVod result : searchResult.getResults()) {
                                searchResults.add(BackendToFrontendModelConverter.convertToVodDataAbstract(result));
                            }
                            // New rows are appended and then all rows are regrouped by the current
                            // sort field, so group headers follow the active sort. All groups are
                            // then expanded, since group clicks are blocked and collapsed groups
                            // could not be opened.
                            contentItemAdapter.addComplete(searchResults);
                            contentItemAdapter.group(sortField);
                            for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
                                listView.expandGroup(i);
                            }
                            // Example: with 45 total results and 40 items held this is true; after
                            // the last 5 arrive it is false. If the response carries no data, it
                            // stays false from loadData.
                            canLoadMore = searchResult.getTotalResults() > contentItemAdapter.getItems().size();
                        }
                        contentItemAdapter.notifyDataSetChanged();

                        // Runs after every page, including an empty response, so the watchlist
                        // refresh is rearmed through the base-class timer callback each time.
                        backendTimeManager.refresh();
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

    private CallableTask<Void, Void> taskPreLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                // When rows already exist, only the small bar at the bottom appears; an empty list
                // gets the full busy indicator over the content area.
                if (contentItemAdapter.getChildrenCount() > 0) {
                    showLoadMoreAnimation(true);
                } else {
                    showProgressIndicator(busyIndicator, contentArea);
                }

                task.get();
                return null;
            }
        };
    }

    private CallableTask<Void, Void> taskPostLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                // Both indicators are reset before task.get(), so any failure it raises reaches
                // the error callback after the UI has been restored, whichever indicator the
                // pre-step showed.
                dismissProgressIndicator();
                AnimationUtils.startAnimation(contentArea, getActivity(), R.anim.alpha);
                showLoadMoreAnimation(false);

                task.get();
                return null;
            }
        };
    }
}
