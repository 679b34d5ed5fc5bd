/*
 * Instantiable form of ChannelGroupWithChannelsAbstract, a channel list keyed by channel id; it
 * adds only a serial version id.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.ChannelGroupWithChannelsAbstract;

public class ChannelGroupWithChannels
	extends ChannelGroupWithChannelsAbstract
{
	private static final long serialVersionUID = 1L;
}
