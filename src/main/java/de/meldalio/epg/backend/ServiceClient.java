/*
 * Wraps each backend REST endpoint in a static method that returns a Task started through
 * TaskFactory, so the HTTP call and the JSON decoding run off the caller's thread. Each public
 * method follows the same path. A private getCodiRestUrl_ helper builds a relative path that is
 * appended to context.getCodiBaseServiceUrl(), and createDefaultHeaders assembles the
 * authorization, statistics and content-type headers. RestClient.instance then performs the GET,
 * POST or DELETE, with an optional body from getEntity, and JsonSerialization turns the response
 * into the typed result. Methods that need a user token reject a null or empty token
 * synchronously, before any task is created.
 */
package de.meldalio.epg.backend;

import com.google.gson.reflect.TypeToken;

import de.meldalio.StringUtils;
import de.meldalio.epg.backend.model.CastMember;
import de.meldalio.epg.backend.model.ChannelGroupList;
import de.meldalio.epg.backend.model.ChannelInfoList;
import de.meldalio.epg.backend.model.ChannelList;
import de.meldalio.epg.backend.model.ContentItem;
import de.meldalio.epg.backend.model.ContentRating;
import de.meldalio.epg.backend.model.ContentResponse;
import de.meldalio.epg.backend.model.DownloadQueueItemList;
import de.meldalio.epg.backend.model.ErrorResponse;
import de.meldalio.epg.backend.model.ErrorResponsePayload;
import de.meldalio.epg.backend.model.MovieAsset;
import de.meldalio.epg.backend.model.RecommendationList;
import de.meldalio.epg.backend.model.RecordingProfile;
import de.meldalio.epg.backend.model.RecordingResult;
import de.meldalio.epg.backend.model.RecordingStateResultList;
import de.meldalio.epg.backend.model.Registration;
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
import de.meldalio.epg.common.JsonSerialization;
import de.meldalio.epg.common.ResolveConflictParameters;
import de.meldalio.epg.common.SearchParameters;
import de.meldalio.epg.common.SetRecordingProfileParameters;
import de.meldalio.epg.common.SetReminderProfileParameters;
import de.meldalio.epg.common.StartMovieAssetDownloadParameters;
import de.meldalio.epg.common.UserType;
import de.meldalio.http.HttpRequestMethods;
import de.meldalio.http.HttpStatusCodes;
import de.meldalio.http.client.ImageClient;
import de.meldalio.http.client.ImageResponse;
import de.meldalio.http.client.RestClient;
import de.meldalio.http.client.RestResponse;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;
import de.meldalio.util.concurrent.TaskFactory;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no instance state. Every member is static, and the ServiceClientContext passed to each
 * call supplies the base URL, device id, user agent and API key.
 */
public class ServiceClient {
    /**
     * Used as the log tag in getEntity and as the prefix of the task name in getImage.
     */
    private static final String TAG = ServiceClient.class.getName();
    /**
     * Content-type value for requests sent as JSON. It is handed to createDefaultHeaders by the
     * search calls, getUpdateInfo and deleteFromTvWatchList.
     */
    private static String contentTypeJson = "application/json";
    /**
     * Content-type value for form-style bodies, such as the key=value data built by the parameter
     * objects' getPostData.
     */
    private static String contentTypeUrlEncoded = "application/x-www-form-urlencoded";

    /**
     * None of the relative paths returned by these helpers starts with a slash, so the base
     * service URL they are appended to must end with one to yield a well-formed path.
     */
    private static String getCodiRestUrl_Reminders()
    {
        return "userProfile/reminders/";
    }
    
    /**
     * Shared root for downloads. getDownloadQueue reads it with GET, startMovieAssetDownload posts
     * to it, and getCodiRestUrl_MovieAssets extends it.
     */
    private static String getCodiRestUrl_DownloadAndPlay()
    {
        return "downloadAndPlay/";
    }

    /**
     * URLEncoder.encode uses form encoding, so a space becomes '+' and '/' becomes %2F; for
     * example, a channel "a b" yields "autocompletion/a+b". The checked
     * UnsupportedEncodingException cannot occur for UTF-8 but must still be declared.
     */
    private static String getCodiRestUrl_AutoCompletion(String channel) throws UnsupportedEncodingException
    {
        return String.format("autocompletion/%1$s", URLEncoder.encode(channel, "UTF-8"));
    }

    /**
     * Same path as getCodiRestUrl_Reminders plus the encoded broadcast id, with no trailing slash.
     * addToTvWatchList posts to it and deleteFromTvWatchList deletes it.
     */
    private static String getCodiRestUrl_Reminder(String broadcastId) throws UnsupportedEncodingException
    {
        return String.format("userProfile/reminders/%1$s", URLEncoder.encode(broadcastId, "UTF-8"));
    }

    /**
     * Produces a path that ends in a slash; for example, tree id "main" gives
     * "videoNavigation/main/".
     */
    private static String getCodiRestUrl_VideoNavigationTree(String treeId) throws UnsupportedEncodingException
    {
        return String.format("videoNavigation/%1$s/", URLEncoder.encode(treeId, "UTF-8"));
    }

    /**
     * Each id is encoded separately, so a slash inside either id cannot add a path level: tree "t"
     * and node "n/1" give "videoNavigation/t/n%2F1/".
     */
    private static String getCodiRestUrl_VideoNavigationTreeItems(String treeId, String nodeId) throws UnsupportedEncodingException
    {
        return String.format("videoNavigation/%1$s/%2$s/", URLEncoder.encode(treeId, "UTF-8"), URLEncoder.encode(nodeId, "UTF-8"));
    }

    /**
     * Builds on the download root, so movie id "m1" yields "downloadAndPlay/m1/assets/".
     */
    private static String getCodiRestUrl_MovieAssets(String movieId) throws UnsupportedEncodingException
    {
        return getCodiRestUrl_DownloadAndPlay() + URLEncoder.encode(movieId, "UTF-8") + "/assets/";
    }

    /**
     * No trailing slash is added, so the encoded search profile id forms the last segment.
     * searchTv and searchVod both post to this same path.
     */
    private static String getCodiRestUrl_Search(String searchProfileId) throws UnsupportedEncodingException
    {
    	return String.format("search/%1$s", URLEncoder.encode(searchProfileId, "UTF-8"));
    }

	/**
	 * getRecommendations passes enum constant names here, so both segments are normally plain
	 * identifiers, but encoding is still applied.
	 */
	private static String getCodiRestUrl_Recommendations(String szenarioId, String channelCode) throws UnsupportedEncodingException
    {
        return String.format("recommendations/%1$s/%2$s/", URLEncoder.encode(szenarioId, "UTF-8"), URLEncoder.encode(channelCode, "UTF-8"));
    }
	
    /**
     * The same path serves getReminderProfile (GET) and setReminderProfile (POST).
     */
    private static String getCodiRestUrl_ReminderProfile() 
    {
        return "userProfile/reminderProfile/";
    }

    /**
     * Read by getUserType, whose raw string result checkUserType evaluates.
     */
    private static String getCodiRestUrl_UserType()
    {
        return "userProfile/userType/";
    }

    /**
     * Unlike the other fixed paths, this one has no trailing slash.
     */
    private static String getCodiRestUrl_Registration()
    {
        return "registration";
    }

    private static String getCodiRestUrl_UserProfileStatus()
    {
        return "userProfile/status/";
    }

    /**
     * The state filter is inserted without URL encoding, so it must already be safe inside a query
     * string. forceRefresh=true is always sent: a state "planned" gives
     * "recordings/?state=planned&forceRefresh=true", and a null or empty state gives
     * "recordings/?forceRefresh=true".
     */
    private static String getCodiRestUrl_SingleRecordings(String recordingState) 
    {
    	return String.format("recordings/%1$s", 
	    	(!StringUtils.IsNullOrEmpty(recordingState)) ? "?state=" + recordingState + "&forceRefresh=true" : "?forceRefresh=true");
    }

    /**
     * A null or empty id yields the collection path "recordings/", which addSingleRecording relies
     * on by passing null. Otherwise the encoded id is appended; for example, "r7" gives
     * "recordings/r7".
     */
    private static String getCodiRestUrl_SingleRecording(String recordingId) throws UnsupportedEncodingException
    {
    	return String.format("recordings/%1$s", (!StringUtils.IsNullOrEmpty(recordingId)) ? URLEncoder.encode(recordingId, "UTF-8") : "");
    }

    /**
     * Appends "/cancel/" to the single-recording path, so id "r7" gives "recordings/r7/cancel/".
     */
    private static String getCodiRestUrl_SingleRecording_Cancel(String recordingId) throws UnsupportedEncodingException
    {
    	return getCodiRestUrl_SingleRecording(recordingId) + "/cancel/";
    }

    /**
     * Unlike getCodiRestUrl_SingleRecording, this helper has no null check, so recordingId must
     * not be null because it goes straight into URLEncoder.encode.
     */
    private static String getCodiRestUrl_SeriesRecording(String recordingId) throws UnsupportedEncodingException
    {
    	return String.format("seriesRecordings/%1$s", URLEncoder.encode(recordingId, "UTF-8"));
    }

    /**
     * true gives "seriesRecordings/?forceRefresh=true", used to read the list. false gives
     * "seriesRecordings/", the path addSeriesRecording posts to.
     */
    private static String getCodiRestUrl_SeriesRecordings(boolean forceRefresh) 
    {
    	return String.format("seriesRecordings/%1$s", forceRefresh ? "?forceRefresh=true" : "");
    }

    private static String getCodiRestUrl_RecordingProfile() 
    {
        return "userProfile/recordingProfile/";
    }

    /**
     * Fixed path read by getRecordingStates with a required token.
     */
    private static String getCodiRestUrl_RecordingStates() 
    {
        return "recordingStates/";
    }

    /**
     * Collection path for the VOD watch list. GET lists it, and POST adds an item whose id travels
     * in the body rather than in the path.
     */
    private static String getCodiRestUrl_Watchlist()
    {
    	return "userProfile/watchlist/";
    }
    
    /**
     * Item path, used only for deleting one VOD watch list entry. The id is URL-encoded here.
     */
    private static String getCodiRestUrl_WatchlistItem(String dmmContentId) throws UnsupportedEncodingException
    {
    	return String.format("userProfile/watchlist/%1$s", URLEncoder.encode(dmmContentId, "UTF-8"));
    }

    /**
     * The conflict id is encoded into the last segment, and resolveConflict posts the resolution
     * choice to it.
     */
    private static String getCodiRestUrl_ResolveConflict(String conflictId) throws UnsupportedEncodingException
    {
    	return String.format("recordingConflicts/%1$s", URLEncoder.encode(conflictId, "UTF-8"));
    }
    
    /**
     * The four epg/ paths below are fixed. Channel-info filters travel as query parameters, and
     * timeline selection travels as a POST body.
     */
    private static String getCodiRestUrl_Channels() 
    {
        return "epg/channels/";
    }

    private static String getCodiRestUrl_BroadcastTimelines() 
    {
        return "epg/timelines/";
    }

    private static String getCodiRestUrl_ChannelGroups() 
    {
        return "epg/channelGroups/";
    }

    private static String getCodiRestUrl_ChannelInfos() 
    {
        return "epg/channelInfos/";
    }

    /**
     * Like getCodiRestUrl_Content, this path carries no ids: getRatings sends them in a POST body
     * together with a GET method override.
     */
    private static String getCodiRestUrl_Ratings()
    {
        return "ratings/";
    }

    /**
     * The path is the singular "content/", while the cast helper below uses "contents/".
     */
    private static String getCodiRestUrl_Content()
    {
        return "content/";
    }

	/**
	 * contentId is inserted without URL encoding, unlike the other id-bearing helpers, so it must
	 * contain only path-safe characters; for example, "c1" gives "contents/c1/cast/".
	 */
	private static String getCodiRestUrl_Content_Cast(String contentId)
	{
		return String.format("contents/%1$s/cast/", contentId);
	}

	/**
	 * Fixed path read by getSetTopBoxes, which requires a token.
	 */
	private static String getCodiRestUrl_SetTopBoxes()
	{
		return "setTopBoxes/";
	}


    /**
     * Fetches a file at the root of the service host rather than under the base service path. Any
     * Exception thrown while building the URL, requesting or parsing is caught inside the task and
     * turned into an empty list, so such failures reach the caller as an empty result rather than
     * as an error.
     */
    public static Task<List<UpdateInfo>> getUpdateInfo(final ServiceClientContext context, final String filename)
    {
    	return TaskFactory.startNew(new Callable<List<UpdateInfo>>() {
    		public List<UpdateInfo> call() throws Exception {
                List<UpdateInfo> list = null;

                try {
                    // Only the protocol, host and port of the base URL are kept, and its path is
                    // dropped.
                    URL urlCodi = new URL(context.getCodiBaseServiceUrl());
                    String strCodiUpdateInfo = urlCodi.getProtocol() + "://" + urlCodi.getHost();
                    // URL.getPort returns -1 when the base URL names no explicit port; in that
                    // case the default port is implied and nothing is appended. A base with port
                    // 8443 keeps ":8443".
                    if (urlCodi.getPort() != -1)
                        strCodiUpdateInfo += ":" + urlCodi.getPort();

                    // The file name is appended as given, without encoding, after a single slash,
                    // so it lands directly at the host root.
                    strCodiUpdateInfo += "/" + filename;

                    // A null token means no Authorization header is sent. The JSON content type
                    // and the "updateInfo" statistic context are still set.
                    RestResponse response = RestClient.instance.get(
                            new URL(strCodiUpdateInfo),
                            createDefaultHeaders(context, null, "updateInfo", contentTypeJson),
                            null);

                    // Plain fromJson on the response body is used here instead of fromJson_Codi,
                    // so this method never inspects the HTTP status of the response itself.
                    list = JsonSerialization.<List<UpdateInfo>>fromJson(response.getResponseData(), new TypeToken<List<UpdateInfo>>() {
                    });

                } catch (Exception e) {
                    // Prints to standard error instead of going through Logger, so the failure
                    // does not appear under TAG in the log.
                    e.printStackTrace();
                    // Returning an empty list lets callers handle "no updates listed" and "could
                    // not fetch" in the same way.
                    list = new ArrayList<UpdateInfo>();
                }

	    		return list;
    		}
    	}); 	
    }

    /**
     * The token is optional here. It is not checked, and a null token simply leaves out the
     * Authorization header. The profile id selects the path, getParams supplies query parameters,
     * and getPostData supplies the body, which is sent with the JSON content type.
     */
    public static Task<SearchResponse<SearchResultTv>> searchTv(final ServiceClientContext context, final String token, final SearchParameters parameters)
    {
    	return TaskFactory.startNew(new Callable<SearchResponse<SearchResultTv>>() {
    		public SearchResponse<SearchResultTv> call() throws Exception {
    			RestResponse response = RestClient.instance.post(
    					new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Search(parameters.getSearchProfileId())), 
    					createDefaultHeaders(context, token, "searchTv", contentTypeJson), 
    					parameters.getParams(),
    					getEntity(parameters.getPostData(), "searchTv"));

    			return JsonSerialization.<SearchResponse<SearchResultTv>>fromJson_Codi(response, new TypeToken<SearchResponse<SearchResultTv>>() {}, null);
    		}
    	}); 	
    }

    /**
     * Sends the same request as searchTv, to the same path with the same body and parameters; only
     * the statistic context and the result type handed to the deserializer differ.
     */
    public static Task<SearchResponse<SearchResultVod>> searchVod(final ServiceClientContext context, final String token, final SearchParameters parameters)
    {
    	return TaskFactory.startNew(new Callable<SearchResponse<SearchResultVod>>() {
    		public SearchResponse<SearchResultVod> call() throws Exception {
    			RestResponse response = RestClient.instance.post(
    					new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Search(parameters.getSearchProfileId())), 
    					createDefaultHeaders(context, token, "searchVod", contentTypeJson), 
    					parameters.getParams(),
    					getEntity(parameters.getPostData(), "searchVod"));

    			return JsonSerialization.<SearchResponse<SearchResultVod>>fromJson_Codi(response, new TypeToken<SearchResponse<SearchResultVod>>() {}, null);
    		}
    	}); 	
    }

    /**
     * The token check runs on the caller's thread before the task starts. A null or empty token
     * therefore throws InvalidParameterException directly from this call, instead of surfacing
     * through the returned Task. Every method that opens with this check behaves the same way.
     */
    public static Task<ReminderList> getTvWatchList(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<ReminderList>() {
            public ReminderList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Reminders()),
                        createDefaultHeaders(context, token, "getTvWatchList", null),
                        null);

                // The token is passed to fromJson_Codi along with the response, as in every
                // token-checked method.
                return JsonSerialization.<ReminderList>fromJson_Codi(response, new TypeToken<ReminderList>() {}, token);
            }
        });
    }

    /**
     * The broadcast id goes into the encoded path, and the rest of the reminder data goes into a
     * form-encoded body from getPostData.
     */
    public static Task<Reminder> addToTvWatchList(final ServiceClientContext context, final String token, final AddToTvWatchlistParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Reminder>() {
            public Reminder call() throws Exception {
                RestResponse response = RestClient.instance.post(
                		new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Reminder(parameters.getBroadcastId())), 
                        createDefaultHeaders(context, token, "addToTvWatchList", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "addToTvWatchList"));

                return JsonSerialization.<Reminder>fromJson_Codi(response, new TypeToken<Reminder>() {}, token);
            }
        });
    }

    /**
     * DELETE with no body. A Void result can only be null, so the returned Task only signals
     * completion or failure.
     */
    public static Task<Void> deleteFromTvWatchList(final ServiceClientContext context, final String token, final String broadcastId)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                RestResponse response = RestClient.instance.delete(
                		new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Reminder(broadcastId)),
                        createDefaultHeaders(context, token, "deleteFromTvWatchList", contentTypeJson),
                        null);

                return JsonSerialization.<Void>fromJson_Codi(response, new TypeToken<Void>() {}, token);
            }
        });
    }
    
    /**
     * Counterpart of getTvWatchList for VOD items, with a different path and result type.
     */
    public static Task<WatchlistItemList> getVodWatchList(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<WatchlistItemList>() {
            public WatchlistItemList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Watchlist()),
                        createDefaultHeaders(context, token, "getVodWatchList", null),
                        null);

                return JsonSerialization.<WatchlistItemList>fromJson_Codi(response, new TypeToken<WatchlistItemList>() {}, token);
            }
        });
    }
    
    /**
     * The body is built here as "content=" followed by the raw id, without form encoding, so id
     * "m42" yields the body "content=m42". The id must therefore contain no characters that are
     * special in form data, such as '&', '=' or spaces.
     */
    public static Task<WatchlistItem> addToVodWatchList(final ServiceClientContext context, final String token, final String dmmContentId)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<WatchlistItem>() {
            public WatchlistItem call() throws Exception {
                RestResponse response = RestClient.instance.post(
                		new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Watchlist()), 
                        createDefaultHeaders(context, token, "addToVodWatchList", contentTypeUrlEncoded),
                        null,
                        getEntity("content=" + dmmContentId, "addToVodWatchList"));

                return JsonSerialization.<WatchlistItem>fromJson_Codi(response, new TypeToken<WatchlistItem>() {}, token);
            }
        });
    }
    
    /**
     * The id goes into the URL path, where it is encoded, whereas addToVodWatchList sends it
     * unencoded in the body.
     */
    public static Task<Void> deleteFromVodWatchList(final ServiceClientContext context, final String token, final String dmmContentId)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                RestResponse response = RestClient.instance.delete(
                		new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_WatchlistItem(dmmContentId)),
                        createDefaultHeaders(context, token, "deleteFromVodWatchList", null),
                        null);

                return JsonSerialization.<Void>fromJson_Codi(response, new TypeToken<Void>() {}, token);
            }
        });
    }
    
    /**
     * Anonymous request: no token is sent, so there is no Authorization header, and the tree id
     * alone selects the path.
     */
    public static Task<VideoNavigationResult> getVideoNavigationTree(final ServiceClientContext context, final String treeId)
    {
        return TaskFactory.startNew(new Callable<VideoNavigationResult>() {
            public VideoNavigationResult call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_VideoNavigationTree(treeId)),
                        createDefaultHeaders(context, null, "getVideoNavigationTree", null),
                        null);

                return JsonSerialization.<VideoNavigationResult>fromJson_Codi(response, new TypeToken<VideoNavigationResult>() {}, null);
            }
        });
    }

    /**
     * The token is optional and is only forwarded. Both the tree id and the node id come from the
     * parameters object and are encoded separately.
     */
    public static Task<VideoNavigationItemsResult> getVideoNavigationTreeItems(final ServiceClientContext context, final String token, final GetVideoNavigationTreeItemsParameters parameters)
    {
        return TaskFactory.startNew(new Callable<VideoNavigationItemsResult>() {
            public VideoNavigationItemsResult call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_VideoNavigationTreeItems(parameters.getTreeId(), parameters.getNodeId())),
                        createDefaultHeaders(context, token, "getVideoNavigationTreeItems", null),
                        null);

                return JsonSerialization.<VideoNavigationItemsResult>fromJson_Codi(response, new TypeToken<VideoNavigationItemsResult>() {}, token);
            }
        });
    }

    /**
     * The movie id is encoded into "downloadAndPlay/<id>/assets/", and the result is decoded as a
     * plain list.
     */
    public static Task<List<MovieAsset>> getMovieAssets(final ServiceClientContext context, final String token, final String movieId)
    {
        if (StringUtils.IsNullOrEmpty(token))
            throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<List<MovieAsset>>() {
            public List<MovieAsset> call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_MovieAssets(movieId)),
                        createDefaultHeaders(context, token, "getMovieAssets", null),
                        null);

                return JsonSerialization.<List<MovieAsset>>fromJson_Codi(response, new TypeToken<List<MovieAsset>>() {
                }, token);
            }
        });
    }

    /**
     * Posts form data from the parameters to the download root, the same path getDownloadQueue
     * reads; only the HTTP method tells the two apart.
     */
    public static Task<Void> startMovieAssetDownload(final ServiceClientContext context, final String token, final StartMovieAssetDownloadParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
            throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_DownloadAndPlay()),
                        createDefaultHeaders(context, token, "startMovieAssetDownload", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "startMovieAssetDownload"));

                return JsonSerialization.<Void>fromJson_Codi(response, new TypeToken<Void>() {
                }, token);
            }
        });
    }

    /**
     * A GET on the download root returns the queue, which is decoded into a DownloadQueueItemList.
     */
    public static Task<DownloadQueueItemList> getDownloadQueue(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
            throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<DownloadQueueItemList>() {
            public DownloadQueueItemList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_DownloadAndPlay()),
                        createDefaultHeaders(context, token, "getDownloadQueue", null),
                        null);

                return JsonSerialization.<DownloadQueueItemList>fromJson_Codi(response, new TypeToken<DownloadQueueItemList>() {
                }, token);
            }
        });
    }

	
    /**
     * Sends a POST that carries X-HTTP-Method-Override: GET, so the content ids travel in the
     * request body instead of the URL while the server is asked to treat the call as a GET. No
     * token is sent.
     */
    public static Task<List<ContentItem>> getContent(final ServiceClientContext context, final List<String> contentIds)
    {	
		return TaskFactory.startNew(new Callable<List<ContentItem>>() {
            public List<ContentItem> call() throws Exception {
				// The body is whatever StringUtils.join produces from the id list with "&" and
				// "content=", sent with the form content type.
				RestResponse response = RestClient.instance.post(
						new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Content()),
						createDefaultHeaders(context, null, "getContent", contentTypeUrlEncoded, HttpRequestMethods.GET),
						null,
						getEntity(StringUtils.join(contentIds, "&", "content="), "getContent"));

				// The response groups items by kind, and the groups are merged into one flat list
				// below: broadcasts first, then the getDmmMovies group.
				ContentResponse items = JsonSerialization.<ContentResponse>fromJson_Codi(response, new TypeToken<ContentResponse>() {}, null);

				List<ContentItem> result = new ArrayList<ContentItem>();
				// A group that is null is skipped, so a response with neither group yields an
				// empty list rather than null.
				if (items.getBroadcasts() != null)
					result.addAll(items.getBroadcasts());

				if (items.getDmmMovies() != null)
					result.addAll(items.getDmmMovies());
				
				return result;
            }
        });
    }
	
	
	
	/**
	 * contentId goes unencoded into "contents/<id>/cast/". No token is sent.
	 */
	public static Task<List<CastMember>> getContentCast(final ServiceClientContext context, final String contentId)
	{
		return TaskFactory.startNew(new Callable<List<CastMember>>() {
			public List<CastMember> call() throws Exception {
				RestResponse response = RestClient.instance.get(
						new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Content_Cast(contentId)),
						createDefaultHeaders(context, null, "getContentCast", null),
						null);

				return JsonSerialization.<List<CastMember>>fromJson_Codi(response, new TypeToken<List<CastMember>>() {}, null);
			}
		});		
	}
	
	
    /**
     * Anonymous GET of the fixed channel list.
     */
    public static Task<ChannelList> getChannelsList(final ServiceClientContext context)
    {
        return TaskFactory.startNew(new Callable<ChannelList>() {
            public ChannelList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Channels()),
                        createDefaultHeaders(context, null, "getChannelsList", null),
                        null);

                return JsonSerialization.<ChannelList>fromJson_Codi(response, new TypeToken<ChannelList>() {}, null);
            }
        });
    }

    /**
     * getParams supplies query parameters for the fixed channel-info path. The token is optional
     * and is added only when it is non-null.
     */
    public static Task<ChannelInfoList> getChannelInfos(final ServiceClientContext context, final String token, final GetChannelInfosParameters parameters)
    {
        return TaskFactory.startNew(new Callable<ChannelInfoList>() {
            public ChannelInfoList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_ChannelInfos()),
                        createDefaultHeaders(context, token, "getChannelInfos", null),
                        parameters.getParams());

                return JsonSerialization.<ChannelInfoList>fromJson_Codi(response, new TypeToken<ChannelInfoList>() {}, token);
            }
        });
    }

    /**
     * Anonymous GET of the channel groups.
     */
    public static Task<ChannelGroupList> getChannelGroups(final ServiceClientContext context)
    {
        return TaskFactory.startNew(new Callable<ChannelGroupList>() {
            public ChannelGroupList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_ChannelGroups()),
                        createDefaultHeaders(context, null, "getChannelGroups", null),
                        null);

                return JsonSerialization.<ChannelGroupList>fromJson_Codi(response, new TypeToken<ChannelGroupList>() {}, null);
            }
        });
    }

    /**
     * The timeline selection is posted as a form body from getPostData rather than sent as query
     * parameters. No token is used.
     */
    public static Task<TimelineList> getBroadcastTimelines(final ServiceClientContext context, final GetBroadcastTimelinesParameters parameters)
    {
        return TaskFactory.startNew(new Callable<TimelineList>() {
            public TimelineList call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_BroadcastTimelines()),
                        createDefaultHeaders(context, null, "getBroadcastTimelines", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "getBroadcastTimelines"));

                return JsonSerialization.<TimelineList>fromJson_Codi(response, new TypeToken<TimelineList>() {}, null);
            }
        });
    }

    /**
     * The scenario and channel code are enums whose name() forms the two path segments, and
     * getParams adds query parameters. If either enum is null, name() throws NullPointerException
     * when the task runs.
     */
    public static Task<RecommendationList> getRecommendations(final ServiceClientContext context, final String token, final GetRecommendationsParameters parameters)
    {
        return TaskFactory.startNew(new Callable<RecommendationList>() {
            public RecommendationList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Recommendations(parameters.getSzenarioId().name(), parameters.getChannelCode().name())),
                        createDefaultHeaders(context, token, "getRecommendations", null),
                        parameters.getParams());

                return JsonSerialization.<RecommendationList>fromJson_Codi(response, new TypeToken<RecommendationList>() {}, token);
            }
        });
    }

	
	
    /**
     * Requires a token and reads the fixed recording-state path.
     */
    public static Task<RecordingStateResultList> getRecordingStates(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<RecordingStateResultList>() {
            public RecordingStateResultList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_RecordingStates()),
                        createDefaultHeaders(context, token, "getRecordingStates", null),
                        null);

                return JsonSerialization.<RecordingStateResultList>fromJson_Codi(response, new TypeToken<RecordingStateResultList>() {}, token);
            }
        });
    }
	
    /**
     * The filter is optional: a null or empty filter asks for all states, and a forced refresh is
     * always requested (see getCodiRestUrl_SingleRecordings).
     */
    public static Task<SingleRecordingList> getRecordings(final ServiceClientContext context, final String token, final String recordingStateFilter)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<SingleRecordingList>() {
            public SingleRecordingList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SingleRecordings(recordingStateFilter)),
                        createDefaultHeaders(context, token, "getRecordings", null),
                        null);

                return JsonSerialization.<SingleRecordingList>fromJson_Codi(response, new TypeToken<SingleRecordingList>() {}, token);
            }
        });
    }

    /**
     * Always reads the list with forceRefresh=true, by passing true to the path helper.
     */
    public static Task<List<SeriesRecording>> getSeriesRecordings(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<List<SeriesRecording>>() {
            public List<SeriesRecording> call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SeriesRecordings(true)),
                        createDefaultHeaders(context, token, "getSeriesRecordings", null),
                        null);

                return JsonSerialization.<List<SeriesRecording>>fromJson_Codi(response, new TypeToken<List<SeriesRecording>>() {}, token);
            }
        });
    }

    /**
     * DELETE on "recordings/<id>". A null or empty recordingId makes the helper return the
     * collection path "recordings/", because it substitutes an empty segment.
     */
    public static Task<Void> deleteSingleRecording(final ServiceClientContext context, final String token, final String recordingId)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                RestResponse response = RestClient.instance.delete(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SingleRecording(recordingId)),
                        createDefaultHeaders(context, token, "deleteSingleRecording", null),
                        null);

                return JsonSerialization.<Void>fromJson_Codi(response, new TypeToken<Void>() {}, token);
            }
        });
    }

    /**
     * Cancellation is a POST with no entity to "recordings/<id>/cancel/", although the form
     * content-type header is still added.
     */
    public static Task<Void> cancelSingleRecording(final ServiceClientContext context, final String token, final String recordingId)
    {
        if (StringUtils.IsNullOrEmpty(token))
            throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SingleRecording_Cancel(recordingId)),
                        createDefaultHeaders(context, token, "cancelSingleRecording", contentTypeUrlEncoded),
                        null,
                        null);

                return JsonSerialization.<Void>fromJson_Codi(response, new TypeToken<Void>() {}, token);
            }
        });
    }

    /**
     * recordingId must not be null, because the series path helper encodes it without checking.
     */
    public static Task<Void> deleteSeriesRecording(final ServiceClientContext context, final String token, final String recordingId)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<Void>() {
            public Void call() throws Exception {
                RestResponse response = RestClient.instance.delete(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SeriesRecording(recordingId)),
                        createDefaultHeaders(context, token, "deleteSeriesRecording", null),
                        null);

                return JsonSerialization.<Void>fromJson_Codi(response, new TypeToken<Void>() {}, token);
            }
        });
    }

    /**
     * Passing null to getCodiRestUrl_SingleRecording yields the collection path "recordings/", so
     * the new recording is posted there with the form body from getPostData.
     */
    public static Task<RecordingResult> addSingleRecording(final ServiceClientContext context, final String token, final AddRecordingParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<RecordingResult>() {
            public RecordingResult call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SingleRecording(null)),
                        createDefaultHeaders(context, token, "addSingleRecording", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "addSingleRecording"));

                return JsonSerialization.<RecordingResult>fromJson_Codi(response, new TypeToken<RecordingResult>() {}, token);
            }
        });
    }

    /**
     * Takes the same parameter type as addSingleRecording but posts to "seriesRecordings/"
     * (forceRefresh false) and decodes a SeriesRecordingResult.
     */
    public static Task<SeriesRecordingResult> addSeriesRecording(final ServiceClientContext context, final String token, final AddRecordingParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<SeriesRecordingResult>() {
            public SeriesRecordingResult call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SeriesRecordings(false)),
                        createDefaultHeaders(context, token, "addSeriesRecording", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "addSeriesRecording"));

                return JsonSerialization.<SeriesRecordingResult>fromJson_Codi(response, new TypeToken<SeriesRecordingResult>() {}, token);
            }
        });
    }

    /**
     * The conflict id from the parameters picks the path, and getPostData carries the rest of the
     * form body. The answer is decoded like addSingleRecording's.
     */
    public static Task<RecordingResult> resolveConflict(final ServiceClientContext context, final String token, final ResolveConflictParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<RecordingResult>() {
            public RecordingResult call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_ResolveConflict(parameters.getConflictId())),
                        createDefaultHeaders(context, token, "resolveConflict", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "resolveConflict"));

                return JsonSerialization.<RecordingResult>fromJson_Codi(response, new TypeToken<RecordingResult>() {}, token);
            }
        });
    }
	
	
    /**
     * Requires a token and reads the list of set-top boxes from a fixed path.
     */
    public static Task<SetTopBoxList> getSetTopBoxes(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<SetTopBoxList>() {
            public SetTopBoxList call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_SetTopBoxes()),
                        createDefaultHeaders(context, token, "getSetTopBoxes", null),
                        null);

                return JsonSerialization.<SetTopBoxList>fromJson_Codi(response, new TypeToken<SetTopBoxList>() {}, token);
            }
        });
    }
	
	
    /**
     * Reads the recording profile. setRecordingProfile writes to the same path and also gets a
     * RecordingProfile back.
     */
    public static Task<RecordingProfile> getRecordingProfile(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<RecordingProfile>() {
            public RecordingProfile call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_RecordingProfile()),
                        createDefaultHeaders(context, token, "getRecordingProfile", null),
                        null);

                return JsonSerialization.<RecordingProfile>fromJson_Codi(response, new TypeToken<RecordingProfile>() {}, token);
            }
        });
    }

    /**
     * Writes the profile as a form body, and decodes the response as a RecordingProfile.
     */
    public static Task<RecordingProfile> setRecordingProfile(final ServiceClientContext context, final String token, final SetRecordingProfileParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<RecordingProfile>() {
            public RecordingProfile call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_RecordingProfile()),
                        createDefaultHeaders(context, token, "setRecordingProfile", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "setRecordingProfile"));

                return JsonSerialization.<RecordingProfile>fromJson_Codi(response, new TypeToken<RecordingProfile>() {}, token);
            }
        });
    }

    /**
     * Reads the reminder profile, paired with setReminderProfile on the same path.
     */
    public static Task<ReminderProfile> getReminderProfile(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<ReminderProfile>() {
            public ReminderProfile call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_ReminderProfile()),
                        createDefaultHeaders(context, token, "getReminderProfile", null),
                        null);

                return JsonSerialization.<ReminderProfile>fromJson_Codi(response, new TypeToken<ReminderProfile>() {}, token);
            }
        });
    }

    /**
     * Form body from getPostData. The response is decoded as a ReminderProfile.
     */
    public static Task<ReminderProfile> setReminderProfile(final ServiceClientContext context, final String token, final SetReminderProfileParameters parameters)
    {
        if (StringUtils.IsNullOrEmpty(token))
        	throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<ReminderProfile>() {
            public ReminderProfile call() throws Exception {
                RestResponse response = RestClient.instance.post(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_ReminderProfile()),
                        createDefaultHeaders(context, token, "setReminderProfile", contentTypeUrlEncoded),
                        null,
                        getEntity(parameters.getPostData(), "setReminderProfile"));

                return JsonSerialization.<ReminderProfile>fromJson_Codi(response, new TypeToken<ReminderProfile>() {}, token);
            }
        });
    }

 
    /**
     * Requires a token and returns the user's status from "userProfile/status/".
     */
    public static Task<UserStatus> getUserStatus(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
                throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<UserStatus>() {
            public UserStatus call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_UserProfileStatus()),
                        createDefaultHeaders(context, token, "getUserStatus", null),
                        null);

                return JsonSerialization.<UserStatus>fromJson_Codi(response, new TypeToken<UserStatus>() {}, token);
            }
        });
    }

    /**
     * Anonymous GET; no token is required or sent.
     */
    public static Task<Registration> getRegistration(final ServiceClientContext context)
    {
        return TaskFactory.startNew(new Callable<Registration>() {
            public Registration call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Registration()),
                        createDefaultHeaders(context, null, "getRegistration", null),
                        null);

                return JsonSerialization.<Registration>fromJson_Codi(response, new TypeToken<Registration>() {}, null);
            }
        });
    }


	/**
	 * Uses the same method-override pattern as getContent: a POST with X-HTTP-Method-Override GET
	 * whose body holds the joined content ids. Unlike getContent, it forwards an optional token.
	 */
	public static Task<List<ContentRating>> getRatings(final ServiceClientContext context, final String token, final List<String> contentIds)
	{
		return TaskFactory.startNew(new Callable<List<ContentRating>>() {
            public List<ContentRating> call() throws Exception {
				RestResponse response = RestClient.instance.post(
						new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_Ratings()),
						createDefaultHeaders(context, token, "getRatings", contentTypeUrlEncoded, HttpRequestMethods.GET),
						null,
						getEntity(StringUtils.join(contentIds, "&", "content="), "getRatings"));

				return JsonSerialization.<List<ContentRating>>fromJson_Codi(response, new TypeToken<List<ContentRating>>() { }, token);
            }
        });
	}

	
	/**
	 * Returns the user type as a raw string. The empty-token check here also runs synchronously
	 * when checkUserType is called.
	 */
	public static Task<String> getUserType(final ServiceClientContext context, final String token)
    {
        if (StringUtils.IsNullOrEmpty(token))
                throw (new InvalidParameterException("Token"));

        return TaskFactory.startNew(new Callable<String>() {
            public String call() throws Exception {
                RestResponse response = RestClient.instance.get(
                        new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_UserType()),
                        createDefaultHeaders(context, token, "getUserType", null),
                        null);

                return JsonSerialization.<String>fromJson_Codi(response, new TypeToken<String>() {}, token);
            }
        });
    }

	
	/**
	 * Chains onto getUserType with continueWith, so the lookup and the check run as one task
	 * chain, and a null or empty token throws directly from this call.
	 */
	public static Task<Void> checkUserType(final ServiceClientContext context, final String token, final UserType.UserTargetTypes userTargetType)
	{
		return getUserType(context, token).continueWith(new CallableTask<Void, String>() {
			public Void call(Task<String> task) throws Exception {
				// The Ngtv check runs before the target match, so an Ngtv user type is rejected
				// with the forbidden-user-type error even when Ngtv is the requested target.
				if (UserType.isUserType(task.get(), UserType.UserTargetTypes.Ngtv))
				{ // NGTV user types are always rejected
					ErrorResponse response = new ErrorResponse();
					response.setMessage("Invalid user type: " + task.get());
					response.setType(ErrorResponsePayload.TypeForbiddenUsertypeError);

					// Both rejections carry HTTP status Forbidden. Only the ErrorResponse type
					// tells callers which check failed.
					throw new CodiException(response, HttpStatusCodes.Forbidden);
				}

				// Reached only for non-Ngtv types. Any type that does not match userTargetType is
				// rejected with the missing-feature error.
				if (!UserType.isUserType(task.get(), userTargetType))
				{
					ErrorResponse response = new ErrorResponse();
					response.setMessage("Invalid user type: " + task.get());
					response.setType(ErrorResponsePayload.TypeMissingFeatureError);

					throw new CodiException(response, HttpStatusCodes.Forbidden);
				}

				// Reaching this point means both checks passed. The Void continuation completes
				// with null.
				return null;
			}
		});
	}


	/**
	 * The metadata channel is URL-encoded into the path, and getParams supplies the query, such as
	 * the typed prefix. No token is sent.
	 */
	public static Task<List<String>> getAutoCompletionSuggestions(final ServiceClientContext context, final GetAutoCompletionSuggestionsParams params)
    {
    	return TaskFactory.startNew(new Callable<List<String>>() {
    		public List<String> call() throws Exception  {
    			RestResponse response = RestClient.instance.get(
    					new URL(context.getCodiBaseServiceUrl() + getCodiRestUrl_AutoCompletion(params.getMetaDataChannel())),
    					createDefaultHeaders(context, null, "getAutoCompletionSuggestions", null),
    					params.getParams());

    			return JsonSerialization.<List<String>>fromJson_Codi(response, new TypeToken<List<String>>() {}, null);
    		}
    	}); 	
    }

    /**
     * Runs on TaskFactory.imageExecutorService under a task name built from TAG, whereas the other
     * methods call startNew without an executor. It takes a complete URL and sends none of the
     * default headers.
     */
    public static Task<byte[]> getImage(final URL action)
    {
    	return TaskFactory.startNew(new Callable<byte[]>() {
    		public byte[] call() throws Exception {
    			ImageResponse response = ImageClient.instance.getImage(action);

    			// A null body is the only failure this method checks, and the status code and URL
    			// go into the exception message. A non-null body is returned whatever the status
    			// code.
    			if (response.getResponseData() == null)
    			{
    				throw new ImageDownloadException("Image cannot be downloaded. Code: " + response.getStatusCode() + ", Url: " + action.toString());
    			}

    			return response.getResponseData();
    		}
    	}, TaskFactory.imageExecutorService, TAG + " getImage");    	
    }
	    
    
    
	/**
	 * Wraps content as a UTF-8 StringEntity and logs the full body at debug level under the
	 * caller's method name, so each body built here also appears in the debug log.
	 */
	private static StringEntity getEntity(String content, String logMethodName) 
			throws UnsupportedEncodingException
	{
		StringEntity entity = new StringEntity(content, "UTF-8");
		Logger.instance.d(TAG, logMethodName + " Entity: " + content);
		return entity;
	}

	/**
	 * Shorthand for requests with no method override. It passes UNDEFINED, which suppresses that
	 * header.
	 */
	private static List<NameValuePair> createDefaultHeaders(ServiceClientContext context, String authToken, String statisticContext, String contentType)
	{
		return createDefaultHeaders(context, authToken, statisticContext, contentType, HttpRequestMethods.UNDEFINED);
	}


	/**
	 * Builds the header list in a fixed order: Authorization, User-Agent, X-Statistic-Context,
	 * X-CODI-Api-Key, Content-type, then X-HTTP-Method-Override. Each header is added only when
	 * its input is present.
	 */
	private static List<NameValuePair> createDefaultHeaders(ServiceClientContext context, String authToken, String statisticContext, String contentType, HttpRequestMethods methodOverride)
	{
		List<NameValuePair> headers = new ArrayList<NameValuePair>();

		// Only null is tested here, so an empty token would still produce the header. The public
		// methods that need a token reject empty ones before reaching this point.
		if (authToken != null) {
			// The token is placed unescaped between double quotes inside the TAuth header value.
			headers.add(new BasicNameValuePair("Authorization", "TAuth realm=\"programm-manager3\", tauth_token=\"" + authToken + "\""));
		}

		// Without a context, no User-Agent, statistic or API key header is sent.
		if (context != null)
		{
			if (!StringUtils.IsNullOrEmpty(context.getUserAgent()))
				headers.add(new BasicNameValuePair("User-Agent", context.getUserAgent()));

			// Joins the caller's method label and the device id with one space; for example,
			// "getChannelsList" and device "d1" give "getChannelsList d1".
			headers.add(new BasicNameValuePair("X-Statistic-Context", statisticContext + " " + context.getDeviceId()));
			// Added whatever the API key's value, unlike User-Agent, which is skipped when empty.
			headers.add(new BasicNameValuePair("X-CODI-Api-Key", context.getCodiApiKey()));
		}

		// Most GET and DELETE calls pass null here, which leaves the header out.
		if (contentType != null) {
			headers.add(new BasicNameValuePair("Content-type", contentType));
		}

		// Only UNDEFINED suppresses the header. getContent and getRatings pass GET, and name()
		// turns that into the header value "GET".
		if (methodOverride != HttpRequestMethods.UNDEFINED) {
			headers.add(new BasicNameValuePair("X-HTTP-Method-Override", methodOverride.name()));
		}

		// A fresh list is built on every call, so callers may add to it without affecting other
		// requests.
		return headers;
	}

	
}
