/*
 * Concrete subclass that makes BroadcastDetailsAbstract instantiable and adds no members of its
 * own.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;

public class BroadcastDetails
    extends BroadcastDetailsAbstract
{
}
