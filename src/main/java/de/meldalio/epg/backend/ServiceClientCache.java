/*
 * Caches the results of ServiceClient calls as Task objects in static CacheHashMap maps, one map
 * per kind of result, keyed by a string built from the call's arguments. Read methods hand
 * getCacheContent a loader that calls ServiceClient and a clear action; on a hit the stored Task
 * is returned, so callers asking for the same key share the same Task, and a failed load empties
 * that map (only the one key for images). getContent and getRatings instead go through
 * CacheSplitJoin with a per-id matcher, followed by clearCallback. Write methods call
 * ServiceClient directly and, once it finishes, call clearCache with a ClearCacheReason that
 * empties the maps listed for that reason. clearCache() empties every map except the update-info
 * map.
 */
package de.meldalio.epg.backend;

import de.meldalio.CacheHashMap;
import de.meldalio.CacheHashMap.CacheAlgorithm;
import de.meldalio.CacheSplitJoin;
import de.meldalio.epg.backend.model.CastMember;
import de.meldalio.epg.backend.model.ChannelGroupList;
import de.meldalio.epg.backend.model.ChannelInfoList;
import de.meldalio.epg.backend.model.ChannelList;
import de.meldalio.epg.backend.model.ContentItem;
import de.meldalio.epg.backend.model.ContentItemList;
import de.meldalio.epg.backend.model.ContentRating;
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
import de.meldalio.epg.common.ClearCacheReason;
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
import de.meldalio.util.concurrent.CallableValue;
import de.meldalio.util.concurrent.CallableValue2;
import de.meldalio.util.concurrent.Task;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * All state lives in static final maps shared by every caller in the process. getCacheContent
 * locks the individual map object, while both clearCache overloads are synchronized on the class
 * instead.
 */
public class ServiceClientCache {

  private static final String TAG = ServiceClientCache.class.getName();
  /**
   * Maps hold Task values rather than finished results, so an entry exists as soon as a load
   * starts and later callers for that key receive the same pending Task.
   */
  private static final CacheHashMap<String, Task<Metainfo<List<UpdateInfo>>>> mCacheUpdateInfoList;
  private static final CacheHashMap<String, Task<Metainfo<UserStatus>>> mCacheUserStatus;
  private static final CacheHashMap<String, Task<Metainfo<SingleRecordingList>>> mCacheRecordings;
  private static final CacheHashMap<String, Task<Metainfo<RecordingProfile>>> mCacheRecordingProfile;
  private static final CacheHashMap<String, Task<Metainfo<ReminderProfile>>> mCacheReminderProfile;
  private static final CacheHashMap<String, Task<Metainfo<ChannelInfoList>>> mCacheChannelInfos;
  private static final CacheHashMap<String, Task<Metainfo<List<SeriesRecording>>>> mCacheSeriesRecordingsList;
  private static final CacheHashMap<String, Task<Metainfo<ReminderList>>> mCacheTvWatchList;
  private static final CacheHashMap<String, Task<Metainfo<WatchlistItemList>>> mCacheVodWatchList;
  private static final CacheHashMap<String, Task<Metainfo<RecordingStateResultList>>> mCacheRecordingStates;
  private static final CacheHashMap<String, Task<Metainfo<VideoNavigationItemsResult>>> mCacheVideoNavigationTreeItems;
  private static final CacheHashMap<String, Task<Metainfo<List<MovieAsset>>>> mCacheMovieAssets;
  private static final CacheHashMap<String, Task<Metainfo<RecommendationList>>> mCacheRecommendations;
  private static final CacheHashMap<String, Task<Metainfo<ContentRating>>> mCacheContentRatings;
  private static final CacheHashMap<String, Task<Metainfo<String>>> mCacheUserType;
  private static final CacheHashMap<String, Task<Metainfo<DownloadQueueItemList>>> mCacheDownloadQueue;
  private static final CacheHashMap<String, Task<Metainfo<SetTopBoxList>>> mCacheSetTopBoxList;
  private static final CacheHashMap<String, Task<Metainfo<VideoNavigationResult>>> mCacheVideoNavigationTree;
  private static final CacheHashMap<String, Task<Metainfo<ContentItem>>> mCacheContent;
  private static final CacheHashMap<String, Task<Metainfo<List<CastMember>>>> mCacheContentCast;
  private static final CacheHashMap<String, Task<Metainfo<ChannelList>>> mCacheChannels;
  private static final CacheHashMap<String, Task<Metainfo<ChannelGroupList>>> mCacheChannelGroups;
  private static final CacheHashMap<String, Task<Metainfo<TimelineList>>> mCacheBroadcastTimelines;
  private static final CacheHashMap<String, Task<Metainfo<SearchResponse<SearchResultTv>>>> mCacheSearchResultTv;
  private static final CacheHashMap<String, Task<Metainfo<SearchResponse<SearchResultVod>>>> mCacheSearchResultVoD;
  /**
   * Holds plain byte[] tasks with no Metainfo wrapper, because getImage stores
   * ServiceClient.getImage's task unchanged.
   */
  private static final CacheHashMap<String, Task<byte[]>> mCacheImage;
  private static final CacheHashMap<String, Task<Metainfo<List<String>>>> mCacheAutoCompleteSuggestions;

  static {
    // sizeDataLevel20 goes only to mCacheRecordingStates, mCacheContentRatings and mCacheContent,
    // and sizeImage only to mCacheImage; every other map is built with sizeDataLevel10.
    int sizeDataLevel10 = 100;
    int sizeDataLevel20 = 1000;
    int sizeImage = 200;

    // timeLevel30 works out to 5*60*60 = 18000, in the same unit as the other two levels.
    // timeLevel20 goes to the navigation-items, set-top-box, content, cast and both search maps.
    // timeLevel30 goes to the navigation tree, channels, channel groups, timelines, images and
    // suggestions. All remaining maps get timeLevel10.
    int timeLevel10 = 300;
    int timeLevel20 = 3600;
    int timeLevel30 = 5 * 60 * 60;

    mCacheUpdateInfoList = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheUserStatus = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheRecordings = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheRecordingProfile = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheReminderProfile = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheChannelInfos = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheSeriesRecordingsList = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheTvWatchList = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheVodWatchList = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheRecordingStates = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel20, timeLevel10);
    mCacheVideoNavigationTreeItems = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel20);
    mCacheMovieAssets = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheRecommendations = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheContentRatings = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel20, timeLevel10);
    mCacheUserType = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheDownloadQueue = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel10);
    mCacheSetTopBoxList = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel20);
    mCacheVideoNavigationTree = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel30);
    mCacheContent = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel20, timeLevel20);
    mCacheContentCast = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel20);
    mCacheChannels = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel30);
    mCacheChannelGroups = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel30);
    mCacheBroadcastTimelines = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel30);
    mCacheSearchResultTv = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel20);
    mCacheSearchResultVoD = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel20);
    // mCacheImage is the only map built with CacheAlgorithm.MRU; every other map uses FIFO.
    mCacheImage = new CacheHashMap<>(CacheAlgorithm.MRU, sizeImage, timeLevel30);
    mCacheAutoCompleteSuggestions = new CacheHashMap<>(CacheAlgorithm.FIFO, sizeDataLevel10, timeLevel30);
  }

  /**
   * The key is the method name plus the file name, so a filename of "x.xml" gives
   * "getUpdateInfo_x.xml"; no token is involved. A failed load clears the whole update-info map.
   * Neither clearCache overload clears this map, and ApplicationRestart only delegates to
   * clearCache().
   */
  @SuppressWarnings("unused")
  public static Task<Metainfo<List<UpdateInfo>>> getUpdateInfo(final ServiceClientContext context, final String filename) {
    return getCacheContent(mCacheUpdateInfoList, "getUpdateInfo_" + filename, new Callable<Task<Metainfo<List<UpdateInfo>>>>() {
      public Task<Metainfo<List<UpdateInfo>>> call() {
        // insertCallback adapts the client's Task to the Metainfo-wrapped type this map stores.
        // Every map-backed read below uses the same step, except getImage.
        return ServiceClient.getUpdateInfo(context, filename).continueWith(Metainfo.<List<UpdateInfo>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<List<UpdateInfo>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<List<UpdateInfo>>>> value) {
        Logger.instance.d(TAG, "clear cache for getUpdateInfo");
        // On a failed load, every read except getImage drops the whole map, not just the failing
        // key.
        value.clear();
        return null;
      }
    });
  }

  /**
   * The returned Task completes only after the server call does. The continuation then runs
   * ClearCacheReason.TvWatchList, which empties the TV watchlist map and the user status map.
   */
  public static Task<Void> deleteFromTvWatchList(final ServiceClientContext context, final String authToken, final String broadcastId) {
    return ServiceClient.deleteFromTvWatchList(context, authToken, broadcastId).continueWith(new CallableTask<Void, Void>() {

      @Override
      public Void call(Task<Void> task) throws Exception {
        // Clearing comes before task.get(), so it also runs when the delete failed. task.get()
        // then rethrows that failure to whoever waits on the returned Task.
        clearCache(ClearCacheReason.TvWatchList);
        return task.get();
      }
    });
  }

  /**
   * Follows the same clear-then-get order as the TV variant, using ClearCacheReason.VodWatchList.
   * That reason empties the VoD watchlist map and the user status map.
   */
  public static Task<Void> deleteFromVodWatchList(final ServiceClientContext context, final String authToken, final String dmmContentId) {
    return ServiceClient.deleteFromVodWatchList(context, authToken, dmmContentId).continueWith(new CallableTask<Void, Void>() {

      @Override
      public Void call(Task<Void> task) throws Exception {
        clearCache(ClearCacheReason.VodWatchList);
        return task.get();
      }
    });
  }

  /**
   * ClearCacheReason.Recording empties four maps: series recordings, recording states, recordings
   * (every filter key at once) and user status. The next getRecordings call therefore reloads from
   * the server.
   */
  public static Task<Void> deleteSingleRecording(final ServiceClientContext context, final String authToken, final String recordingId) {
    return ServiceClient.deleteSingleRecording(context, authToken, recordingId).continueWith(new CallableTask<Void, Void>() {

      @Override
      public Void call(Task<Void> task) throws Exception {
        clearCache(ClearCacheReason.Recording);
        return task.get();
      }
    });
  }

  /**
   * Cancelling invalidates the same four recording-related maps as deleting, in the same
   * clear-then-get order.
   */
  public static Task<Void> cancelSingleRecording(final ServiceClientContext context, final String authToken, final String recordingId) {
    return ServiceClient.cancelSingleRecording(context, authToken, recordingId).continueWith(new CallableTask<Void, Void>() {

      @Override
      public Void call(Task<Void> task) throws Exception {
        clearCache(ClearCacheReason.Recording);
        return task.get();
      }
    });
  }

  /**
   * Also uses the Recording reason, so single-recording lists and recording states are dropped
   * along with the series list.
   */
  @SuppressWarnings("unused")
  public static Task<Void> deleteSeriesRecording(final ServiceClientContext context, final String authToken, final String recordingId) {
    return ServiceClient.deleteSeriesRecording(context, authToken, recordingId).continueWith(new CallableTask<Void, Void>() {

      @Override
      public Void call(Task<Void> task) throws Exception {
        clearCache(ClearCacheReason.Recording);
        return task.get();
      }
    });
  }

  /**
   * Returns the server's Reminder unchanged once the TvWatchList clear has run. The cached
   * getTvWatchList entry is dropped rather than updated with this reminder.
   */
  public static Task<Reminder> addToTvWatchList(final ServiceClientContext context, final String authToken, final AddToTvWatchlistParameters parameters) {
    return ServiceClient.addToTvWatchList(context, authToken, parameters).continueWith(new CallableTask<Reminder, Reminder>() {

      @Override
      public Reminder call(Task<Reminder> task) throws Exception {
        clearCache(ClearCacheReason.TvWatchList);
        return task.get();
      }
    });
  }

  /**
   * Returns the server's WatchlistItem after the VodWatchList clear. The cached VoD watchlist is
   * reloaded on its next read instead of being patched here.
   */
  public static Task<WatchlistItem> addToVodWatchList(final ServiceClientContext context, final String authToken, final String dmmContentId) {
    return ServiceClient.addToVodWatchList(context, authToken, dmmContentId).continueWith(new CallableTask<WatchlistItem, WatchlistItem>() {

      @Override
      public WatchlistItem call(Task<WatchlistItem> task) throws Exception {
        clearCache(ClearCacheReason.VodWatchList);
        return task.get();
      }
    });
  }

  /**
   * Keyed by parameters.getKeyString(), so two searches whose parameters give the same key string
   * share one entry, and authToken is not part of the key. A failure clears every cached TV
   * search, not only this one.
   */
  public static Task<Metainfo<SearchResponse<SearchResultTv>>> searchTv(final ServiceClientContext context, final String authToken,
      final SearchParameters parameters) {
    return getCacheContent(mCacheSearchResultTv, parameters.getKeyString(), new Callable<Task<Metainfo<SearchResponse<SearchResultTv>>>>() {
      public Task<Metainfo<SearchResponse<SearchResultTv>>> call() {
        return ServiceClient.searchTv(context, authToken, parameters).continueWith(Metainfo.<SearchResponse<SearchResultTv>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<SearchResponse<SearchResultTv>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<SearchResponse<SearchResultTv>>>> value) {
        Logger.instance.d(TAG, "clear cache for searchTv");
        value.clear();
        return null;
      }
    });
  }

  /**
   * VoD results live in a map separate from TV results, so a failed VoD search leaves cached TV
   * searches in place. Both search maps are emptied by the Login reason.
   */
  public static Task<Metainfo<SearchResponse<SearchResultVod>>> searchVod(final ServiceClientContext context, final String authToken,
      final SearchParameters parameters) {
    return getCacheContent(mCacheSearchResultVoD, parameters.getKeyString(), new Callable<Task<Metainfo<SearchResponse<SearchResultVod>>>>() {
      public Task<Metainfo<SearchResponse<SearchResultVod>>> call() {
        return ServiceClient.searchVod(context, authToken, parameters).continueWith(Metainfo.<SearchResponse<SearchResultVod>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<SearchResponse<SearchResultVod>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<SearchResponse<SearchResultVod>>>> value) {
        Logger.instance.d(TAG, "clear cache for searchVod");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Clears with the Recording reason before passing the RecordingResult through unchanged.
   */
  public static Task<RecordingResult> addSingleRecording(final ServiceClientContext context, final String authToken,
      final AddRecordingParameters parameters) {
    return ServiceClient.addSingleRecording(context, authToken, parameters).continueWith(new CallableTask<RecordingResult, RecordingResult>() {

      @Override
      public RecordingResult call(Task<RecordingResult> task) throws Exception {
        clearCache(ClearCacheReason.Recording);
        return task.get();
      }
    });
  }

  /**
   * Invalidates the same recording maps as an add or delete before handing back the
   * RecordingResult or its failure.
   */
  public static Task<RecordingResult> resolveConflict(final ServiceClientContext context, final String authToken,
      final ResolveConflictParameters parameters) {
    return ServiceClient.resolveConflict(context, authToken, parameters).continueWith(new CallableTask<RecordingResult, RecordingResult>() {

      @Override
      public RecordingResult call(Task<RecordingResult> task) throws Exception {
        clearCache(ClearCacheReason.Recording);
        return task.get();
      }
    });
  }

  /**
   * Series additions use the Recording reason as well, so single recordings, states and user
   * status are reloaded together with the series list.
   */
  public static Task<SeriesRecordingResult> addSeriesRecording(final ServiceClientContext context, final String authToken,
      final AddRecordingParameters parameters) {
    return ServiceClient.addSeriesRecording(context, authToken, parameters).continueWith(
        new CallableTask<SeriesRecordingResult, SeriesRecordingResult>() {

          @Override
          public SeriesRecordingResult call(Task<SeriesRecordingResult> task) throws Exception {
            clearCache(ClearCacheReason.Recording);
            return task.get();
          }
        });
  }

  /**
   * The key is fixed, so every caller shares one entry whatever authToken it passes. The entry is
   * dropped by a failed load and by the Settings and Login reasons.
   */
  public static Task<Metainfo<RecordingProfile>> getRecordingProfile(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheRecordingProfile, "getRecordingProfile", new Callable<Task<Metainfo<RecordingProfile>>>() {
      public Task<Metainfo<RecordingProfile>> call() {
        return ServiceClient.getRecordingProfile(context, authToken).continueWith(Metainfo.<RecordingProfile> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<RecordingProfile>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<RecordingProfile>>> value) {
        Logger.instance.d(TAG, "clear cache for getRecordingProfile");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Uses the same fixed-key scheme as getRecordingProfile. setRecordingProfile and
   * setReminderProfile both clear it through the Settings reason.
   */
  public static Task<Metainfo<ReminderProfile>> getReminderProfile(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheReminderProfile, "getReminderProfile", new Callable<Task<Metainfo<ReminderProfile>>>() {
      public Task<Metainfo<ReminderProfile>> call() {
        return ServiceClient.getReminderProfile(context, authToken).continueWith(Metainfo.<ReminderProfile> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<ReminderProfile>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<ReminderProfile>>> value) {
        Logger.instance.d(TAG, "clear cache for getReminderProfile");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Uses one fixed key in a map built with sizeDataLevel20. The Recording and Login reasons empty
   * it, so any recording write forces a reload.
   */
  public static Task<Metainfo<RecordingStateResultList>> getRecordingStates(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheRecordingStates, "getRecordingStates", new Callable<Task<Metainfo<RecordingStateResultList>>>() {
      public Task<Metainfo<RecordingStateResultList>> call() {
        return ServiceClient.getRecordingStates(context, authToken).continueWith(Metainfo.<RecordingStateResultList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<RecordingStateResultList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<RecordingStateResultList>>> value) {
        Logger.instance.d(TAG, "clear cache for getRecordingStates");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Keyed by parameters.getKeyString(), with authToken left out of the key. Both the Settings and
   * Login reasons empty this map, so a profile change also drops cached recommendations.
   */
  public static Task<Metainfo<RecommendationList>> getRecommendations(final ServiceClientContext context, final String authToken,
      final GetRecommendationsParameters parameters) {
    return getCacheContent(mCacheRecommendations, parameters.getKeyString(), new Callable<Task<Metainfo<RecommendationList>>>() {
      public Task<Metainfo<RecommendationList>> call() {
        return ServiceClient.getRecommendations(context, authToken, parameters).continueWith(Metainfo.<RecommendationList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<RecommendationList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<RecommendationList>>> value) {
        Logger.instance.d(TAG, "clear cache for getRecommendations");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Takes no token. Of the reasons, only ApplicationRestart (through clearCache()) empties this
   * map, so apart from a failed load nothing else here removes timelines.
   */
  public static Task<Metainfo<TimelineList>> getBroadcastTimelines(final ServiceClientContext context, final GetBroadcastTimelinesParameters parameters) {
    return getCacheContent(mCacheBroadcastTimelines, parameters.getKeyString(), new Callable<Task<Metainfo<TimelineList>>>() {
      public Task<Metainfo<TimelineList>> call() {
        return ServiceClient.getBroadcastTimelines(context, parameters).continueWith(Metainfo.<TimelineList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<TimelineList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<TimelineList>>> value) {
        Logger.instance.d(TAG, "clear cache for getBroadcastTimelines");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Fixed key shared by all tokens. Apart from a failed load, only the Login reason and
   * clearCache() empty it.
   */
  public static Task<Metainfo<String>> getUserType(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheUserType, "getUserType", new Callable<Task<Metainfo<String>>>() {
      public Task<Metainfo<String>> call() {
        return ServiceClient.getUserType(context, authToken).continueWith(Metainfo.<String> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<String>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<String>>> value) {
        Logger.instance.d(TAG, "clear cache for getUserType");
        value.clear();
        return null;
      }
    });
  }

  /**
   * More reasons touch this map than any other: VodWatchList, TvWatchList, Recording and Login all
   * empty it.
   */
  public static Task<Metainfo<UserStatus>> getUserStatus(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheUserStatus, "getUserStatus", new Callable<Task<Metainfo<UserStatus>>>() {
      public Task<Metainfo<UserStatus>> call() {
        return ServiceClient.getUserStatus(context, authToken).continueWith(Metainfo.<UserStatus> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<UserStatus>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<UserStatus>>> value) {
        Logger.instance.d(TAG, "clear cache for getUserStatus");
        value.clear();
        return null;
      }
    });
  }

  /**
   * The raw treeId is the key; this map is separate, so it cannot collide with keys in other maps.
   * No reason other than ApplicationRestart clears it.
   */
  public static Task<Metainfo<VideoNavigationResult>> getVideoNavigationTree(final ServiceClientContext context, final String treeId) {
    return getCacheContent(mCacheVideoNavigationTree, treeId, new Callable<Task<Metainfo<VideoNavigationResult>>>() {
      public Task<Metainfo<VideoNavigationResult>> call() {
        return ServiceClient.getVideoNavigationTree(context, treeId).continueWith(Metainfo.<VideoNavigationResult> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<VideoNavigationResult>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<VideoNavigationResult>>> value) {
        Logger.instance.d(TAG, "clear cache for getVideoNavigationTree");
        value.clear();
        return null;
      }
    });
  }

  /**
   * token is passed to the client but is not part of the key, which comes only from
   * parameters.getKeyString(). The Login reason empties this map.
   */
  public static Task<Metainfo<VideoNavigationItemsResult>> getVideoNavigationTreeItems(final ServiceClientContext context, final String token,
      final GetVideoNavigationTreeItemsParameters parameters) {
    return getCacheContent(mCacheVideoNavigationTreeItems, parameters.getKeyString(), new Callable<Task<Metainfo<VideoNavigationItemsResult>>>() {
      public Task<Metainfo<VideoNavigationItemsResult>> call() {
        return ServiceClient.getVideoNavigationTreeItems(context, token, parameters)
            .continueWith(Metainfo.<VideoNavigationItemsResult> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<VideoNavigationItemsResult>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<VideoNavigationItemsResult>>> value) {
        Logger.instance.d(TAG, "clear cache for getVideoNavigationTreeItems");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Keyed by the URL's string form. The client's Task is stored without a Metainfo step.
   */
  public static Task<byte[]> getImage(final URL action) {
    final String key = action.toString();

    return getCacheContent(mCacheImage, key, new Callable<Task<byte[]>>() {
      public Task<byte[]> call() {
        return ServiceClient.getImage(action);
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<byte[]>>>() {
      // Unlike the other reads, a failed image load removes only its own key, so the rest of the
      // cached images stay.
      public Void call(CacheHashMap<String, Task<byte[]>> value) {
        Logger.instance.d(TAG, "clear cache for getImage. Image: " + key);
        value.remove(key);
        return null;
      }
    });
  }

  /**
   * Fixed key, emptied by the Recording and Login reasons as well as by a failed load.
   */
  public static Task<Metainfo<List<SeriesRecording>>> getSeriesRecordings(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheSeriesRecordingsList, "getSeriesRecordings", new Callable<Task<Metainfo<List<SeriesRecording>>>>() {
      public Task<Metainfo<List<SeriesRecording>>> call() {
        return ServiceClient.getSeriesRecordings(context, authToken).continueWith(Metainfo.<List<SeriesRecording>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<List<SeriesRecording>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<List<SeriesRecording>>>> value) {
        Logger.instance.d(TAG, "clear cache for getSeriesRecordings");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Fixed key. addToTvWatchList and deleteFromTvWatchList empty this map through the TvWatchList
   * reason, so the list is reloaded after either write.
   */
  public static Task<Metainfo<ReminderList>> getTvWatchList(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheTvWatchList, "getTvWatchList", new Callable<Task<Metainfo<ReminderList>>>() {
      public Task<Metainfo<ReminderList>> call() {
        return ServiceClient.getTvWatchList(context, authToken).continueWith(Metainfo.<ReminderList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<ReminderList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<ReminderList>>> value) {
        Logger.instance.d(TAG, "clear cache for getTvWatchList");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Keyed by params.getKeyString(). Login leaves suggestions in place; only a failed load or
   * clearCache() removes them.
   */
  public static Task<Metainfo<List<String>>> getAutoCompletionSuggestions(final ServiceClientContext context, final GetAutoCompletionSuggestionsParams params) {
    return getCacheContent(mCacheAutoCompleteSuggestions, params.getKeyString(), new Callable<Task<Metainfo<List<String>>>>() {
      public Task<Metainfo<List<String>>> call() {
        return ServiceClient.getAutoCompletionSuggestions(context, params).continueWith(Metainfo.<List<String>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<List<String>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<List<String>>>> value) {
        Logger.instance.d(TAG, "clear cache for getAutoCompletionSuggestions");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Fixed key, emptied by the VodWatchList reason after addToVodWatchList or
   * deleteFromVodWatchList, and by Login.
   */
  public static Task<Metainfo<WatchlistItemList>> getVodWatchList(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheVodWatchList, "getVodWatchList", new Callable<Task<Metainfo<WatchlistItemList>>>() {
      public Task<Metainfo<WatchlistItemList>> call() {
        return ServiceClient.getVodWatchList(context, authToken).continueWith(Metainfo.<WatchlistItemList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<WatchlistItemList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<WatchlistItemList>>> value) {
        Logger.instance.d(TAG, "clear cache for getVodWatchList");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Hands CacheSplitJoin the id list, mCacheContent, a loader for a list of ids, a matcher that
   * picks one id's entry out of a loaded list, and an empty starting list. After the join,
   * clearCallback empties mCacheContent if the joined task failed, and insertCallback with a new
   * ContentItemList produces the Metainfo<ContentItemList> the method returns.
   */
  public static Task<Metainfo<ContentItemList>> getContent(final ServiceClientContext context, final List<String> contentIds) {
    // Runs only from clearCallback after an ExecutionException. It returns null because
    // clearCallback ignores its value.
    Callable<List<Metainfo<ContentItem>>> callback = new Callable<List<Metainfo<ContentItem>>>() {
      @Override
      public List<Metainfo<ContentItem>> call() {
        Logger.instance.d(TAG, "clear cache for getContent");
        mCacheContent.clear();
        return null;
      }
    };
    return CacheSplitJoin
        .get(contentIds, mCacheContent, new CallableValue<Task<List<Metainfo<ContentItem>>>, List<String>>() {
          // Wraps each ContentItem from the server in its own Metainfo, keeping the server's
          // order. If the client task failed, task.get() throws here and this step fails too.
          public Task<List<Metainfo<ContentItem>>> call(List<String> value) {
            return ServiceClient.getContent(context, value).continueWith(
                new CallableTask<List<Metainfo<ContentItem>>, List<ContentItem>>() {
                  @Override
                  public List<Metainfo<ContentItem>> call(Task<List<ContentItem>> task) throws Exception {
                    List<Metainfo<ContentItem>> items = new ArrayList<Metainfo<ContentItem>>();
                    for (ContentItem item : task.get()) {
                      items.add(new Metainfo<>(item));
                    }
                    return items;
                  }
                });
          }
        }, new CallableValue2<Metainfo<ContentItem>, List<Metainfo<ContentItem>>, String>() {
          @Override
          public Metainfo<ContentItem> call(List<Metainfo<ContentItem>> metainfos, String id) {
            Metainfo<ContentItem> metainfo;
            Iterator<Metainfo<ContentItem>> iterator = metainfos.iterator();
            while (iterator.hasNext()) {
              metainfo = iterator.next();
              if (id.equals(metainfo.data.getId().toString())) {
                return metainfo;
              }
            }
            // When no entry matches, the matcher returns a Metainfo with null data instead of
            // throwing, so it yields a value for every id it is asked about.
            return new Metainfo<ContentItem>(null);
          }
        }, new ArrayList<Metainfo<ContentItem>>())
        .continueWith(clearCallback(callback))
        .continueWith(Metainfo.insertCallback(new ContentItemList()));
  }

  public static Task<Metainfo<List<CastMember>>> getContentCast(final ServiceClientContext context, final String contentId) {
    return getCacheContent(mCacheContentCast, "getContentCast_" + contentId, new Callable<Task<Metainfo<List<CastMember>>>>() {
      public Task<Metainfo<List<CastMember>>> call() {
        return ServiceClient.getContentCast(context, contentId).continueWith(Metainfo.<List<CastMember>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<List<CastMember>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<List<CastMember>>>> value) {
        Logger.instance.d(TAG, "clear cache for getContentCast");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Follows the same split-join flow as getContent, but over mCacheContentRatings and with
   * authToken passed to the client. Ids are compared with getRateableId() directly rather than
   * through toString(). The Settings, Rating and Login reasons all empty the ratings map.
   */
  public static Task<Metainfo<ContentRatingList>> getRatings(final ServiceClientContext context, final String authToken, final List<String> contentIds) {
    Callable<List<Metainfo<ContentRating>>> callback = new Callable<List<Metainfo<ContentRating>>>() {
      @Override
      public List<Metainfo<ContentRating>> call() {
        Logger.instance.d(TAG, "clear cache for getRatings");
        mCacheContentRatings.clear();
        return null;
      }
    };
    return CacheSplitJoin
        .get(contentIds, mCacheContentRatings, new CallableValue<Task<List<Metainfo<ContentRating>>>, List<String>>() {
          public Task<List<Metainfo<ContentRating>>> call(List<String> value) {
            // Converts the server's rating list into per-rating Metainfo entries, so the matcher
            // below can search them the same way as content items.
            return ServiceClient.getRatings(context, authToken, value).continueWith(
                new CallableTask<List<Metainfo<ContentRating>>, List<ContentRating>>() {
                  @Override
                  public List<Metainfo<ContentRating>> call(Task<List<ContentRating>> task) throws Exception {
                    List<Metainfo<ContentRating>> items = new ArrayList<Metainfo<ContentRating>>();
                    for (ContentRating item : task.get()) {
                      items.add(new Metainfo<>(item));
                    }
                    return items;
                  }
                });
          }
        }, new CallableValue2<Metainfo<ContentRating>, List<Metainfo<ContentRating>>, String>() {
          @Override
          public Metainfo<ContentRating> call(List<Metainfo<ContentRating>> metainfos, String id) {
            Metainfo<ContentRating> metainfo;
            Iterator<Metainfo<ContentRating>> iterator = metainfos.iterator();
            while (iterator.hasNext()) {
              metainfo = iterator.next();
              if (id.equals(metainfo.data.getRateableId())) {
                return metainfo;
              }
            }
            return new Metainfo<ContentRating>(null);
          }
        }, new ArrayList<Metainfo<ContentRating>>()).continueWith(clearCallback(callback))
        .continueWith(Metainfo.insertCallback(new ContentRatingList()));
  }

  /**
   * The key includes the filter: "recorded" gives "getRecordings_recorded", and a null filter
   * gives "getRecordings_null" through string concatenation. Any Recording-reason write empties
   * every filter's entry at once.
   */
  public static Task<Metainfo<SingleRecordingList>> getRecordings(final ServiceClientContext context, final String authToken,
      final String recordingStateFilter) {
    return getCacheContent(mCacheRecordings, "getRecordings_" + recordingStateFilter, new Callable<Task<Metainfo<SingleRecordingList>>>() {
      public Task<Metainfo<SingleRecordingList>> call() {
        return ServiceClient.getRecordings(context, authToken, recordingStateFilter).continueWith(Metainfo.<SingleRecordingList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<SingleRecordingList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<SingleRecordingList>>> value) {
        Logger.instance.d(TAG, "clear cache for getRecordings");
        value.clear();
        return null;
      }
    });
  }

  /**
   * The key is "getChannels", not the method name. Only clearCache() or a failed load removes it;
   * the Login reason keeps channels.
   */
  public static Task<Metainfo<ChannelList>> getChannelsList(final ServiceClientContext context) {
    return getCacheContent(mCacheChannels, "getChannels", new Callable<Task<Metainfo<ChannelList>>>() {
      public Task<Metainfo<ChannelList>> call() {
        return ServiceClient.getChannelsList(context).continueWith(Metainfo.<ChannelList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<ChannelList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<ChannelList>>> value) {
        Logger.instance.d(TAG, "clear cache for getChannelsList");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Keyed by parameters.getKeyString() without the token. The Login reason and a failed load empty
   * the map.
   */
  public static Task<Metainfo<ChannelInfoList>> getChannelInfos(final ServiceClientContext context, final String authToken,
      final GetChannelInfosParameters parameters) {
    return getCacheContent(mCacheChannelInfos, parameters.getKeyString(), new Callable<Task<Metainfo<ChannelInfoList>>>() {
      public Task<Metainfo<ChannelInfoList>> call() {
        return ServiceClient.getChannelInfos(context, authToken, parameters).continueWith(Metainfo.<ChannelInfoList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<ChannelInfoList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<ChannelInfoList>>> value) {
        Logger.instance.d(TAG, "clear cache for getChannelInfos");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Like the channel list, this map survives Login and is cleared only by clearCache() or a failed
   * load.
   */
  public static Task<Metainfo<ChannelGroupList>> getChannelGroups(final ServiceClientContext context) {
    return getCacheContent(mCacheChannelGroups, "getChannelGroups", new Callable<Task<Metainfo<ChannelGroupList>>>() {
      public Task<Metainfo<ChannelGroupList>> call() {
        return ServiceClient.getChannelGroups(context).continueWith(Metainfo.<ChannelGroupList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<ChannelGroupList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<ChannelGroupList>>> value) {
        Logger.instance.d(TAG, "clear cache for getChannelGroups");
        value.clear();
        return null;
      }
    });
  }

  /**
   * The Settings reason clears the reminder and recording profiles, plus ratings and
   * recommendations, before returning the server's RecordingProfile. The cached profile is
   * reloaded on its next read rather than set from this result.
   */
  public static Task<RecordingProfile> setRecordingProfile(final ServiceClientContext context, final String authToken,
      final SetRecordingProfileParameters parameters) {
    return ServiceClient.setRecordingProfile(context, authToken, parameters).continueWith(new CallableTask<RecordingProfile, RecordingProfile>() {

      @Override
      public RecordingProfile call(Task<RecordingProfile> task) throws Exception {
        clearCache(ClearCacheReason.Settings);
        return task.get();
      }
    });
  }

  /**
   * Uses the same Settings reason as setRecordingProfile, so changing either profile drops both
   * cached profiles.
   */
  public static Task<ReminderProfile> setReminderProfile(final ServiceClientContext context, final String authToken,
      final SetReminderProfileParameters parameters) {
    return ServiceClient.setReminderProfile(context, authToken, parameters).continueWith(new CallableTask<ReminderProfile, ReminderProfile>() {

      @Override
      public ReminderProfile call(Task<ReminderProfile> task) throws Exception {
        clearCache(ClearCacheReason.Settings);
        return task.get();
      }
    });
  }

  /**
   * The raw movieId is the key, and token is not part of it. The Login reason and a failed load
   * empty the map.
   */
  public static Task<Metainfo<List<MovieAsset>>> getMovieAssets(final ServiceClientContext context, final String token, final String movieId) {
    return getCacheContent(mCacheMovieAssets, movieId, new Callable<Task<Metainfo<List<MovieAsset>>>>() {
      public Task<Metainfo<List<MovieAsset>>> call() {
        return ServiceClient.getMovieAssets(context, token, movieId).continueWith(Metainfo.<List<MovieAsset>> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<List<MovieAsset>>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<List<MovieAsset>>>> value) {
        Logger.instance.d(TAG, "clear cache for getMovieAssets");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Emptied by StartAssetDownload, the reason startMovieAssetDownload uses, and by clearCache().
   * The Login reason leaves it in place.
   */
  public static Task<Metainfo<DownloadQueueItemList>> getDownloadQueue(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheDownloadQueue, "getDownloadQueue", new Callable<Task<Metainfo<DownloadQueueItemList>>>() {
      public Task<Metainfo<DownloadQueueItemList>> call() {
        return ServiceClient.getDownloadQueue(context, authToken).continueWith(Metainfo.<DownloadQueueItemList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<DownloadQueueItemList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<DownloadQueueItemList>>> value) {
        Logger.instance.d(TAG, "clear cache for getDownloadQueue");
        value.clear();
        return null;
      }
    });

  }

  /**
   * Fixed key with timeLevel20. The Login reason empties it.
   */
  public static Task<Metainfo<SetTopBoxList>> getSetTopBoxes(final ServiceClientContext context, final String authToken) {
    return getCacheContent(mCacheSetTopBoxList, "getSetTopBoxes", new Callable<Task<Metainfo<SetTopBoxList>>>() {
      public Task<Metainfo<SetTopBoxList>> call() {
        return ServiceClient.getSetTopBoxes(context, authToken).continueWith(Metainfo.<SetTopBoxList> insertCallback());
      }
    }, new CallableValue<Void, CacheHashMap<String, Task<Metainfo<SetTopBoxList>>>>() {
      public Void call(CacheHashMap<String, Task<Metainfo<SetTopBoxList>>> value) {
        Logger.instance.d(TAG, "clear cache for getSetTopBoxes");
        value.clear();
        return null;
      }
    });
  }

  /**
   * Of all the writes, this is the only one that uses StartAssetDownload, which empties only the
   * download-queue map.
   */
  public static Task<Void> startMovieAssetDownload(final ServiceClientContext context, final String token,
      final StartMovieAssetDownloadParameters parameters) {
    return ServiceClient.startMovieAssetDownload(context, token, parameters).continueWith(new CallableTask<Void, Void>() {

      @Override
      public Void call(Task<Void> task) throws Exception {
        clearCache(ClearCacheReason.StartAssetDownload);
        return task.get();
      }
    });
  }

  /**
   * Empties every map except mCacheUpdateInfoList. Callers already holding a Task from a map keep
   * that Task; only the map entries are removed. The lock is on the class, not on the map objects
   * that getCacheContent synchronizes on.
   */
  public synchronized static void clearCache() {
    Logger.instance.d(TAG, "clear all caches.");

    mCacheAutoCompleteSuggestions.clear();
    mCacheBroadcastTimelines.clear();
    mCacheChannelGroups.clear();
    mCacheChannelInfos.clear();
    mCacheChannels.clear();
    mCacheContent.clear();
    mCacheContentCast.clear();
    mCacheContentRatings.clear();
    mCacheDownloadQueue.clear();
    mCacheImage.clear();
    mCacheMovieAssets.clear();
    mCacheRecommendations.clear();

    mCacheRecordingProfile.clear();
    mCacheRecordings.clear();
    mCacheRecordingStates.clear();
    mCacheReminderProfile.clear();

    mCacheSearchResultTv.clear();
    mCacheSearchResultVoD.clear();
    mCacheSeriesRecordingsList.clear();
    mCacheTvWatchList.clear();
    mCacheUserStatus.clear();
    mCacheUserType.clear();

    mCacheVideoNavigationTree.clear();
    mCacheVideoNavigationTreeItems.clear();
    mCacheVodWatchList.clear();
    mCacheSetTopBoxList.clear();
  }

  /**
   * Each case empties the maps listed under it. A reason without a case only produces the log
   * line, since the switch has no default.
   */
  public synchronized static void clearCache(ClearCacheReason reason) {
    Logger.instance.d(TAG, "clear caches with reason: " + reason);
    switch (reason) {
      // Delegates to clearCache(), so this reason also leaves mCacheUpdateInfoList untouched.
      case ApplicationRestart:
        clearCache();
        break;

      // Both watchlist cases also empty user status, which the recording and login cases clear as
      // well.
      case VodWatchList:
        mCacheVodWatchList.clear();
        mCacheUserStatus.clear();
        break;

      case TvWatchList:
        mCacheTvWatchList.clear();
        mCacheUserStatus.clear();
        break;

      // Used by setRecordingProfile and setReminderProfile. Besides both profiles, it drops
      // content ratings and recommendations.
      case Settings:
        mCacheReminderProfile.clear();
        mCacheRecordingProfile.clear();
        mCacheContentRatings.clear();
        mCacheRecommendations.clear();
        break;

      case Recording:
        mCacheSeriesRecordingsList.clear();
        mCacheRecordingStates.clear();
        mCacheRecordings.clear();
        mCacheUserStatus.clear();
        break;

      // Empties only the ratings map, leaving content, recommendations and everything else cached.
      case Rating:
        mCacheContentRatings.clear();
        break;

      // Keeps channels, channel groups, timelines, content, cast, images, the navigation tree,
      // suggestions and the download queue. Every other map that clearCache() touches is emptied.
      case Login:
        mCacheChannelInfos.clear();
        mCacheContentRatings.clear();
        mCacheMovieAssets.clear();
        mCacheRecommendations.clear();

        mCacheRecordingProfile.clear();
        mCacheRecordings.clear();
        mCacheRecordingStates.clear();
        mCacheReminderProfile.clear();
        mCacheSearchResultTv.clear();
        mCacheSearchResultVoD.clear();
        mCacheSeriesRecordingsList.clear();
        mCacheTvWatchList.clear();
        mCacheUserStatus.clear();
        mCacheUserType.clear();

        mCacheVideoNavigationTreeItems.clear();
        mCacheVodWatchList.clear();
        mCacheSetTopBoxList.clear();
        break;

      case StartAssetDownload:
        mCacheDownloadQueue.clear();
        break;
    }
  }

  /**
   * Builds a continuation that passes a successful result straight through. On an
   * ExecutionException it first runs run, then calls task.get() a second time and uses that
   * instead of substituting a value. Any other exception from get() propagates without run being
   * called.
   */
  private static <VResult> CallableTask<VResult, VResult> clearCallback(final Callable<VResult> run) {
    return new CallableTask<VResult, VResult>() {
      @Override
      public VResult call(Task<VResult> task) throws Exception {
        VResult result;
        try {
          result = task.get();
        }
        catch (ExecutionException e) {
          run.call();
          result = task.get();
        }
        return result;
      }
    };
  }

  // Returns the cached task for the key or starts a new one; a failed task clears the cache so a later call retries.
  private static <VResult> Task<VResult> getCacheContent(final CacheHashMap<String, Task<VResult>> cache, String key,
      final Callable<Task<VResult>> retrieve, final CallableValue<Void, CacheHashMap<String, Task<VResult>>> clear) {

    // The lookup and the put happen under one lock on the map, so two threads asking for the same
    // missing key cannot both start a load; the second receives the first one's Task.
    // retrieve.call() also runs while this lock is held.
    synchronized (cache) {
      Task<VResult> task = cache.get(key);
      if (task == null) {
        try {
          // The map stores this continuation rather than the client's Task, so every caller of the
          // key goes through the failure handling below.
          task = retrieve.call().continueWith(new CallableTask<VResult, VResult>() {
            @Override
            public VResult call(Task<VResult> task) throws Exception {
              VResult result;
              try {
                result = task.get();
              }
              catch (Exception e) {
                // Takes the map lock again for the clear. Java monitors are reentrant, so this
                // also works if the continuation runs while the outer lock is still held.
                synchronized (cache) {
                  clear.call(cache);
                }
                // After the clear, task.get() on the failed task makes the continuation fail too,
                // so callers still see the original error.
                result = task.get();
              }
              return result;
            }
          });
        }
        catch (Exception ex) {
          // A loader that throws before returning a Task becomes an already-failed Task, so
          // callers receive errors through the Task in both cases.
          task = Task.fromException(ex);
        }
        cache.put(key, task);
      }
      return task;
    }
  }
}
