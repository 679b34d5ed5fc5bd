/*
 * Instantiable form of MovieAssetAbstract that adds only a serial version id.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;

public class MovieAsset
    extends MovieAssetAbstract
{
	private static final long serialVersionUID = 1L;
}
