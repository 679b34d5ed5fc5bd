/*
 * Wraps backend calls so that each call needing a user token first obtains one, then calls the
 * matching ServiceClientCache method with it, and hands the outcome back as a Task. Each
 * token-based method builds a callback that reads the token from its input task, starts the cache
 * request and blocks on it. That callback is chained after the token task, and retryCallback is
 * chained after the callback. If the chain fails with an AuthenticationException, retryCallback
 * asks for a token again, passing that exception, and runs the same callback once more. A few
 * methods take no token and delegate straight to ServiceClientCache, with no retry attached.
 */
package de.meldalio.epg.backend;

import de.meldalio.epg.backend.model.CastMember;
import de.meldalio.epg.backend.model.ChannelGroupList;
import de.meldalio.epg.backend.model.ChannelInfoList;
import de.meldalio.epg.backend.model.ChannelList;
import de.meldalio.epg.backend.model.ContentItemList;
import de.meldalio.epg.backend.model.ContentRatingList;
import de.meldalio.epg.backend.model.DownloadQueueItemList;
import de.meldalio.epg.backend.model.MovieAsset;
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
import de.meldalio.epg.backend.model.SetTopBoxList;
import de.meldalio.epg.backend.model.SingleRecordingList;
import de.meldalio.epg.backend.model.TimelineList;
import de.meldalio.epg.backend.model.UpdateInfo;
import de.meldalio.epg.backend.model.UserStatus;
import de.meldalio.epg.backend.model.VideoNavigationItemsResult;
import de.meldalio.epg.backend.model.VideoNavigationResult;
import de.meldalio.epg.backend.model.WatchlistItem;
import de.meldalio.epg.backend.model.WatchlistItemList;
import de.meldalio.epg.common.AddRecordingParameters;
import de.meldalio.epg.common.AddToTvWatchlistParameters;
import de.meldalio.epg.common.GetAutoCompletionSuggestionsParams;
import de.meldalio.epg.common.GetBroadcastTimelinesParameters;
import de.meldalio.epg.common.GetChannelInfosParameters;
import de.meldalio.epg.common.GetRecommendationsParameters;
import de.meldalio.epg.common.GetVideoNavigationTreeItemsParameters;
import de.meldalio.epg.common.Metainfo;
import de.meldalio.epg.common.ResolveConflictParameters;
import de.meldalio.epg.common.SearchParameters;
import de.meldalio.epg.common.SetRecordingProfileParameters;
import de.meldalio.epg.common.SetReminderProfileParameters;
import de.meldalio.epg.common.StartMovieAssetDownloadParameters;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ServiceClientAuthentication {
    /**
     * Log tag for the debug line written by retryCallback; it is the fully qualified class name.
     */
    private static final String TAG = ServiceClientAuthentication.class.getName();

    /**
     * Token request for a first attempt: no earlier failure exists, so null is passed as the
     * exception.
     */
    private static Task<String> getUserToken(ServiceClientContext context) {
        return getUserToken(context, null);
    }

    /**
     * Every token comes from ServiceAccountManager for
     * ServiceClientContextAuthentication.instance; retryCallback uses this overload to pass the
     * AuthenticationException that made a new token necessary.
     */
    private static Task<String> getUserToken(ServiceClientContext context, AuthenticationException authException) {
        return ServiceAccountManager.getUserToken(context, ServiceClientContextAuthentication.instance, authException);
    }

    /**
     * Needs no user token, so the cache task is returned as is; nothing here retries an
     * authentication failure for this call.
     */
    public static Task<Metainfo<List<UpdateInfo>>> getUpdateInfo(final ServiceClientContext context, final String filename) {
        return ServiceClientCache.getUpdateInfo(context, filename);
    }

    /**
     * Pattern shared by every token-based method below: token task, then callbackTask, then
     * retryCallback wrapping that same callbackTask so a second attempt can reuse it.
     */
    public static Task<Reminder> addToTvWatchList(final ServiceClientContext context, final AddToTvWatchlistParameters parameters) {
        // The token task is obtained as soon as the public method is called, before anything is
        // chained onto it.
        Task<String> userTokenTask = getUserToken(context);

        // The callback depends only on its input task and the captured context and parameters, so
        // retryCallback can run it again on a different token task without rebuilding it.
        CallableTask<Reminder, String> callbackTask = new CallableTask<Reminder, String>() {
            @Override
            public Reminder call(Task<String> task) throws Exception {
                // The input task here is the token task, so get() yields the token that the cache
                // request is sent with.
                String authToken = task.get();

                Task<Reminder> reminderTask = ServiceClientCache.addToTvWatchList(context, authToken, parameters);
                // Blocking on the cache task makes its value or its failure the outcome of this
                // continuation, and that outcome is what retryCallback inspects.
                return reminderTask.get();
            }
        };

        // Order matters: retryCallback is chained after callbackTask so it sees the request's
        // outcome; chained directly on the token task it would only see the token lookup.
        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "addToTvWatchList"));
    }

    /**
     * Same three-step chain as addToTvWatchList, with the content id string captured for both the
     * first attempt and any retry.
     */
    public static Task<WatchlistItem> addToVodWatchList(final ServiceClientContext context, final String dmmContentId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<WatchlistItem, String> callbackTask = new CallableTask<WatchlistItem, String>() {
            @Override
            public WatchlistItem call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<WatchlistItem> itemTask = ServiceClientCache.addToVodWatchList(context, authToken, dmmContentId);
                return itemTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "addToVodWatchList"));
    }

    /**
     * A retry after an AuthenticationException sends the whole recording request again with the
     * same parameters object.
     */
    public static Task<RecordingResult> addSingleRecording(final ServiceClientContext context, final AddRecordingParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<RecordingResult, String> callbackTask = new CallableTask<RecordingResult, String>() {
            @Override
            public RecordingResult call(Task<String> task) throws Exception {
                String authToken = task.get();
                Task<RecordingResult> recordingTask = ServiceClientCache.addSingleRecording(context, authToken, parameters);
                return recordingTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "addSingleRecording"));
    }

    /**
     * Conflict resolution follows the same chain; on an authentication failure the request is
     * issued a second time with a new token and identical parameters.
     */
    public static Task<RecordingResult> resolveConflict(final ServiceClientContext context, final ResolveConflictParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<RecordingResult, String> callbackTask = new CallableTask<RecordingResult, String>() {
            @Override
            public RecordingResult call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<RecordingResult> resultTask = ServiceClientCache.resolveConflict(context, authToken, parameters);
                return resultTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "resolveConflict"));
    }

    /**
     * Series recordings use the same AddRecordingParameters type as single recordings but a
     * separate cache call and result type.
     */
    public static Task<SeriesRecordingResult> addSeriesRecording(final ServiceClientContext context, final AddRecordingParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<SeriesRecordingResult, String> callbackTask = new CallableTask<SeriesRecordingResult, String>() {
            @Override
            public SeriesRecordingResult call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<SeriesRecordingResult> recordingTask = ServiceClientCache.addSeriesRecording(context, authToken, parameters);
                return recordingTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "addSeriesRecording"));
    }

    /**
     * Void chain: success carries no payload, so a caller only learns whether the delete, or its
     * single retry, failed.
     */
    public static Task<Void> deleteFromTvWatchList(final ServiceClientContext context, final String broadcastId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Void, String> callbackTask = new CallableTask<Void, String>() {
            @Override
            public Void call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Void> voidTask = ServiceClientCache.deleteFromTvWatchList(context, authToken, broadcastId);
                return voidTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "deleteFromTvWatchList"));
    }

    /**
     * Same Void chain as deleteFromTvWatchList, keyed by a content id instead of a broadcast id.
     */
    public static Task<Void> deleteFromVodWatchList(final ServiceClientContext context, final String dmmContentId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Void, String> callbackTask = new CallableTask<Void, String>() {
            @Override
            public Void call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Void> voidTask = ServiceClientCache.deleteFromVodWatchList(context, authToken, dmmContentId);
                return voidTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "deleteFromVodWatchList"));
    }

    /**
     * The recording id is captured once and reused unchanged if the delete is retried with a new
     * token.
     */
    public static Task<Void> deleteSingleRecording(final ServiceClientContext context, final String recordingId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Void, String> callbackTask = new CallableTask<Void, String>() {
            @Override
            public Void call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Void> voidTask = ServiceClientCache.deleteSingleRecording(context, authToken, recordingId);
                return voidTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "deleteSingleRecording"));
    }

    /**
     * Cancelling goes through its own cache call, separate from deleteSingleRecording, but the
     * token and retry handling are identical.
     */
    public static Task<Void> cancelSingleRecording(final ServiceClientContext context, final String recordingId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Void, String> callbackTask = new CallableTask<Void, String>() {
            @Override
            public Void call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Void> voidTask = ServiceClientCache.cancelSingleRecording(context, authToken, recordingId);
                return voidTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "cancelSingleRecording"));
    }

    /**
     * Series deletion repeats the single-recording Void chain with the series cache call.
     */
    public static Task<Void> deleteSeriesRecording(final ServiceClientContext context, final String recordingId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Void, String> callbackTask = new CallableTask<Void, String>() {
            @Override
            public Void call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Void> voidTask = ServiceClientCache.deleteSeriesRecording(context, authToken, recordingId);
                return voidTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "deleteSeriesRecording"));
    }

    /**
     * Like getUpdateInfo, this and the following reads pass only the context; no token is fetched
     * and no retry is attached.
     */
    public static Task<Metainfo<VideoNavigationResult>> getVideoNavigationTree(final ServiceClientContext context, final String treeId) {
        return ServiceClientCache.getVideoNavigationTree(context, treeId);
    }

    /**
     * The id list goes to the cache untouched; this wrapper neither copies nor checks it.
     */
    public static Task<Metainfo<ContentItemList>> getContent(final ServiceClientContext context, final List<String> contentIds) {
        return ServiceClientCache.getContent(context, contentIds);
    }

    public static Task<Metainfo<TimelineList>> getBroadcastTimelines(final ServiceClientContext context, final GetBroadcastTimelinesParameters parameters) {
        return ServiceClientCache.getBroadcastTimelines(context, parameters);
    }

    public static Task<Metainfo<ChannelGroupList>> getChannelGroups(final ServiceClientContext context) {
        return ServiceClientCache.getChannelGroups(context);
    }

    public static Task<Metainfo<ChannelList>> getChannelsList(final ServiceClientContext context) {
        return ServiceClientCache.getChannelsList(context);
    }

    public static Task<Metainfo<List<CastMember>>> getContentCast(final ServiceClientContext context, final String contentId) {
        return ServiceClientCache.getContentCast(context, contentId);
    }

    /**
     * Unlike getVideoNavigationTree, the items request is token-based and goes through the full
     * retry chain.
     */
    public static Task<Metainfo<VideoNavigationItemsResult>> getVideoNavigationTreeItems(final ServiceClientContext context, final GetVideoNavigationTreeItemsParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<VideoNavigationItemsResult>, String> callbackTask = new CallableTask<Metainfo<VideoNavigationItemsResult>, String>() {

            @Override
            public Metainfo<VideoNavigationItemsResult> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<VideoNavigationItemsResult>> videoNavigationItemsResultTask = ServiceClientCache.getVideoNavigationTreeItems(context, authToken, parameters);
                return videoNavigationItemsResultTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getVideoNavigationTreeItems"));
    }

    /**
     * Takes no parameters beyond the context; the token is the only per-user input to the cache
     * call.
     */
    public static Task<Metainfo<List<SeriesRecording>>> getSeriesRecordings(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<List<SeriesRecording>>, String> callbackTask = new CallableTask<Metainfo<List<SeriesRecording>>, String>() {
            @Override
            public Metainfo<List<SeriesRecording>> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<List<SeriesRecording>>> recordingListTask = ServiceClientCache.getSeriesRecordings(context, authToken);
                return recordingListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getSeriesRecordings"));
    }

    /**
     * The recommendation parameters are captured once, so a retried attempt asks for exactly the
     * same recommendations.
     */
    public static Task<Metainfo<RecommendationList>> getRecommendations(final ServiceClientContext context, final GetRecommendationsParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<RecommendationList>, String> callbackTask = new CallableTask<Metainfo<RecommendationList>, String>() {
            @Override
            public Metainfo<RecommendationList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<RecommendationList>> tvRecommendedListTask = ServiceClientCache.getRecommendations(context, authToken, parameters);
                return tvRecommendedListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getRecommendations"));
    }

    /**
     * Auto-completion needs no token and is delegated directly, so it has no retry step.
     */
    public static Task<Metainfo<List<String>>> getAutoCompletionSuggestions(final ServiceClientContext context, final GetAutoCompletionSuggestionsParams parameters) {
        return ServiceClientCache.getAutoCompletionSuggestions(context, parameters);
    }

    /**
     * Reads the TV watch list that addToTvWatchList and deleteFromTvWatchList change, using the
     * same token handling.
     */
    public static Task<Metainfo<ReminderList>> getTvWatchList(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<ReminderList>, String> callbackTask = new CallableTask<Metainfo<ReminderList>, String>() {
            @Override
            public Metainfo<ReminderList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<ReminderList>> reminderListTask = ServiceClientCache.getTvWatchList(context, authToken);
                return reminderListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getTvWatchList"));
    }

    /**
     * VOD counterpart of getTvWatchList; its result type is WatchlistItemList rather than
     * ReminderList.
     */
    public static Task<Metainfo<WatchlistItemList>> getVodWatchList(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<WatchlistItemList>, String> callbackTask = new CallableTask<Metainfo<WatchlistItemList>, String>() {
            @Override
            public Metainfo<WatchlistItemList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<WatchlistItemList>> moviesListTask = ServiceClientCache.getVodWatchList(context, authToken);
                return moviesListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getVodWatchList"));
    }

    /**
     * Read side of setRecordingProfile, wrapped in Metainfo, whereas the setter returns a bare
     * RecordingProfile.
     */
    public static Task<Metainfo<RecordingProfile>> getRecordingProfile(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<RecordingProfile>, String> callbackTask = new CallableTask<Metainfo<RecordingProfile>, String>() {
            @Override
            public Metainfo<RecordingProfile> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<RecordingProfile>> recordingProfileTask = ServiceClientCache.getRecordingProfile(context, authToken);
                return recordingProfileTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getRecordingProfile"));
    }

    /**
     * Read side of setReminderProfile, with the same Metainfo wrapping as getRecordingProfile.
     */
    public static Task<Metainfo<ReminderProfile>> getReminderProfile(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<ReminderProfile>, String> callbackTask = new CallableTask<Metainfo<ReminderProfile>, String>() {
            @Override
            public Metainfo<ReminderProfile> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<ReminderProfile>> reminderProfileTask = ServiceClientCache.getReminderProfile(context, authToken);
                return reminderProfileTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getReminderProfile"));
    }

    /**
     * Token-only read; a retry fetches the states again with the new token.
     */
    public static Task<Metainfo<RecordingStateResultList>> getRecordingStates(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<RecordingStateResultList>, String> callbackTask = new CallableTask<Metainfo<RecordingStateResultList>, String>() {
            @Override
            public Metainfo<RecordingStateResultList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<RecordingStateResultList>> stateResultListTask = ServiceClientCache.getRecordingStates(context, authToken);
                return stateResultListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getRecordingStates"));
    }

    /**
     * contentIds is captured by reference, so a retry sends the same list object, including any
     * changes made to it in the meantime.
     */
    public static Task<Metainfo<ContentRatingList>> getRatings(final ServiceClientContext context, final List<String> contentIds) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<ContentRatingList>, String> callbackTask = new CallableTask<Metainfo<ContentRatingList>, String>() {

            @Override
            public Metainfo<ContentRatingList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<ContentRatingList>> ratingListTask = ServiceClientCache.getRatings(context, authToken, contentIds);
                return ratingListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getRatings"));
    }

    /**
     * The filter string is handed to the cache unchanged; this wrapper gives null or an unknown
     * value no special treatment.
     */
    public static Task<Metainfo<SingleRecordingList>> getRecordings(final ServiceClientContext context, final String recordingStateFilter) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<SingleRecordingList>, String> callbackTask = new CallableTask<Metainfo<SingleRecordingList>, String>() {

            @Override
            public Metainfo<SingleRecordingList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<SingleRecordingList>> recordingListTask = ServiceClientCache.getRecordings(context, authToken, recordingStateFilter);
                return recordingListTask.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getRecordings"));
    }

    /**
     * The label passed to retryCallback only appears in its debug log line, so it has no effect on
     * what the chain does.
     */
    public static Task<Metainfo<ChannelInfoList>> getChannelInfos(final ServiceClientContext context, final GetChannelInfosParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<ChannelInfoList>, String> callbackTask = new CallableTask<Metainfo<ChannelInfoList>, String>() {

            @Override
            public Metainfo<ChannelInfoList> call(Task<String> task) throws Exception {
                String authToken = task.get();

                Task<Metainfo<ChannelInfoList>> subscribedChannels = ServiceClientCache.getChannelInfos(context, authToken, parameters);
                return subscribedChannels.get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getSubscribedChannels"));
    }

    /**
     * Builds the last link of every token-based chain. Example: the first attempt fails with an
     * AuthenticationException, so a new token is requested with that exception, callbackTask runs
     * on it, and the value is returned. If that second attempt fails as well, its get() throws out
     * of call, so the failure reaches the caller with no third try.
     */
    private static <VResult> CallableTask<VResult, VResult> retryCallback(final ServiceClientContext context, final CallableTask<VResult, String> callbackTask, final String method) {
        return new CallableTask<VResult, VResult>() {

            @Override
            public VResult call(Task<VResult> task) throws Exception {
                // Holds the value of either the first attempt or the retry; both paths assign it
                // before returning.
                VResult result;
                try {
                    // The input task carries the first attempt's outcome; on success its value
                    // passes through unchanged.
                    result = task.get();
                } catch (ExecutionException ex) {
                    // Task.findException is asked for an AuthenticationException in ex; only a
                    // non-null answer leads to a retry.
                    AuthenticationException aex = Task.findException(ex, AuthenticationException.class);
                    if (aex != null) {
                        // The method label identifies in the debug log which wrapper hit the
                        // failure before the retry.
                        Logger.instance.d(TAG, "Get AuthenticationException for '" + method + "'");
                        // try again with new token
                        result = getUserToken(context, aex).continueWith(callbackTask).get();
                    } else {
                        // Any other failure is not retried: the result comes from reading the same
                        // failed task again, with no new token request.
                        result = task.get();
                    }
                }
                // The caller gets the same result type either way and cannot tell whether a retry
                // took place.
                return result;
            }
        };
    }

    /**
     * The search callbacks read the token, call the cache and block in one expression; their
     * behaviour matches the longer callbacks above.
     */
    public static Task<Metainfo<SearchResponse<SearchResultTv>>> searchTv(final ServiceClientContext context, final SearchParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<SearchResponse<SearchResultTv>>, String> callbackTask = new CallableTask<Metainfo<SearchResponse<SearchResultTv>>, String>() {

            @Override
            public Metainfo<SearchResponse<SearchResultTv>> call(Task<String> task) throws Exception {
                return ServiceClientCache.searchTv(context, task.get(), parameters).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "searchTv"));
    }

    /**
     * VOD search mirrors searchTv, with only the cache call and the result type changed.
     */
    public static Task<Metainfo<SearchResponse<SearchResultVod>>> searchVod(final ServiceClientContext context, final SearchParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<SearchResponse<SearchResultVod>>, String> callbackTask = new CallableTask<Metainfo<SearchResponse<SearchResultVod>>, String>() {

            @Override
            public Metainfo<SearchResponse<SearchResultVod>> call(Task<String> task) throws Exception {
                return ServiceClientCache.searchVod(context, task.get(), parameters).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "searchVod"));
    }

    /**
     * If the update fails on authentication, it is sent a second time with the same parameters and
     * a new token.
     */
    public static Task<RecordingProfile> setRecordingProfile(final ServiceClientContext context, final SetRecordingProfileParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<RecordingProfile, String> callbackTask = new CallableTask<RecordingProfile, String>() {

            @Override
            public RecordingProfile call(Task<String> task) throws Exception {
                return ServiceClientCache.setRecordingProfile(context, task.get(), parameters).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "setRecordingProfile"));
    }

    /**
     * Same single-retry update chain as setRecordingProfile, for the reminder profile.
     */
    public static Task<ReminderProfile> setReminderProfile(final ServiceClientContext context, final SetReminderProfileParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<ReminderProfile, String> callbackTask = new CallableTask<ReminderProfile, String>() {

            @Override
            public ReminderProfile call(Task<String> task) throws Exception {
                return ServiceClientCache.setReminderProfile(context, task.get(), parameters).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "setReminderProfile"));
    }

    /**
     * The user type comes back as a plain string wrapped in Metainfo.
     */
    public static Task<Metainfo<String>> getUserType(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<String>, String> callbackTask = new CallableTask<Metainfo<String>, String>() {

            @Override
            public Metainfo<String> call(Task<String> task) throws Exception {
                return ServiceClientCache.getUserType(context, task.get()).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getUserType"));
    }

    /**
     * Token-only read returning a UserStatus, with the usual single retry.
     */
    public static Task<Metainfo<UserStatus>> getUserStatus(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<UserStatus>, String> callbackTask = new CallableTask<Metainfo<UserStatus>, String>() {

            @Override
            public Metainfo<UserStatus> call(Task<String> task) throws Exception {
                return ServiceClientCache.getUserStatus(context, task.get()).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getUserStatus"));
    }

    /**
     * The movie id is captured for both attempts; the result lists that movie's assets.
     */
    public static Task<Metainfo<List<MovieAsset>>> getMovieAssets(final ServiceClientContext context, final String movieId) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<List<MovieAsset>>, String> callbackTask = new CallableTask<Metainfo<List<MovieAsset>>, String>() {

            @Override
            public Metainfo<List<MovieAsset>> call(Task<String> task) throws Exception {
                return ServiceClientCache.getMovieAssets(context, task.get(), movieId).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getMovieAssets"));
    }

    /**
     * Reads the download queue that startMovieAssetDownload adds to.
     */
    public static Task<Metainfo<DownloadQueueItemList>> getDownloadQueue(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<DownloadQueueItemList>, String> callbackTask = new CallableTask<Metainfo<DownloadQueueItemList>, String>() {
            @Override
            public Metainfo<DownloadQueueItemList> call(Task<String> task) throws Exception {
                return ServiceClientCache.getDownloadQueue(context, task.get()).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getDownloadQueue"));
    }

    /**
     * Token-only read with the usual single retry on an authentication failure.
     */
    public static Task<Metainfo<SetTopBoxList>> getSetTopBoxes(final ServiceClientContext context) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Metainfo<SetTopBoxList>, String> callbackTask = new CallableTask<Metainfo<SetTopBoxList>, String>() {
            @Override
            public Metainfo<SetTopBoxList> call(Task<String> task) throws Exception {
                return ServiceClientCache.getSetTopBoxes(context, task.get()).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "getSetTopBoxes"));
    }

    /**
     * Void chain like the deletes; a retry starts the download request a second time with the same
     * parameters.
     */
    public static Task<Void> startMovieAssetDownload(final ServiceClientContext context, final StartMovieAssetDownloadParameters parameters) {
        Task<String> userTokenTask = getUserToken(context);

        CallableTask<Void, String> callbackTask = new CallableTask<Void, String>() {

            @Override
            public Void call(Task<String> task) throws Exception {
                return ServiceClientCache.startMovieAssetDownload(context, task.get(), parameters).get();
            }
        };

        return userTokenTask.continueWith(callbackTask).continueWith(retryCallback(context, callbackTask, "startMovieAssetDownload"));
    }
}
