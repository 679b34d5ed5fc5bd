package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.VodDataAbstract;

/**
 * Concrete VOD list item type. It adds nothing to the abstract base.
 */
public class VodData
    extends VodDataAbstract
{
}
