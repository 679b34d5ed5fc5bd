/*
 * Concrete subclass that makes EpgDataAbstract instantiable and adds no members.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;

public class EpgData
    extends EpgDataAbstract
{
}
