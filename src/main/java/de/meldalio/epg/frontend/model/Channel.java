/*
 * Concrete subclass of ChannelAbstract that adds no members of its own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.ChannelAbstract;

public class Channel
	extends ChannelAbstract
{

}
