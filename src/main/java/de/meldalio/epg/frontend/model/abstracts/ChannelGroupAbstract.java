/*
 * Mutable bean of a channel group that holds its channels as ChannelAbstract objects; unlike
 * ChannelAbstract, it is not Serializable.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.util.List;

/**
 * A channel group with its channels.
 */
public class ChannelGroupAbstract
{
	private String id;
	private String name;
	/**
	 * Stored as given; null until setChannels is called.
	 */
	private List<ChannelAbstract> channels;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<ChannelAbstract> getChannels()
	{
		return channels;
	}

	public void setChannels(List<ChannelAbstract> channels)
	{
		this.channels = channels;
	}
}
