/*
 * Android view-model for a reminder profile; adds nothing to the shared base.
 */
package de.meldalio.android.epg.viewmodel;

import de.meldalio.epg.frontend.model.abstracts.ReminderProfileAbstract;

public class ReminderProfileViewModel extends ReminderProfileAbstract {
  
}
