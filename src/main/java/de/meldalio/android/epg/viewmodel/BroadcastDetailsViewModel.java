/*
 * Android view-model type for broadcast details, adding nothing to its shared base.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.BroadcastDetailsAbstract;

public class BroadcastDetailsViewModel extends BroadcastDetailsAbstract {
  
}
