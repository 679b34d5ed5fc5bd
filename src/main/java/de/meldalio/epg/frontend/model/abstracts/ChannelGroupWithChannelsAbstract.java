/*
 * A channel group that is itself a list of its channels, keyed by channel id in the same way as
 * ChannelAbstractList. It also carries the group's own name and id.
 * ChannelGroupWithChannelsAbstractList uses that group id as its key.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ChannelGroupWithChannelsAbstract
	extends IndexedList<String, ChannelAbstract, ChannelAbstract>
{
	private static final long serialVersionUID = 1L;

	@Override
	protected Tuple<String, ChannelAbstract> extractKeyValue(ChannelAbstract value)
	{
		return new Tuple<String, ChannelAbstract>(value.getChannelId(), value);
	}

	private String channelGroupName;
	/**
	 * Serves as the key when this group is placed in a ChannelGroupWithChannelsAbstractList. It is
	 * null if setChannelGroupId was never called.
	 */
	private String channelGroupId;

	public String getChannelGroupName()
	{
		return channelGroupName;
	}

	public void setChannelGroupName(String channelGroupName)
	{
		this.channelGroupName = channelGroupName;
	}

	public String getChannelGroupId()
	{
		return channelGroupId;
	}

	public void setChannelGroupId(String channelGroupId)
	{
		this.channelGroupId = channelGroupId;
	}
}
