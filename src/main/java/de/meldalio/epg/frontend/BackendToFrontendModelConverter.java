/*
 * Converts backend EPG, video-on-demand and recording models into frontend view models, each
 * obtained from ModelFactory.instance and filled field by field. List methods walk a backend
 * collection, resolve each entry's channel id against a ChannelList, and then keep, drop or pass
 * on entries whose channel is missing; the rules differ from method to method. Single-item methods
 * copy ids, titles and ratings and build German display strings (the meta data lines) from times,
 * channel names, categories, genres, years and prices. The private helpers minutesDiff and
 * setImageUrls are shared by several converters. No state is kept between calls, and every date
 * formatter is created inside the call that uses it, so no formatter instance is shared between
 * calls or threads.
 */
package de.meldalio.epg.frontend;

import de.meldalio.DateUtils;
import de.meldalio.StringUtils;
import de.meldalio.epg.backend.model.Broadcast;
import de.meldalio.epg.backend.model.CastMember;
import de.meldalio.epg.backend.model.Channel;
import de.meldalio.epg.backend.model.ChannelGroup;
import de.meldalio.epg.backend.model.ChannelInfo;
import de.meldalio.epg.backend.model.ChannelInfoList;
import de.meldalio.epg.backend.model.ChannelList;
import de.meldalio.epg.backend.model.ContentItem;
import de.meldalio.epg.backend.model.ContentItemList;
import de.meldalio.epg.backend.model.DmmMovie;
import de.meldalio.epg.backend.model.MovieAsset;
import de.meldalio.epg.backend.model.Rating;
import de.meldalio.epg.backend.model.Recording;
import de.meldalio.epg.backend.model.RecordingConflict;
import de.meldalio.epg.backend.model.RecordingProfile;
import de.meldalio.epg.backend.model.RecordingResult;
import de.meldalio.epg.backend.model.RecordingSolution;
import de.meldalio.epg.backend.model.RecordingStateResult;
import de.meldalio.epg.backend.model.RecordingStateResultList;
import de.meldalio.epg.backend.model.ReminderProfile;
import de.meldalio.epg.backend.model.SearchResultTv;
import de.meldalio.epg.backend.model.SearchResultVod;
import de.meldalio.epg.backend.model.SeriesRecording;
import de.meldalio.epg.backend.model.SeriesRecordingResult;
import de.meldalio.epg.backend.model.SingleRecording;
import de.meldalio.epg.backend.model.SingleRecordingList;
import de.meldalio.epg.backend.model.Timeline;
import de.meldalio.epg.backend.model.TimelineItem;
import de.meldalio.epg.backend.model.TimelineList;
import de.meldalio.epg.backend.model.UserStatus;
import de.meldalio.epg.backend.model.VideoNavigationContentItem;
import de.meldalio.epg.backend.model.VideoNavigationItemsResult;
import de.meldalio.epg.backend.model.WatchlistItem;
import de.meldalio.epg.common.RecommendationType;
import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ChannelGroupAbstract;
import de.meldalio.epg.frontend.model.abstracts.ContentId;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ListContentItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.ModelFactory;
import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstractList;
import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingProfileAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingResultAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingSolutionAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingStateAbstractList;
import de.meldalio.epg.frontend.model.abstracts.RecordingWatchlistStatusAbstract;
import de.meldalio.epg.frontend.model.abstracts.ReminderProfileAbstract;
import de.meldalio.epg.frontend.model.abstracts.SeriesRecordingResultAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.VodDetailsAbstract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance and the
 * order of calls does not matter.
 */
public class BackendToFrontendModelConverter
{
    /**
     * Returns null for a null channel; otherwise copies the id and name and uses the
     * dark-background logo as the image URL.
     */
    private static ChannelAbstract convertToChannelAbstract(Channel channel)
    {
        ChannelAbstract newChannel = null;

        if (channel != null)
        {
            newChannel = ModelFactory.instance.getChannel();
            newChannel.setChannelId(channel.getId());
            newChannel.setImageUrl(channel.getLogoDarkBG());
            newChannel.setName(channel.getName());
        }

        return newChannel;
    }

    /**
     * Produces one entry per input channel, in input order; a null channel yields null from
     * convertToChannelAbstract, and that null is passed to add unchanged. The list argument itself
     * is iterated directly and must not be null.
     */
    public static ChannelAbstractList convertToChannelAbstractList(List<Channel> channels)
    {
        ChannelAbstractList result = ModelFactory.instance.getChannelList();

        for (Channel channel : channels)
        {
            result.add(convertToChannelAbstract(channel));
        }

        return result;
    }

    /**
     * Output order follows channelInfos, not channels, so the info list decides both the order and
     * the subset. An info whose id has no match in channels adds nothing.
     */
    public static ChannelAbstractList convertToChannelAbstractList(ChannelInfoList channelInfos, ChannelList channels)
    {
        ChannelAbstractList result = ModelFactory.instance.getChannelList();

        for (ChannelInfo channelInfo : channelInfos)
        {
            // A null result from the lookup is treated as "no such channel" and the info is
            // skipped.
            Channel channel = channels.getItem(channelInfo.getId(), null);

            if (channel != null)
            {
                result.add(convertToChannelAbstract(channel));
            }
        }

        return result;
    }

    /**
     * Builds the group view and one channel entry per channel in groupChannels. Each entry also
     * carries the group id and name, which convertToChannelAbstract does not set.
     */
    public static ChannelGroupAbstract convertToChannelGroupAbstract(ChannelGroup channelGroup, List<Channel> groupChannels)
    {
        ChannelGroupAbstract result = ModelFactory.instance.getChannelGroup();
        result.setId(channelGroup.getId());
        result.setName(channelGroup.getName());
        // The channel list is assigned before the loop because the loop appends to it through
        // getChannels().
        result.setChannels(new ArrayList<ChannelAbstract>());

        for (Channel channel : groupChannels)
        {
            // Built with a constructor rather than ModelFactory.instance, and filled by hand with
            // the same channel fields that convertToChannelAbstract copies, plus the group fields.
            ChannelAbstract channelAbstract = new ChannelAbstract();
            channelAbstract.setChannelGroupId(channelGroup.getId());
            channelAbstract.setChannelGroupName(channelGroup.getName());
            channelAbstract.setChannelId(channel.getId());
            channelAbstract.setName(channel.getName());
            channelAbstract.setImageUrl(channel.getLogoDarkBG());
            result.getChannels().add(channelAbstract);
        }

        return result;
    }

    /**
     * Flattens every timeline's items into one EPG list, keeping timeline order and then item
     * order. Null items are skipped, and all items of a timeline whose channel id is not in
     * channels are dropped.
     */
    public static EpgDataAbstractList convertTimelineListToEpgDataAbstractList(TimelineList timelineList, ChannelList channels)
            throws ParseException
    {
        EpgDataAbstractList epgDataList = ModelFactory.instance.getEpgDataList();

        for (Timeline timeline : timelineList)
        {
            for (TimelineItem timelineItem : timeline.getItems())
            {
                if (timelineItem != null)
                {
                    // The lookup uses the timeline's channel id, so every item of one timeline
                    // resolves to the same channel.
                    Channel channel = channels.getItem(timeline.getChannelId(), null);

                    if (channel != null)
                    {
                        // The resolved channel's id is handed to the parameter object alongside
                        // the item, and the channel itself is passed on for the name, the second
                        // meta data line and the logo fallback.
                        epgDataList.add(convertToEpgDataAbstract(new ConverterParameterEpgData(timelineItem, channel.getId()), channel));
                    }
                }
            }
        }

        return epgDataList;
    }

    /**
     * Handles only broadcasts and movies; any other ContentItem subtype and any null entry add
     * nothing. A broadcast is kept only when its channel is found, while a movie needs no channel.
     */
    public static List<RecommendationItemAbstract> convertToRecommendationItemAbstractList(RecommendationType recommendationType, ContentItemList recommendations,
            ChannelList channels) throws ParseException
    {
        List<RecommendationItemAbstract> items = new ArrayList<>();

        for (ContentItem item : recommendations)
        {
            if (item != null)
            {
                if (item instanceof Broadcast)
                {
                    Channel channel = channels.getItem(((Broadcast) item).getChannelId(), null);

                    if (channel != null)
                    {
                        // Calls the private Broadcast overload, which may leave the first meta
                        // data line null when the start time is missing.
                        items.add(convertToRecommendationItemAbstract(recommendationType, channel, (Broadcast) item));
                    }
                }
                else if (item instanceof DmmMovie)
                {
                    // The movie overload ignores its channel argument, so passing null here has no
                    // effect on the result.
                    items.add(convertToRecommendationItemAbstract(recommendationType, null, (DmmMovie) item));
                }
            }
        }

        return items;
    }

    /**
     * Unlike the timeline variant, a broadcast whose channel is not found is still added with a
     * null channel. The converter then leaves the channel name empty and has no logo to fall back
     * on. Entries that are not broadcasts are skipped.
     */
    public static EpgDataAbstractList convertContentItemListToEpgDataAbstractList(ContentItemList contentItems, ChannelList channels)
            throws ParseException
    {
        EpgDataAbstractList epgDataList = ModelFactory.instance.getEpgDataList();

        for (ContentItem contentItem : contentItems)
        {
            if (contentItem != null)
            {
                if (contentItem instanceof Broadcast)
                {
                    Channel channel = channels.getItem(((Broadcast) contentItem).getChannelId(), null);

                    epgDataList.add(convertToEpgDataAbstract(new ConverterParameterEpgData((Broadcast) contentItem), channel));
                }
            }
        }

        return epgDataList;
    }

    /**
     * Converts a TV search hit, which carries its own channel name and logo URL, so no ChannelList
     * lookup is needed here.
     */
    public static EpgDataAbstract convertToEpgDataAbstract(SearchResultTv searchResultTv) throws ParseException
    {
        EpgDataAbstract newItem = ModelFactory.instance.getEpgData();

        String firstMetaDataLine = null;

        // The time line is built only when both start and end are present; otherwise the first
        // meta data line stays null.
        if (searchResultTv.getStartTime() != null && searchResultTv.getEndTime() != null)
        {
            if (DateUtils.isToday(searchResultTv.getStartTime()))
            {
                // Example: a show running today from 20:15 to 21:45 gives "Heute | 20:15", and the
                // end part added below completes it to "Heute | 20:15 - 21:45 Uhr".
                firstMetaDataLine = new SimpleDateFormat("'Heute |' HH:mm").format(searchResultTv.getStartTime());
            }
            else
            {
                // On any other day the line starts with the abbreviated weekday in the default
                // locale and day.month, for example "<weekday> <dd.MM> | 20:15", before the end
                // time is added.
                firstMetaDataLine = new SimpleDateFormat("E dd.MM '|' HH:mm").format(searchResultTv.getStartTime());
            }

            firstMetaDataLine += new SimpleDateFormat(" '-' HH:mm 'Uhr'").format(searchResultTv.getEndTime());
        }

        // Channel name and separator are always written; the category is appended only when
        // non-empty, so a hit without a category gives "<channel> | ".
        String secondMetaDataLine = searchResultTv.getChannelName() + " | "
                + (StringUtils.IsNullOrEmpty(searchResultTv.getCategory()) ? "" : searchResultTv.getCategory());

        // A community rating of -1 or below leaves the rating type and value unset on the new
        // item.
        if (searchResultTv.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(searchResultTv.getCommunityRating());
        }

        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        // Empty or null titles and channel names are replaced by the placeholder "unbekannt" so
        // the UI always has text to show.
        newItem.setTitle(!StringUtils.IsNullOrEmpty(searchResultTv.getTitle()) ? searchResultTv.getTitle() : "unbekannt");
        newItem.setCategory(searchResultTv.getCategory());
        newItem.setChannelName(!StringUtils.IsNullOrEmpty(searchResultTv.getChannelName()) ? searchResultTv.getChannelName() : "unbekannt");
        newItem.setStartTime(searchResultTv.getStartTime());
        // The search hit id is tagged with the broadcast content type explicitly, because
        // SearchResultTv has no ContentId of its own.
        newItem.setContentId(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, searchResultTv.getId()));
        newItem.setRateableId(searchResultTv.getRateableId());
        // Uses the String overload of setImageUrls, so the hit's own logo URL is the fallback when
        // the image URL is empty.
        setImageUrls(newItem, searchResultTv.getImageUrl(), searchResultTv.getChannelLogo());

        return newItem;
    }

    /**
     * Shared by both EPG list converters; a null channel is allowed and leads to an empty channel
     * name, no channel prefix on the second line, and no logo fallback.
     */
    public static EpgDataAbstract convertToEpgDataAbstract(ConverterParameterEpgData epgData, Channel channel)
    {
        EpgDataAbstract newItem = ModelFactory.instance.getEpgData();

        String firstMetaDataLine = null;

        if (epgData.getStartTime() != null && epgData.getEndTime() != null)
        {
            if (DateUtils.isToday(epgData.getStartTime()))
            {
                firstMetaDataLine = new SimpleDateFormat("'Heute |' HH:mm").format(epgData.getStartTime());
            }
            else
            {
                firstMetaDataLine = new SimpleDateFormat("E dd.MM '|' HH:mm").format(epgData.getStartTime());
            }

            firstMetaDataLine += new SimpleDateFormat(" '-' HH:mm 'Uhr'").format(epgData.getEndTime());
        }

        // Example: channel "Kanal" with category "Krimi" gives "Kanal | Krimi"; without a channel
        // it is just "Krimi", and with neither it is an empty string.
        String secondMetaDataLine = (channel == null ? "" : channel.getName() + " | ")
                + (StringUtils.IsNullOrEmpty(epgData.getCategory()) ? "" : epgData.getCategory());

        if (epgData.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(epgData.getCommunityRating());
        }

        newItem.setRateableId(epgData.getRateableId());
        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setContentId(epgData.getContentId());
        newItem.setTitle(epgData.getTitle());
        newItem.setCategory(epgData.getCategory());
        newItem.setChannelName(channel == null ? "" : channel.getName());
        // The channel id comes from the parameter object, not from the channel argument, so it is
        // set even when the lookup failed.
        newItem.setChannelId(epgData.getChannelId());
        newItem.setStartTime(epgData.getStartTime());
        // The Channel overload of setImageUrls reduces the channel to its dark-background logo, or
        // to null when no channel is given.
        setImageUrls(newItem, epgData.getImageUrl(), channel);

        return newItem;
    }

    /**
     * A plain field-by-field copy with no defaults or formatting; every getter value is passed
     * through unchanged.
     */
    public static MovieAssetAbstract convertToMovieAssetAbstract(MovieAsset movieAsset)
    {
        MovieAssetAbstract newItem = ModelFactory.instance.getMovieAsset();

        newItem.setAssetId(movieAsset.getAssetId());
        newItem.setIsHd(movieAsset.isHd());
        newItem.setPrice(movieAsset.getPrice());
        newItem.setProductType(movieAsset.getProductType());
        newItem.setRentalPeriod(movieAsset.getRentalPeriod());
        newItem.setTitle(movieAsset.getTitle());

        return newItem;
    }

    /**
     * Builds a recommendation tile for a broadcast. Unlike the EPG converters, only the start time
     * is required for the first meta data line.
     */
    private static RecommendationItemAbstract convertToRecommendationItemAbstract(RecommendationType recommendationType, Channel channel,
            Broadcast broadcast) throws ParseException
    {
        RecommendationItemAbstract newItem = ModelFactory.instance.getRecommendationItem();

        String firstMetaDataLine = null;
        // The title is copied as is, with no "unbekannt" placeholder for empty titles.
        newItem.setTitle(broadcast.getTitle());

        // Only the start time is needed for the time line; the end time is added when known.
        if (broadcast.getStartTime() != null)
        {
            if (DateUtils.isToday(broadcast.getStartTime()))
            {
                firstMetaDataLine = new SimpleDateFormat("'Heute |' HH:mm").format(broadcast.getStartTime());
            }
            else
            {
                firstMetaDataLine = new SimpleDateFormat("E dd.MM '|' HH:mm").format(broadcast.getStartTime());
            }

            // Example: a start time today at 20:15 with no end time gives "Heute | 20:15"; with an
            // end time of 21:45 it gives "Heute | 20:15 - 21:45 Uhr".
            if (broadcast.getEndTime() != null)
                firstMetaDataLine += new SimpleDateFormat(" '-' HH:mm 'Uhr'").format(broadcast.getEndTime());
        }

        String secondMetaDataLine = (channel == null ? "" : channel.getName() + " | ")
                + (StringUtils.IsNullOrEmpty(broadcast.getCategory()) ? "" : broadcast.getCategory());

        newItem.setRateableId(broadcast.getRateableId());
        newItem.setChannelName(channel == null ? "" : channel.getName());
        newItem.setStartTime(broadcast.getStartTime());
        newItem.setRecommendationType(recommendationType);
        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        // The single-argument ContentId is built from the broadcast id's string form, so the id
        // must not be null.
        newItem.setContentId(new ContentId(broadcast.getId().toString()));

        // As in the other converters, a rating of -1 or below leaves the rating unset.
        if (broadcast.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(broadcast.getCommunityRating());
        }
        
        setImageUrls(newItem, broadcast.getImageUrl(), channel);

        return newItem;
    }

    /**
     * Builds a recommendation tile for a movie. The channel parameter is never read; genre, year,
     * age rating and price supply the meta data lines instead.
     */
    public static RecommendationItemAbstract convertToRecommendationItemAbstract(RecommendationType recommendationType, Channel channel,
            DmmMovie dmmMovie)
    {
        RecommendationItemAbstract newItem = ModelFactory.instance.getRecommendationItem();

        // Example: genre "Drama" and year "2010" give "Drama | 2010"; a missing genre drops both
        // the genre and its separator, so only "2010" remains.
        String firstMetaDataLine = (StringUtils.IsNullOrEmpty(dmmMovie.getGenre()) ? "" : dmmMovie.getGenre() + " | ")
                + (StringUtils.IsNullOrEmpty(dmmMovie.getYear()) ? "" : dmmMovie.getYear());

        // The age rating and its separator are optional, but the price is always appended as
        // returned by getPrice().
        String secondMetaDataLine = (StringUtils.IsNullOrEmpty(dmmMovie.getParentalControl()) ? "" : dmmMovie.getParentalControl() + " | ")
                + dmmMovie.getPrice();

        // Title, price and year fall back to "unbekannt" when empty, even though the meta data
        // lines above use the raw values.
        newItem.setTitle(!StringUtils.IsNullOrEmpty(dmmMovie.getTitle()) ? dmmMovie.getTitle() : "unbekannt");
        newItem.setPrice(!StringUtils.IsNullOrEmpty(dmmMovie.getPrice()) ? dmmMovie.getPrice() : "unbekannt");
        newItem.setYear(!StringUtils.IsNullOrEmpty(dmmMovie.getYear()) ? dmmMovie.getYear() : "unbekannt");
        newItem.setRateableId(dmmMovie.getRateableId());
        newItem.setSubtitle(dmmMovie.getSerialTitle());

        newItem.setRecommendationType(recommendationType);
        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setContentId(new ContentId(dmmMovie.getId().toString()));

        if (dmmMovie.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(dmmMovie.getCommunityRating());
        }

        // The poster URL is used directly; there is no channel logo to fall back on.
        newItem.setImageUrl(dmmMovie.getPosterUrl());

        return newItem;
    }

    /**
     * Keeps every non-null recording in input order; a channel that cannot be found is passed on
     * as null, and the converter then shows "Unbekannt" as the channel name.
     */
    public static RecordingAbstractList convertSingleRecordingsToRecordingAbstractList(SingleRecordingList recordings, ChannelList channels)
            throws ParseException
    {
        RecordingAbstractList recordingsAbstract = ModelFactory.instance.getRecordingList();

        for (SingleRecording recording : recordings)
        {
            if (recording != null)
            {
                Channel channel = channels.getItem(recording.getChannelId(), null);

                recordingsAbstract.add(convertToRecordingAbstract(recording, channel));
            }
        }

        return recordingsAbstract;
    }

    /**
     * Same pattern as the single-recording list, but each entry goes through the series converter,
     * which has no time-based lines.
     */
    public static RecordingAbstractList convertSeriesRecordingsToRecordingAbstractList(List<SeriesRecording> recordings, ChannelList channels)
    {
        RecordingAbstractList recordingsAbstract = ModelFactory.instance.getRecordingList();

        for (SeriesRecording recording : recordings)
        {
            if (recording != null)
            {
                Channel channel = channels.getItem(recording.getChannelId(), null);

                recordingsAbstract.add(convertToSeriesRecordingAbstract(recording, channel));
            }
        }

        return recordingsAbstract;
    }

    /**
     * Start time, end time and profile are read without null checks, so a single recording must
     * have all three set.
     */
    public static RecordingAbstract convertToRecordingAbstract(SingleRecording item, Channel channel) throws ParseException
    {
        RecordingAbstract newItem = ModelFactory.instance.getRecording();

        // "Unbekannt" is the channel name when no channel was found; a found channel with an empty
        // name suppresses the channel part of the first line.
        String channelName = "Unbekannt";

        if (channel != null)
        {
            channelName = channel.getName();
        }

        String firstMetaDataLine = new SimpleDateFormat("E dd.MM").format(item.getStartTime());

        // Example: the weekday and date of the start time followed by " | Kanal", giving
        // "<weekday> <dd.MM> | Kanal"; with an empty channel name only the date part remains.
        firstMetaDataLine += (StringUtils.IsNullOrEmpty(channelName) ? "" : String.format(" | %s", channelName));

        // Example: a recording from 20:15 to 21:45 in category "Krimi" gives "20:15 - 21:45 Uhr |
        // Krimi"; with no category it ends at "Uhr".
        String secondMetaDataLine = String.format("%s - %s Uhr", new SimpleDateFormat("HH:mm").format(item.getStartTime()), new SimpleDateFormat(
                "HH:mm").format(item.getEndTime()));

        secondMetaDataLine += (StringUtils.IsNullOrEmpty(item.getCategory()) ? "" : String.format(" | %s", item.getCategory()));

        // A content id is set only when the recording refers to a broadcast; otherwise the content
        // id is left as the factory created it.
        if (!StringUtils.IsNullOrEmpty(item.getBroadcastId()))
        {
            newItem.setContentId(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, item.getBroadcastId()));
        }

        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setCategory(item.getCategory());
        newItem.setChannelName(channelName);
        newItem.setEndTime(item.getEndTime());
        newItem.setGenre(item.getGenre());
        newItem.setManual(item.getManual());
        newItem.setRecordingId(item.getId());

        // Only the hard end pad and keep-until values of the backend profile are carried over into
        // a newly constructed profile object.
        RecordingProfileAbstract recordingProfileAbstract = new RecordingProfileAbstract();
        recordingProfileAbstract.setHardEndPad(item.getProfile().getHardEndPad());
        recordingProfileAbstract.setKeepUntil(item.getProfile().getKeepUntil());
        newItem.setRecordingProfile(recordingProfileAbstract);

        // The series and single flags are always set as opposites of the same backend value.
        newItem.setSeriesRecording(item.getSeries());
        newItem.setSingleRecording(!item.getSeries());
        newItem.setStartTime(item.getStartTime());
        newItem.setTitle(item.getTitle());

        return newItem;
    }

    /**
     * A series recording has no single start or end time, so the first line holds only channel and
     * category and the second line stays null.
     */
    public static RecordingAbstract convertToSeriesRecordingAbstract(SeriesRecording item, Channel channel)
    {
        RecordingAbstract newItem = ModelFactory.instance.getRecording();

        String firstMetaDataLine = null;
        String secondMetaDataLine = null;

        String channelName = "Unbekannt";

        if (channel != null)
        {
            channelName = channel.getName();
        }

        // Example: channel "Kanal" with category "Krimi" gives "Kanal | Krimi"; an empty channel
        // name gives just "Krimi" with no leading separator. A missing channel gives "Unbekannt |
        // Krimi" because channelName then holds the placeholder.
        firstMetaDataLine = (StringUtils.IsNullOrEmpty(channelName) ? "" : channelName)
                + (StringUtils.IsNullOrEmpty(item.getCategory()) ? "" : StringUtils.IsNullOrEmpty(channelName) ? item.getCategory() : String.format(
                        " | %s", item.getCategory()));

        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);

        if (!StringUtils.IsNullOrEmpty(item.getBroadcastId()))
        {
            newItem.setContentId(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, item.getBroadcastId()));
        }

        newItem.setCategory(item.getCategory());
        newItem.setChannelName(channelName);
        newItem.setGenre(item.getGenre());
        newItem.setRecordingId(item.getId());

        RecordingProfileAbstract recordingProfileAbstract = new RecordingProfileAbstract();
        recordingProfileAbstract.setHardEndPad(item.getProfile().getHardEndPad());
        recordingProfileAbstract.setKeepUntil(item.getProfile().getKeepUntil());
        newItem.setRecordingProfile(recordingProfileAbstract);

        newItem.setTitle(item.getTitle());

        return newItem;
    }

    /**
     * Every id in the conflict, the main broadcast, the conflicting broadcasts and each solution's
     * broadcasts, is wrapped as a broadcast-typed ContentId. Lists keep their backend order.
     */
    public static RecordingConflictAbstract convertToRecordingConflictAbstract(RecordingConflict recordingConflict)
    {
        RecordingConflictAbstract newItem = ModelFactory.instance.getRecordingConflict();

        newItem.setContentId(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, recordingConflict.getBroadcastId()));

        List<ContentId> conflictedBroadcastIds = new ArrayList<>();

        for (String conflictedId : recordingConflict.getConflictedBroadcastIds())
        {
            conflictedBroadcastIds.add(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, conflictedId));
        }

        newItem.setConflictedBroadcastIds(conflictedBroadcastIds);
        newItem.setId(recordingConflict.getId());

        List<RecordingSolutionAbstract> solutions = new ArrayList<>();

        // Each backend solution becomes one solution view with its own id and its own broadcast id
        // list; the conflict's solution list and id lists must not be null.
        for (RecordingSolution solution : recordingConflict.getSolutions())
        {
            RecordingSolutionAbstract newSolution = ModelFactory.instance.getRecordingSolution();

            List<ContentId> solutionBroadcastIds = new ArrayList<>();

            for (String broadcastId : solution.getBroadcastIds())
            {
                solutionBroadcastIds.add(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeBroadcast, broadcastId));
            }

            newSolution.setContentIds(solutionBroadcastIds);
            newSolution.setId(solution.getId());

            solutions.add(newSolution);
        }

        newItem.setSolutions(solutions);

        return newItem;
    }

    /**
     * Only the recording id and an optional conflict are carried over; without a conflict, the
     * conflict field is left as the factory created it.
     */
    public static RecordingResultAbstract convertToRecordingResultAbstract(RecordingResult recordingResult)
    {
        RecordingResultAbstract newItem = ModelFactory.instance.getRecordingResult();

        newItem.setRecordingId(recordingResult.getRecordingId());

        if (recordingResult.getConflict() != null)
        {
            newItem.setConflict(convertToRecordingConflictAbstract(recordingResult.getConflict()));
        }

        return newItem;
    }

    /**
     * Converts each contained result with convertToRecordingResultAbstract, in order, into a
     * freshly assigned list.
     */
    public static SeriesRecordingResultAbstract convertToSeriesRecordingResultAbstract(SeriesRecordingResult seriesRecordingResult)
    {
        SeriesRecordingResultAbstract newItem = ModelFactory.instance.getSeriesRecordingResult();

        newItem.setRecordingId(seriesRecordingResult.getRecordingId());
        newItem.setRecordingResults(new ArrayList<RecordingResultAbstract>());

        for (RecordingResult result : seriesRecordingResult.getRecordingResults())
        {
            newItem.getRecordingResults().add(convertToRecordingResultAbstract(result));
        }

        return newItem;
    }

    /**
     * Maps the user's counters one to one; watchlist entries become the VoD status.
     */
    public static RecordingWatchlistStatusAbstract convertToRecordingWatchlistStatusAbstract(UserStatus recordingWatchlistStatus)
    {
        RecordingWatchlistStatusAbstract newItem = ModelFactory.instance.getRecordingWatchlistStatus();

        newItem.setStatusComplete(recordingWatchlistStatus.getCompletedRecordings());
        newItem.setStatusReminders(recordingWatchlistStatus.getReminders());
        newItem.setStatusScheduled(recordingWatchlistStatus.getScheduledRecordings());
        newItem.setStatusSeries(recordingWatchlistStatus.getSeriesRecordings());
        newItem.setStatusVoD(recordingWatchlistStatus.getWatchlistEntries());

        return newItem;
    }

    /**
     * Copies the same two profile fields that the recording converters copy inline.
     */
    public static RecordingProfileAbstract convertToRecordingProfileAbstract(RecordingProfile recordingProfile)
    {
        RecordingProfileAbstract newItem = ModelFactory.instance.getRecordingProfile();

        newItem.setHardEndPad(recordingProfile.getHardEndPad());
        newItem.setKeepUntil(recordingProfile.getKeepUntil());

        return newItem;
    }

    /**
     * Copies the reminder timing, the three channel flags and the e-mail address unchanged.
     */
    public static ReminderProfileAbstract convertToReminderProfileAbstract(ReminderProfile reminderProfile)
    {
        ReminderProfileAbstract newItem = ModelFactory.instance.getReminderProfile();

        newItem.setRelativeRemindTime(reminderProfile.getRelativeRemindTime());
        newItem.setRemindCalendar(reminderProfile.getRemindCalendar());
        newItem.setRemindClient(reminderProfile.getRemindClient());
        newItem.setRemindEmail(reminderProfile.getRemindEmail());
        newItem.setEmail(reminderProfile.getEmail());

        return newItem;
    }

    /**
     * Output follows the watchlist order. Each watchlist entry is looked up in contentItems by its
     * content id string, and only hits that are movies are converted; entries with no hit or of
     * another type add nothing.
     */
    public static VodDataAbstractList convertToVodDataAbstractList(List<WatchlistItem> watchlistItems, ContentItemList contentItems)
    {
        VodDataAbstractList returnValue = ModelFactory.instance.getVodDataList();

        for (WatchlistItem item : watchlistItems)
        {
            // The content id's toString() must match the key used by contentItems.getItem for the
            // lookup to succeed.
            ContentItem contentItem = contentItems.getItem(item.getContentId().toString(), null);

            if (contentItem != null && contentItem instanceof DmmMovie)
            {
                returnValue.add(convertToVodDataAbstract((DmmMovie) contentItem));
            }
        }

        return returnValue;
    }

    /**
     * Keeps only the movie entries of the list, in order, and skips nulls and other content types.
     */
    public static VodDataAbstractList convertToVodDataAbstractList(ContentItemList contentItems)
    {
        VodDataAbstractList returnValue = ModelFactory.instance.getVodDataList();

        for (ContentItem item : contentItems)
        {
            if (item != null && item instanceof DmmMovie)
            {
                returnValue.add(convertToVodDataAbstract((DmmMovie) item));
            }
        }

        return returnValue;
    }

    /**
     * The result list is created directly rather than through ModelFactory.instance, unlike the
     * other list converters.
     */
    public static VodDataAbstractList convertVideoNavigationResultsToVodDataAbstractList(VideoNavigationItemsResult contentItems)
    {
        VodDataAbstractList returnValue = new VodDataAbstractList();

        for (VideoNavigationContentItem item : contentItems.getEntries())
        {
            // The type string is compared case-insensitively with the movie content type constant;
            // entries with any other type are skipped, and a null type on a non-null entry would
            // throw.
            if (item != null && item.getType().equalsIgnoreCase(de.meldalio.epg.backend.model.ContentId.ContentTypeDmmMovie))
            {
                returnValue.add(convertToVodDataAbstract(item));
            }
        }

        return returnValue;
    }

    public static VodDataAbstract convertToVodDataAbstract(VideoNavigationContentItem item)
    {
        VodDataAbstract newItem = ModelFactory.instance.getVodData();

        // Example: genre "Drama" and year "2010" give "Drama | 2010"; a missing genre puts
        // "Unbekannt" in its place with no separator before the year.
        String firstMetaDataLine = (StringUtils.IsNullOrEmpty(item.getGenre()) ? "Unbekannt" : item.getGenre() + " | ")
                + (StringUtils.IsNullOrEmpty(item.getYear()) ? "" : item.getYear());

        // The age rating is optional, but the price is always appended as returned by getPrice().
        String secondMetaDataLine = (StringUtils.IsNullOrEmpty(item.getParentalControl()) ? "" : item.getParentalControl() + " | ") + item.getPrice();

        if (item.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(item.getCommunityRating());
        }

        String imageUrl = item.getImageUrl();
        newItem.setRateableId(item.getRateableId());
        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setImageUrl(imageUrl);
        // The content id keeps the item's own type string, with its original casing, rather than
        // the movie type constant used in the filter.
        newItem.setContentId(new ContentId(item.getType(), item.getId()));

        newItem.setTitle(!StringUtils.IsNullOrEmpty(item.getTitle()) ? item.getTitle() : "unbekannt");
        newItem.setPrice(!StringUtils.IsNullOrEmpty(item.getPrice()) ? item.getPrice() : "unbekannt");
        newItem.setYear(!StringUtils.IsNullOrEmpty(item.getYear()) ? item.getYear() : "unbekannt");
        newItem.setSubtitle(item.getSerialTitle());

        return newItem;
    }

    /**
     * Builds the same VOD tile as the video navigation converter, but for a search hit; the
     * content type is fixed to the movie type constant.
     */
    public static VodDataAbstract convertToVodDataAbstract(SearchResultVod searchResultVod)
    {
        VodDataAbstract newItem = ModelFactory.instance.getVodData();

        String firstMetaDataLine = (StringUtils.IsNullOrEmpty(searchResultVod.getGenre()) ? "Unbekannt" : searchResultVod.getGenre() + " | ")
                + (StringUtils.IsNullOrEmpty(searchResultVod.getYear()) ? "" : searchResultVod.getYear());

        String secondMetaDataLine = (StringUtils.IsNullOrEmpty(searchResultVod.getParentalControl()) ? "" : searchResultVod.getParentalControl()
                + " | ") + searchResultVod.getPrice();

        if (searchResultVod.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(searchResultVod.getCommunityRating());
        }

        String imageUrl = searchResultVod.getImageUrl();

        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setImageUrl(imageUrl);
        // Search hits carry no type field, so the movie type is supplied here.
        newItem.setContentId(new ContentId(de.meldalio.epg.backend.model.ContentId.ContentTypeDmmMovie, searchResultVod.getId()));
        newItem.setRateableId(searchResultVod.getRateableId());
        newItem.setTitle(!StringUtils.IsNullOrEmpty(searchResultVod.getTitle()) ? searchResultVod.getTitle() : "unbekannt");
        newItem.setPrice(!StringUtils.IsNullOrEmpty(searchResultVod.getPrice()) ? searchResultVod.getPrice() : "unbekannt");
        newItem.setYear(!StringUtils.IsNullOrEmpty(searchResultVod.getYear()) ? searchResultVod.getYear() : "unbekannt");
        newItem.setSubtitle(searchResultVod.getSerialTitle());

        return newItem;
    }

    /**
     * Used by both watchlist and content list converters. The poster URL becomes the image, and
     * the content id is built from the movie id's string form, so that id must not be null.
     */
    public static VodDataAbstract convertToVodDataAbstract(DmmMovie basicVodData)
    {
        VodDataAbstract newItem = ModelFactory.instance.getVodData();

        String firstMetaDataLine = (StringUtils.IsNullOrEmpty(basicVodData.getGenre()) ? "Unbekannt" : basicVodData.getGenre() + " | ")
                + (StringUtils.IsNullOrEmpty(basicVodData.getYear()) ? "" : basicVodData.getYear());

        String secondMetaDataLine = (StringUtils.IsNullOrEmpty(basicVodData.getParentalControl()) ? "" : basicVodData.getParentalControl() + " | ")
                + basicVodData.getPrice();

        if (basicVodData.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(basicVodData.getCommunityRating());
        }

        String imageUrl = basicVodData.getPosterUrl();

        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setImageUrl(imageUrl);
        newItem.setContentId(new ContentId(basicVodData.getId().toString()));
        newItem.setRateableId(basicVodData.getRateableId());
        newItem.setTitle(!StringUtils.IsNullOrEmpty(basicVodData.getTitle()) ? basicVodData.getTitle() : "unbekannt");
        newItem.setPrice(!StringUtils.IsNullOrEmpty(basicVodData.getPrice()) ? basicVodData.getPrice() : "unbekannt");
        newItem.setYear(!StringUtils.IsNullOrEmpty(basicVodData.getYear()) ? basicVodData.getYear() : "unbekannt");
        newItem.setSubtitle(basicVodData.getSerialTitle());

        return newItem;
    }

    /**
     * Builds the detail view of one broadcast. Channel and cast list may be partly missing: a null
     * channel gives an empty action bar title, no channel id, not recordable and no logo fallback.
     * The cast list itself must not be null.
     */
    public static BroadcastDetailsAbstract convertToBroadcastDetailsAbstract(Broadcast broadcast, List<CastMember> castMembers, Channel channel)
            throws ParseException
    {
        BroadcastDetailsAbstract newItem = ModelFactory.instance.getBroadcastDetails();

        if (channel != null)
        {
            newItem.setChannelId(channel.getId());
        }

        if (broadcast.getEpisodeInfo() != null)
        {
            newItem.setSeriesId(broadcast.getEpisodeInfo().getSeriesId());
        }

        String firstMetaDataLine = null;

        List<CastMember> actors = new ArrayList<>();
        List<CastMember> directors = new ArrayList<>();

        // Only cast members whose role equals the actor or director constant, ignoring case, are
        // kept; any other role is dropped, and a null role would throw.
        for (CastMember castMember : castMembers)
        {
            if (castMember.getRole().equalsIgnoreCase(CastMember.RoleActor))
            {
                actors.add(castMember);
            }
            else if (castMember.getRole().equalsIgnoreCase(CastMember.RoleDirector))
            {
                directors.add(castMember);
            }
        }

        // Actors and directors are passed to StringUtils.join with ", " as separator, in the order
        // they appeared in the cast list.
        newItem.setActors(StringUtils.join(actors, ", "));
        newItem.setDirectors(StringUtils.join(directors, ", "));

        if (broadcast.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(broadcast.getCommunityRating());
        }

        // Without parental control data the PIN requirement defaults to false.
        newItem.setPinRequired(broadcast.getParentalControl() != null ? broadcast.getParentalControl().isPinRequired() : false);

        newItem.setTitle(broadcast.getTitle());
        newItem.setSecondaryTitle(broadcast.getSubtitle());
        newItem.setRateableId(broadcast.getRateableId());
        newItem.setDescription(broadcast.getDescription());
        newItem.setActionBarTitle(channel == null ? "" : channel.getName());
        newItem.setContentId(new ContentId(broadcast.getId().toString()));
        newItem.setEndTime(broadcast.getEndTime());
        newItem.setStartTime(broadcast.getStartTime());
        // Recording is offered only when a channel was found and that channel reports itself as
        // recordable.
        newItem.setChannelRecordable(channel == null ? false : channel.isRecordable());

        // As for recommendations, the first line needs only a start time, and the end part is
        // added when known.
        if (broadcast.getStartTime() != null)
        {
            if (DateUtils.isToday(broadcast.getStartTime()))
            {
                firstMetaDataLine = new SimpleDateFormat("'Heute |' HH:mm").format(broadcast.getStartTime());
            }
            else
            {
                firstMetaDataLine = new SimpleDateFormat("E dd.MM '|' HH:mm").format(broadcast.getStartTime());
            }

            if (broadcast.getEndTime() != null)
                firstMetaDataLine += new SimpleDateFormat(" '-' HH:mm 'Uhr'").format(broadcast.getEndTime());
        }

        // Starts with the channel name, or an empty string without a channel; a non-null category
        // is then appended after " | ", so a missing channel gives " | Krimi".
        String secondMetaDataLine = channel == null ? "" : channel.getName();

        if (broadcast.getCategory() != null)
        {
            secondMetaDataLine += " | " + broadcast.getCategory();
        }

        // Example: start 00:02:30 and end 01:31:00 on the same day truncate to minutes 2 and 91,
        // giving "89 min". Missing times give "0 min".
        String thirdMetaDataLine = minutesDiff(broadcast.getStartTime(), broadcast.getEndTime()).toString() + " min";

        if (broadcast.getParentalControl() != null && !StringUtils.IsNullOrEmpty(broadcast.getParentalControl().getName()))
        {
            // A parental control name containing "unbekannt", ignoring case, is left out of the
            // third line.
            if (!broadcast.getParentalControl().getName().toLowerCase().contains("unbekannt"))
            {
                thirdMetaDataLine += " | " + broadcast.getParentalControl().getName();
            }
        }

        // Only the first year of the list is used, both for the years field and for the third
        // line, for example "89 min | <rating> | 2010".
        if (broadcast.getYears() != null && broadcast.getYears().size() > 0)
        {
            newItem.setYears(broadcast.getYears().get(0));
            thirdMetaDataLine += " | " + broadcast.getYears().get(0);
        }

        // An empty broadcast image falls back to the channel's dark-background logo, or to null
        // when no channel was found.
        if (StringUtils.IsNullOrEmpty(broadcast.getImageUrl()))
        {
            newItem.setImageUrl(channel != null ? channel.getLogoDarkBG() : null);
        }
        else
        {
            newItem.setImageUrl(broadcast.getImageUrl());
        }

        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setThirdMetaDataLine(thirdMetaDataLine);

        return newItem;
    }

    /**
     * Builds the detail view of one movie, with the same actor and director split as the broadcast
     * details. The third line is the duration as returned by getDuration() followed by " min".
     */
    public static VodDetailsAbstract convertToVodDetailsAbstract(DmmMovie vodData, List<CastMember> castMembers)
    {
        VodDetailsAbstract newItem = ModelFactory.instance.getVodDetails();

        List<CastMember> actors = new ArrayList<>();
        List<CastMember> directors = new ArrayList<>();

        for (CastMember castMember : castMembers)
        {
            if (castMember.getRole().equalsIgnoreCase(CastMember.RoleActor))
            {
                actors.add(castMember);
            }
            else if (castMember.getRole().equalsIgnoreCase(CastMember.RoleDirector))
            {
                directors.add(castMember);
            }
        }

        newItem.setTitle(vodData.getTitle());
        newItem.setDescription(vodData.getDescription());
        newItem.setImageUrl(vodData.getPosterUrl() == null ? null : vodData.getPosterUrl());

        // Example: "Drama | 2010"; unlike the VOD tile, a missing genre leaves no placeholder.
        String firstMetaDataLine = (StringUtils.IsNullOrEmpty(vodData.getGenre()) ? "" : vodData.getGenre() + " | ")
                + (StringUtils.IsNullOrEmpty(vodData.getYear()) ? "" : vodData.getYear());

        String secondMetaDataLine = (StringUtils.IsNullOrEmpty(vodData.getParentalControl()) ? "" : vodData.getParentalControl() + " | ")
                + vodData.getPrice();

        String thirdMetaDataLine = vodData.getDuration() + " min";

        newItem.setActors(StringUtils.join(actors, ", "));
        newItem.setDirectors(StringUtils.join(directors, ", "));
        newItem.setRateableId(vodData.getRateableId());
        newItem.setSerialTitle(vodData.getSerialTitle());
        newItem.setFirstMetaDataLine(firstMetaDataLine);
        newItem.setSecondMetaDataLine(secondMetaDataLine);
        newItem.setThirdMetaDataLine(thirdMetaDataLine);

        if (vodData.getCommunityRating() > -1)
        {
            newItem.setRatingType(Rating.RatingTypeCommunity);
            newItem.setRatingValue(vodData.getCommunityRating());
        }

        // The content id is built from the movie id's string form, so that id must not be null.
        newItem.setContentId(new ContentId(vodData.getId().toString()));

        return newItem;
    }

    /**
     * Truncates both epoch millisecond values to whole minutes before subtracting, so seconds are
     * dropped before the difference is taken. Example: 150,000 ms gives 2 and 5,460,000 ms gives
     * 91, a difference of 89. Either date null returns 0.
     */
    private static Integer minutesDiff(Date earlierDate, Date laterDate)
    {
        if (earlierDate == null || laterDate == null)
            return 0;
        else
            return (int) (laterDate.getTime() / 60000 - earlierDate.getTime() / 60000);
    }

    /**
     * Reduces the channel to its dark-background logo, or to null when no channel is given, and
     * delegates to the String overload.
     */
    private static void setImageUrls(ListContentItemAbstract item, String imageUrl, Channel channel)
    {
        setImageUrls(item, imageUrl, channel != null ? channel.getLogoDarkBG() : null);
    }
    
    /**
     * The channel logo is stored first because the fallback below reads it back from the item.
     */
    private static void setImageUrls(ListContentItemAbstract item, String imageUrl, String channelLogoUrl) {
        item.setChannelImageUrl(channelLogoUrl);
        item.setImageUrl(imageUrl);

        // Fall back to the channel logo when no image is available
        if (StringUtils.IsNullOrEmpty(item.getImageUrl()))
        {
            item.setImageUrl(item.getChannelImageUrl());
        }
    }

    /**
     * Converts every entry in order; null entries are passed on and become undefined states.
     */
    public static RecordingStateAbstractList convertToRecordingStateAbstractList(RecordingStateResultList recordingStateResults)
    {
        RecordingStateAbstractList recordingStatesAbstract = ModelFactory.instance.getRecordingStateList();

        for (RecordingStateResult stateResult : recordingStateResults)
        {
            recordingStatesAbstract.add(convertToRecordingStateAbstract(stateResult));
        }

        return recordingStatesAbstract;
    }

    /**
     * Starts from the undefined state so that a null input, or a backend state other than
     * conflicted or scheduled, still yields a usable item.
     */
    public static RecordingStateAbstract convertToRecordingStateAbstract(RecordingStateResult recordingStateResult)
    {
        RecordingStateAbstract newItem = ModelFactory.instance.getRecordingState();

        newItem.setRecordingState(RecordingStateAbstract.RecordingState.undefined);

        if (recordingStateResult != null)
        {
            newItem.setBroadcastId(recordingStateResult.getBroadcastId());
            newItem.setRecordingId(recordingStateResult.getRecordingId());
            newItem.setSeriesRecordingId(recordingStateResult.getSeriesRecordingId());

            // State names are compared ignoring case, and a non-null result must carry a non-null
            // state string.
            if (recordingStateResult.getRecordingState().equalsIgnoreCase(Recording.RecordingStateConflicted))
            {
                // A non-empty series recording id marks the state as belonging to a series;
                // otherwise it is treated as a single recording. The same rule is repeated for the
                // scheduled state below.
                if (!StringUtils.IsNullOrEmpty(recordingStateResult.getSeriesRecordingId()))
                {
                    newItem.setRecordingState(RecordingStateAbstract.RecordingState.conflictedSeries);
                }
                else
                {
                    newItem.setRecordingState(RecordingStateAbstract.RecordingState.conflictedSingle);
                }
            }
            else if (recordingStateResult.getRecordingState().equalsIgnoreCase(Recording.RecordingStateScheduled))
            {
                if (!StringUtils.IsNullOrEmpty(recordingStateResult.getSeriesRecordingId()))
                {
                    newItem.setRecordingState(RecordingStateAbstract.RecordingState.scheduledSeries);
                }
                else
                {
                    newItem.setRecordingState(RecordingStateAbstract.RecordingState.scheduledSingle);
                }
            }
        }

        return newItem;
    }
}
