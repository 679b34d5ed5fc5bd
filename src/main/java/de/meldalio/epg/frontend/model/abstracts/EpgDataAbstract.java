/*
 * EPG list item with no members of its own. Its toString just defers to ListContentItemAbstract's.
 */
package de.meldalio.epg.frontend.model.abstracts;

public abstract class EpgDataAbstract
    extends ListContentItemAbstract
{
    @Override
    public String toString()
    {
        return super.toString();
    }
}
