/*
 * Forwarding implementation of IModelFactory. Each method passes the call on to the static
 * instance field and returns that result unchanged, doing no work of its own. A concrete factory
 * must be assigned to instance before any creator is called; while instance is null, every method
 * throws NullPointerException. instance must hold a factory that builds objects itself, because a
 * ModelFactory there would forward to itself until the stack overflows.
 */
package de.meldalio.epg.frontend.model.abstracts;

public class ModelFactory
    implements IModelFactory
{
    /**
     * Public, static and not final, so any code can replace it. Every ModelFactory object shares
     * it, and each call uses whatever it holds at that moment, so a new assignment takes effect on
     * the very next call.
     */
    public static IModelFactory instance = null;

    /**
     * Empty on purpose: a ModelFactory keeps no state of its own, so all its objects behave alike.
     */
    public ModelFactory()
    {

    }

    @Override
    public BroadcastDetailsAbstract getBroadcastDetails()
    {
        // This method and all the others below delegate directly, so a null or shared object
        // returned by instance reaches the caller as it is.
        return instance.getBroadcastDetails();
    }

    @Override
    public ChannelAbstract getChannel()
    {
        return instance.getChannel();
    }

    @Override
    public ChannelGroupWithChannelsAbstract getChannelGroupWithChannels()
    {
        return instance.getChannelGroupWithChannels();
    }

    @Override
    public EpgDataAbstract getEpgData()
    {
        return instance.getEpgData();
    }

    @Override
    public MovieAssetAbstract getMovieAsset()
    {
        return instance.getMovieAsset();
    }

    @Override
    public RecommendationItemAbstract getRecommendationItem()
    {
        return instance.getRecommendationItem();
    }

    @Override
    public RecordingAbstract getRecording()
    {
        return instance.getRecording();
    }

    @Override
    public RecordingConflictAbstract getRecordingConflict()
    {
        return instance.getRecordingConflict();
    }

    @Override
    public RecordingConflictSolutionAbstract getRecordingConflictSolution()
    {
        return instance.getRecordingConflictSolution();
    }

    @Override
    public RecordingProfileAbstract getRecordingProfile()
    {
        return instance.getRecordingProfile();
    }

    @Override
    public RecordingStateAbstract getRecordingState()
    {
        return instance.getRecordingState();
    }

    @Override
    public RecordingWatchlistStatusAbstract getRecordingWatchlistStatus()
    {
        return instance.getRecordingWatchlistStatus();
    }

    @Override
    public ReminderProfileAbstract getReminderProfile()
    {
        return instance.getReminderProfile();
    }

    @Override
    public VodDataAbstract getVodData()
    {
        return instance.getVodData();
    }

    @Override
    public VodDetailsAbstract getVodDetails()
    {
        return instance.getVodDetails();
    }

    @Override
    public RecordingResultAbstract getRecordingResult()
    {
        return instance.getRecordingResult();
    }

    @Override
    public RecordingSolutionAbstract getRecordingSolution()
    {
        return instance.getRecordingSolution();
    }

    @Override
    public SeriesRecordingResultAbstract getSeriesRecordingResult()
    {
        return instance.getSeriesRecordingResult();
    }

    /**
     * The list creators forward in the same way. The key each returned list uses is set by its
     * list type, for example the channel id for ChannelAbstractList.
     */
    @Override
    public ChannelAbstractList getChannelList()
    {
        return instance.getChannelList();
    }

    @Override
    public RecordingStateAbstractList getRecordingStateList()
    {
        return instance.getRecordingStateList();
    }

    @Override
    public ChannelGroupAbstract getChannelGroup()
    {
        return instance.getChannelGroup();
    }

    @Override
    public EpgDataAbstractList getEpgDataList()
    {
        return instance.getEpgDataList();
    }

    @Override
    public RecordingAbstractList getRecordingList()
    {
        return instance.getRecordingList();
    }

    @Override
    public VodDataAbstractList getVodDataList()
    {
        return instance.getVodDataList();
    }

}
