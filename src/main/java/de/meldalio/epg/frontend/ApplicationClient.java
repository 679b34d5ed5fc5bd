/*
 * Static facade that the app's screens call to reach the backend, and that turns backend models
 * into the frontend's abstract models. Every call takes the shared ServiceClientContext and
 * ServiceClientContextAuthentication singletons, so login state and the saved settings are
 * process-wide. Most methods start several backend requests at once, wait on them with
 * Task.whenAll, and merge the results in a continuation through BackendToFrontendModelConverter.
 * Many merges also need the user's channel list from getUsersChannels, which itself runs only
 * after the login check completes. Results come wrapped in Metainfo together with the timestamps
 * of every source response that fed them.
 */
package de.meldalio.epg.frontend;

import de.meldalio.DateUtils;
import de.meldalio.ItemComparator;
import de.meldalio.ItemComparatorCallback;
import de.meldalio.StringUtils;
import de.meldalio.epg.backend.PlatformProperties;
import de.meldalio.epg.backend.ServiceAccountManager;
import de.meldalio.epg.backend.ServiceClientAuthentication;
import de.meldalio.epg.backend.ServiceClientCache;
import de.meldalio.epg.backend.ServiceClientContext;
import de.meldalio.epg.backend.ServiceClientContextAuthentication;
import de.meldalio.epg.backend.model.Broadcast;
import de.meldalio.epg.backend.model.CastMember;
import de.meldalio.epg.backend.model.Channel;
import de.meldalio.epg.backend.model.ChannelCode;
import de.meldalio.epg.backend.model.ChannelGroup;
import de.meldalio.epg.backend.model.ChannelGroupList;
import de.meldalio.epg.backend.model.ChannelInfo;
import de.meldalio.epg.backend.model.ChannelInfoList;
import de.meldalio.epg.backend.model.ChannelList;
import de.meldalio.epg.backend.model.ContentItem;
import de.meldalio.epg.backend.model.ContentItemList;
import de.meldalio.epg.backend.model.Device;
import de.meldalio.epg.backend.model.DmmMovie;
import de.meldalio.epg.backend.model.DownloadQueueItemList;
import de.meldalio.epg.backend.model.MovieAsset;
import de.meldalio.epg.backend.model.Recommendation;
import de.meldalio.epg.backend.model.RecommendationList;
import de.meldalio.epg.backend.model.RecordingProfile;
import de.meldalio.epg.backend.model.RecordingResult;
import de.meldalio.epg.backend.model.RecordingStateResultList;
import de.meldalio.epg.backend.model.Reminder;
import de.meldalio.epg.backend.model.ReminderList;
import de.meldalio.epg.backend.model.ReminderProfile;
import de.meldalio.epg.backend.model.SearchResponse;
import de.meldalio.epg.backend.model.SearchResultTv;
import de.meldalio.epg.backend.model.SearchResultVod;
import de.meldalio.epg.backend.model.SeriesRecording;
import de.meldalio.epg.backend.model.SeriesRecordingResult;
import de.meldalio.epg.backend.model.SetTopBox;
import de.meldalio.epg.backend.model.SetTopBoxList;
import de.meldalio.epg.backend.model.SingleRecordingList;
import de.meldalio.epg.backend.model.SzenarioId;
import de.meldalio.epg.backend.model.TimelineList;
import de.meldalio.epg.backend.model.UpdateInfo;
import de.meldalio.epg.backend.model.UserStatus;
import de.meldalio.epg.backend.model.VideoNavigationItemsResult;
import de.meldalio.epg.backend.model.VideoNavigationResult;
import de.meldalio.epg.backend.model.WatchlistItem;
import de.meldalio.epg.backend.model.WatchlistItemList;
import de.meldalio.epg.common.AddRecordingParameters;
import de.meldalio.epg.common.AddToTvWatchlistParameters;
import de.meldalio.epg.common.GetBroadcastTimelinesParameters;
import de.meldalio.epg.common.GetChannelInfosParameters;
import de.meldalio.epg.common.GetRecommendationsParameters;
import de.meldalio.epg.common.GetVideoNavigationTreeItemsParameters;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.common.RecommendationType;
import de.meldalio.epg.common.ResolveConflictParameters;
import de.meldalio.epg.common.SearchParameters;
import de.meldalio.epg.common.SetRecordingProfileParameters;
import de.meldalio.epg.common.SetReminderProfileParameters;
import de.meldalio.epg.common.StartMovieAssetDownloadParameters;
import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ChannelGroupAbstract;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ModelFactory;
import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstractList;
import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingProfileAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingResultAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstractList;
import de.meldalio.epg.frontend.model.abstracts.RecordingWatchlistStatusAbstract;
import de.meldalio.epg.frontend.model.abstracts.ReminderProfileAbstract;
import de.meldalio.epg.frontend.model.abstracts.SeriesRecordingResultAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.VodDetailsAbstract;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;
import de.meldalio.util.concurrent.TaskFactory;
import de.meldalio.util.tagging.ITaggingClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Holds no instance state, and every member is static. Callers get Tasks back and must read
 * results through the task API instead of blocking on the backend directly.
 */
public class ApplicationClient
{
    private static final String TAG = ApplicationClient.class.getName();

    /**
     * Optional hook that tagPage reports page views to. It stays null until outside code assigns
     * it, and while it is null tagPage does nothing.
     */
    public static ITaggingClient taggingClient;

    /**
     * Asks for the update list for the given file and keeps only the entry meant for this
     * platform.
     */
    public static Task<UpdateInfo> getUpdateInfo(String filename)
    {
        return ServiceClientAuthentication.getUpdateInfo(getClientContext(), filename).continueWith(new CallableTask<UpdateInfo, Metainfo<List<UpdateInfo>>>() {
            public UpdateInfo call(Task<Metainfo<List<UpdateInfo>>> task) throws Exception {
                // Scans the entries in server order and returns the first whose system matches
                // "android", ignoring case. If no entry matches, the task's result is null, so
                // callers must null-check it.
                for (UpdateInfo updateInfo : task.get().data)
                {
                    if ("android".equalsIgnoreCase(updateInfo.getSystem()))
                        return updateInfo;
                }
                return null;
            }
        });
    }

    /**
     * Takes two steps. It fetches the user's reminder profile first, because the add request needs
     * it, and then issues the add. unwrap flattens the resulting Task<Task<Reminder>> into the
     * Task<Reminder> that is returned.
     */
    public static Task<Reminder> addToTvWatchList(final ContentId contentId) {
        return ServiceClientAuthentication.getReminderProfile(getClientContext()).continueWith(new CallableTask<Task<Reminder>, Metainfo<ReminderProfile>>() {
            public Task<Reminder> call(Task<Metainfo<ReminderProfile>> task) throws Exception {
                ReminderProfile reminderProfile = task.get().data;
                // Uses the short form of the content id together with the platform feature id. The
                // VOD watchlist methods use the full id instead.
                return ServiceClientAuthentication.addToTvWatchList(getClientContext(), new AddToTvWatchlistParameters(contentId.getShortId(), reminderProfile, PlatformProperties.getFeatureId()));
            }
        }).unwrap();
    }

    /**
     * Shared by getVideoNavigationTree and getVideoNavigationTreeItems, so node ids returned by
     * the tree are always looked up in the same tree.
     */
    private static String videoNavigationTreeId = "pm_mobile";
    public static Task<Metainfo<VideoNavigationResult>> getVideoNavigationTree()
    {
        return ServiceClientAuthentication.getVideoNavigationTree(getClientContext(),
                videoNavigationTreeId);
    }

    /**
     * Filters the channel infos down to those the user has booked. The original response time is
     * kept, so callers can still tell how fresh the data is.
     */
    public static Task<Metainfo<ChannelInfoList>> getSubscribedChannels()
    {
        return ServiceClientAuthentication.getChannelInfos(getClientContext(), new GetChannelInfosParameters(PlatformProperties.getFeatureId())).
                continueWith(new CallableTask<Metainfo<ChannelInfoList>, Metainfo<ChannelInfoList>>() {
                    public Metainfo<ChannelInfoList> call(Task<Metainfo<ChannelInfoList>> task) throws Exception {
                        // Builds a new list instead of trimming the fetched one. Infos that are
                        // not booked are dropped, and the server order of the rest is kept.
                        ChannelInfoList subscribedChannels = new ChannelInfoList();
                        for (ChannelInfo channelInfo : task.get().data) {
                            if (channelInfo.isBooked())
                                subscribedChannels.add(channelInfo);
                        }
                        return new Metainfo<ChannelInfoList>(subscribedChannels, task.get().time);
                    }
                });
    }

    /**
     * Builds the user's channel list by joining two responses. The channel-info list decides which
     * channels appear and in what order, and the full channel list supplies the Channel objects
     * for them.
     */
    public static Task<Metainfo<ChannelList>> getUsersChannels()
    {
        return isUserLoggedIn().
                continueWith(new CallableTask<Task<Metainfo<ChannelList>>, Boolean>() {
                    public Task<Metainfo<ChannelList>> call(Task<Boolean> task) throws Exception {
                        // The Boolean itself is not used. The call only ensures that both fetches
                        // start after the login check has finished, and that a failed check
                        // propagates instead of the fetches running.
                        task.get();

                        // Call getChannelInfos and getChannelsList in parallel. Then construct the users-channels-list from both.

                        final Task<Metainfo<ChannelInfoList>> taskChannelInfos = ServiceClientAuthentication.getChannelInfos(getClientContext(), new GetChannelInfosParameters(PlatformProperties.getFeatureId()));
                        final Task<Metainfo<ChannelList>> taskChannelList = ServiceClientAuthentication.getChannelsList(getClientContext());

                        return Task.whenAll(taskChannelInfos.toVoid(), taskChannelList.toVoid()).continueWith(new CallableTask<Metainfo<ChannelList>, List<Task<Void>>>() {
                            public Metainfo<ChannelList> call(Task<List<Task<Void>>> task) throws Exception {
                                // Reading the combined task first lets a failure of either request
                                // surface here before the individual results are read.
                                task.get();

                                ChannelList usersChannels = new ChannelList();

                                ChannelList allChannels = taskChannelList.get().data;
                                // Infos whose id has no matching Channel in the full list are
                                // skipped. For example, three infos of which one is unknown
                                // produce a two-channel list, in info order.
                                for (ChannelInfo channelInfo : taskChannelInfos.get().data) {
                                    Channel channel = allChannels.getItem(channelInfo.getId(), null);
                                    if (channel != null)
                                        usersChannels.add(channel);
                                }

                                // Carries both response times, so the result counts as only as
                                // fresh as its older source.
                                return new Metainfo<ChannelList>(usersChannels, taskChannelInfos.get().time, taskChannelList.get().time);
                            }
                        });
                    }
                }).unwrap();
    }

    /**
     * Requests the items under one node of the shared navigation tree and converts them for
     * display. The response time is passed through unchanged.
     */
    public static Task<Metainfo<VodDataAbstractList>> getVideoNavigationTreeItems(String nodeId)
    {
        return ServiceClientAuthentication.getVideoNavigationTreeItems(getClientContext(),
                new GetVideoNavigationTreeItemsParameters(videoNavigationTreeId, nodeId)).
                continueWith(new CallableTask<Metainfo<VodDataAbstractList>, Metainfo<VideoNavigationItemsResult>>() {
                    public Metainfo<VodDataAbstractList> call(Task<Metainfo<VideoNavigationItemsResult>> task) throws Exception {
                        VodDataAbstractList returnValue = BackendToFrontendModelConverter.convertVideoNavigationResultsToVodDataAbstractList(task.get().data);
                        return new Metainfo<VodDataAbstractList>(returnValue, task.get().time);
                    }
                });
    }

    public static Task<WatchlistItem> addToVodWatchList(final ContentId contentId)
    {
        return ServiceClientAuthentication.addToVodWatchList(getClientContext(), contentId.getFullId());
    }

    public static Task<Void> deleteFromTvWatchList(final ContentId contentId)
    {
        return ServiceClientAuthentication.deleteFromTvWatchList(getClientContext(), contentId.getShortId());
    }

    public static Task<Void> deleteFromVodWatchList(final ContentId contentId)
    {
        return ServiceClientAuthentication.deleteFromVodWatchList(getClientContext(), contentId.getFullId());
    }

    /**
     * Starts one delete request per id before waiting on any of them, so the requests run
     * concurrently. The returned task completes with no value once the combined wait finishes.
     */
    public static Task<Void> deleteFromTvWatchList(final List<ContentId> contentIds)
    {
        List<Task<Void>> listOfTasks = new ArrayList<Task<Void>>();
        for (ContentId contentId : contentIds)
        {
            listOfTasks.add(deleteFromTvWatchList(contentId));
        }
        // toList followed by toVoid discards the per-task results, so callers only learn that the
        // deletions finished or that one failed.
        return Task.toList(Task.whenAll(listOfTasks)).toVoid();
    }

    /**
     * Same fan-out as the TV variant, but each request is keyed by the full content id rather than
     * the short one.
     */
    public static Task<Void> deleteFromVodWatchList(final List<ContentId> contentIds)
    {
        List<Task<Void>> listOfTasks = new ArrayList<Task<Void>>();
        for (ContentId contentId : contentIds)
        {
            listOfTasks.add(deleteFromVodWatchList(contentId));
        }
        return Task.toList(Task.whenAll(listOfTasks)).toVoid();
    }

    public static Task<Void> deleteSeriesRecording(final String recordingId)
    {
        return ServiceClientAuthentication.deleteSeriesRecording(getClientContext(), recordingId);
    }

    /**
     * Fans out one series-recording delete per id, all started before the combined wait.
     */
    public static Task<Void> deleteSeriesRecordings(final List<String> recordingIds)
    {
        List<Task<Void>> listOfTasks = new ArrayList<Task<Void>>();
        for (String recordingId : recordingIds)
        {
            listOfTasks.add(deleteSeriesRecording(recordingId));
        }
        return Task.toList(Task.whenAll(listOfTasks)).toVoid();
    }

    public static Task<Void> deleteSingleRecording(final String recordingId)
    {
        return ServiceClientAuthentication.deleteSingleRecording(getClientContext(), recordingId);
    }

    /**
     * Fans out one single-recording delete per id, all started before the combined wait.
     */
    public static Task<Void> deleteSingleRecordings(final List<String> recordingIds)
    {
        List<Task<Void>> listOfTasks = new ArrayList<Task<Void>>();
        for (String recordingId : recordingIds)
        {
            listOfTasks.add(deleteSingleRecording(recordingId));
        }
        return Task.toList(Task.whenAll(listOfTasks)).toVoid();
    }

    public static Task<Void> cancelSingleRecording(final String recordingId)
    {
        return ServiceClientAuthentication.cancelSingleRecording(getClientContext(), recordingId);
    }

    /**
     * Cancels with the given token, e.g. one from a PIN check, through ServiceClientCache.
     */
    public static Task<Void> cancelSingleRecording(final String recordingId, final String token)
    {
        // ServiceClientCache takes the token before the recording id, the reverse of this method's
        // own parameter order.
        return ServiceClientCache.cancelSingleRecording(getClientContext(), token, recordingId);
    }

    /**
     * Cancels each recording through the variant without a token, so no PIN-check token is passed
     * for any of them.
     */
    public static Task<Void> cancelSingleRecordings(final List<String> recordingIds)
    {
        List<Task<Void>> listOfTasks = new ArrayList<Task<Void>>();
        for (String recordingId : recordingIds)
        {
            listOfTasks.add(cancelSingleRecording(recordingId));
        }
        return Task.toList(Task.whenAll(listOfTasks)).toVoid();
    }

    /**
     * Sends the chosen solution for a recording conflict and converts the backend's recording
     * result into its frontend form.
     */
    public static Task<RecordingResultAbstract> resolveConflict(String conflictId, String solutionId) {
        ResolveConflictParameters parameters = new ResolveConflictParameters(conflictId, solutionId);
        return ServiceClientAuthentication.resolveConflict(getClientContext(), parameters).continueWith(new CallableTask<RecordingResultAbstract, RecordingResult>() {
            public RecordingResultAbstract call(Task<RecordingResult> task) throws Exception {
                return BackendToFrontendModelConverter.convertToRecordingResultAbstract(task.get());
            }
        });
    }

    /**
     * Reads the stored flag from the shared authentication context without going to the backend.
     * tagPage checks this flag before each report.
     */
    public static Boolean getAtiTrackingEnabled()
    {
        return ServiceClientContextAuthentication.instance.getAtiTrackingEnabled();
    }

    /**
     * Fetches the channel groups and the user's channels concurrently, then fills each group with
     * the Channel objects it lists.
     */
    public static Task<Metainfo<List<ChannelGroupAbstract>>> getChannelGroups()
    {
        final Task<Metainfo<ChannelGroupList>> groupedChannelsTask = ServiceClientAuthentication.getChannelGroups(getClientContext());
        final Task<Metainfo<ChannelList>> channelsTask = ApplicationClient.getUsersChannels();

        return Task.whenAll(groupedChannelsTask.toVoid(), channelsTask.toVoid()).continueWith(new CallableTask<Metainfo<List<ChannelGroupAbstract>>, List<Task<Void>>>() {
            public Metainfo<List<ChannelGroupAbstract>> call(Task<List<Task<Void>>> task) throws Exception {
                task.get();

                ChannelList channels = channelsTask.get().data;

                List<ChannelGroupAbstract> result = new ArrayList<ChannelGroupAbstract>();
                for (ChannelGroup group : groupedChannelsTask.get().data)
                {
                    List<Channel> groupChannels = new ArrayList<Channel>();
                    // Keeps the group's own channel order and drops ids that are not among the
                    // user's channels. A group whose channels are all missing still appears in the
                    // result, with an empty list.
                    for (String channelId : group.getChannelIds())
                    {
                        Channel channel = channels.getItem(channelId, null);
                        if (channel != null)
                            groupChannels.add(channel);
                    }
                    result.add(BackendToFrontendModelConverter.convertToChannelGroupAbstract(group, groupChannels));
                }

                // Both source timestamps are kept, so the groups count as only as fresh as the
                // older of the two responses.
                return new Metainfo<List<ChannelGroupAbstract>>(result, groupedChannelsTask.get().time, channelsTask.get().time);
            }
        });
    }

    /**
     * Loads the broadcast timelines for the given channels and time window, joins them with the
     * user's channels, and sorts the flattened result.
     */
    public static Task<Metainfo<EpgDataAbstractList>> getBroadcastTimelines(final List<String> channelIds,
                                                                            final Calendar dateFrom,
                                                                            final Calendar dateTo)
    {
        GetBroadcastTimelinesParameters parameters = new GetBroadcastTimelinesParameters(channelIds, dateFrom, dateTo);
        final Task<Metainfo<TimelineList>> taskBroadcastTimelines = ServiceClientAuthentication.getBroadcastTimelines(getClientContext(), parameters);
        final Task<Metainfo<ChannelList>> taskChannelsList = ApplicationClient.getUsersChannels();

        return Task.whenAll(taskChannelsList.toVoid(), taskBroadcastTimelines.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<EpgDataAbstractList>, Void>() {
                    public Metainfo<EpgDataAbstractList> call(Task<Void> task) throws Exception {
                        task.get();

                        EpgDataAbstractList returnVal = BackendToFrontendModelConverter.convertTimelineListToEpgDataAbstractList(taskBroadcastTimelines.get().data, taskChannelsList.get().data);
                        // Sorts by a string key: the start time as a fixed-width UTC timestamp,
                        // then "__", then the channel's position in channelIds padded to eight
                        // digits. For example, a channel at index 3 gets the suffix __00000003, so
                        // entries that start at the same time follow the order of channelIds.
                        Collections.sort(returnVal, new ItemComparator(new ItemComparatorCallback<EpgDataAbstract, String>() {
                            public String convert(EpgDataAbstract arg) {
                                // The formatter is created on every key conversion because
                                // SimpleDateFormat instances are not thread-safe. It is set to UTC
                                // so the key does not depend on the device's time zone.
                                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));

                                // An entry without a channel id gets index 0. A channel id that is
                                // absent from channelIds gets indexOf's -1, which "%08d" formats
                                // as -0000001.
                                int index = (arg.getChannelId() != null) ? channelIds.indexOf(arg.getChannelId()) : 0;
                                // An entry without a start time gets an empty time part, so its
                                // key begins directly with "__".
                                return String.format("%s__%08d",
                                        (arg.getStartTime() != null) ? sdfDate.format(arg.getStartTime()) : "",
                                        index);
                            }
                        }));

                        return new Metainfo<EpgDataAbstractList>(returnVal, taskBroadcastTimelines.get().time, taskChannelsList.get().time);
                    }
                });
    }

    /**
     * Every backend call in this class goes through this one shared context instance.
     */
    private static ServiceClientContext getClientContext()
    {
        return ServiceClientContext.instance;
    }

    /**
     * Picks out the channels that are marked favourite on the master device and converts them
     * together with the user's channel list.
     */
    public static Task<Metainfo<ChannelAbstractList>> getFavouriteChannelList()
    {
        final Task<Metainfo<ChannelList>> channelsTask = ApplicationClient.getUsersChannels();
        final Task<Metainfo<ChannelInfoList>> channelInfoTask = ServiceClientAuthentication.getChannelInfos(getClientContext(), new GetChannelInfosParameters(PlatformProperties.getFeatureId()));

        return Task.whenAll(channelsTask.toVoid(), channelInfoTask.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<ChannelAbstractList>, Void>() {
                    public Metainfo<ChannelAbstractList> call(Task<Void> task) throws Exception {
                        task.get();

                        ChannelInfoList favouriteChannels = new ChannelInfoList();
                        for (ChannelInfo subscribedChannel : channelInfoTask.get().data) {
                            // A channel counts as a favourite when any Device in its favourite
                            // list is the master device. break stops the scan after the first
                            // master, so a channel is never added twice.
                            if (subscribedChannel.getFavorite() != null) {
                                for (Device stbInfo : subscribedChannel.getFavorite()) {
                                    if (stbInfo.isMaster()) {
                                        favouriteChannels.add(subscribedChannel);
                                        break;
                                    }
                                }
                            }
                        }

                        // The converter receives both the favourite infos and the user's channels.
                        // The result carries the times of both responses.
                        return new Metainfo<ChannelAbstractList>(
                                BackendToFrontendModelConverter.convertToChannelAbstractList(favouriteChannels, channelsTask.get().data),
                                channelsTask.get().time, channelInfoTask.get().time);
                    }
                });
    }

    /**
     * Chooses the channel source at call time. Favourites are used only when the user is logged in
     * and the saved setting asks for them; otherwise the stored user channel list is used.
     */
    public static Task<Metainfo<ChannelAbstractList>> getCurrentUserChannelList()
    {
        return isUserLoggedIn().
                continueWith(new CallableTask<Task<Metainfo<ChannelAbstractList>>, Boolean>() {
                    public Task<Metainfo<ChannelAbstractList>> call(Task<Boolean> task) throws Exception {
                        // The inner method is called only after the login check completes. unwrap
                        // then turns the nested task it returns into the returned one.
                        return (task.get() && ServiceClientContextAuthentication.instance.getUseFavouriteChannels()) ?
                                getFavouriteChannelList() :
                                getUserChannelList();
                    }
                }).unwrap();
    }

    /**
     * Fetches all recording states and picks the one for this content by its short id. If there is
     * none, the data passed back is the null fallback given to getItem.
     */
    public static Task<Metainfo<RecordingStateAbstract>> getRecordingState(final ContentId contentId)
    {
        return getRecordingStates().continueWith(new CallableTask<Metainfo<RecordingStateAbstract>, Metainfo<RecordingStateAbstractList>>() {
            public Metainfo<RecordingStateAbstract> call(Task<Metainfo<RecordingStateAbstractList>> task) throws Exception {
                return new Metainfo<RecordingStateAbstract>(
                        task.get().data.getItem(contentId.getShortId(), null),
                        task.get().time);
            }
        });
    }

    /**
     * Converts the whole backend recording-state list into the frontend list, keeping the response
     * time.
     */
    public static Task<Metainfo<RecordingStateAbstractList>> getRecordingStates()
    {
        return ServiceClientAuthentication.getRecordingStates(getClientContext()).
                continueWith(new CallableTask<Metainfo<RecordingStateAbstractList>, Metainfo<RecordingStateResultList>>() {
                    public Metainfo<RecordingStateAbstractList> call(Task<Metainfo<RecordingStateResultList>> task) throws Exception {
                        return new Metainfo<RecordingStateAbstractList>(BackendToFrontendModelConverter.convertToRecordingStateAbstractList(task.get().data), task.get().time);
                    }
                });
    }

    /**
     * Fetches recordings with the given state filter passed through unchanged, and fetches the
     * user's channels alongside them so each recording can be matched to its channel.
     */
    public static Task<Metainfo<RecordingAbstractList>> getRecordings(final String recordingStateFilter)
    {
        final Task<Metainfo<ChannelList>> taskChannelList = ApplicationClient.getUsersChannels();
        final Task<Metainfo<SingleRecordingList>> taskRecordings = ServiceClientAuthentication.getRecordings(getClientContext(), recordingStateFilter);

        return Task.whenAll(taskChannelList.toVoid(), taskRecordings.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<RecordingAbstractList>, Void>() {
                    public Metainfo<RecordingAbstractList> call(Task<Void> task) throws Exception {
                        task.get();

                        RecordingAbstractList recordingAbstractList = BackendToFrontendModelConverter.convertSingleRecordingsToRecordingAbstractList(taskRecordings.get().data, taskChannelList.get().data);

                        return new Metainfo<RecordingAbstractList>(recordingAbstractList, taskRecordings.get().time, taskChannelList.get().time);
                    }
                });
    }

    /**
     * Same join as getRecordings, but for series recordings and without any filter.
     */
    public static Task<Metainfo<RecordingAbstractList>> getSeriesRecordings()
    {
        final Task<Metainfo<ChannelList>> taskChannelList = ApplicationClient.getUsersChannels();
        final Task<Metainfo<List<SeriesRecording>>> taskRecordings = ServiceClientAuthentication.getSeriesRecordings(getClientContext());

        return Task.whenAll(taskChannelList.toVoid(), taskRecordings.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<RecordingAbstractList>, Void>() {
                    public Metainfo<RecordingAbstractList> call(Task<Void> task) throws Exception {
                        task.get();

                        RecordingAbstractList recordingAbstractList = BackendToFrontendModelConverter.convertSeriesRecordingsToRecordingAbstractList(taskRecordings.get().data, taskChannelList.get().data);

                        return new Metainfo<RecordingAbstractList>(recordingAbstractList, taskRecordings.get().time, taskChannelList.get().time);
                    }
                });
    }

    /**
     * Converts the backend user status into the frontend recording and watchlist status, keeping
     * the response time.
     */
    public static Task<Metainfo<RecordingWatchlistStatusAbstract>> getUserStatus()
    {
        return ServiceClientAuthentication.getUserStatus(getClientContext()).
                continueWith(new CallableTask<Metainfo<RecordingWatchlistStatusAbstract>, Metainfo<UserStatus>>() {
                    public Metainfo<RecordingWatchlistStatusAbstract> call(Task<Metainfo<UserStatus>> task) throws Exception {
                        return new Metainfo<RecordingWatchlistStatusAbstract>(BackendToFrontendModelConverter.convertToRecordingWatchlistStatusAbstract(task.get().data), task.get().time);
                    }
                });
    }

    /**
     * Calls add on the caller's Calendar, so the caller's object ends up five hours later. endTime
     * is cloned so that adding a day does not also move startTime. For example, a start of 08:00
     * asks for the window from 13:00 to 13:00 on the following day.
     */
    public static Task<Metainfo<RecommendationList>> getKinderTipps_Internal(Calendar startTime)
    {
        startTime.add(Calendar.HOUR, 5); // at least 5 hours in future
        Calendar endTime = (Calendar)startTime.clone();
        endTime.add(Calendar.DATE, 1);
        return ServiceClientAuthentication.getRecommendations(getClientContext(),
                new GetRecommendationsParameters(SzenarioId.kindertipps,
                        ChannelCode.pmMobil,
                        startTime, endTime,
                        null,
                        PlatformProperties.getFeatureId()));
    }

    /**
     * Same window rule as the other tip methods: start plus five hours, ending one day after that.
     * This one uses the tvtipps scenario, and it also shifts the caller's Calendar.
     */
    public static Task<Metainfo<RecommendationList>> getTvTipps_Internal(Calendar startTime)
    {
        startTime.add(Calendar.HOUR, 5); // at least 5 hours in future
        Calendar endTime = (Calendar)startTime.clone();
        endTime.add(Calendar.DATE, 1);
        return ServiceClientAuthentication.getRecommendations(getClientContext(),
                new GetRecommendationsParameters(SzenarioId.tvtipps,
                        ChannelCode.pmMobil,
                        startTime, endTime,
                        null,
                        PlatformProperties.getFeatureId()));
    }

    /**
     * Same window rule as the other tip methods, for the videotipps scenario. It is private and
     * reached through getVideoTipps and getTopRecommendations.
     */
    private static Task<Metainfo<RecommendationList>> getVideoTipps_Internal(Calendar startTime)
    {
        startTime.add(Calendar.HOUR, 5); // at least 5 hours in future
        Calendar endTime = (Calendar)startTime.clone();
        endTime.add(Calendar.DATE, 1);
        return ServiceClientAuthentication.getRecommendations(getClientContext(),
                new GetRecommendationsParameters(SzenarioId.videotipps,
                        ChannelCode.pmMobil,
                        startTime, endTime,
                        null,
                        PlatformProperties.getFeatureId()));
    }

    /**
     * Passes startTime on to the internal request, so the Calendar handed in here is shifted by
     * five hours as well.
     */
    public static Task<Metainfo<List<RecommendationItemAbstract>>> getVideoTipps(Calendar startTime)
    {
        return getRecommendationItems(getVideoTipps_Internal(startTime), RecommendationType.VideoTipps);
    }

    public static Task<Metainfo<List<RecommendationItemAbstract>>> getTvTipps(Calendar startTime)
    {
        return getRecommendationItems(getTvTipps_Internal(startTime), RecommendationType.TVTipps);
    }

    public static Task<Metainfo<List<RecommendationItemAbstract>>> getKinderTipps(Calendar startTime)
    {
        return getRecommendationItems(getKinderTipps_Internal(startTime), RecommendationType.KinderTipps);
    }

    /**
     * Resolves a list of recommendations into displayable items. The content fetch has to wait for
     * the recommendation keys, while the user's channel list loads in parallel from the start.
     */
    private static Task<Metainfo<List<RecommendationItemAbstract>>> getRecommendationItems(final Task<Metainfo<RecommendationList>> internalTask, final RecommendationType recommendationType)
    {
        final Task<Metainfo<ChannelList>> taskChannelsList = ApplicationClient.getUsersChannels();
        final Task<Metainfo<ContentItemList>> taskContent =
                internalTask.continueWith(new CallableTask<Task<Metainfo<ContentItemList>>, Metainfo<RecommendationList>>() {
                    public Task<Metainfo<ContentItemList>> call(Task<Metainfo<RecommendationList>> recommendationsTask) throws Exception {
                        // The content ids are the recommendation list's keys, so each recommended
                        // item is requested once.
                        List<String> contentIds = recommendationsTask.get().data.getAllKeys();
                        return ServiceClientAuthentication.getContent(getClientContext(), contentIds);
                    }
                }).unwrap();

        return Task.whenAll(taskContent.toVoid(), taskChannelsList.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<List<RecommendationItemAbstract>>, Void>() {
                    public Metainfo<List<RecommendationItemAbstract>> call(Task<Void> task) throws Exception {
                        task.get();

                        List<RecommendationItemAbstract> recommendationItemAbstractCollection
                                = BackendToFrontendModelConverter.convertToRecommendationItemAbstractList(recommendationType,
                                taskContent.get().data,
                                taskChannelsList.get().data);

                        // Includes the time of the recommendation request next to the content and
                        // channel times. That request has already finished, because the content
                        // fetch was chained after it.
                        return new Metainfo<List<RecommendationItemAbstract>>(
                                recommendationItemAbstractCollection,
                                taskContent.get().time,
                                taskChannelsList.get().time,
                                            internalTask.get().time);
                    }
                });
    }

    /**
     * Returns the smallest argument, or Integer.MAX_VALUE when called with no arguments. For
     * example, min(5, 3) is 3, so a three-item list is cut at 3 rather than 5.
     */
    private static int min(int... array) {
        int min = Integer.MAX_VALUE;
        for (int value : array)
            if (value < min)
                min = value;
        return min;
    }

    /**
     * Builds a short mixed list of recommendations: up to two TV, then up to two video, then up to
     * two Kinder items, in that order. It starts the three recommendation requests and the channel
     * list together, and fetches content only for the head of each list.
     */
    public static Task<Metainfo<List<RecommendationItemAbstract>>> getTopRecommendations()
    {
        final Task<Metainfo<ChannelList>> taskChannelsList = ApplicationClient.getUsersChannels();

        // Each type gets its own getCurrentDay result, because the internal methods shift the
        // Calendar they are given by five hours.
        final Task<Metainfo<RecommendationList>> taskTvTipps = getTvTipps_Internal(DateUtils.getCurrentDay());
        final Task<Metainfo<RecommendationList>> taskVideoTipps = getVideoTipps_Internal(DateUtils.getCurrentDay());
        final Task<Metainfo<RecommendationList>> taskKinderTipps = getKinderTipps_Internal(DateUtils.getCurrentDay());
        final Task<Metainfo<List<String>>> taskContentIds =
                Task.whenAll(taskTvTipps.toVoid(), taskVideoTipps.toVoid(), taskKinderTipps.toVoid()).toVoid().
                        continueWith(new CallableTask<Metainfo<List<String>>, Void>() {
                            public Metainfo<List<String>> call(Task<Void> task) throws Exception {
                                task.get();

                                // Only the first five recommendations of every recommendation type
                                // (tv, video, kinder) are requested from the server.
                                List<String> contentIds = new ArrayList<String>();
                                // subList needs an end no larger than the size. min caps it, so a
                                // list of 12 contributes its first 5 ids and a list of 3
                                // contributes all 3.
                                for (Recommendation recommendation : taskTvTipps.get().data.subList(0, min(5, taskTvTipps.get().data.size())))
                                    contentIds.add(recommendation.getContentId().toString());
                                for (Recommendation recommendation : taskVideoTipps.get().data.subList(0, min(5, taskVideoTipps.get().data.size())))
                                    contentIds.add(recommendation.getContentId().toString());
                                for (Recommendation recommendation : taskKinderTipps.get().data.subList(0, min(5, taskKinderTipps.get().data.size())))
                                    contentIds.add(recommendation.getContentId().toString());

                                return new Metainfo<List<String>>(contentIds,
                                        taskTvTipps.get().time,
                                        taskVideoTipps.get().time,
                                        taskKinderTipps.get().time);
                            }
                        });

        // Content can be requested only after all three id lists are known. unwrap flattens the
        // nested task the continuation returns.
        final Task<Metainfo<ContentItemList>> taskContent = taskContentIds.continueWith(new CallableTask<Task<Metainfo<ContentItemList>>, Metainfo<List<String>>>() {
                    public Task<Metainfo<ContentItemList>> call(Task<Metainfo<List<String>>> contentIds) throws Exception {
                        return ServiceClientAuthentication.getContent(getClientContext(), contentIds.get().data);
                    }
                }).unwrap();

        return Task.whenAll(taskContent.toVoid(), taskChannelsList.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<List<RecommendationItemAbstract>>, Void>() {
                    public Metainfo<List<RecommendationItemAbstract>> call(Task<Void> task) throws Exception {
                        task.get();

                        List<RecommendationItemAbstract> topRecommendations = new ArrayList<RecommendationItemAbstract>();

                        ContentItemList tvTipps = new ContentItemList();
                        // Walks every TV recommendation, but only the first five per type had
                        // their content fetched above, so the lookups resolve only those ids
                        // against the fetched content.
                        for (Recommendation recommendationItem : taskTvTipps.get().data)
                            tvTipps.add(taskContent.get().data.getItem(recommendationItem.getContentId().toString(), null));
                        List<RecommendationItemAbstract> tvTippsFrontend = BackendToFrontendModelConverter.convertToRecommendationItemAbstractList(
                                RecommendationType.TVTipps,
                                tvTipps,
                                taskChannelsList.get().data);
                        // subList(0, 2) keeps the first two converted items. For example, four
                        // converted tips are cut down to two, while one stays as it is.
                        if (tvTippsFrontend.size() > 2) tvTippsFrontend = tvTippsFrontend.subList(0, 2);
                        topRecommendations.addAll(tvTippsFrontend);

                        ContentItemList videoTipps = new ContentItemList();
                        for (Recommendation recommendationItem : taskVideoTipps.get().data)
                            videoTipps.add(taskContent.get().data.getItem(recommendationItem.getContentId().toString(), null));
                        List<RecommendationItemAbstract> videoTippsFrontend = BackendToFrontendModelConverter.convertToRecommendationItemAbstractList(
                                RecommendationType.VideoTipps,
                                videoTipps,
                                taskChannelsList.get().data);
                        // Same two-item cap for the video tips. They follow the TV tips in the
                        // combined list.
                        if (videoTippsFrontend.size() > 2) videoTippsFrontend = videoTippsFrontend.subList(0, 2);
                        topRecommendations.addAll(videoTippsFrontend);

                        ContentItemList kinderTipps = new ContentItemList();
                        for (Recommendation recommendationItem : taskKinderTipps.get().data)
                            kinderTipps.add(taskContent.get().data.getItem(recommendationItem.getContentId().toString(), null));
                        List<RecommendationItemAbstract> kinderTippsFrontend = BackendToFrontendModelConverter.convertToRecommendationItemAbstractList(
                                RecommendationType.KinderTipps,
                                kinderTipps,
                                taskChannelsList.get().data);
                        // Same two-item cap for the Kinder tips, which come last in the combined
                        // list.
                        if (kinderTippsFrontend.size() > 2) kinderTippsFrontend = kinderTippsFrontend.subList(0, 2);
                        topRecommendations.addAll(kinderTippsFrontend);

                        // Carries all five source times: content, channels, and the three
                        // recommendation requests.
                        return new Metainfo<List<RecommendationItemAbstract>>(topRecommendations,
                                    taskContent.get().time,
                                    taskChannelsList.get().time,
                                    taskTvTipps.get().time,
                                    taskVideoTipps.get().time,
                                    taskKinderTipps.get().time);
                    }
                });
    }

    /**
     * Loads the TV watchlist as displayable EPG data. The reminders are read first, then their
     * broadcasts' content; the user's channel list loads in parallel.
     */
    public static Task<Metainfo<EpgDataAbstractList>> getTvWatchList()
    {
        final Task<Metainfo<ChannelList>> taskChannelsList = ApplicationClient.getUsersChannels();

        final Task<Metainfo<ReminderList>> taskReminders = ServiceClientAuthentication.getTvWatchList(getClientContext());
        final Task<Metainfo<ContentItemList>> taskContents =
                taskReminders.continueWith(new CallableTask<Task<Metainfo<ContentItemList>>, Metainfo<ReminderList>>() {
                    public Task<Metainfo<ContentItemList>> call(Task<Metainfo<ReminderList>> remindersTask) throws Exception {
                        List<String> contentIds = new ArrayList<String>();
                        for (Reminder reminder : remindersTask.get().data)
                            contentIds.add(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, reminder.getBroadcastId()).getFullId());
                        return ServiceClientAuthentication.getContent(getClientContext(), contentIds);
                    }
                }).unwrap();

        return Task.whenAll(taskChannelsList.toVoid(), taskContents.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<EpgDataAbstractList>, Void>() {
                    public Metainfo<EpgDataAbstractList> call(Task<Void> task) throws Exception {
                        task.get();

                        EpgDataAbstractList returnValue = BackendToFrontendModelConverter.convertContentItemListToEpgDataAbstractList(taskContents.get().data, taskChannelsList.get().data);
                        // Includes the reminder response time. That task has finished, because the
                        // content fetch was chained after it.
                        return new Metainfo<EpgDataAbstractList>(returnValue, taskContents.get().time, taskChannelsList.get().time, taskReminders.get().time);
                    }
                });
    }

    /**
     * Returns the stored user channel list. When none has been stored yet, it seeds the list from
     * the first channel group.
     */
    public static Task<Metainfo<ChannelAbstractList>> getUserChannelList() {
        List<String> userChannelIds = ServiceClientContextAuthentication.instance.getUserChannels();
        // A null stored list means no selection exists yet. An empty stored list takes the other
        // branch and yields no channels.
        if (userChannelIds == null)
        {
            return getChannelGroups().continueWith(new CallableTask<Metainfo<ChannelAbstractList>, Metainfo<List<ChannelGroupAbstract>>>() {
                public Metainfo<ChannelAbstractList> call(Task<Metainfo<List<ChannelGroupAbstract>>> task) throws Exception {
                    List<String> vollprogrammeChannelIds = new ArrayList<String>();
                    ChannelAbstractList returnValue = ModelFactory.instance.getChannelList();
                    // Uses only the first group in the response. If the response holds no groups,
                    // get(0) throws inside this continuation and the task fails.
                    for (ChannelAbstract channel : task.get().data.get(0).getChannels())
                    {
                        returnValue.add(channel);
                        vollprogrammeChannelIds.add(channel.getChannelId());
                    }
                    // Stores and saves the seeded ids, so later calls take the stored-list branch
                    // instead of seeding again.
                    ServiceClientContextAuthentication.instance.setUserChannels(vollprogrammeChannelIds);
                    ServiceClientContextAuthentication.instance.saveData();
                    return new Metainfo<ChannelAbstractList>(returnValue, task.get().time);
                }
            });
        }
        else {
            return getUsersChannels().continueWith(new CallableTask<Metainfo<ChannelAbstractList>, Metainfo<ChannelList>>() {
                public Metainfo<ChannelAbstractList> call(Task<Metainfo<ChannelList>> task) throws Exception {
                    task.get();

                    List<Channel> userChannelList = new ArrayList<Channel>();
                    ChannelList usersChannels = task.get().data;
                    // Follows the stored order and skips ids that are no longer among the user's
                    // channels. For example, stored ids A, B, C where B is gone give A, C.
                    for (String userChannelId : userChannelIds) {
                        Channel channel = usersChannels.getItem(userChannelId, null);
                        if (channel != null)
                            userChannelList.add(channel);
                    }

                    return new Metainfo<ChannelAbstractList>(BackendToFrontendModelConverter.convertToChannelAbstractList(userChannelList), task.get().time);
                }
            });
        }
    }

    /**
     * Fetches the recording profile and converts it, dropping the Metainfo timestamp.
     */
    public static Task<RecordingProfileAbstract> getRecordingProfile()
    {
        return ServiceClientAuthentication.getRecordingProfile(getClientContext()).
                continueWith(new CallableTask<RecordingProfileAbstract, Metainfo<RecordingProfile>>() {
                    public RecordingProfileAbstract call(Task<Metainfo<RecordingProfile>> task) throws Exception {
                        return BackendToFrontendModelConverter.convertToRecordingProfileAbstract(task.get().data);
                    }
                });
    }

    /**
     * Fetches the reminder profile and converts it, dropping the Metainfo timestamp.
     */
    public static Task<ReminderProfileAbstract> getReminderProfile()
    {
        return ServiceClientAuthentication.getReminderProfile(getClientContext()).
                continueWith(new CallableTask<ReminderProfileAbstract, Metainfo<ReminderProfile>>() {
                    public ReminderProfileAbstract call(Task<Metainfo<ReminderProfile>> task) throws Exception {
                        return BackendToFrontendModelConverter.convertToReminderProfileAbstract(task.get().data);
                    }
                });
    }

    /**
     * Wraps one full id in a list, because the backend lookup takes a batch, and then picks that
     * id's item out of the reply. If it is missing, the data passed back is the getItem null
     * fallback.
     */
    public static Task<Metainfo<ContentItem>> getContent(final ContentId contentId)
    {
        List<String> contentIds = new ArrayList<String>();
        contentIds.add(contentId.getFullId());
        return ServiceClientAuthentication.getContent(getClientContext(), contentIds).
                continueWith(new CallableTask<Metainfo<ContentItem>, Metainfo<ContentItemList>>() {
                    public Metainfo<ContentItem> call(Task<Metainfo<ContentItemList>> task) throws Exception {
                        return new Metainfo<ContentItem>(task.get().data.getItem(contentId.getFullId(), null), task.get().time);
                    }
                });
    }

    /**
     * Gathers the conflicting broadcast and every broadcast it clashes with, so the user can pick
     * which one to keep.
     */
    public static Task<Metainfo<EpgDataAbstractList>> getBroadcastsForConflictSolution(final RecordingConflictAbstract recordingConflict)
    {
        List<String> broadcastIds = new ArrayList<String>();
        // The conflict's own broadcast is requested first, ahead of the clashing ones.
        broadcastIds.add(recordingConflict.getContentId().getFullId());

        for (ContentId contentId : recordingConflict.getConflictedBroadcastIds())
            broadcastIds.add(contentId.getFullId());

        final Task<Metainfo<ChannelList>> taskChannelsList = ApplicationClient.getUsersChannels();
        final Task<Metainfo<ContentItemList>> taskContent = ServiceClientAuthentication.getContent(getClientContext(), broadcastIds);

        return Task.whenAll(taskChannelsList.toVoid(), taskContent.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<EpgDataAbstractList>, Void>() {
                    public Metainfo<EpgDataAbstractList> call(Task<Void> task) throws Exception {
                        task.get();

                        EpgDataAbstractList epgDatas = new EpgDataAbstractList();
                        ContentItemList broadcasts = taskContent.get().data;
                        for (ContentItem contentItem : broadcasts)
                        {
                            // Items that are not Broadcasts are skipped. The channel lookup passes
                            // null as its fallback, so a broadcast on a channel outside the user's
                            // list is converted with that fallback instead of a Channel.
                            if (contentItem instanceof Broadcast)
                            {
                                epgDatas.add(BackendToFrontendModelConverter.convertToEpgDataAbstract(new ConverterParameterEpgData((Broadcast) contentItem), taskChannelsList.get().data.getItem(((Broadcast) contentItem).getChannelId(), null)));
                            }
                        }
                        return new Metainfo<EpgDataAbstractList>(epgDatas, taskContent.get().time, taskChannelsList.get().time);
                    }
                });
    }

    /**
     * Loads a broadcast's content, its cast and the user's channels concurrently, then combines
     * them into one details object.
     */
    public static Task<Metainfo<BroadcastDetailsAbstract>> getBroadcastDetails(final ContentId contentId)
    {
        final Task<Metainfo<ContentItem>> taskContent = getContent(contentId);
        final Task<Metainfo<List<CastMember>>> taskCastInfo = ServiceClientAuthentication.getContentCast(getClientContext(),  contentId.getFullId());
        final Task<Metainfo<ChannelList>> taskChannelsList = ApplicationClient.getUsersChannels();

        return Task.whenAll(taskChannelsList.toVoid(), taskContent.toVoid(), taskCastInfo.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<BroadcastDetailsAbstract>, Void>() {
                    public Metainfo<BroadcastDetailsAbstract> call(Task<Void> task) throws Exception {
                        task.get();

                        // The content is expected to be a Broadcast, and the cast fails for any
                        // other item type. Its channel id then selects the Channel passed to the
                        // converter.
                        Broadcast broadcast = (Broadcast)taskContent.get().data;
                        BroadcastDetailsAbstract broadcastDatailsAbstract
                                = BackendToFrontendModelConverter.convertToBroadcastDetailsAbstract(
                                  broadcast,
                                  taskCastInfo.get().data,
                                  taskChannelsList.get().data.getItem(broadcast.getChannelId(), null)
                        );
                        // Carries the times of all three requests.
                        return new Metainfo<BroadcastDetailsAbstract>(broadcastDatailsAbstract, taskContent.get().time, taskCastInfo.get().time, taskChannelsList.get().time);
                    }
                });
    }

    /**
     * Like getBroadcastDetails but for on-demand items. No channel list is needed, and the content
     * is cast to DmmMovie.
     */
    public static Task<Metainfo<VodDetailsAbstract>> getVodDetails(final ContentId contentId)
    {
        final Task<Metainfo<ContentItem>> taskContent = getContent(contentId);
        final Task<Metainfo<List<CastMember>>> taskCastInfo = ServiceClientAuthentication.getContentCast(getClientContext(),  contentId.getFullId());

        return Task.whenAll(taskContent.toVoid(), taskCastInfo.toVoid()).toVoid().
                continueWith(new CallableTask<Metainfo<VodDetailsAbstract>, Void>() {
                    public Metainfo<VodDetailsAbstract> call(Task<Void> task) throws Exception {
                        task.get();

                        VodDetailsAbstract vodDatailsAbstract
                                = BackendToFrontendModelConverter.convertToVodDetailsAbstract(
                                (DmmMovie)taskContent.get().data,
                                taskCastInfo.get().data
                        );
                        return new Metainfo<VodDetailsAbstract>(vodDatailsAbstract, taskContent.get().time, taskCastInfo.get().time);
                    }
                });
    }

    /**
     * Loads the whole VOD watchlist and checks membership by the full content id. The TV watchlist
     * check below uses the short id.
     */
    public static Task<Boolean> isOnVodWatchlist(final ContentId contentId)
    {
        return ServiceClientAuthentication.getVodWatchList(getClientContext()).continueWith(new CallableTask<Boolean, Metainfo<WatchlistItemList>>() {
            public Boolean call(Task<Metainfo<WatchlistItemList>> task) throws Exception {
                return task.get().data.getItem(contentId.getFullId(), null) != null;
            }
        });
    }

    /**
     * Goes through getSubscribedChannels, so only booked channels count.
     */
    public static Task<Boolean> isChannelSubscribed(final String channelId)
    {
        return getSubscribedChannels().continueWith(new CallableTask<Boolean, Metainfo<ChannelInfoList>>() {
            public Boolean call(Task<Metainfo<ChannelInfoList>> task) throws Exception {
                return task.get().data.getItem(channelId, null) != null;
            }
        });
    }

    /**
     * Loads the whole TV watchlist and checks membership by the short content id.
     */
    public static Task<Boolean> isOnTvWatchlist(final ContentId contentId)
    {
        return ServiceClientAuthentication.getTvWatchList(getClientContext()).continueWith(new CallableTask<Boolean, Metainfo<ReminderList>>() {
            public Boolean call(Task<Metainfo<ReminderList>> task) throws Exception {
                return task.get().data.getItem(contentId.getShortId(), null) != null;
            }
        });
    }

    /**
     * Resolves the VOD watchlist into displayable items in two chained steps: the watchlist
     * entries give content ids, and those ids are fetched and converted.
     */
    public static Task<Metainfo<VodDataAbstractList>> getVodWatchList()
    {
        final Task<Metainfo<WatchlistItemList>> taskVodWatchlist = ServiceClientAuthentication.getVodWatchList(getClientContext());
        return taskVodWatchlist.continueWith(new CallableTask<Task<Metainfo<ContentItemList>>, Metainfo<WatchlistItemList>>() {
            public Task<Metainfo<ContentItemList>> call(Task<Metainfo<WatchlistItemList>> watchlistTask) throws Exception {
                List<String> contentIds = new ArrayList<String>();
                for (WatchlistItem watchlistItem : watchlistTask.get().data)
                    contentIds.add(watchlistItem.getContentId().toString());
                return ServiceClientAuthentication.getContent(getClientContext(), contentIds);
            }
        }).unwrap().
                continueWith(new CallableTask<Metainfo<VodDataAbstractList>, Metainfo<ContentItemList>>() {
                    public Metainfo<VodDataAbstractList> call(Task<Metainfo<ContentItemList>> task) throws Exception {
                        VodDataAbstractList vodDataAbstractList = BackendToFrontendModelConverter.convertToVodDataAbstractList(task.get().data);
                        // taskVodWatchlist has finished by now, because the content fetch ran in
                        // its continuation, so reading its time does not wait.
                        return new Metainfo<VodDataAbstractList>(vodDataAbstractList, task.get().time, taskVodWatchlist.get().time);
                    }
                });
    }

    /**
     * Treats the user as logged in exactly when the account manager yields a non-empty token. null
     * and "" both count as logged out.
     */
    public static Task<Boolean> isUserLoggedIn()
    {
        return ServiceAccountManager.getUserToken(getClientContext(), ServiceClientContextAuthentication.instance, null).
                continueWith(new CallableTask<Boolean, String>() {
                    public Boolean call(Task<String> task) throws Exception {
                        return !StringUtils.IsNullOrEmpty(task.get());
                    }
                });
    }

    /**
     * Delegates to the account manager with the shared authentication context, which holds the
     * session state.
     */
    public static Task<Void> logout()
    {
        return ServiceAccountManager.logout(getClientContext(), ServiceClientContextAuthentication.instance);
    }

    /**
     * persistRefreshToken is passed through unchanged; the account manager decides what to store
     * with it.
     */
    public static Task<String> login(String username, String password, boolean persistRefreshToken)
    {
        return ServiceAccountManager.login(getClientContext(), ServiceClientContextAuthentication.instance, username, password, persistRefreshToken);
    }

    /**
     * PIN login through the same shared authentication context as the password login.
     */
    public static Task<String> loginPin(String pin, boolean persistRefreshToken)
    {
        return ServiceAccountManager.loginPin(getClientContext(), ServiceClientContextAuthentication.instance, pin, persistRefreshToken);
    }

    /**
     * Returns the account manager's string result. That result is what can be passed as the token
     * to the recording methods that take a token.
     */
    public static Task<String> checkUserPin(String pin)
    {
        return ServiceAccountManager.checkUserPin(getClientContext(), ServiceClientContextAuthentication.instance, pin);
    }

    /**
     * Hands an externally obtained access token to the account manager. Unlike the other account
     * methods, it does not pass the authentication context.
     */
    public static Task<Void> setUserToken(String accessToken) {
        return ServiceAccountManager.setUserToken(getClientContext(), accessToken);
    }

    /**
     * Adds the series recording without a token, so the request goes through
     * ServiceClientAuthentication.
     */
    public static Task<SeriesRecordingResultAbstract> addSeriesRecording(final ContentId contentId)
    {
        return addSeriesRecording(contentId, null);
    }

    /**
     * Fetches the recording profile first, because the add request needs it, then adds the series
     * recording and converts the result.
     */
    public static Task<SeriesRecordingResultAbstract> addSeriesRecording(final ContentId contentId, final String token)
    {
        return ServiceClientAuthentication.getRecordingProfile(getClientContext())
                .continueWith(new CallableTask<Task<SeriesRecordingResult>, Metainfo<RecordingProfile>>() {
                    public Task<SeriesRecordingResult> call(Task<Metainfo<RecordingProfile>> task) throws Exception {
                        // A null or empty token sends the request through
                        // ServiceClientAuthentication. Any other token sends it through
                        // ServiceClientCache along with the token.
                        return StringUtils.IsNullOrEmpty(token) ?
                                ServiceClientAuthentication.addSeriesRecording(getClientContext(), new AddRecordingParameters(contentId.getShortId(), task.get().data))
                                : ServiceClientCache.addSeriesRecording(getClientContext(), token, new AddRecordingParameters(contentId.getShortId(), task.get().data));
                    }
                })
                .unwrap()
                .continueWith(new CallableTask<SeriesRecordingResultAbstract, SeriesRecordingResult>() {
                    public SeriesRecordingResultAbstract call(Task<SeriesRecordingResult> task) throws Exception {
                        return BackendToFrontendModelConverter.convertToSeriesRecordingResultAbstract(task.get());
                    }
                });
    }

    /**
     * Adds the single recording without a token, so the request goes through
     * ServiceClientAuthentication.
     */
    public static Task<RecordingResultAbstract> addSingleRecording(final ContentId contentId)
    {
        return addSingleRecording(contentId, null);
    }


    /**
     * Same flow as addSeriesRecording: fetch the profile, add the recording by short id, then
     * convert the result.
     */
    public static Task<RecordingResultAbstract> addSingleRecording(final ContentId contentId, final String token)
    {
        return ServiceClientAuthentication.getRecordingProfile(getClientContext())
                .continueWith(new CallableTask<Task<RecordingResult>, Metainfo<RecordingProfile>>() {
                    public Task<RecordingResult> call(Task<Metainfo<RecordingProfile>> task) throws Exception {
                        // The token decides the route: null or empty goes to
                        // ServiceClientAuthentication, and anything else goes to
                        // ServiceClientCache with the token.
                        return (StringUtils.IsNullOrEmpty(token)) ?
                                ServiceClientAuthentication.addSingleRecording(getClientContext(), new AddRecordingParameters(contentId.getShortId(), task.get().data))
                                : ServiceClientCache.addSingleRecording(getClientContext(), token, new AddRecordingParameters(contentId.getShortId(), task.get().data));
                    }
                })
                .unwrap()
                .continueWith(new CallableTask<RecordingResultAbstract, RecordingResult>() {
                    public RecordingResultAbstract call(Task<RecordingResult> task) throws Exception {
                        return BackendToFrontendModelConverter.convertToRecordingResultAbstract(task.get());
                    }
                });
    }

    /**
     * Passes the search parameters through unchanged and returns the backend response without
     * conversion.
     */
    public static Task<Metainfo<SearchResponse<SearchResultTv>>> searchTv(SearchParameters searchParameters)
    {
        return ServiceClientAuthentication.searchTv(getClientContext(), searchParameters);
    }

    /**
     * Passes the search parameters through unchanged and returns the backend response without
     * conversion.
     */
    public static Task<Metainfo<SearchResponse<SearchResultVod>>> searchVod(SearchParameters searchParameters)
    {
        return ServiceClientAuthentication.searchVod(getClientContext(), searchParameters);
    }

    /**
     * Changes the flag that tagPage checks before every report.
     */
    public static void setAtiTrackingEnabled(boolean atiTrackingEnabled)
    {
        ServiceClientContextAuthentication.instance.setAtiTrackingEnabled(atiTrackingEnabled);
        // saveData runs right after the change so the setting outlasts the session. Skipping it
        // would leave only the in-memory value.
        ServiceClientContextAuthentication.instance.saveData();
    }

    /**
     * Builds the parameters from the two values and returns the backend's stored profile without
     * converting it.
     */
    public static Task<RecordingProfile> setRecordingProfile(String keepUntil, int hardEndPad)
    {
        return ServiceClientAuthentication.setRecordingProfile(getClientContext(), new SetRecordingProfileParameters(keepUntil, hardEndPad));
    }

    /**
     * Sends all four reminder settings together in one request.
     */
    public static Task<ReminderProfile> setReminderProfile(int relativeRemindTime, String remindCalendar, boolean remindEMail, boolean remindClient)
    {
        return ServiceClientAuthentication.setReminderProfile(getClientContext(), new SetReminderProfileParameters(relativeRemindTime, remindCalendar, remindEMail, remindClient));
    }

    /**
     * Changes which source getCurrentUserChannelList uses for logged-in users.
     */
    public static void setUseFavouriteChannels(boolean useFavouriteChannels)
    {
        ServiceClientContextAuthentication.instance.setUseFavouriteChannels(useFavouriteChannels);
        // Saved right away, like the tracking flag, so the choice persists.
        ServiceClientContextAuthentication.instance.saveData();
    }

    public static Task<Metainfo<String>> getUserType()
    {
        return ServiceClientAuthentication.getUserType(getClientContext());
    }

    /**
     * Fetches the assets for the short content id and converts each one, keeping the server order
     * and the response time.
     */
    public static Task<Metainfo<List<MovieAssetAbstract>>> getMovieAssets(final ContentId contentId)
    {
        return ServiceClientAuthentication.getMovieAssets(getClientContext(), contentId.getShortId()).
                continueWith(new CallableTask<Metainfo<List<MovieAssetAbstract>>, Metainfo<List<MovieAsset>>>() {
                    public Metainfo<List<MovieAssetAbstract>> call(Task<Metainfo<List<MovieAsset>>> task) throws Exception {
                        List<MovieAsset> result = task.get().data;
                        List<MovieAssetAbstract> newResult = new ArrayList<MovieAssetAbstract>();
                        for (MovieAsset item : result)
                        {
                            newResult.add(BackendToFrontendModelConverter.convertToMovieAssetAbstract(item));
                        }
                        return new Metainfo<List<MovieAssetAbstract>>(newResult, task.get().time);
                    }
                });
    }
    /**
     * The parameter object takes the short content id first and the asset id second, the reverse
     * of this method's argument order.
     */
    public static Task<Void> startMovieAssetDownload(final String assetId, final ContentId contentId)
    {
        return ServiceClientAuthentication.startMovieAssetDownload(getClientContext(), new StartMovieAssetDownloadParameters(contentId.getShortId(), assetId));
    }

    /**
     * Returns the backend's download queue without conversion.
     */
    public static Task<Metainfo<DownloadQueueItemList>> getDownloadQueue()
    {
        return ServiceClientAuthentication.getDownloadQueue(getClientContext());
    }

    /**
     * Runs the report on a task started through TaskFactory, so callers get a Task back instead of
     * doing the tagging themselves.
     */
    public static Task<Void> tagPage(final String page)
    {
        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                // Reports only when a tagging client has been assigned and the stored tracking
                // flag is on; otherwise the task finishes without doing anything.
                if (taggingClient != null && getAtiTrackingEnabled())
                    taggingClient.tagPage(page);
                return null;
            }
        });
    }

    /**
     * Resolves to true as soon as one set-top box in the list is the master. An empty list gives
     * false.
     */
    public static Task<Boolean> hasMasterSetTopBox()
    {
        return ServiceClientAuthentication.getSetTopBoxes(getClientContext()).continueWith(new CallableTask<Boolean, Metainfo<SetTopBoxList>>() {
            public Boolean call(Task<Metainfo<SetTopBoxList>> task) throws Exception {
                for (SetTopBox setTopBox : task.get().data) {
                    if (setTopBox.isMaster())
                        return true;
                }
                return false;
            }
        });

    }
}
