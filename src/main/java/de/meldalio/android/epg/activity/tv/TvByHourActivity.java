/*
 * Shows the TV program of the selected day as an expandable list with one group per hour, loading
 * each hour's broadcasts only when its group is expanded. On creation and on each date change,
 * initializeHoursList builds the hour groups and initializeListView expands the one matching the
 * current or default hour. Expanding a group triggers onGroupExpand, which fetches the broadcasts
 * of all the user's channels for that hour and then registers a timer callback for refreshData.
 * refreshData overlays recording and watchlist flags on the currently expanded group's entries.
 * The shared state tying these together is currentExpandedGroupPosition, the adapter's groups and
 * backendTimeManager.
 */
package de.meldalio.android.epg.activity.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import de.meldalio.DateUtils;
import de.meldalio.HandlerExecutorService;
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
import de.meldalio.android.epg.adapter.ListContentItemAdapter;
import de.meldalio.android.epg.adapter.ListContentItemAdapterGroup;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.view.actionprovider.DatePickerActionProvider;
import de.meldalio.android.epg.viewmodel.EpgDataViewModel;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.frontend.ApplicationClient;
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
import java.util.ListIterator;

public class TvByHourActivity extends BaseExpandableListActivity implements DatePickerActionProvider.IOnDateChangedListener {

    private static final String TAG = TvByHourActivity.class.getName();

    /**
     * Request code passed with the settings screen launch; its result continuation reloads the
     * expanded hour.
     */
    private static final int OPEN_SETTINGS_MENU = 8;

    @Annotations.ViewMapping(resourceId = android.R.id.list)
    private ExpandableListView listView;

    private ListContentItemAdapter contentItemAdapter;

    /**
     * Position of the last expanded group; -1 until a group has been expanded, and it is read by
     * refreshData and by the settings result to know which hour to update.
     */
    private int currentExpandedGroupPosition = -1;

    /**
     * Refreshed after every hourly load, and consulted by the dynamic-data callbacks to decide
     * whether a backend response time is accepted before flags are applied.
     */
    private BackendTimeManager backendTimeManager = new BackendTimeManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.instance.d(TAG, "Enter onCreate");
        setContentView(R.layout.tv_by_hour);
        ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenTvGuide);
        initializeView();
        setActionBarTitle(R.string.tv_by_hour_actionbar_title);
        // Returning true consumes the click, so the list's own expand/collapse is skipped and this
        // listener alone decides it: clicking another group collapses the last expanded one first,
        // and clicking the same group toggles it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                if (currentExpandedGroupPosition != groupPosition) {
                    listView.collapseGroup(currentExpandedGroupPosition);
                    listView.expandGroup(groupPosition);
                } else {
                    if (listView.isGroupExpanded(currentExpandedGroupPosition)) {
                        listView.collapseGroup(currentExpandedGroupPosition);
                    } else {
                        listView.expandGroup(currentExpandedGroupPosition);
                    }
                }
                return true;
            }
        });

        // The adapter must exist before initializeHoursList and initializeListView run, since both
        // read and fill its groups.
        contentItemAdapter = new ListContentItemAdapter(this, R.layout.listview_row_content_item_header_expandable, R.layout.listview_row_content_item_epg_channel_entry);
        setListAdapter(contentItemAdapter);
        initializeHoursList();
        initializeListView();
    }

    /**
     * Builds the hour groups from startHour up to hour 28, i.e. 04:00 of the following day; for
     * example startHour 5 gives 29 - 5 = 24 groups labelled 05 through 04. For today the list
     * starts TvProgramStartOffset hours before now, so with an offset of 1 at 14:xx it starts at
     * 13 and holds 16 groups; before the offset has passed it starts at 0.
     */
    private void initializeHoursList() {
        Calendar cal = App.getSelectedDate();
        int startHour = 5;
        if (DateUtils.getCurrentDay().equals(App.getSelectedDate())) {
            Calendar now = Calendar.getInstance();
            if (now.getTime().getHours() >= AppProperties.TvProgramStartOffset) {
                startHour = now.getTime().getHours() - AppProperties.TvProgramStartOffset;
            } else {
                startHour = 0;
            }

        }
        // Adding i hours to this base below rolls past midnight into the next day, so the last
        // groups carry the following date while still showing hours 0 to 4.
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        int countHours = 29 - startHour;
        List<ListContentItemAdapterGroup> displayDates = new ArrayList<ListContentItemAdapterGroup>();
        for (int i = 0; i < countHours; i++) {
            Calendar displayCalendar = Calendar.getInstance();
            displayCalendar.setTime(cal.getTime());
            displayCalendar.add(Calendar.HOUR_OF_DAY, i);
            // Each group keeps its own Calendar as tag; later lookups find a group by comparing
            // this tag with Calendar.equals, so the tag's exact instant matters, not just the
            // label.
            displayDates.add(new ListContentItemAdapterGroup(String.format(getString(R.string.tv_by_hour_group_format), new Object[]{
                    displayCalendar.getTime().getHours()
            }), displayCalendar));
        }
        contentItemAdapter.initializeGroups(displayDates, true);
        contentItemAdapter.notifyDataSetChanged();
        // After the groups are replaced, any previously expanded position is collapsed so that
        // expansion state from an earlier date does not carry over.
        for (int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++) {
            listView.collapseGroup(groupPosition);
        }
    }

    /**
     * Chooses the group to open: the current hour for today, otherwise 20:00 of the selected date.
     * The match relies on Calendar.equals with the group tags, which only succeeds when both
     * represent the same instant; if no group matches, nothing is selected or expanded.
     */
    private void initializeListView() {
        Logger.instance.d(TAG, "Enter initializeListView");
        Calendar startTime = App.getSelectedDate();
        if (DateUtils.getCurrentDay().equals(App.getSelectedDate())) {
            startTime.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().getTime().getHours());
        } else {
            startTime.set(Calendar.HOUR_OF_DAY, 20);
        }
        for (int groupPosition = 0; groupPosition < contentItemAdapter.getGroupCount(); groupPosition++) {
            ListContentItemAdapterGroup group = contentItemAdapter.getGroup(groupPosition);
            if (group.getTag().equals(startTime)) {
                listView.setSelectedGroup(groupPosition);
                // Expanding here fires onGroupExpand, which is what actually loads this hour's
                // broadcasts.
                listView.expandGroup(groupPosition);
            }
        }
        Logger.instance.d(TAG, "Leave initializeListView");
    }

    /**
     * Only entries with a content id open the broadcast details; the click is consumed either way.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        ListContentItemAbstract item = (ListContentItemAbstract) contentItemAdapter.getChild(groupPosition, childPosition);
        if (item.getContentId() != null) {
            Intent broadastDetailIntent = new Intent(this, BroadcastDetailsActivity.class);
            broadastDetailIntent.putExtra(BroadcastDetailsActivity.EXTRA_CONTENTITEMID, item.getContentId());
            startActivity(broadastDetailIntent);
        }
        return true;
    }

    /**
     * Clears recording and watchlist flags of the collapsed group's entries, because refreshData
     * only updates the expanded group and would otherwise leave stale markers behind if this hour
     * is shown again.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        super.onGroupCollapse(groupPosition);
        for (int childPosition = 0; childPosition < contentItemAdapter.getChildrenCount(groupPosition); childPosition++) {
            Object listItem = contentItemAdapter.getChild(groupPosition, childPosition);
            if (listItem instanceof EpgDataViewModel) {
                EpgDataViewModel epgData = (EpgDataViewModel) listItem;
                epgData.setConflictedRecording(false);
                epgData.setSingleRecording(false);
                epgData.setSeriesRecording(false);
                epgData.setOnWatchlist(false);

            }
        }
        this.contentItemAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the broadcasts for the hour window [group start, group start + 1 hour), e.g. tag 20:00
     * gives 20:00 to 21:00. startTime is copied from the group's tag so taskLoadData can find the
     * group again by equality without touching the tag.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);
        this.currentExpandedGroupPosition = groupPosition;
        listView.setSelectedGroup(groupPosition);
        ListContentItemAdapterGroup group = contentItemAdapter.getGroup(groupPosition);
        final Calendar startTime = Calendar.getInstance();
        startTime.setTime(((Calendar) group.getTag()).getTime());
        final Calendar endTime = Calendar.getInstance();
        endTime.setTime(startTime.getTime());
        endTime.add(Calendar.HOUR, 1);

        // The chain starts from an already completed task so loading runs through the same
        // continuation mechanism; unwrap flattens the nested task returned by taskLoadData so the
        // final step waits for the whole load.
        Task.fromResult((Void) null, TAG + "onGroupExpand") //
                .continueWith(taskLoadData(startTime, endTime)) //
                .unwrap() //
                .continueWith(new CallableTask<Void, Void>() {

                    // Runs on the handler executor, so adapter notification and timer setup happen
                    // on the thread that owns the views.
                    @Override
                    public Void call(Task<Void> task) throws Exception {
                        // re-throw exception if necessary
                        task.get();
                        // Only after the load succeeded does the list redraw, the backend time
                        // reference get reset, and periodic refreshing of recording and watchlist
                        // state get scheduled; a failed load rethrows at task.get and skips all
                        // three.
                        TvByHourActivity.this.contentItemAdapter.notifyDataSetChanged();
                        TvByHourActivity.this.backendTimeManager.refresh();
                        setTimerCallback(new Runnable() {

                            @Override
                            public void run() {
                                TvByHourActivity.this.refreshData();
                            }
                        });
                        return null;
                    }
                }, new HandlerExecutorService());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.tv_by_hour_optionsmenu, menu);
        // Hooks up the date picker in the menu; chosen dates come back through onDateChanged.
        DatePickerActionProvider.initialize(menu);
        return true;
    }

    @Override
    public void onDateChanged(Calendar selectedDate) {
        initializeHoursList();
        initializeListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tv_by_hour_optionsmenu_search:
                SearchActivity.openSearch(this);
                break;
            // Replaces this screen with the channel view without animation and finishes it, so
            // back navigation does not return here.
            case R.id.tv_by_hour_optionsmenu_channels:
                Intent intent = new Intent(this, TvByChannelActivity.class);
                startActivity(intent);

                // switch with no animation
                overridePendingTransition(R.anim.hold, R.anim.hold);
                finish();
                break;
            case R.id.tv_by_hour_optionsmenu_settings:
                // When the settings screen returns, whatever the result, the currently expanded
                // hour is loaded again through onGroupExpand so its content reflects the changed
                // settings.
                startActivityForResultAsync(new Intent(this, SettingsMenuActivity.class), OPEN_SETTINGS_MENU).continueWith(new CallableTask<Void, ActivityResultData>() {

                    @Override
                    public Void call(Task<ActivityResultData> task) throws Exception {
                        TvByHourActivity.this.onGroupExpand(TvByHourActivity.this.currentExpandedGroupPosition);
                        return null;
                    }
                }, new HandlerExecutorService());
                overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
                break;
            case R.id.tv_by_hour_optionsmenu_info:
                InfoActivity.openInfoActivity(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Timer target: updates dynamic flags only for logged-in users; without a login nothing is
     * requested.
     */
    private void refreshData() {
        ApplicationClient.isUserLoggedIn() //
                .continueWith(taskLoadDynamicData());
    }

    /**
     * Starts two independent requests, recording states and the TV watchlist, whose continuations
     * each write flags into the expanded group's entries on the handler executor. Neither is
     * awaited; the returned task is null, so callers learn nothing about their completion.
     */
    private CallableTask<Task<Void>, Boolean> taskLoadDynamicData() {
        return new CallableTask<Task<Void>, Boolean>() {

            @Override
            public Task<Void> call(Task<Boolean> task) throws Exception {
                if (task.get()) {
                    ApplicationClient.getRecordingStates().continueWith(new CallableTask<Void, Metainfo<RecordingStateAbstractList>>() {

                        @Override
                        public Void call(Task<Metainfo<RecordingStateAbstractList>> task) throws Exception {
                            // A response is applied only if backendTimeManager accepts its backend
                            // time; rejected responses leave the current flags unchanged.
                            if (TvByHourActivity.this.backendTimeManager.checkBackendTimeRecordings(task.get().time)) {
                                RecordingStateAbstractList recordingStates = task.get().data;
                                for (int childPosition = 0; childPosition < TvByHourActivity.this.contentItemAdapter.getChildrenCount(TvByHourActivity.this.currentExpandedGroupPosition); childPosition++) {
                                    Object listItem = TvByHourActivity.this.contentItemAdapter.getChild(TvByHourActivity.this.currentExpandedGroupPosition, childPosition);
                                    if (listItem instanceof EpgDataViewModel) {
                                        EpgDataViewModel epgData = (EpgDataViewModel) listItem;
                                        // Broadcasts without a recording entry get a freshly
                                        // constructed RecordingStateAbstract as fallback, so every
                                        // entry is reassigned. Both conflicted single and
                                        // conflicted series states map to the single conflicted
                                        // flag.
                                        RecordingStateAbstract recording = recordingStates.getItem(epgData.getContentId().getShortId(), new RecordingStateAbstract());
                                        epgData.setConflictedRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSingle || recording.getRecordingState() == RecordingStateAbstract.RecordingState.conflictedSeries);
                                        epgData.setSingleRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSingle);
                                        epgData.setSeriesRecording(recording.getRecordingState() == RecordingStateAbstract.RecordingState.scheduledSeries);

                                    }
                                }
                                // One redraw after all entries are updated instead of one per
                                // entry.
                                TvByHourActivity.this.contentItemAdapter.notifyDataSetChanged();
                            }
                            return null;
                        }
                    }, new HandlerExecutorService());

                    ApplicationClient.getTvWatchList().continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {

                        @Override
                        public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception {
                            // Watchlist flags use their own backend time check, separate from the
                            // one guarding recording states.
                            if (TvByHourActivity.this.backendTimeManager.checkBackendTimeReminders(task.get().time)) {
                                EpgDataAbstractList watchlist = task.get().data;
                                for (int childPosition = 0; childPosition < TvByHourActivity.this.contentItemAdapter.getChildrenCount(TvByHourActivity.this.currentExpandedGroupPosition); childPosition++) {
                                    Object listItem = TvByHourActivity.this.contentItemAdapter.getChild(TvByHourActivity.this.currentExpandedGroupPosition, childPosition);
                                    if (listItem instanceof EpgDataViewModel) {
                                        EpgDataViewModel epgData = (EpgDataViewModel) listItem;
                                        // Looked up by full content id with null as the fallback,
                                        // so any broadcast missing from the watchlist is marked as
                                        // not on it.
                                        EpgDataAbstract watchlistItem = watchlist.getItem(epgData.getContentId(), null);
                                        epgData.setOnWatchlist(watchlistItem != null);
                                    }
                                }
                                TvByHourActivity.this.contentItemAdapter.notifyDataSetChanged();
                            }
                            return null;
                        }
                    }, new HandlerExecutorService());
                }
                return null;
            }
        };
    }

    /**
     * Returns the continuation that loads one hour: it fetches the user's channel list, asks for
     * broadcast timelines of all those channels in [startTime, endTime), then fills the matching
     * group. The task it returns ends with the error callback, so failures are reported to the
     * user.
     */
    private CallableTask<Task<Void>, Void> taskLoadData(final Calendar startTime, final Calendar endTime) {
        return new CallableTask<Task<Void>, Void>() {

            @Override
            public Task<Void> call(Task<Void> task) throws Exception {
                // re-throw exception if necessary
                task.get();
                Logger.instance.d(TAG, String.format("startTime: %tc, endTime: %tc", startTime, endTime));
                return //
                        ApplicationClient.getCurrentUserChannelList() //
                                .continueWith(new CallableTask<Task<Metainfo<EpgDataAbstractList>>, Metainfo<ChannelAbstractList>>() {

                                    @Override
                                    public Task<Metainfo<EpgDataAbstractList>> call(Task<Metainfo<ChannelAbstractList>> task) throws Exception {
                                        ChannelAbstractList channelList = task.get().data;
                                        // Returns a task rather than a result; the following
                                        // unwrap waits for this timeline request before the next
                                        // step runs.
                                        return ApplicationClient.getBroadcastTimelines(channelList.getAllKeys(), startTime, endTime);
                                    }
                                }) //
                                .unwrap() //
                                .continueWith(new CallableTask<Void, Metainfo<EpgDataAbstractList>>() {

                                    @Override
                                    public Void call(Task<Metainfo<EpgDataAbstractList>> task) throws Exception {
                                        EpgDataAbstractList result = task.get().data;

                                        // Broadcasts that began before the hour start are dropped,
                                        // so a show running from 19:30 to 20:30 appears only in
                                        // the 19:00 group, never in the 20:00 one.
                                        ListIterator<EpgDataAbstract> iter = result.listIterator();
                                        while (iter.hasNext()) {
                                            if (iter.next().getStartTime().before(startTime.getTime())) {
                                                iter.remove();
                                            }
                                        }
                                        // The group is found by its tag again rather than by
                                        // position, so the result goes to the hour it was
                                        // requested for; if the groups were rebuilt with other
                                        // tags meanwhile, no group matches and the result is
                                        // discarded.
                                        for (int groupPosition = 0; groupPosition < TvByHourActivity.this.contentItemAdapter.getGroupCount(); groupPosition++) {
                                            ListContentItemAdapterGroup group = TvByHourActivity.this.contentItemAdapter.getGroup(groupPosition);
                                            if (group.getTag().equals(startTime)) {
                                                TvByHourActivity.this.contentItemAdapter.initializeGroup(groupPosition, result);
                                            }
                                        }
                                        return null;
                                    }
                                }, new HandlerExecutorService()) //
                                .continueWith(ActivityNotificationUtils.errorCallback(TvByHourActivity.this), // 
                                        new HandlerExecutorService());
            }

        };
    }
}
