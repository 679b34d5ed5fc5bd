/*
 * Android view-model for a movie asset, adding only a fixed serialization version to the shared
 * base.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.MovieAssetAbstract;

public class MovieAssetViewModel extends MovieAssetAbstract {
  private static final long serialVersionUID = 5726913710185483806L;
}
