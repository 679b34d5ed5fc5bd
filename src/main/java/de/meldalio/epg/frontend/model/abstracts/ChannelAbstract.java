/*
 * Serializable bean for one channel and, optionally, the group it was listed under.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.io.Serializable;

/**
 * A channel, optionally as a member of a channel group.
 */
public class ChannelAbstract implements Serializable
{
	/**
	 * Changing this value makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String channelId;
	private String name;
	private String imageUrl;
	/**
	 * The group fields have setters only; nothing in this class reads them back.
	 */
	private String channelGroupId;
	private String channelGroupName;

	public String getChannelId()
	{
		return channelId;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setChannelGroupId(String channelGroupId)
	{
		this.channelGroupId = channelGroupId;
	}

	public void setChannelGroupName(String channelGroupName)
	{
		this.channelGroupName = channelGroupName;
	}
}
