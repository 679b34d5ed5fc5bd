/*
 * Shows one TV channel's broadcasts for the selected date: a gallery bar of the user's channels
 * above a one-group expandable list. loadData chains the channel-list request and the broadcast
 * request through Task continuations, each UI step running on a HandlerExecutorService. Gallery
 * clicks and date changes reload only the broadcasts. selectedChannel (a gallery index) and
 * scrollPositions are shared by these paths: a channel's scroll offset is saved before switching
 * away and restored after each load. Each applied load also registers a timer callback that, for
 * logged-in users, updates recording and watchlist markers on the shown rows.
 */
package de.meldalio.android.epg.activity.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.DateUtils;
import de.meldalio.HandlerExecutorService;
import de.meldalio.Tuple;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.ActivityNotificationUtils;
import de.meldalio.android.epg.activity.ActivityResultData;
import de.meldalio.android.epg.activity.BackendTimeManager;
import de.meldalio.android.epg.activity.BaseExpandableListActivity;
import de.meldalio.android.epg.activity.common.InfoActivity;
import de.meldalio.android.epg.activity.details.BroadcastDetailsActivity;
import de.meldalio.android.epg.activity.search.SearchActivity;
import de.meldalio.android.epg.activity.settings.SettingsMenuActivity;
import de.meldalio.android.epg.adapter.ChannelBarAdapter;
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.adapter.ListContentItemAdapterGroup;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.view.actionprovider.DatePickerActionProvider;
import de.meldalio.android.epg.viewmodel.EpgDataViewModel;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstractList;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TvByChannelActivity extends BaseExpandableListActivity implements DatePickerActionProvider.IOnDateChangedListener {
    /**
     * Request code for the settings screen; whatever it returns, the continuation in
     * onOptionsItemSelected clears scroll positions and reloads everything.
     */
    private static final int OPEN_SETTINGS_MENU = 7;
    private static final String TAG = TvByChannelActivity.class.getName();
    private ChannelBarAdapter adapter;
    @Annotations.ViewMapping(resourceId = R.id.tv_by_channel_gallery)
    private Gallery channelGallery;
    @Annotations.ViewMapping(resourceId = R.id.tv_by_channel_name_header)
    private TextView channelNameHeader;
    private ListContentItemAdapter contentItemAdapter;
    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;
    // Animation
    @Annotations.ViewMapping(resourceId = R.id.tv_by_channel_animation_area)
    private LinearLayout mTvChannelAnimationArea;
    /**
     * Index into the gallery adapter, not a channel id; it is also the key into scrollPositions
     * and is clamped when a reloaded channel list is shorter.
     */
    private int selectedChannel = 0;
    /**
     * Per channel index, a pair of (first visible list position, pixel offset of that row's top),
     * as read by saveListSelection and replayed by setSelectionFromTop. It is cleared on date
     * change and after settings because the positions refer to one date's list.
     */
    private SparseArray<Tuple<Integer, Integer>> scrollPositions = new SparseArray<Tuple<Integer, Integer>>();
    /**
     * Refreshed after each applied broadcast load; its check methods decide whether a later
     * recording or watchlist response is applied.
     */
    private BackendTimeManager backendTimeManager = new BackendTimeManager();

    private void animationSlideDown() {
        // The area is made visible before animating so the insert animation can be seen; it runs
        // once the channel list has arrived.
        mTvChannelAnimationArea.setVisibility(View.VISIBLE);
        AnimationUtils.startAnimation(mTvChannelAnimationArea, this, R.anim.insert_from_top);
    }

    private void animationSlideUp() {
        // Only animates the area out; it is called right before leaving the screen, by back or by
        // switching to the time view.
        AnimationUtils.startAnimation(mTvChannelAnimationArea, this, R.anim.exit_to_top);
    }

    /**
     * taskLoadChannelList yields a Task of a Task, and unwrap makes the next step wait for the
     * inner continuation that fills the adapter. selectedChannel is read here, before the new list
     * arrives; taskLoadData falls back to the clamped selectedChannel when this index is past the
     * end of the new list. The last continuation receives the chain's outcome and hands it to
     * errorCallback.
     */
    private void loadData() {
        // reload channel data
        Task
                .fromResult(null)
                .continueWith(taskLoadChannelList())
                .unwrap()
                .continueWith(taskLoadData(selectedChannel, App.getSelectedDate()))
                .unwrap()
                .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }

    @Override
    public void onBackPressed() {
        animationSlideUp();
        super.onBackPressed();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
        if (item.getContentId() != null) {
            Intent broadastDetailIntent = new Intent(this, BroadcastDetailsActivity.class);
            broadastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
            startActivity(broadastDetailIntent);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_by_channel);
        // Binds the annotated view fields
        initializeView();
        setActionBarTitle(R.string.tv_by_channel_actionbar_title);
        // Sets custom adapter for gallery items
        adapter = new ChannelBarAdapter(this, new ArrayList<ChannelAbstract>());
        channelGallery.setAdapter(adapter);
        contentItemAdapter = new ListContentItemAdapter(this, R.layout.listview_row_content_item_hidden_header, R.layout.listview_row_content_item_simple_epg_entry);
        setListAdapter(contentItemAdapter);
        // OnClickListener for gallery items
        channelGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long position) {
                // Must run before selectedChannel changes, since saveListSelection stores the
                // position under the current selectedChannel, which is the channel being left.
                saveListSelection();
                adapter.setSelectedChannel(position);
                adapter.notifyDataSetChanged();
                // Saves position for later use
                selectedChannel = (int) position;
                channelNameHeader.setText(adapter.getItem(selectedChannel).getName());
                // The list is reset to a single empty group so the previous channel's broadcasts
                // are not shown while the new ones load.
                List<ListContentItemAdapterGroup> channelGroups = new ArrayList<ListContentItemAdapterGroup>();
                channelGroups.add(new ListContentItemAdapterGroup(""));
                contentItemAdapter.initializeGroups(channelGroups, true);
                contentItemAdapter.notifyDataSetChanged();
                // Only the broadcasts are reloaded, not the channel list. If the user picks
                // another channel before this response arrives, taskLoadData sees the mismatch and
                // drops the result.
                Task
                        .fromResult(null)
                        .continueWith(taskLoadData(selectedChannel, App.getSelectedDate()))
                        .unwrap()
                        .continueWith(ActivityNotificationUtils.errorCallback(TvByChannelActivity.this), new HandlerExecutorService());
            }
        });
        // Prevents collapsing of the initial expanded group
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The first load fetches both the channel list and the broadcasts of channel index 0.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tv_by_channel_optionsmenu, menu);
        DatePickerActionProvider.initialize(menu);
        return true;
    }

    @Override
    public void onDateChanged(Calendar selectedDate) {
        scrollPositions.clear();
        // Resets possibly downloaded tv data
        List<ListContentItemAdapterGroup> channelGroups = new ArrayList<ListContentItemAdapterGroup>();
        channelGroups.add(new ListContentItemAdapterGroup(""));
        contentItemAdapter.initializeGroups(channelGroups, true);
        contentItemAdapter.notifyDataSetChanged();
        Task
                .fromResult(null)
                .continueWith(taskLoadData(selectedChannel, App.getSelectedDate()))
                .unwrap()
                .continueWith(ActivityNotificationUtils.errorCallback(this), new HandlerExecutorService());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tv_by_channel_optionsmenu_time:
                // Intent for Time View
                animationSlideUp();
                Intent intentTvByHour = new Intent(this, TvByHourActivity.class);
                startActivity(intentTvByHour);
                overridePendingTransition(R.anim.hold, R.anim.hold);
                finish();
                break;
            case R.id.tv_by_channel_optionsmenu_search:
                SearchActivity.openSearch(this);
                break;
            case R.id.tv_by_channel_optionsmenu_info:
                InfoActivity.openInfoActivity(this);
                break;
            case R.id.tv_by_channel_optionsmenu_settings:
                // Opens Settings Menu
                startActivityForResultAsync(new Intent(this, SettingsMenuActivity.class), OPEN_SETTINGS_MENU).continueWith(new CallableTask<Void, ActivityResultData>() {
                    @Override
                    public Void call(Task<ActivityResultData> task) throws Exception {
                        scrollPositions.clear();
                        loadData();
                        return null;
                    }
                }, new HandlerExecutorService());
                overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
                break;
            default:
                break;
        }
        // Every branch falls through to the superclass, whose return value is passed back even for
        // the items handled here.
        return super.onOptionsItemSelected(item);
    }

    private void refreshData() {
        // Login is checked first; taskLoadDynamicData does nothing when the result is false. No
        // executor is passed to this continuation.
        ApplicationClient.isUserLoggedIn()
                .continueWith(taskLoadDynamicData());
    }

    private void restoreListSelection() {
        // A saved position wins; otherwise the list scrolls to the first broadcast that does not
        // start before the target time. Example with target 20:00 and starts 18:00, 19:30, 20:15,
        // 21:00: the loop reads indexes 0, 1 and 2, stops at 20:15 with position 3, and selects
        // index 2. If every broadcast starts earlier, the count check stops the loop on the last
        // row, which is then selected.
        if (scrollPositions.get(selectedChannel) != null) {
            // Sets previous set scroll position
            listView.setSelectionFromTop(scrollPositions.get(selectedChannel).left, scrollPositions.get(selectedChannel).right);
        } else {
            // Sets the scroll position to 20:00 hrs
            Calendar hourOfDay = App.getSelectedDate();
            hourOfDay.set(Calendar.HOUR_OF_DAY, 20);
            // When the selected date equals DateUtils.getCurrentDay(), the target becomes the
            // current time instead of 20:00.
            if (DateUtils.getCurrentDay().equals(App.getSelectedDate())) {
                hourOfDay = Calendar.getInstance();
            }
            // With no rows the scroll position is left untouched; the loop below would otherwise
            // read a child that does not exist.
            if (contentItemAdapter.getChildrenCount(0) != 0) {
                int position = 0;
                ListContentItemAbstract item;
                do {
                    item = (ListContentItemAbstract) contentItemAdapter.getChild(0, position);
                    position += 1;
                } while (contentItemAdapter.getChildrenCount(0) > position && item != null && item.getStartTime().before(hourOfDay.getTime()));
                listView.setSelectionFromTop(position - 1, 0);
            }
        }
    }

    private void saveListSelection() {
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // With no visible row the pixel offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        scrollPositions.put(selectedChannel, new Tuple<Integer, Integer>(index, top));
    }

    /**
     * The outer callable returns the channel request's continuation as its result, so callers must
     * unwrap it to wait for the adapter to be filled.
     */
    private CallableTask<Task<Void>, Void> taskLoadChannelList() {
        return new CallableTask<Task<Void>, Void>() {
            @Override
            public Task<Void> call(Task<Void> task) throws Exception {
                // ignore result from previous task
                task.get();
                return ApplicationClient
                        .getCurrentUserChannelList()
                        .continueWith(new CallableTask<Void, Metainfo<ChannelAbstractList>>() {
                            @Override
                            public Void call(Task<Metainfo<ChannelAbstractList>> task) throws Exception {
                                // Load clean channel list in adapter
                                adapter.clear();
                                ChannelAbstractList channels = task.get().data;
                                for (ChannelAbstract channel : channels) {
                                    adapter.add(channel);
                                }
                                // Reset max selected channel
                                if (selectedChannel >= adapter.getCount()) {
                                    selectedChannel = adapter.getCount() - 1;
                                }
                                // Notify changed data to adapter and animate
                                // slide down menu bar
                                adapter.notifyDataSetChanged();
                                animationSlideDown();
                                // Load data for selected channel and initialize
                                // view
                                channelNameHeader.setText(adapter.getItem(selectedChannel).getName());
                                List<ListContentItemAdapterGroup> channelGroups = new ArrayList<ListContentItemAdapterGroup>();
                                channelGroups.add(new ListContentItemAdapterGroup(""));
                                contentItemAdapter.initializeGroups(channelGroups, true);
                                contentItemAdapter.notifyDataSetChanged();
                                listView.expandGroup(0);
                                return null;
                            }
                        }, new HandlerExecutorService());
            }
        };
    }

    /**
     * Loads one channel's broadcasts from a start hour on the given date up to 05:00 of the
     * following day. Example: on another day the window is 05:00 to 05:00 next day; on the current
     * day with an offset of 2 at 14:xx it starts at 12:00, and before the offset hour it starts at
     * 00:00.
     */
    private CallableTask<Task<Void>, Void> taskLoadData(final int channelToLoad, final Calendar timeToLoad) {
        return new CallableTask<Task<Void>, Void>() {
            @Override
            public Task<Void> call(Task<Void> task) throws Exception {
                // ignore result from previous task
                task.get();
                // The index may be past the end if the channel list shrank after this task was
                // built; it then uses the clamped selectedChannel.
                int channel = channelToLoad;
                if (channel >= adapter.getCount()) {
                    channel = selectedChannel;
                }
                // Preparation of List Time Slots
                Calendar startTime = (Calendar) timeToLoad.clone();
                int startHour = 5;
                if(DateUtils.getCurrentDay().equals(startTime)) {
                    Calendar now = Calendar.getInstance();
                    if(now.getTime().getHours() >= AppProperties.TvProgramStartOffset) {
                        startHour = now.getTime().getHours() - AppProperties.TvProgramStartOffset;
                    }
                    else{
                        startHour = 0;
                    }
                }
                startTime.set(Calendar.HOUR_OF_DAY, startHour);
                Calendar endTime = (Calendar) startTime.clone();
                endTime.set(Calendar.HOUR_OF_DAY, 5);
                endTime.add(Calendar.DATE, 1);
                List<String> channelList = new ArrayList<String>();
                channelList.add(adapter.getItem(channel).getChannelId());
                // A final copy of the chosen index is captured so the callback can compare it
                // against selectedChannel when the response arrives.
                final int requestedChannel = channel;
                return ApplicationClient
                        .getBroadcastTimelines(channelList, startTime, endTime)
                        .continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {
                            @Override
                            public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception {
                                // Called before any state is touched, so a failed request ends
                                // here without clearing or filling the list.
                                task.get();
                                // A response for a channel the user has since left is only logged,
                                // so a slow earlier request cannot overwrite the current channel's
                                // list.
                                if (requestedChannel == selectedChannel) {
                                    EpgDataAbstractList result = task.get().data;
                                    contentItemAdapter.initializeGroup(0, result);
                                    contentItemAdapter.notifyDataSetChanged();
                                    // Runs after the adapter holds the new rows, because the 20:00
                                    // search walks those rows.
                                    restoreListSelection();
                                    // The backend time is refreshed before the timer starts, so
                                    // the later recording and watchlist checks compare against
                                    // this load.
                                    backendTimeManager.refresh();
                                    // start timer for update tasks
                                    setTimerCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshData();
                                        }
                                    });
                                } else {
                                    Logger.instance.d(TAG, "taskLoadData : skipping selection result.");
                                }
                                return null;
                            }
                        }, new HandlerExecutorService());
            }
        };
    }

    /**
     * For a logged-in user, starts two independent requests, recording states and watchlist, and
     * returns null without waiting for them. Each response is applied only if backendTimeManager
     * accepts its backend time, and then updates every EpgDataViewModel row in all groups.
     */
    private CallableTask<Task<Void>, Boolean> taskLoadDynamicData() {
        return new CallableTask<Task<Void>, Boolean>() {
            @Override
            public Task<Void> call(Task<Boolean> task) throws Exception {
                if (task.get()) {
                    // only load data when user is logged in
                    ApplicationClient.getRecordingStates().continueWith(new CallableTask<Void, Metainfo<RecordingStateAbstractList>>() {
                        @Override
                        public Void call(Task<Metainfo<RecordingStateAbstractList>> task) throws Exception {
                            if (backendTimeManager.checkBackendTimeRecordings(task.get().time)) {
                                RecordingStateAbstractList recordingStates = task.get().data;
                                for (int g = 0; g < contentItemAdapter.getGroupCount(); g++) {
                                    for (int i = 0; i < contentItemAdapter.getChildrenCount(g); i++) {
                                        Object listItem = contentItemAdapter.getChild(g, i);
                                        if (listItem instanceof EpgDataViewModel) {
                                            EpgDataViewModel epgData = (EpgDataViewModel) listItem;
                                            // Broadcasts without an entry are looked up by short
                                            // id and get a fresh RecordingStateAbstract as
                                            // default. All three flags are assigned on every pass,
                                            // so a recording removed on the backend clears its
                                            // marker.
                                            RecordingStateAbstract recording = recordingStates.getItem(epgData.getContentId().getShortId(), new RecordingStateAbstract());
                                            // Both single and series conflicts set the same
                                            // conflict flag; scheduled single and scheduled series
                                            // have separate flags.
                                            epgData.setConflictedRecording(
                                                recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSingle ||
                                                    recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSeries);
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
                    ApplicationClient.getTvWatchList().continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {
                        @Override
                        public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception {
                            if (backendTimeManager.checkBackendTimeReminders(task.get().time)) {
                                EpgDataAbstractList watchlist = task.get().data;
                                for (int g = 0; g < contentItemAdapter.getGroupCount(); g++) {
                                    for (int i = 0; i < contentItemAdapter.getChildrenCount(g); i++) {
                                        Object listItem = contentItemAdapter.getChild(g, i);
                                        if (listItem instanceof EpgDataViewModel) {
                                            EpgDataViewModel epgData = (EpgDataViewModel) listItem;
                                            // The watchlist is matched on the full content id; a
                                            // null result means the broadcast is not on the list,
                                            // which clears the flag.
                                            EpgDataAbstract watchlistItem = watchlist.getItem(epgData.getContentId(), null);
                                            epgData.setOnWatchlist(watchlistItem != null);
                                        }
                                    }
                                }
                                contentItemAdapter.notifyDataSetChanged();
                            }
                            return null;
                        }
                    }, new HandlerExecutorService());
                }
                return null;
            }
        };
    }
}
