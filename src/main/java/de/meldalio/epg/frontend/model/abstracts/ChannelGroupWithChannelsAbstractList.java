/*
 * Keyed list of channel groups. extractKeyValue takes each group's getChannelGroupId at the moment
 * it is called, which is null if the id was never set.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ChannelGroupWithChannelsAbstractList
    extends IndexedList<String, ChannelGroupWithChannelsAbstract, ChannelGroupWithChannelsAbstract>
{
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, ChannelGroupWithChannelsAbstract> extractKeyValue(ChannelGroupWithChannelsAbstract value)
    {
        return new Tuple<String, ChannelGroupWithChannelsAbstract>(value.getChannelGroupId(), value);
    }
}
