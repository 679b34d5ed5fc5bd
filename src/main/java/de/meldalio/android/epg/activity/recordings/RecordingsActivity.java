/*
 * Shows the recordings menu with four fixed entries, each opening its target activity when
 * clicked. onCreate builds the menu and registers a timer callback that calls refreshData.
 * refreshData checks the login state and, only for a logged-in user, fetches the user status and
 * writes recording counts into the descriptions of three entries before redrawing the list.
 * Entries are matched by title resource id, so the plan-recording entry never shows a count.
 */
package de.meldalio.android.epg.activity.recordings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.BaseListActivity;
import de.meldalio.android.epg.activity.tv.TvByHourActivity;
import de.meldalio.android.epg.adapter.MenuItemAdapter;
import de.meldalio.android.epg.viewmodel.MenuItemViewModel;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.RecordingWatchlistStatusAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.List;

public class RecordingsActivity extends BaseListActivity {

    @SuppressWarnings("unused")
    private static final String TAG = RecordingsActivity.class.getName();

    /**
     * The order of the list sets the positions that onListItemClick reads back from the adapter.
     */
    private void initializeMenu() {
        // Gather menu items for the recordings activity
        List<MenuItemViewModel> menuItems = new ArrayList<MenuItemViewModel>();

        menuItems.add(new MenuItemViewModel(R.string.recordings_overview_menu_completedrecordings, CompletedRecordingsActivity.class));
        menuItems.add(new MenuItemViewModel(R.string.recordings_overview_menu_singlerecordings, SingleRecordingsActivity.class));
        menuItems.add(new MenuItemViewModel(R.string.recordings_overview_menu_seriesrecordings, SeriesRecordingsActivity.class));
        menuItems.add(new MenuItemViewModel(R.string.recordings_overview_menu_plan_recording, TvByHourActivity.class));

        MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this, R.layout.listview_row_menu, menuItems);
        setListAdapter(menuItemAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordings_overview);
        ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenRecordings);

        initializeView();

        setActionBarTitle(R.string.recordings_overview_actionbar_title);

        initializeMenu();

        // Refresh recordings info through the timer callback
        setTimerCallback(new Runnable() {

            @Override
            public void run() {
                refreshData();
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Get clicked element and redirect to defined activity
        MenuItemViewModel menuItem = (MenuItemViewModel) getListAdapter().getItem(position);
        Intent recordingsIntent = new Intent(this, menuItem.getTargetView());
        startActivity(recordingsIntent);
    }

    private void refreshData() {
        // The login result is handed to taskLoadDynamicData, which runs on a
        // HandlerExecutorService.
        ApplicationClient.isUserLoggedIn().continueWith(taskLoadDynamicData(), new HandlerExecutorService());
    }

    private CallableTask<Task<Void>, Boolean> taskLoadDynamicData() {
        return new CallableTask<Task<Void>, Boolean>() {

            @Override
            public Task<Void> call(Task<Boolean> task) throws Exception {
                // get() rethrows a failed login check. When the user is not logged in, the
                // descriptions are left as they were.
                if (task.get()) {
                    return ApplicationClient.getUserStatus().continueWith(new CallableTask<Task<Void>, Metainfo<RecordingWatchlistStatusAbstract>>() {
                        @Override
                        public Task<Void> call(Task<Metainfo<RecordingWatchlistStatusAbstract>> task) throws Exception {
                            // Iterate over menu entries and change values where needed
                            for (int position = 0; position < getListAdapter().getCount(); position++) {
                                MenuItemViewModel menuItemViewModel = (MenuItemViewModel) getListAdapter().getItem(position);
                                // Each counter fills one entry as "(n)"; for example, a complete
                                // count of 3 gives "(3)". The single-recordings entry takes the
                                // scheduled count.
                                switch (menuItemViewModel.getTitleResourceId()) {
                                case R.string.recordings_overview_menu_completedrecordings:
                                    menuItemViewModel.setDescription(String.format("(%d)", task.get().data.getStatusComplete()));
                                    break;
                                case R.string.recordings_overview_menu_seriesrecordings:
                                    menuItemViewModel.setDescription(String.format("(%d)", task.get().data.getStatusSeries()));
                                    break;
                                case R.string.recordings_overview_menu_singlerecordings:
                                    menuItemViewModel.setDescription(String.format("(%d)", task.get().data.getStatusScheduled()));
                                    break;
                                default:
                                    // No action for all other items
                                    break;
                                }
                            }

                            ((MenuItemAdapter) getListAdapter()).notifyDataSetChanged();
                            return Task.fromResult(null);
                        }
                    }, new HandlerExecutorService()).unwrap();

                }
                // Logged-out path: returns an already completed empty task without touching the
                // menu.
                return Task.fromResult(null);
            }
        };
    }

}
