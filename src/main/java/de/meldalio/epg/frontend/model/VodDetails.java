package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.VodDetailsAbstract;

/**
 * Concrete VOD details type. It adds nothing to the abstract base.
 */
public class VodDetails
    extends VodDetailsAbstract
{
}
