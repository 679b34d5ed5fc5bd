/*
 * Supplies the Android implementations of the shared model types to code that builds models
 * through IModelFactory. Every getter returns a new instance, and the factory keeps no state or
 * cache. Where an Android view-model subclass exists it is returned, so the object can also carry
 * drawable ids and scaled image URLs. The solution, result, channel group and list getters return
 * the shared model classes themselves.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelAbstractList;
import de.meldalio.epg.frontend.model.abstracts.ChannelGroupAbstract;
import de.meldalio.epg.frontend.model.abstracts.ChannelGroupWithChannelsAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstractList;
import de.meldalio.epg.frontend.model.abstracts.IModelFactory;
import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingAbstractList;
import de.meldalio.epg.frontend.model.abstracts.RecordingConflictAbstract;
import de.meldalio.epg.frontend.model.abstracts.RecordingConflictSolutionAbstract;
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

public class AndroidModelFactory implements IModelFactory {
  
  @Override
  public BroadcastDetailsAbstract getBroadcastDetails() {
    // BroadcastDetailsViewModel declares no members of its own.
    return new BroadcastDetailsViewModel();
  }
  
  @Override
  public ChannelAbstract getChannel() {
    // ChannelViewModel adds a large default drawable and a gallery-sized logo URL, but it does not
    // implement IAndroidFrontendExtensions.
    return new ChannelViewModel();
  }
  
  @Override
  public ChannelGroupWithChannelsAbstract getChannelGroupWithChannels() {
    return new ChannelGroupWithChannelsViewModel();
  }
  
  @Override
  public EpgDataAbstract getEpgData() {
    // EpgDataViewModel implements IAndroidFrontendExtensions, so callers can cast to it for TV
    // default drawables, scaled image URLs and the progress-indicator flag.
    return new EpgDataViewModel();
  }
  
  @Override
  public MovieAssetAbstract getMovieAsset() {
    return new MovieAssetViewModel();
  }
  
  @Override
  public RecommendationItemAbstract getRecommendationItem() {
    // The returned item picks TV or video drawables and image sizes from its recommendation type.
    return new RecommendationItemViewModel();
  }
  
  @Override
  public RecordingAbstract getRecording() {
    // RecordingViewModel declares no members of its own.
    return new RecordingViewModel();
  }
  
  @Override
  public RecordingConflictAbstract getRecordingConflict() {
    // The conflict and conflict-solution view models add only Serializable with a fixed
    // serialVersionUID.
    return new RecordingConflictViewModel();
  }
  
  @Override
  public RecordingConflictSolutionAbstract getRecordingConflictSolution() {
    return new RecordingConflictSolutionViewModel();
  }
  
  @Override
  public RecordingProfileAbstract getRecordingProfile() {
    // RecordingProfileViewModel declares no members of its own.
    return new RecordingProfileViewModel();
  }
  
  @Override
  public RecordingStateAbstract getRecordingState() {
    // RecordingStateViewModel only overrides toString, which delegates to the superclass.
    return new RecordingStateViewModel();
  }
  
  @Override
  public RecordingWatchlistStatusAbstract getRecordingWatchlistStatus() {
    return new RecordingWatchlistStatusViewModel();
  }
  
  @Override
  public ReminderProfileAbstract getReminderProfile() {
    return new ReminderProfileViewModel();
  }
  
  @Override
  public VodDataAbstract getVodData() {
    // VodDataViewModel implements the extensions with video drawables and the small video image
    // size.
    return new VodDataViewModel();
  }
  
  @Override
  public VodDetailsAbstract getVodDetails() {
    // VodDetailsViewModel supplies a localized action bar title read from string resources.
    return new VodDetailsViewModel();
  }
  
  @Override
  public RecordingSolutionAbstract getRecordingSolution() {
    // No Android subclass exists for this type, so the shared class is instantiated directly, as
    // in every getter below.
    return new RecordingSolutionAbstract();
  }
  
  @Override
  public RecordingResultAbstract getRecordingResult() {
    return new RecordingResultAbstract();
  }
  
  @Override
  public SeriesRecordingResultAbstract getSeriesRecordingResult() {
    return new SeriesRecordingResultAbstract();
  }
  
  @Override
  public ChannelAbstractList getChannelList() {
    return new ChannelAbstractList();
  }
  
  @Override
  public RecordingStateAbstractList getRecordingStateList() {
    return new RecordingStateAbstractList();
  }
  
  @Override
  public ChannelGroupAbstract getChannelGroup() {
    return new ChannelGroupAbstract();
  }
  
  @Override
  public EpgDataAbstractList getEpgDataList() {
    return new EpgDataAbstractList();
  }
  
  @Override
  public RecordingAbstractList getRecordingList() {
    return new RecordingAbstractList();
  }
  
  @Override
  public VodDataAbstractList getVodDataList() {
    return new VodDataAbstractList();
  }
}
