/*
 * Android view-model for video details that supplies its action bar title from string resources
 * through the application context, so every item shows the same text.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;
import de.meldalio.epg.frontend.model.abstracts.VodDetailsAbstract;

public class VodDetailsViewModel extends VodDetailsAbstract {
  
  @Override
  public String getActionBarTitle() {
    return App.getAppContext().getString(R.string.voddetails_actionbar_title);
  }
}
