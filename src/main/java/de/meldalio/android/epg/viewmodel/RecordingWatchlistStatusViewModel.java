/*
 * Android view-model for a recording's watchlist status; adds nothing to the shared base.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.RecordingWatchlistStatusAbstract;

public class RecordingWatchlistStatusViewModel extends RecordingWatchlistStatusAbstract {
  
}
