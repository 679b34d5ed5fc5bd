/*
 * Keyed list of channels. extractKeyValue pairs each channel's getChannelId, as the key, with the
 * channel itself.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class ChannelAbstractList
    extends IndexedList<String, ChannelAbstract, ChannelAbstract>
{
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<String, ChannelAbstract> extractKeyValue(ChannelAbstract value)
    {
        return new Tuple<String, ChannelAbstract>(value.getChannelId(), value);
    }
}
