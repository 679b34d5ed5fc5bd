/*
 * Abstract factory with one no-argument creator for each model type: detail objects, list items,
 * recording types, profiles and the keyed list types. Code written against this interface gets
 * model objects through an implementation. ModelFactory is one such implementation, and it
 * forwards every call to a static instance. Whether a call returns a new object or a shared one is
 * left to the implementation.
 */
package de.meldalio.epg.frontend.model.abstracts;

public interface IModelFactory
{
    public abstract BroadcastDetailsAbstract getBroadcastDetails();

    public abstract ChannelAbstract getChannel();

    public abstract ChannelGroupAbstract getChannelGroup();

    public abstract ChannelGroupWithChannelsAbstract getChannelGroupWithChannels();

    /**
     * The list creators return the IndexedList subclasses: ChannelAbstractList is keyed by channel
     * id, and EpgDataAbstractList is keyed by ContentId.
     */
    public abstract ChannelAbstractList getChannelList();

    public abstract EpgDataAbstract getEpgData();

    public abstract EpgDataAbstractList getEpgDataList();

    public abstract MovieAssetAbstract getMovieAsset();

    public abstract RecommendationItemAbstract getRecommendationItem();

    public abstract RecordingAbstract getRecording();

    public abstract RecordingConflictAbstract getRecordingConflict();

    public abstract RecordingConflictSolutionAbstract getRecordingConflictSolution();

    public abstract RecordingAbstractList getRecordingList();

    public abstract RecordingProfileAbstract getRecordingProfile();

    public abstract RecordingResultAbstract getRecordingResult();

    public abstract RecordingSolutionAbstract getRecordingSolution();

    public abstract RecordingStateAbstract getRecordingState();

    public abstract RecordingStateAbstractList getRecordingStateList();

    public abstract RecordingWatchlistStatusAbstract getRecordingWatchlistStatus();

    public abstract ReminderProfileAbstract getReminderProfile();

    public abstract SeriesRecordingResultAbstract getSeriesRecordingResult();

    public abstract VodDataAbstract getVodData();

    public abstract VodDataAbstractList getVodDataList();

    public abstract VodDetailsAbstract getVodDetails();
}
