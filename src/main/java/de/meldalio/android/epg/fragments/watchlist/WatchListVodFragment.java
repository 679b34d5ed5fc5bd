/*
 * Shows the user's video-on-demand watch list as a grouped, expandable list, opens an entry's
 * details on tap and re-sorts or deletes entries from the options menu. Loading is a task chain: a
 * step on HandlerExecutorService shows the busy indicator, the watch list is fetched through
 * ApplicationClient, the result is applied to the adapter back on HandlerExecutorService, and a
 * last step hides the indicator and rethrows any failure to the error callback. Each fetch that
 * succeeds arms a timer that calls refreshData, which repeats only the fetch-and-apply step. Edit
 * mode, toggled by switchEditMode, swaps the options menu for a delete button area and makes row
 * taps toggle check marks.
 */
package de.meldalio.android.epg.fragments.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.ViewInjector;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.VodDetailsActivity;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.activity.watchlist.IEditModeBackPressed;
import de.meldalio.android.epg.activity.watchlist.WatchListActivity;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.viewmodel.SortingOptions;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstractList;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WatchListVodFragment extends BaseSwypeListFragment implements IEditModeBackPressed {
    private static final String TAG = WatchListVodFragment.class.getName();

    /**
     * Decides for each fetched response whether its data is applied; a rejected response leaves
     * the adapter as it was but still re-arms the refresh timer.
     */
    private BackendTimeManager backendTimeManager = new BackendTimeManager();

    /**
     * Created in onCreateView, so it is null until then; onPrepareOptionsMenu and showDeleteIcon
     * check for that.
     */
    private ListContentItemAdapter contentItemAdapter;

    /**
     * Filled by ViewInjector.injectView in onCreateView from the resource ID in the annotation,
     * like the other annotated views below.
     */
    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;

    @Annotations.ViewMapping(resourceId = R.id.vod_watchlist_busy)
    protected LinearLayout busyIndicator;

    @Annotations.ViewMapping(resourceId = R.id.vod_watchlist_content_area)
    protected LinearLayout contentArea;

    @Annotations.ViewMapping(resourceId = R.id.vod_watchlist_buttons_area)
    protected LinearLayout buttonArea;

    @Annotations.ViewMapping(resourceId = R.id.vod_watchlist_button_delete)
    protected Button deleteButton;

    @Override
    public int getTabIconResource() {
        return R.drawable.watchlist_tabpager_vod;
    }

    /**
     * Goes through the same toggle as the delete menu item, so a back press flips edit mode
     * whichever state it is in.
     */
    @Override
    public void handleBackPressed() {
        switchEditMode();
    }

    @Override
    public int getTabTitleResource() {
        return R.string.watchlist_tab_vod;
    }

    @Override
    public int getTitleResource() {
        return R.string.watchlist_tab_vod_actionbar_title;
    }

    /**
     * The pre-load step runs on HandlerExecutorService and the fetch step on the chain's default
     * executor; unwrap flattens the Task that taskLoadData returns, so the post-load step waits
     * for the adapter update. Any failure flows through post-load into the error callback.
     */
    private void loadData(final boolean sortRequired) {
        Task.fromResult(null)
                .continueWith(taskPreLoadData(), new HandlerExecutorService())
                .continueWith(taskLoadData(sortRequired))
                .unwrap()
                .continueWith(taskPostLoadData(), new HandlerExecutorService())
                .continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected views and the adapter already exist; passing
        // true makes the first display sorted by title.
        loadData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.vod_with_delete_optionsmenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_watchlist, container, false);
        ViewInjector.injectView(this, view);

        // Uses one row layout for group headers and one for VOD entries.
        contentItemAdapter = new ListContentItemAdapter(getActivity(), R.layout.listview_row_content_item_header, R.layout.listview_row_content_item_vod_entry);

        listView.setAdapter(contentItemAdapter);
        // Returning true consumes group taps, so users cannot collapse groups; they are opened in
        // code after every load and menu action.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                ListContentItemAbstract listContentItem = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);

                // In edit mode a tap toggles the entry's check mark, and the delete button is
                // enabled only while at least one entry is checked.
                if (isEditModeActive()) {
                    listContentItem.setChecked(!listContentItem.isChecked());
                    contentItemAdapter.notifyDataSetChanged();
                    deleteButton.setEnabled(contentItemAdapter.hasCheckedChildren());
                } else {
                    // Outside edit mode the tapped entry's content ID is handed to the details
                    // screen.
                    Intent vodDetailIntent = new Intent(getActivity(), VodDetailsActivity.class);
                    vodDetailIntent.putExtra(VodDetailsActivity.EXTRA_CONTENTITEMID, listContentItem.getContentId());
                    startActivity(vodDetailIntent);
                }

                return true;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFromWatchlist();
            }
        });

        // Edit mode later turns this off and back on, to hide and restore the menu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four sort items reorder the adapter in place; search, info and settings open other
        // screens, and delete toggles edit mode.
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
                contentItemAdapter.sort(SortingOptions.TITLE);
                break;
            case R.id.vod_optionsmenu_search:
                SearchActivity.openSearch(this.getActivity());
                break;
            case R.id.vod_optionsmenu_info:
                InfoActivity.openInfoActivity(this.getActivity());
                break;
            case R.id.vod_optionsmenu_settings:
                SettingsMenuActivity.openSettingsMenu(this.getActivity());
                break;
            case R.id.vod_optionsmenu_delete:
                this.switchEditMode();
                break;
            default:
                break;
        }

        // Runs for every item, unknown ones included, and re-expands all groups so entries stay
        // visible after a re-sort.
        contentItemAdapter.notifyDataSetChanged();

        for (int i = 0; i < contentItemAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        // The switch never returns true itself, so the result is whatever the superclass decides.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem deleteMenuItem = menu.findItem(R.id.vod_optionsmenu_delete);
        if (deleteMenuItem != null) {
            // Hides the delete item before the adapter exists or while it is empty; the load step
            // invalidates the menu so this is re-checked after new data arrives.
            boolean isEmptyListContentItems = contentItemAdapter == null || contentItemAdapter.isEmpty();
            deleteMenuItem.setVisible(! isEmptyListContentItems);
        }
    }

    /**
     * Skips the pre- and post-load steps, so timer refreshes show no busy indicator or fade
     * animation, and passes false so the title sort is not forced.
     */
    private void refreshData() {
        Task.fromResult(null)
                .continueWith(taskLoadData(false))
                .unwrap()
                .continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
    }

    @Override
    public boolean showDeleteIcon() {
        // Reports false until onCreateView has created the adapter.
        return contentItemAdapter == null ? false : contentItemAdapter.hasChildren();
    }

    private void switchEditMode() {
        // Leaving edit mode restores the options menu, disables the delete button, slides the
        // button area out, tells the activity, and returns the adapter to normal rows.
        if (isEditModeActive()) {
            this.setHasOptionsMenu(true);
            setEditModeActive(false);
            deleteButton.setEnabled(false);
            AnimationUtils.startAnimation(buttonArea, getActivity(), R.anim.top_to_bottom);
            buttonArea.setVisibility(View.GONE);

            ((WatchListActivity)getActivity()).deactivateEditMode();

            contentItemAdapter.setEditModeIsActive(false);
            contentItemAdapter.notifyDataSetChanged();
        } else {
            // Entering edit mode hides the options menu and slides the button area in.
            this.setHasOptionsMenu(false);
            setEditModeActive(true);
            buttonArea.setVisibility(View.VISIBLE);
            AnimationUtils.startAnimation(buttonArea, getActivity(), R.anim.bottom_to_top);

            // The activity is switched into edit mode only when there is at least one entry to
            // select.
            if (contentItemAdapter.hasChildren()) {
                ((WatchListActivity)getActivity()).activateEditMode();
            }

            // Clears all check marks so selections from an earlier edit session do not carry over
            // into this one.
            contentItemAdapter.setCheckedAllChildren(false);
            contentItemAdapter.setEditModeIsActive(true);
            contentItemAdapter.notifyDataSetChanged();
        }
    }

    protected void deleteFromWatchlist() {
        String positiveButtonText = getActivity().getString(R.string.watchlist_tab_tv_delete_dialog_positive);
        String negativeButtonText = getActivity().getString(R.string.watchlist_tab_tv_delete_dialog_negative);

        String dialogHeader;
        String dialogMessage;

        // Exactly one checked entry gets the single-item wording with its title formatted into the
        // message; any other count uses the multi-item text.
        int countCheckedContentItems = contentItemAdapter.getCheckedChildren().size();
        if (countCheckedContentItems == 1) {
            dialogHeader = getActivity().getString(R.string.watchlist_tab_tv_delete_dialog_header_single);
            String vodTitle = contentItemAdapter.getCheckedChildren().get(0).getTitle();
            dialogMessage = String.format(getActivity().getString(R.string.watchlist_tab_tv_delete_dialog_message_single), vodTitle);
        } else {
            dialogHeader = getActivity().getString(R.string.watchlist_tab_tv_delete_dialog_header_multi);
            dialogMessage = getActivity().getString(R.string.watchlist_tab_tv_delete_dialog_message_multi);
        }

        // The dialog result arrives asynchronously; on confirm the checked entries' IDs are sent
        // for deletion, otherwise an already-completed null task lets the chain continue the same
        // way as a finished delete.
        DialogActivity.showDialogAsync(getActivity(), dialogHeader, dialogMessage, positiveButtonText, negativeButtonText)
                .continueWith(new CallableTask<Task<Void>, ActivityResultData>() {
                    @Override
                    public Task<Void> call(Task<ActivityResultData> task) throws Exception {
                        // Checked entries are read again here, at confirm time, rather than taken
                        // from the count above.
                        if (task.get().resultCode == Activity.RESULT_OK) {
                            List<ContentId> contentIds = new ArrayList<>();
                            for (ListContentItemAbstract listContentItem : contentItemAdapter.getCheckedChildren()) {
                                contentIds.add(listContentItem.getContentId());
                            }

                            return ApplicationClient.deleteFromVodWatchList(contentIds);
                        }

                        return Task.fromResult(null);
                    }
                }).unwrap()
                .continueWith(new CallableTask<Void, Void>() {
                    @Override
                    public Void call(Task<Void> task) throws Exception {
                        // Rethrows a delete failure, so edit mode is left only on success or
                        // cancel, and the error goes to the error callback. The list is then
                        // reloaded, so deleted entries go at once.
                        task.get();
                        switchEditMode();
                        refreshData();
                        return null;
                    }
                }, new HandlerExecutorService())
                .continueWith(ActivityNotificationUtils.errorCallback(getActivity()), new HandlerExecutorService());
    }

    /**
     * task.get rethrows a failure from the pre-load step, which skips the fetch; otherwise it
     * returns the fetch task, whose adapter update runs on HandlerExecutorService.
     */
    private CallableTask<Task<Void>, Void> taskLoadData(final boolean sortRequired) {
        return new CallableTask<Task<Void>, Void>() {
            @Override
            public Task<Void> call(Task<Void> task) throws Exception {
                task.get();

               return ApplicationClient.getVodWatchList()
                        .continueWith(new CallableTask<Void, Metainfo<VodDataAbstractList>>() {
                            @Override
                            public Void call(Task<Metainfo<VodDataAbstractList>> task) throws InterruptedException, ExecutionException {
                                // On an accepted response the adapter is cleared first; if data is
                                // null the list is left empty, and the notify and menu refresh
                                // below still run.
                                if (backendTimeManager.checkBackendTime(task.get().time)) {
                                    contentItemAdapter.clear();
                                    VodDataAbstractList vodData = task.get().data;
                                    if(vodData != null) {
                                        contentItemAdapter.initializeComplete(vodData);

                                        // With sortRequired true the list is sorted by title;
                                        // otherwise sort(false) is applied.
                                        if (sortRequired==true)
                                            contentItemAdapter.sort(SortingOptions.TITLE);
                                        else
                                            contentItemAdapter.sort(false);

                                        // New groups start collapsed, and group taps are consumed,
                                        // so every group is opened here.
                                        for(int i=0; i<contentItemAdapter.getGroupCount(); i++) {
                                            listView.expandGroup(i);
                                        }
                                    }
                                    contentItemAdapter.notifyDataSetChanged();

                                    // getActivity returns null once the fragment is detached, so
                                    // the menu and action bar refresh is skipped then;
                                    // invalidation re-runs onPrepareOptionsMenu for the delete
                                    // item.
                                    if(getActivity()!=null) {
                                        getActivity().supportInvalidateOptionsMenu();
                                        ((WatchListActivity)getActivity()).refreshActionBarView();
                                    }
                                }

                                // Reached only when task.get above did not throw; refreshData
                                // comes back here, so the timer keeps re-arming for as long as
                                // fetches succeed.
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
     * Hides the indicator and starts the fade before task.get, so the busy view is removed even
     * when loading failed.
     */
    private CallableTask<Void, Void> taskPostLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                dismissProgressIndicator();
                AnimationUtils.startAnimation(contentArea, getActivity(), R.anim.alpha);

                // Rethrowing here keeps the error callback informed after the UI has been reset.
                task.get(); // to pass through exception

                return null;
            }
        };
    }

    /**
     * The incoming task is Task.fromResult(null), so task.get returns at once and the busy
     * indicator is shown over the content area before the fetch starts.
     */
    private CallableTask<Void, Void> taskPreLoadData() {
        return new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                task.get();

                showProgressIndicator(busyIndicator, contentArea);

                return null;
            }
        };
    }
}
