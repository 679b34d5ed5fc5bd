/*
 * Keyed list of EPG items that uses each item's ContentId as the key. It relies on ContentId's
 * value-based equals and hashCode.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.IndexedList;
import de.meldalio.Tuple;

public class EpgDataAbstractList
    extends IndexedList<ContentId, EpgDataAbstract, EpgDataAbstract>
{
    private static final long serialVersionUID = 1L;

    @Override
    protected Tuple<ContentId, EpgDataAbstract> extractKeyValue(EpgDataAbstract value)
    {
        return new Tuple<ContentId, EpgDataAbstract>(value.getContentId(), value);
    }
}
