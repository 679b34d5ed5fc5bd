/*
 * Android view-model for a channel group with its channels, adding only a fixed serialization
 * version to the shared base.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.ChannelGroupWithChannelsAbstract;

public class ChannelGroupWithChannelsViewModel extends ChannelGroupWithChannelsAbstract {
  private static final long serialVersionUID = 1L;
}
